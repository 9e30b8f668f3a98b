package com.syrania.skinnyyoga.model

import androidx.annotation.StringRes

/**
 * 做功影片的資料類別
 *
 * @param groupId clip 所屬的群組 ID
 * @param groupTitleResId clip 群組名稱的 string ID
 * @param id clip id
 * @param titleResId clip 名稱 string id
 * @param descriptionResId clip 的描述訊息
 * @param runningTime 影片執行時間
 * @param level 做功難易度
 */
data class Clip(
    val groupId: String,
    val groupTitleResId: Int,
    val id: String,
    val titleResId: Int,
    val descriptionResId: Int,
    val runningTime: Int,
    val level: Int
) {

    /**
     * Declared outside the primary constructor, so equals, hashCode and copy ignore it. copy() of
     * a group clip has isGroup false.
     */
    var isGroup: Boolean = false
        private set

    /**
     * 建立一個 群組 clip, clip id 與群組 id 相同, 並設定 isGroup 為 true
     *
     * @param groupId 群組 id
     * @param groupTitleResId 群組名稱的 string id
     */
    constructor(groupId: String, @StringRes groupTitleResId: Int) : this(
        groupId,
        groupTitleResId,
        groupId,
        0,
        0,
        0,
        0
    ) {
        this.isGroup = true
    }

    /**
     * Example: id "a1" gives "a1_fhd.mp4", path "clips/a1_fhd.mp4" and thumb "thumbs/a1.png".
     */
    val fileName: String get() {
        return Companion.getFileName(this.id)
    }

    val filePath: String get() {
        return "clips/${Companion.getFileName(this.id)}"
    }

    val thumbPath: String get() {
        return "thumbs/" + this.id + ".png"
    }

    companion object {
        fun getFileName(id: String): String {
            return "${id}_fhd.mp4"
        }
    }

}
