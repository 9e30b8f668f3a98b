/*
 * Pairs each AdMob placement with its unit id string, exposed read-only through id so callers
 * can't reach the constructor value directly.
 */
package app.monetization

enum class AdMobUnit(private val unitId: String) {
    NativeMainList("<ADMOB_NATIVE_MAIN_LIST_UNIT_ID>"),
    NativeFavoriteList("<ADMOB_NATIVE_FAVORITE_LIST_UNIT_ID>"),
    NativePostList("<ADMOB_NATIVE_POST_LIST_UNIT_ID>"),
    Interstitial("<ADMOB_INTERSTITIAL_UNIT_ID>"),
    TestInterstitial("ca-app-pub-3940256099942544/1033173712"),
    BannerExit("<ADMOB_BANNER_EXIT_UNIT_ID>"),
    BannerMain("<ADMOB_BANNER_MAIN_UNIT_ID>"),
    BannerTest("ca-app-pub-3940256099942544/6300978111") //테스트용
    ;
    val id get() = unitId
}
