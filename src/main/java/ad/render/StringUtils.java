package ad.render;

public final class StringUtils {
    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }

    private StringUtils() {
    }
}
