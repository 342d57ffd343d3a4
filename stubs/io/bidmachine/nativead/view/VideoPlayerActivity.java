// Stand-in for the BidMachine SDK's video player activity, with its companion helper.
package io.bidmachine.nativead.view;

import ad.render.VideoPlayerHelper;

import android.app.Activity;

public class VideoPlayerActivity extends Activity {
    public static final VideoPlayerHelper e = new VideoPlayerHelper();
}
