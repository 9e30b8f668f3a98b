/*
 * Builds a fixed, grouped list of clips once per instance and answers lookups and running-time
 * sums from it. The clips delegate fills the list through populate on first access. clipMap
 * indexes that same list by id on its own first access, so the list is always populated before the
 * map is built. getAll and getClip read the list in insertion order, while calculateRunningTime
 * reads the map. A companion holder hands out one shared instance through getSingle.
 */
package app.clips

import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Clip

class ClipCatalog {

    /**
     * Evaluated once, on first use from getAll or clipMap: it runs populate and then hands out
     * clipList itself, so callers see that same backing ArrayList. The lambda refers to clipList,
     * which is declared further down. That field is already initialized here because a lazy body
     * runs only after construction has finished.
     */
    private val clips: List<Clip> by lazy {
        populate()
        clipList
    }

    /**
     * Built by copying every list entry into clipsById keyed by id, and reading clips here forces
     * populate to run first. If two entries shared an id, the later one would replace the earlier
     * in this map, whereas getClip returns the first one in list order.
     */
    private val clipMap: Map<String, Clip> by lazy {
        clips.forEach {
            clipsById[it.id] = it
        }
        clipsById
    }

    /**
     * Filled only by populate. Its order, not the ids, decides the order getAll returns: for
     * example, s6_41 sits between s6_4 and s6_5.
     */
    private val clipList: ArrayList<Clip> = arrayListOf()
    /**
     * Backing store for clipMap, which stays empty until clipMap is first read.
     */
    private val clipsById :HashMap<String, Clip> = hashMapOf()

