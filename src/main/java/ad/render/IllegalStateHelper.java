package ad.render;

public final class IllegalStateHelper {
    public static void fail(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }

    private IllegalStateHelper() {
    }
}
