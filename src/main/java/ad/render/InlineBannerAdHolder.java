/*
 * Adds nothing to BannerAdHolder; all of its behaviour comes from the superclass.
 */
package ad.render;

public class InlineBannerAdHolder extends BannerAdHolder {
}
