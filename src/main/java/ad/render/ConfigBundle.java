package ad.render;

/**
 * All three fields are final and are stored as passed, nulls included.
 */
public final class ConfigBundle {
    public final ConfigHeader first;
    public final ConfigSection second;
    public final ConfigOptions third;

    public ConfigBundle(ConfigHeader first, ConfigSection second, ConfigOptions third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
