package ad.render;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public final class ConfigurationException extends RuntimeException {

    /**
     * @param message the message to display
     */
    public ConfigurationException(final String message) {
        super(message);
    }

}
