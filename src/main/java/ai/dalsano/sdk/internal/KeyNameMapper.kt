package ai.dalsano.sdk.internal

/**
 * Maps a template key name to its default key, or null for any other name.
 */
internal class KeyNameMapper : (String) -> String? {

    /**
     * Only these two template keys have default names; every other key maps to null.
     */
    override fun invoke(key: String): String? = when (key) {
        "SOURCE_USER_ID" -> "source_user_id"
        "SOURCE_ID" -> "fs_source"
        else -> null
    }
}
