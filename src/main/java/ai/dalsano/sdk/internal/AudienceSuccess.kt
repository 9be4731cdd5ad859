/*
 * Successful audience-source result holding the source id, printed as Success.
 */
package ai.dalsano.sdk.internal

internal data class AudienceSuccess(val audienceSourceId: String) : AudienceSourceResult() {
    override fun toString(): String = "Success(audienceSourceId=$audienceSourceId)"
}
