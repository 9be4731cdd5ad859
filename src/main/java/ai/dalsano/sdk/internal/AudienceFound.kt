/*
 * Successful AudienceResult holding the resolved audience source id; toString labels it Success.
 */
package ai.dalsano.sdk.internal

internal data class AudienceFound(val audienceSourceId: String) : AudienceResult() {
    override fun toString(): String = "Success(audienceSourceId=$audienceSourceId)"
}
