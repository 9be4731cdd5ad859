/*
 * Static URL and script slots; volatile makes writes visible across threads.
 */
package ai.dalsano.sdk.internal;

public abstract class PluginConstants {
	public static volatile String pendingUrl;
	public static volatile String pendingScript;
}
