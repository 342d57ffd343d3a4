/*
 * Extends BannerPriceReader with no members of its own and inherits all of its behaviour.
 */
package ad.render;

public class InlinePriceReader extends BannerPriceReader {
}
