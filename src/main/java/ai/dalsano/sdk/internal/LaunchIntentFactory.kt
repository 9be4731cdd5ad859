package ai.dalsano.sdk.internal

import android.app.Activity
import android.content.Intent

/**
 * Assembles the launch [Intent] for [DalsanoActivity].
 */
internal object LaunchIntentFactory {

    /**
     * Builds the launch intent for [config].
     *
     * Side effect: stores the config's params in [DalsanoActivity.launchParams].
     */
    fun buildLaunchIntent(context: Activity, config: PresentationLaunchArgs): Intent {
        // Params travel through a static field rather than the Intent, so each call replaces what
        // the previous one stored.
        DalsanoActivity.launchParams = config.params
        val intent = Intent(context, DalsanoActivity::class.java)
        intent.putExtra("ai.dalsano.sdk.PUBLIC_ID", config.publicId)
        // The env is stored by enum name, so the reader must map it back by name.
        intent.putExtra("ai.dalsano.sdk.ENV", config.env.name)
        // An empty install id is not stored.
        if (config.installId.isNotEmpty()) {
            intent.putExtra("ai.dalsano.sdk.INSTALL_ID", config.installId)
        }
        // Null ids leave the extra absent instead of storing null.
        config.sourceUserId?.let { intent.putExtra("ai.dalsano.sdk.SOURCE_USER_ID", it) }
        config.sourceId?.let { intent.putExtra("ai.dalsano.sdk.SOURCE_ID", it) }
        // Keys are written only together with a rendered URL. Without a URL they are dropped, even
        // if non-empty.
        config.renderedUrl?.let {
            intent.putExtra("ai.dalsano.sdk.RENDERED_URL", it)
            intent.putExtra("ai.dalsano.sdk.RENDERED_KEYS", config.renderedKeys.toTypedArray())
        }
        return intent
    }
}
