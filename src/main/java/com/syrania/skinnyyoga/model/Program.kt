/*
 * Holds a named program: an ordered list of clip ids, heart, play and point counters, and a map of
 * heart keys. It moves as a Parcelable, to Firebase skipping @Exclude members, and into SQLite via
 * toContentValues, where the clip ids and heart keys become semicolon-joined strings that the
 * companion's split helpers turn back into a list and a map.
 */
package com.syrania.skinnyyoga.model

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import app.clips.ClipCatalog
import java.util.Arrays
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.Exclude

/**
 * Stored fields not declared here are ignored when Firebase maps a record onto this class, and
 * that mapping goes through the public no-arg constructor.
 */
@IgnoreExtraProperties
class Program : Parcelable {
    var title: String = ""
    var description: String = ""
    var heartCount = 0
    var playCount = 0
    var pid: Long = 0
    var userId: Long = 0
    var createTime: Long = 0
    var clipIdList: List<String> = ArrayList()
    /**
     * Only the keys carry meaning outside memory: the parcel, the SQLite column and getSplitHearts
     * all rebuild every entry with true, so a false value is not kept.
     */
    var hearts: MutableMap<String, Boolean> = HashMap()
    var isInCloud = false
    var runningTime = 0
    /**
     * Nullable so a stored record without point can load; every reader below treats null as 0.
     */
    var point: Int? = 0

    // 初始化
    public constructor(title: String,
                pid: Long,
                userId: Long,
                createTime: Long,
                clipIdList: ArrayList<String>,
                description: String?,
                isInCloud: Boolean,
                heartCount: Int,
                playCount: Int,
                hearts: MutableMap<String, Boolean>,
                runningTime: Int) {
        this.title = title
        this.pid = pid
        this.userId = userId
        this.createTime = createTime
        // 将 clip ID s6_4_1 换成 s6_41
        this.clipIdList = clipIdList.map { id ->
            when (id) {
                "s6_4_1" -> "s6_41"
                else -> id
            }
        }
        this.description = description ?: ""
        this.isInCloud = isInCloud
        this.heartCount = heartCount
        this.playCount = playCount
        this.hearts = hearts
        this.runningTime = runningTime
        this.point = 0
    }

    constructor()

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with clip ids, heart
     * keys and point; a change to either side must be matched in the other.
     */
    private constructor(parcel: Parcel) {
        title = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
        heartCount = parcel.readInt()
        playCount = parcel.readInt()
        pid = parcel.readLong()
        userId = parcel.readLong()
        createTime = parcel.readLong()
        isInCloud = parcel.readInt() == 1
        runningTime = parcel.readInt()
        clipIdList = parcel.createStringArrayList() ?: emptyList()
        val heartKeys = parcel.createStringArrayList()
        hearts.clear()
        (heartKeys ?: emptyList()).forEach{
            hearts[it] = true
        }
        point = parcel.readInt()
    }

    /**
     * 為獲得的點數加分
     *
     * @param point 獲得的點數
     */
    @Exclude
    fun addPoint(point: Int) {
        // With this.point null, adding 5 stores 5; with 3, adding 5 stores 8.
        this.point = (this.point ?: 0) + point
    }

    @Exclude
    fun decreaseHearts() {
        // Example: from 0 the decrement gives -1, which the check below resets, so the count never
        // stays negative.
        heartCount--
        // heartCount 若小於 0 , 則設為 0
        if (heartCount < 0)
            heartCount = 0
    }

    @Exclude
    fun increaseHearts() {
        heartCount++
    }

