/*
 * Bundles a fetch result with an optional failure category and internal code.
 */
package ai.dalsano.sdk.internal

import ai.dalsano.sdk.FetchResult

internal data class FetchResolution(
    val result: FetchResult,
    val reason: FailureCategory?,
    val internalCode: InternalCode?,
)
