/*
 * Receives an ad holder together with the ad info gathered for it.
 */
package ad.render;

public interface AdLoadListener {
    void onAdInfo(Object holder, AdInfo info);
}
