package ai.dalsano.sdk.internal

/**
 * The controller's name for the safe-area script that SafeAreaCss builds.
 */
internal object SafeAreaInsetsScript {
    fun buildInsetScript(top: Int, right: Int, bottom: Int, left: Int): String =
        SafeAreaCss.buildSafeAreaScript(top, right, bottom, left)
}
