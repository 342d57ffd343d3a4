/*
 * Price reader that keeps the inherited reflective field-path lookup unchanged.
 */
package ad.render;

public class AdaptivePriceReader extends BannerPriceReader {
}
