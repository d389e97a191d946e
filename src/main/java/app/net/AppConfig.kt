/*
 * Until they are set, versionCode goes out as "0" and each null id goes out as an empty field.
 */
package app.net

/**
 * Values that ApiRequester sends with every request; MainActivity sets them as it starts.
 */
object AppConfig {
    @JvmField
    var versionCode: Int = 0
    @JvmField
    var agentCode: String? = null
    @JvmField
    var imei: String? = null
}
