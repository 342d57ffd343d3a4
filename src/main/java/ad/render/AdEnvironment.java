package ad.render;

/**
 * Where a presenter sends its events.
 */
public interface AdEnvironment {
    void emit(AdEvent event, Object[] args);
}
