package ai.dalsano.sdk.internal

import java.net.URLEncoder

internal class UrlTemplate(private val parts: ArrayList<TemplatePart>) {
    companion object {
        // URL template. Uses placeholders:
        // {{HOST}} - replaced with the resolved host
        // {{VALUE:name}} - replaced with the resolved value, URL-encoded
        // {{KEY:name}} - replaced with the resolved key, URL-encoded, and adds the key to the ordered list of keys
        private const val template = "https://{{HOST}}/{{VALUE:STUDY_PUBLIC_ID}}?{{KEY:SOURCE_USER_ID}}={{VALUE:SOURCE_USER_ID}}&{{KEY:SOURCE_ID}}={{VALUE:SOURCE_ID}}"
        /**
         * Lazy, so placeholderPattern, declared below, is initialized before the first parse.
         */
        // The template is a constant, so its placeholders are parsed into segments once,
        // on first use.
        private val defaultTemplate by lazy { parseTemplate() }

        /** The parsed default template. */
        val instance: UrlTemplate
            get() = defaultTemplate
        fun parseTemplate(): UrlTemplate {
            val parts = ArrayList<TemplatePart>()
            var lastGroupEnd = 0
            placeholderPattern.findAll(template).forEach { matchResult ->
                val grp = matchResult.groupValues[1]
                // A literal is added only for a non-empty gap, so adjacent placeholders yield no
                // empty literal.
                // This skips empty literals when the template starts with a placeholder or two
                // placeholders are adjacent.
                if (matchResult.range.first > lastGroupEnd) {
                    parts.add(LiteralPart(template.substring(lastGroupEnd, matchResult.range.first)))
                }

                parts.add(
                    when {
                        grp == "HOST" -> HostPart.INSTANCE
                        grp.startsWith("VALUE:") -> ValuePart(grp.removePrefix("VALUE:"))
                        // The regex admits only HOST, VALUE: or KEY:, so the else branch is always
                        // KEY:.
                        else -> KeyPart(grp.removePrefix("KEY:"))
                    },
                )

                // range.last is inclusive, hence +1.
                // range.last is inclusive, so the next literal starts one past it.
                lastGroupEnd = matchResult.range.last + 1
            }

            // Adds trailing text. This template ends with a placeholder, so none is added here.
            if (lastGroupEnd < template.length) {
                parts.add(LiteralPart(template.substring(lastGroupEnd)))
            }
            return UrlTemplate(parts)
        }

        // Matches placeholders written as {{HOST}}, {{VALUE:NAME}} or {{KEY:NAME}},
        // with NAME any non-empty run of characters other than "}".
        private val placeholderPattern = Regex("\\{\\{(HOST|VALUE:[^}]+|KEY:[^}]+)\\}\\}")
    }

    /** The names UrlResolver reads the key mapper and the rendered result by. */
    object FallbackChain {
        typealias Loader = KeyNameMapper
    }

    object ResolveResult {
        typealias Rendered = ai.dalsano.sdk.internal.Rendered
    }

    /**
     * Renders the URL, returning a [Rendered] or the host, value or key placeholder that
     * could not be resolved. Each `KEY:` placeholder contributes its resolved key name to the
     * result's keys, in the order the `KEY:` placeholders appear; duplicate keys appear multiple
     * times.
     */
    fun resolve(
        resolveHost: () -> String?,
        resolveValue: (String) -> String?,
        resolveKey: (String) -> String?,
    ): RenderResult {
        // Rendering stops at the first unresolved placeholder, and the partial URL and keys are
        // discarded. The builder and keys are local, so the shared instance keeps no state between
        // calls.
        val idBuilder = StringBuilder()
        val keys = ArrayList<String>()
        // The host is appended unencoded. Keys are recorded raw in keys but percent-encoded in the
        // URL, so "a b*~" renders as "a%20b%2A~". Because URLEncoder turns a literal "+" into %2B
        // first, the "+" rewrite only affects spaces.
        // URLEncoder.encode (UTF-8) form-encodes; rewriting "+" to %20, "*" to %2A and %7E back
        // to "~" gives RFC 3986 percent-encoding.
        for (part in parts) {
            when (part) {
                is LiteralPart -> idBuilder.append(part.text)
                is HostPart -> {
                    val h = resolveHost() ?: return UnresolvedToken("HOST")
                    idBuilder.append(h)
                }

                is ValuePart -> {
                    // The first unresolvable placeholder aborts rendering and is returned.
                    val v = resolveValue(part.name) ?: return UnresolvedToken("VALUE:${part.name}")
                    // Turns form encoding into percent-encoding, e.g. "a b*~" becomes "a%20b%2A~".
                    idBuilder.append(URLEncoder.encode(v, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~"))
                }

                is KeyPart -> {
                    val k = resolveKey(part.name) ?: return UnresolvedToken("KEY:${part.name}")
                    // Keys are kept raw, unencoded, in template order.
                    keys.add(k)
                    idBuilder.append(URLEncoder.encode(k, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~"))
                }
            }
        }
        return Rendered(idBuilder.toString(), keys)
    }
}
