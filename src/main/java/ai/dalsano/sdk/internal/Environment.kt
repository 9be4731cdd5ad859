/*
 * There are two environments, Dev and Production. DEFAULT is Production, and HandshakeTransport
 * builds its endpoint from it.
 */
package ai.dalsano.sdk.internal

/**
 * Deployment environment of the study API and the study pages. The screen receives it by name in
 * its launch intent.
 */
internal enum class Environment {
    Dev,
    Production,
    ;

    companion object {
        /** The environment the SDK talks to. */
        val DEFAULT: Environment = Production
    }
}
