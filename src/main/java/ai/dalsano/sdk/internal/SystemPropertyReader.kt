package ai.dalsano.sdk.internal

/**
 * Reads an Android system property via reflection on `android.os.SystemProperties`.
 *
 * Returns the property value, or null when reading fails or the result is not a String.
 */
internal class SystemPropertyReader(
    @Suppress("UNUSED_PARAMETER") private val props: SystemProps,
) : (String) -> String? {
    override fun invoke(key: String): String? {
        return try {
            // The class and method are looked up again on every call.
            val cls = Class.forName("android.os.SystemProperties")
            val method = cls.getMethod("get", String::class.java)
            // A value that is not a String yields null instead of a ClassCastException.
            method.invoke(null, key) as? String
        } catch (e: Throwable) {
            // Any reflection failure (e.g. ClassNotFoundException off Android) maps to "property absent".
            null
        }
    }
}
