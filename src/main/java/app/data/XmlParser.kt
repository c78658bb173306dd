package app.data

object XmlParser {

    /**
     * The text of the first [name] element, unescaped, or null where there is none. An empty
     * element reads as null too unless [allowEmpty] is set: a value that a reply must carry is
     * then missing, while an optional one keeps its empty text.
     */
    fun readElement(xml: String, name: String, allowEmpty: Boolean): String? {
        val match = Regex("<$name(?:\\s[^>]*)?(?:/>|>(.*?)</$name>)", RegexOption.DOT_MATCHES_ALL).find(xml)
            ?: return null
        val text = unescape(match.groupValues[1].trim())
        return if (text.isEmpty() && !allowEmpty) null else text
    }

    private fun unescape(text: String): String = text
        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&apos;", "'").replace("&amp;", "&")
}
