package ai.dalsano.sdk.internal

/** Tone of the status bar icons. */
internal enum class IconTone {
    LIGHT,
    DARK,
}
