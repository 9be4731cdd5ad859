/*
 * One shared AudienceResult instance with no fields or behaviour of its own.
 */
package ai.dalsano.sdk.internal

internal object AudienceUnresolved : AudienceResult()
