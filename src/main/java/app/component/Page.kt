package app.component

/**
 * Maps each page to an integer code. byValue sends every unknown code, including -1, to MAIN, so
 * it never returns NONE.
 */
enum class Page(val value: Int) {

    NONE(-1),

    MAIN(0),

    FAVORITE(1),

    MY_PAGE(2);

    companion object {

        fun byValue(v: Int): Page {
            return when (v) {
                FAVORITE.value -> FAVORITE
                MY_PAGE.value -> MY_PAGE
                else -> MAIN
            }
        }
    }
}
