/*
 * Gathers a DeviceFacts snapshot of the host app, OS, hardware, screen and display settings.
 * collectFacts reads appearance and locales from the current configuration and passes them to
 * buildStaticFacts, which adds the package, build, WebView and feature lookups. withRuntimeFacts
 * needs an earlier snapshot from either of those: it re-reads only the configuration-driven values
 * and copies the rest. Both paths take the plugin fields from PluginInfo.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

internal object DeviceFactsCollector {

    /**
     * Builds the first snapshot; installId and both source ids pass through unchanged, and a null
     * source id stays null.
     */
    fun collectFacts(
        context: Context,
        installId: String,
        sourceUserId: String?,
        sourceId: String?,
    ): DeviceFacts {
        val configuration = context.resources.configuration
        // Only UI_MODE_NIGHT_YES counts as dark; NIGHT_NO and NIGHT_UNDEFINED both give "light".
        val isDark = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        // Keeps the user's locale preference order as BCP 47 tags, e.g. [en-US, fr-FR]; an empty
        // LocaleList gives an empty list.
        val locales = (0 until configuration.locales.size()).map {
            configuration.locales[it].toLanguageTag()
        }

        return buildStaticFacts(
            context, configuration, installId, sourceUserId, sourceId,
            locales, if (isDark) "dark" else "light",
        )
    }

    /**
     * Refreshes the configuration-dependent fields (appearance, locales, textSizeScale,
     * formFactor), the source ids and the plugin fields on an existing snapshot.
     * All other fields are copied from [staticFacts].
     */
    fun withRuntimeFacts(
        context: Context,
        staticFacts: DeviceFacts,
        sourceUserId: String?,
        sourceId: String?,
    ): DeviceFacts {
        // Reads the context's current configuration, so a call after a dark-mode toggle or
        // font-scale change picks up the new values without repeating the package, WebView and
        // feature lookups.
        val configuration = context.resources.configuration
        val isDark = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val locales = (0 until configuration.locales.size()).map {
            configuration.locales[it].toLanguageTag()
        }
        // Screens up to 500dp smallest width (or unknown) count as phones.
        val smallestWidthDp = configuration.smallestScreenWidthDp
        val screenClass = if (smallestWidthDp <= 0) {
            ScreenClass.PHONE_CLASS
        } else if (smallestWidthDp <= 500) {
            ScreenClass.PHONE_CLASS
        } else {
            ScreenClass.TABLET_CLASS
        }
        val formFactor = if (
            screenClass == ScreenClass.PHONE_CLASS
        ) "phone" else "tablet"
        // Plugin fields are read from PluginInfo at call time, not from staticFacts.
        return DeviceFacts(
            installId = staticFacts.installId,
            sourceUserId = sourceUserId,
            sourceId = sourceId,
            hostApp = staticFacts.hostApp,
            osVersion = staticFacts.osVersion,
            sdkVersion = staticFacts.sdkVersion,
            webViewVersion = staticFacts.webViewVersion,
            manufacturer = staticFacts.manufacturer,
            model = staticFacts.model,
            formFactor = formFactor,
            appearance = if (isDark) "dark" else "light",
            locales = locales,
            textSizeScale = configuration.fontScale.toDouble(),
            camera = staticFacts.camera,
            microphone = staticFacts.microphone,
            pluginType = PluginInfo.pluginType,
            pluginVersion = PluginInfo.pluginVersion,
        )
    }

    /**
     * Builds a full [DeviceFacts] snapshot; [appearance] and [locales] are supplied
     * by the caller, the text-size scale is read from [configuration].
     */
    internal fun buildStaticFacts(
        context: Context,
        configuration: Configuration,
        installId: String,
        sourceUserId: String?,
        sourceId: String?,
        locales: List<String>,
        appearance: String,
    ): DeviceFacts {
        // A new reader is made on each call; its call below is wrapped so that a throwing WebView
        // lookup leaves webViewVersion null.
        val webViewVersionReader = WebViewVersionReader()
        val pm = context.packageManager
        val appPackage = context.packageName
        // Lookup failures, such as NameNotFoundException, give null here, which leaves versionName
        // and versionCode null instead of failing the whole snapshot.
        val packageInfo: PackageInfo? = runCatching { pm.getPackageInfo(appPackage, 0) }.getOrNull()
        val appName = runCatching { context.applicationInfo.loadLabel(pm).toString() }.getOrNull()
        // From API 28 the long code carries versionCodeMajor in its upper 32 bits; the mask keeps
        // only the lower 32, so (2 shl 32) + 7 yields 7. Older releases read the int field
        // directly.
        val versionCode = packageInfo?.let {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                (it.longVersionCode and 0xFFFFFFFFL).toInt()
            } else {
                it.versionCode
            }
        }
        val hostApp = HostAppFacts(
            name = appName,
            versionName = packageInfo?.versionName,
            versionCode = versionCode,
            packageName = appPackage,
        )
        val osVersion = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        val webViewVersion = runCatching { webViewVersionReader(context) }.getOrNull()
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Screens up to 500dp smallest width (or unknown) count as phones.
        val smallestWidthDp = configuration.smallestScreenWidthDp
        val screenClass = if (smallestWidthDp <= 0) {
            ScreenClass.PHONE_CLASS
        } else if (smallestWidthDp <= 500) {
            ScreenClass.PHONE_CLASS
        } else {
            ScreenClass.TABLET_CLASS
        }
        val formFactor = screenClass.let { cls ->
            if (cls == ScreenClass.PHONE_CLASS) "phone" else "tablet"
        }
        // The float scale is widened to Double; the default size gives 1.0 and a 1.5 setting gives
        // 1.5.
        val textSizeScale = configuration.fontScale.toDouble()
        // These checks always yield a Boolean, so the payload's capabilities object gets both keys
        // on this path.
        val camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        val microphone = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)

        return DeviceFacts(
            installId = installId,
            sourceUserId = sourceUserId,
            sourceId = sourceId,
            hostApp = hostApp,
            osVersion = osVersion,
            sdkVersion = sdkVersion,
            webViewVersion = webViewVersion,
            manufacturer = manufacturer,
            model = model,
            formFactor = formFactor,
            appearance = appearance,
            locales = locales,
            textSizeScale = textSizeScale,
            camera = camera,
            microphone = microphone,
            pluginType = PluginInfo.pluginType,
            pluginVersion = PluginInfo.pluginVersion,
        )
    }
}
