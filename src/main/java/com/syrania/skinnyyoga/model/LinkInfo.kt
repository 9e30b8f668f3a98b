package com.syrania.skinnyyoga.model

@v6.f_2
class LinkInfo {
    /**
     * Nullable counters and flags may be null and must be handled by readers.
     */
    var clickCount: Int? = 0
    var openCount: Int? = 0
    @v6.d_2
    var key: String = ""
    var link: String? = null
    var url: String = ""
    var published: Boolean = false
    var test: Boolean = true
    var sponsor: Boolean? = false
    var priority: Int? = 0
}
