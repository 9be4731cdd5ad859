/*
 * Defines a two-step contract. resolveBase turns a study's public id and optional source ids into
 * a RenderedBase, or null when none can be rendered. buildUrl needs a non-null base, so a null
 * result stops URL building for that study.
 */
package ai.dalsano.sdk.internal

/**
 * Builds study-page URLs: the rendered base for one study, then the page URL with the launch
 * params and the encoded device facts.
 */
internal interface StudyUrlProvider {
    fun resolveBase(
        env: Environment,
        publicId: String,
        sourceUserId: String?,
        sourceId: String?,
    ): RenderedBase?

    fun buildUrl(
        base: RenderedBase,
        env: Environment,
        params: Map<String, String>,
        fsCtx: String?,
    ): String
}
