/*
 * Groups a config header, section and options into one value, with final fields set only in the
 * constructor.
 */
package ad.render;

public final class ConfigBundle {
    public final ConfigHeader header;
    public final ConfigSection section;
    public final ConfigOptions options;

    public ConfigBundle(ConfigHeader header, ConfigSection section, ConfigOptions options) {
        this.header = header;
        this.section = section;
        this.options = options;
    }
}
