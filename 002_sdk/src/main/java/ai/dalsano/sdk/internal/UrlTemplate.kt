package ai.dalsano.sdk.internal

import java.net.URLEncoder
import kotlin.Lazy

/**
 * One compiled study URL template: an ordered list of [TemplateSegment]s.
 */
internal class UrlTemplate(private val segments: List<TemplateSegment>) {

    /**
     * Renders the URL, returning a [RenderedTemplate] or the host, value or key placeholder that
     * could not be resolved. Each `KEY:` placeholder contributes its resolved key name to the
     * result's keys, in the order the `KEY:` placeholders appear; duplicate keys appear multiple
     * times.
     */
    @Suppress("ReturnCount")
    fun render(
        resolveHost: () -> String?,
        resolveValue: (String) -> String?,
        resolveKey: (String) -> String?
    ): RenderResult {
        // Rendering stops at the first unresolved placeholder, and the partial URL and keys are
        // discarded. The builder and keys are local, so the shared instance keeps no state between
        // calls.
        val builder = StringBuilder()
        val keys = mutableListOf<String>()
        // The host is appended unencoded. Keys are recorded raw in keys but percent-encoded in the
        // URL, so "a b*~" renders as "a%20b%2A~". Because URLEncoder turns a literal "+" into %2B
        // first, the "+" rewrite only affects spaces.
        for (part in segments) {
            when (part) {
                is LiteralSegment -> builder.append(part.text)
                is HostSegment ->
                    builder.append(resolveHost() ?: return UnresolvedPlaceholder("HOST"))
                is ValueSegment ->
                    builder.append(
                        resolveValue(part.name)?.encoded()
                            ?: return UnresolvedPlaceholder("VALUE:${part.name}")
                    )
                is KeySegment ->
                    resolveKey(part.name)?.let { keys.add(it); builder.append(it.encoded()) }
                        ?: return UnresolvedPlaceholder("KEY:${part.name}")
            }
        }
        return RenderedTemplate(builder.toString(), keys)
    }

    // URLEncoder.encode (UTF-8) form-encodes; rewriting "+" to %20, "*" to %2A and %7E back
    // to "~" gives RFC 3986 percent-encoding.
    private fun String.encoded(): String = URLEncoder.encode(this, "UTF-8")
        .replace("+", "%20")
        .replace("*", "%2A")
        .replace("%7E", "~")

    companion object {
        private const val TEMPLATE =
            "https://{{HOST}}/{{VALUE:STUDY_PUBLIC_ID}}?{{KEY:SOURCE_USER_ID}}={{VALUE:SOURCE_USER_ID}}&{{KEY:SOURCE_ID}}={{VALUE:SOURCE_ID}}"

        // Matches placeholders written as {{HOST}}, {{VALUE:NAME}} or {{KEY:NAME}},
        // with NAME any non-empty run of characters other than "}".
        private val placeholderPattern = Regex("""\{\{(HOST|VALUE:[^}]+|KEY:[^}]+)\}\}""")

        // The template is a constant, so its placeholders are parsed into segments once,
        // on first use.
        private val template: Lazy<UrlTemplate> = lazy { compileTemplate() }

        fun forResolvers(): UrlTemplate = template.value

        private fun compileTemplate(): UrlTemplate {
            val segments = mutableListOf<TemplateSegment>()
            var cursor = 0
            for (match in placeholderPattern.findAll(TEMPLATE)) {
                // This skips empty literals when the template starts with a placeholder or two
                // placeholders are adjacent.
                if (match.range.first > cursor) {
                    segments.add(LiteralSegment(
                        TEMPLATE.substring(cursor, match.range.first)
                    ))
                }
                val token = match.groupValues[1]
                segments.add(
                    when {
                        // The regex admits only HOST, VALUE: or KEY:, so the else branch is always
                        // KEY:.
                        token == "HOST" -> HostSegment
                        token.startsWith("VALUE:") -> ValueSegment(token.removePrefix("VALUE:"))
                        else -> KeySegment(token.removePrefix("KEY:"))
                    }
                )
                // range.last is inclusive, so the next literal starts one past it.
                cursor = match.range.last + 1
            }
            if (cursor < TEMPLATE.length) {
                segments.add(LiteralSegment(TEMPLATE.substring(cursor)))
            }
            return UrlTemplate(segments)
        }
    }
}
