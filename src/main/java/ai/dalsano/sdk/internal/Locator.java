/*
 * Holds a shared instance plus one BackgroundExecutor, created when this class initializes.
 */
package ai.dalsano.sdk.internal;

public final class Locator {
    public static final Locator INSTANCE = new Locator();
    public static final BackgroundExecutor dispatcher = new BackgroundExecutor();
}
