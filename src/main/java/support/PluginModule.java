package support;

/**
 * A build plugin module registered with the SDK: its name and plugin version.
 */
public class PluginModule {
    public String module;
    public String version;
}
