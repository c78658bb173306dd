package payment

import org.json.JSONObject

/**
 * The value under [name] as a string, or null when the key is missing or holds JSON null.
 */
fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)
