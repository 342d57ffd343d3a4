package ad.render;

public final class Failures {
    public static void creationFailed(String prefix, Class cls, Exception cause) {
        throw new RuntimeException(prefix + cls, cause);
    }

    public static void noWhenBranchMatched() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    private Failures() {
    }
}