    /**
     * Groupings of the clips
     */
    private fun populate() {
        // Each group opens with a two-argument entry carrying only the group id and its title
        // resource, followed by its clips in the longer form that repeats the same group id and
        // title. This must run only once per instance, since every call appends all entries again;
        // the clips delegate is its only caller, so it runs once.
        clipList.add(Clip("s1", R.string.group_title_1))
        clipList.add(Clip("s1", R.string.group_title_1, "s1_1", R.string.s1_1, R.string.s1_1_desc, 81, 0))
        clipList.add(Clip("s1", R.string.group_title_1, "s1_2", R.string.s1_2, R.string.s1_2_desc, 33, 0))
        clipList.add(Clip("s1", R.string.group_title_1, "s1_3", R.string.s1_3, R.string.s1_3_desc,  38, 0))

        clipList.add(Clip("s2", R.string.group_title_2))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_1", R.string.s2_1, R.string.s2_1_desc, 80, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_2", R.string.s2_2, R.string.s2_2_desc, 58, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_3", R.string.s2_3, R.string.s2_3_desc, 91, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_4", R.string.s2_4, R.string.s2_4_desc, 66, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_5", R.string.s2_5, R.string.s2_5_desc, 55, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_6", R.string.s2_6, R.string.s2_6_desc, 53, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_7", R.string.s2_7, R.string.s2_7_desc, 53, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_8", R.string.s2_8, R.string.s2_8_desc, 55, 1))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_9", R.string.s2_9, R.string.s2_9_desc, 80, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_10", R.string.s2_10, R.string.s2_10_desc, 40, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_11", R.string.s2_11, R.string.s2_11_desc, 40, 1))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_12", R.string.s2_12, R.string.s2_12_desc, 50, 0))
        clipList.add(Clip("s2", R.string.group_title_2, "s2_13", R.string.s2_13, R.string.s2_13_desc, 45, 1))

        clipList.add(Clip("s3", R.string.group_title_3))
        // Lookups match on this id string, which need not match the resource names: here the id is
        // s3_123 while the title resource is R.string.s3_1.
        clipList.add(Clip("s3", R.string.group_title_3, "s3_123", R.string.s3_1, R.string.s3_1_desc, 155, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_4", R.string.s3_4, R.string.s3_4_desc, 53, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_5", R.string.s3_5, R.string.s3_5_desc, 65, 1))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_6", R.string.s3_6, R.string.s3_6_desc, 35, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_7", R.string.s3_7, R.string.s3_7_desc, 50, 1))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_8", R.string.s3_8, R.string.s3_8_desc, 40, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_9", R.string.s3_9, R.string.s3_9_desc, 53, 1))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_10", R.string.s3_10, R.string.s3_10_desc, 80, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_11", R.string.s3_11, R.string.s3_11_desc, 55, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_12", R.string.s3_12, R.string.s3_12_desc, 60, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_13", R.string.s3_13, R.string.s3_13_desc, 35, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_14", R.string.s3_14, R.string.s3_14_desc, 35, 1))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_156", R.string.s3_156, R.string.s3_156_desc, 65, 1))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_17", R.string.s3_17, R.string.s3_17_desc, 85, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_18", R.string.s3_18, R.string.s3_18_desc, 75, 0))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_19", R.string.s3_19, R.string.s3_19_desc, 75, 1))
        clipList.add(Clip("s3", R.string.group_title_3, "s3_20", R.string.s3_20, R.string.s3_20_desc, 80, 0))

        clipList.add(Clip("s4", R.string.group_title_4))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_1", R.string.s4_1, R.string.s4_1_desc, 50, 0))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_2", R.string.s4_2, R.string.s4_2_desc, 100, 1))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_3", R.string.s4_3, R.string.s4_3_desc, 85, 0))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_4", R.string.s4_4, R.string.s4_4_desc, 50, 0))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_5", R.string.s4_5, R.string.s4_5_desc, 75, 1))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_6", R.string.s4_6, R.string.s4_6_desc, 70, 1))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_7", R.string.s4_7, R.string.s4_7_desc, 40, 1))
        clipList.add(Clip("s4", R.string.group_title_4, "s4_8", R.string.s4_8, R.string.s4_8_desc, 45, 1))

        clipList.add(Clip("s5", R.string.group_title_5))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_1", R.string.s5_1, R.string.s5_1_desc, 87, 0))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_2", R.string.s5_2, R.string.s5_2_desc, 45, 1))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_3", R.string.s5_3, R.string.s5_3_desc, 55, 0))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_4", R.string.s5_4, R.string.s5_4_desc, 68, 1))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_5", R.string.s5_5, R.string.s5_5_desc, 92, 0))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_6", R.string.s5_6, R.string.s5_6_desc, 95, 1))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_7", R.string.s5_7, R.string.s5_7_desc, 112, 0))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_8", R.string.s5_8, R.string.s5_8_desc, 101, 1))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_9", R.string.s5_9, R.string.s5_9_desc, 55, 1))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_10", R.string.s5_10, R.string.s5_10_desc, 70, 1))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_11", R.string.s5_11, R.string.s5_11_desc, 55, 0))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_12", R.string.s5_12, R.string.s5_12_desc, 80, 1))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_13", R.string.s5_13, R.string.s5_13_desc, 60, 0))
        clipList.add(Clip("s5", R.string.group_title_5, "s5_14", R.string.s5_14, R.string.s5_14_desc, 60, 1))

        clipList.add(Clip("s6", R.string.group_title_6))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_1", R.string.s6_1, R.string.s6_1_desc, 85, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_2", R.string.s6_2, R.string.s6_2_desc, 47, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_3", R.string.s6_3, R.string.s6_3_desc, 47, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_4", R.string.s6_4, R.string.s6_4_desc, 66, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_41",R.string.s6_41, R.string.s6_41_desc, 64, 1))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_5", R.string.s6_5, R.string.s6_5_desc, 95, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_6", R.string.s6_6, R.string.s6_6_desc, 94, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_7", R.string.s6_7, R.string.s6_7_desc, 97, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_8", R.string.s6_8, R.string.s6_8_desc, 95, 1))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_9", R.string.s6_9, R.string.s6_9_desc, 120, 0))
        clipList.add(Clip("s6", R.string.group_title_6, "s6_10", R.string.s6_10, R.string.s6_10_desc, 77, 1))

        clipList.add(Clip("s7", R.string.group_title_7))
        clipList.add(Clip("s7", R.string.group_title_7, "s7_1", R.string.s7_1, R.string.s7_1_desc, 80, 0))
        clipList.add(Clip("s7", R.string.group_title_7, "s7_2", R.string.s7_2, R.string.s7_2_desc, 62, 0))
        clipList.add(Clip("s7", R.string.group_title_7, "s7_3", R.string.s7_3, R.string.s7_3_desc, 35, 0))
        clipList.add(Clip("s7", R.string.group_title_7, "s7_4", R.string.s7_4, R.string.s7_4_desc, 37, 0))
    }

    /**
     * Returns the live list built by populate and triggers population on the first call; repeated
     * calls return the same object.
     */
    fun getAll(): List<Clip> {
        return clips
    }

    /**
     * A private function cannot share the JVM name of the getter generated for the delegated
     * clipMap property, so this one is emitted under clipMapOf to avoid the clash.
     */
    @JvmName("clipMapOf")
    private fun getClipMap(): Map<String, Clip> {
        return clipMap
    }

    /**
     * @param clipId - the ID of the clip
     * @return the Clip object that has the ID that matches the clipId
     */
    fun getClip(clipId: String): Clip? {
        // Scans the list linearly instead of using clipMap, returning the first entry whose id
        // equals clipId, or null when none does.
        return getAll().firstOrNull { it.id == clipId }
    }

    /**
     * Adds up the total running time of the selected clips
     * @param ids - the IDs of the clips to calculate total time
     * @return the total run time
     */
    fun calculateRunningTime(ids: List<String>): Int {
        // Ids missing from the map are dropped by mapNotNull, and a repeated id is counted each
        // time it appears. Example: [s1_1, s1_2, unknown] adds the runningTime of s1_1 and of s1_2
        // and nothing for unknown. An empty list returns 0.
        var runningTime = 0
        ids.asSequence().mapNotNull { getClipMap()[it] }.forEach {
            runningTime += it.runningTime
        }
        return runningTime
    }

    companion object {

        /**
         * Holder's instance is created when Holder is first touched, and this lazy delegate defers
         * that touch until the first getSingle call.
         */
        private val lazyInstance by lazy {
            Holder.instance
        }

        /**
         * Every call returns the same ClipCatalog. The public constructor still allows separate
         * instances, each with its own list and map.
         */
        fun getSingle(): ClipCatalog {
            return lazyInstance
        }

        /**
         * Does not consult the catalog: it returns false only for the exact id s6_11, which
         * populate never adds. It returns true for every other string, including ids that getClip
         * would not find.
         */
        fun isValidClip(id: String) : Boolean {
            return id != "s6_11"
        }

        private object Holder {
            val instance = ClipCatalog()
        }
    }
}
