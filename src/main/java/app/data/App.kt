package app.data

import org.json.JSONObject

/**
 * A JSON reply of the payment API, as it came.
 */
class App(val json: JSONObject)
