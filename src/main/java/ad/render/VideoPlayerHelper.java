package ad.render;

public final class VideoPlayerHelper {
}
