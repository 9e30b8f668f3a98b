/*
 * Pairs each AdFit placement with its unit id string, read through id.
 */
package app.monetization

enum class KakaoAdUnit(private val unitId: String) {
    DOWNLOAD_AD("<ADFIT_DOWNLOAD_AD_UNIT_ID>"),
    SETTING_AD("<ADFIT_SETTING_AD_UNIT_ID>"),
    FAVORITE_AD("<ADFIT_FAVORITE_AD_UNIT_ID>"),
    NATIVE_LIST("<ADFIT_NATIVE_LIST_UNIT_ID>")
    ;
    val id get() = unitId
}
