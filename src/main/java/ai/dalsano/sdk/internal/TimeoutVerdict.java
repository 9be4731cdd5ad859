/*
 * One HandshakeVerdict outcome with no fields, used through its single shared INSTANCE.
 */
package ai.dalsano.sdk.internal;

public final class TimeoutVerdict implements HandshakeVerdict {
    /**
     * Stateless shared instance; equality is by identity, not by type.
     */
    public static final TimeoutVerdict INSTANCE = new TimeoutVerdict();
}
