/*
 * Builds the explicit Intent that starts DalsanoActivity from a PresentationLaunchArgs. The public
 * id, the environment name and the optional ids go into string extras. The params map is instead
 * written to a static field on DalsanoActivity, as a side effect of building the intent.
 */
package ai.dalsano.sdk.internal

import android.app.Activity
import android.content.Intent

internal object PresentationIntentFactory {
    fun createIntent(context: Activity, config: PresentationLaunchArgs): Intent {
        // Params are handed over through a static field on DalsanoActivity, not through the
        // intent extras.
        DalsanoActivity.launchParams = config.params
		val intent = Intent(context, DalsanoActivity::class.java).apply {
			putExtra("ai.dalsano.sdk.PUBLIC_ID", config.publicId)
			putExtra("ai.dalsano.sdk.ENV", config.env.name)
			// An empty install id is left out, so the extra is absent rather than blank.
			config.installId.takeIf { it.isNotEmpty() }?.let { putExtra("ai.dalsano.sdk.INSTALL_ID", it) }
			config.sourceUserId?.let { putExtra("ai.dalsano.sdk.SOURCE_USER_ID", it) }
			config.sourceId?.let { putExtra("ai.dalsano.sdk.SOURCE_ID", it) }
			// The keys are sent only together with a rendered URL. Without one, renderedKeys is
			// dropped.
			config.renderedUrl?.let {
				putExtra("ai.dalsano.sdk.RENDERED_URL", it)
				putExtra("ai.dalsano.sdk.RENDERED_KEYS", config.renderedKeys.toTypedArray())
			}
		}
		return intent
	}
}
