/*
 * A checked exception whose only state is the wrapped cause.
 */
package ad.render;

public final class NetworkRequestError extends Exception {
    public NetworkRequestError(Throwable cause) {
        super(cause);
    }
}
