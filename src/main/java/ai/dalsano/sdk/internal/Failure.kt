/*
 * One shared SendResult instance that carries no data beyond its type.
 */
package ai.dalsano.sdk.internal

internal object Failure : SendResult()
