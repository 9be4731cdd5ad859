package ai.dalsano.sdk.internal;

public interface Bridgeable {
}
