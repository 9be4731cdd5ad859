/*
 * Validation outcome carrying an audience source id, which may be null.
 */
package ai.dalsano.sdk.internal

internal data class ValidatedAudience(val audienceSourceId: String?) : ValidationResult {
    override fun toString(): String = "Validated(audienceSourceId=$audienceSourceId)"
}
