/*
 * Tests banner request parameters in three ways. It checks that their size comes from the
 * placement config's format. It checks that matching against other parameters holds in only one
 * direction. It checks that display placements are validated by ordered rules, through a helper
 * that reduces a validation error to its message or null.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.explorestack.protobuf.adcom.Placement;
import com.explorestack.protobuf.adcom.Placement.DisplayPlacement;

import io.bidmachine.AdFormat;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.BannerAdSize;

import org.junit.Test;

public class BannerRequestParametersTest {
    private static BannerRequestParameters of(AdFormat format) {
        return new BannerRequestParameters(new AdPlacementConfig(format));
    }

    private static String check(BannerRequestParameters params, DisplayPlacement display) {
        ValidationError error = params.checkPlacement(new Placement(display));
        return error == null ? null : error.message;
    }

    @Test
    public void sizeComesFromBannerFormatElseFallsBack() {
        assertEquals(BannerAdSize.LeaderBoard, of(new AdFormat.Banner(BannerAdSize.LeaderBoard)).bannerSize);
        // A format that is not a banner falls back to BannerAdSize.Banner.
        assertEquals(BannerAdSize.Banner, of(new AdFormat()).bannerSize);
    }

    @Test
    public void matchesOnlySuitableBannerParameters() {
        BannerRequestParameters wide = of(new AdFormat.Banner(BannerAdSize.LeaderBoard));
        // Matching holds in one direction only: the fallback parameters match the leaderboard
        // ones, but not the reverse.
        assertTrue(of(new AdFormat()).isParametersMatched(wide));
        assertFalse(wide.isParametersMatched(of(new AdFormat())));
    }

    @Test
    public void checkPlacementRulesInOrder() {
        // The rules apply in order: default instance first, then the interstitial flag, then size.
        // 320x50 passes against the fallback size, and 300x40 fails with a message naming both
        // sizes.
        BannerRequestParameters params = of(new AdFormat());
        assertEquals("DisplayPlacement must not be a default instance", check(params, DisplayPlacement.getDefaultInstance()));
        assertTrue(check(params, new DisplayPlacement(true, 320, 50)).contains("'Instl'"));
        assertEquals("Incorrect DisplayPlacement size. Current size - 320x50, placement size - 300x40",
                check(params, new DisplayPlacement(false, 300, 40)));
        assertNull(check(params, new DisplayPlacement(false, 320, 50)));
    }
}
