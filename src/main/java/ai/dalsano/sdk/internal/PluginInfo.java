/*
 * Static, process-wide slots for a plugin's type and version; the class is abstract.
 */
package ai.dalsano.sdk.internal;

public abstract class PluginInfo {
    /**
     * volatile so a write on one thread is seen by reads on others; null until assigned.
     */
    public static volatile String pluginType;
    public static volatile String pluginVersion;
}
