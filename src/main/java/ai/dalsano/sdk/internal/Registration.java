/*
 * A handle whose one operation is cancel, which returns nothing.
 */
package ai.dalsano.sdk.internal;

public interface Registration {
    void cancel();
}
