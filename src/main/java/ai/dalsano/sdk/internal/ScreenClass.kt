/*
 * Declares the two screen size classes as plain enum constants that carry no data.
 */
package ai.dalsano.sdk.internal

/** Phone or tablet, decided by the smallest screen width. */
internal enum class ScreenClass {
    PHONE_CLASS,
    TABLET_CLASS,
}
