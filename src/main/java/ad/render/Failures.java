package ad.render;

public final class Failures {
    public static void creationFailed(String prefix, Class cls, Exception cause) {
        throw new RuntimeException(prefix + cls, cause);
    }

    private Failures() {
    }
}
