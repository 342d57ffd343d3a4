/*
 * Banner holder variant that adds nothing to the view and ad info it inherits.
 */
package ad.render;

public class AdaptiveBannerAdHolder extends BannerAdHolder {
}
