package ad.render;

import kotlin.jvm.functions.Function0;

/**
 * The message that a lifecycle check logs about a view.
 */
public final class LogMessage implements Function0 {
    public final int kind;
    public final Object subject;

    public LogMessage(int kind, Object subject) {
        this.kind = kind;
        this.subject = subject;
    }

    @Override
    public Object invoke() {
        return "View " + subject + " does not have window focus";
    }
}
