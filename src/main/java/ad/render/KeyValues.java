package ad.render;

public final class KeyValues {
    /** A key value: the Android key code in the upper 32 bits. */
    public static long keyOf(int keyCode) {
        return ((long) keyCode) << 32;
    }

    private KeyValues() {
    }
}
