package ad.render;

public final class CommonUtils {
    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }

    /** The key values of five Android key codes, in order. */
    public static long[] createKeys(int a, int b, int c, int d, int e) {
        return new long[] {CoroutineBuilders.keyOf(a), CoroutineBuilders.keyOf(b), CoroutineBuilders.keyOf(c),
                CoroutineBuilders.keyOf(d), CoroutineBuilders.keyOf(e)};
    }

    private CommonUtils() {
    }
}
