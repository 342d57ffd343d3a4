package ad.render;

public final class CommonUtils {
    /** The key values of five Android key codes, in order. */
    public static long[] createKeys(int a, int b, int c, int d, int e) {
        return new long[] {KeyValues.keyOf(a), KeyValues.keyOf(b), KeyValues.keyOf(c),
                KeyValues.keyOf(d), KeyValues.keyOf(e)};
    }

    private CommonUtils() {
    }
}
