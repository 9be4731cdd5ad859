/*
 * Carries the audience source id of a successful handshake. HandshakeTransport builds it from
 * AudienceSuccess's audienceSourceId, and the constructor stores the id as given, null included.
 */
package ai.dalsano.sdk.internal;

/**
 * The API accepted the key and the bundle id and named the audience source.
 */
public final class HandshakeAccepted implements HandshakeVerdict {
    public final String sourceId;

    public HandshakeAccepted(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String toString() {
        return "HandshakeAccepted(sourceId=" + this.sourceId + ")";
    }
}
