package ad.render;

/**
 * A network request's outcome: completed once, as failed or with a response.
 */
public final class NetworkRequestTask {
    public boolean completed;
    public boolean failed;
    public Object response;
    public NetworkRequestError error;

    public synchronized void complete(boolean failed, Object response, NetworkRequestError error) {
        if (completed) {
            return;
        }
        completed = true;
        this.failed = failed;
        this.response = response;
        this.error = error;
    }
}