    @Exclude
    fun toContentValues(): ContentValues {
        // Builds one row keyed by column name; the list and map fields are flattened with the
        // companion's joiners, and point falls back to 0.
        val values = ContentValues()
        values.put("userId", this.userId)
        values.put("programid", this.pid)
        values.put("title", this.title)
        values.put("desc", this.description)
        // Ids rejected by ClipCatalog.isValidClip are dropped here, so reading this column back
        // can yield fewer clips.
        values.put("clipids", getJoinedClipIds(this.clipIdList))
        values.put("playcount", this.playCount)
        values.put("heart", this.heartCount)
        values.put("recordtime", this.createTime)
        values.put("incloud", if (this.isInCloud) 1 else 0)
        values.put("hearts", getJoinedHearts(this.hearts.keys))
        values.put("point", this.point ?: 0)
        return values
    }

    @Exclude
    override fun toString(): String {
        val clipIds: String = clipIdList.joinToString()
        return "$pid: title -$title / size-$clipIds"
    }

    /**
     * Parcel
     */
    @Exclude
    override fun describeContents(): Int {
        return 0
    }

    @Exclude
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeInt(heartCount)
        dest.writeInt(playCount)
        dest.writeLong(pid)
        dest.writeLong(userId)
        dest.writeLong(createTime)
        dest.writeInt(if (isInCloud) 1 else 0)
        dest.writeInt(runningTime)
        dest.writeStringList(clipIdList)
        // The keys are copied into a list because writeStringList takes a List, not a Set.
        val heartArray = arrayListOf<String>()
        heartArray.addAll(hearts.keys)
        dest.writeStringList(heartArray)
        // Null point is written as 0, so a round trip through a parcel turns null into 0.
        dest.writeInt(point ?: 0)
    }

    companion object {
        /**
         * Shared by all join and split helpers; a clip id or heart key containing this character
         * would split into several entries when read back.
         */
        private const val DELIMITER = ";"

        @Exclude
        fun getJoinedClipIds(list: List<String>): String {
            var clipIdListStr = ""
            if (list.isNotEmpty()) {
                val stringBuilder = java.lang.StringBuilder()
                list.forEach {
                    if (ClipCatalog.isValidClip(it)) {
                        stringBuilder.append(it).append(DELIMITER)
                    }
                }
                // 移除最後一個分隔符號 (沒有有效的 clip 時不用移除)
                if (stringBuilder.isNotEmpty()) {
                    // Example: valid ids a and b build a;b; and removing the last character leaves
                    // a;b.
                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                }
                clipIdListStr = stringBuilder.toString()
            }
            return clipIdListStr
        }

        @Exclude
        fun getJoinedHearts(set: Set<String>): String {
            var heartListStr = ""
            if (set.isNotEmpty()) {
                val stringBuilder = StringBuilder()
                set.forEach {
                    stringBuilder.append(it).append(DELIMITER)
                }
                stringBuilder.deleteCharAt(stringBuilder.length - 1)
                heartListStr = stringBuilder.toString()
            }
            return heartListStr
        }

        @Exclude
        fun getSplitClipIds(joinedString: String): ArrayList<String> {
            val clipIdArray = arrayListOf<String>()
            if (joinedString.isNotEmpty()) {
                // The delimiter is used as a regex that matches itself; dropLastWhile removes
                // trailing empty pieces, so a;b; gives [a, b], while a;;b keeps an empty middle
                // id.
                val split = joinedString.split(DELIMITER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                clipIdArray.addAll(Arrays.asList(*split))
            }
            return clipIdArray
        }

        @Exclude
        fun getSplitHearts(joinedString: String): HashMap<String, Boolean> {
            val heartArray = hashMapOf<String, Boolean>()
            if (joinedString.isNotEmpty()) {
                val array = joinedString.split(DELIMITER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                array.forEach {
                    // Every split key maps to true; a repeated key collapses into one entry.
                    heartArray[it] = true
                }
            }
            return heartArray
        }

        @Exclude
        @JvmField
        val CREATOR: Parcelable.Creator<Program> = object : Parcelable.Creator<Program> {
            override fun createFromParcel(parcel: Parcel) = Program(parcel)

            override fun newArray(size: Int): Array<Program?> {
                return arrayOfNulls(size)
            }
        }
    }
}
