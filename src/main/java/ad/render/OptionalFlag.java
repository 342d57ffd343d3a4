/*
 * An immutable pair of an enabled flag and an optional reason, with shared ENABLED and DISABLED
 * constants that carry no reason.
 */
package ad.render;

public final class OptionalFlag {

    public final boolean enabled;
    public final FlagReason reason;

    public OptionalFlag(
            final boolean enabled,
            final FlagReason reason) {
        this.enabled = enabled;
        this.reason = reason;
    }

    public static final OptionalFlag ENABLED = new OptionalFlag(true, null);
    public static final OptionalFlag DISABLED = new OptionalFlag(false, null);
    
}
