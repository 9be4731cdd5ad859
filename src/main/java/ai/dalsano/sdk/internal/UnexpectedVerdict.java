/*
 * Another HandshakeVerdict outcome with no fields, used through its shared INSTANCE.
 */
package ai.dalsano.sdk.internal;

public final class UnexpectedVerdict implements HandshakeVerdict {
    /**
     * Stateless shared instance; equality is by identity, not by type.
     */
    public static final UnexpectedVerdict INSTANCE = new UnexpectedVerdict();
}
