package ai.dalsano.sdk.internal

/** Marks a class that is public only for the SDK's own packages; hosts must not use it. */
@Retention(AnnotationRetention.BINARY)
annotation class Internal
