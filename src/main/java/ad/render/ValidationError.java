package ad.render;

/**
 * Why a placement does not fit a request.
 */
public final class ValidationError {
    public final String message;

    public ValidationError(String message) {
        this.message = message;
    }

    public static ValidationError of(String message) {
        return new ValidationError(message);
    }
}
