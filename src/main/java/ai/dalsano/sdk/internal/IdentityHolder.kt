/*
 * Takes an IdentityStore at construction; the constructor parameter is not kept as a property.
 */
package ai.dalsano.sdk.internal

internal class IdentityHolder(backing: IdentityStore)
