/*
 * Describes the background music choices as a fixed list of parcelable entries whose text and file
 * names are string resources. Two sentinel entries, MUTE and RANDOM, have no musician or file, and
 * the rest carry ids 1 to 14. getResolvedPath turns an id into a path under "bgms", picking a
 * random track for RANDOM. getFileNames returns the bare file names an id needs, which for RANDOM
 * means every track.
 */
package com.syrania.skinnyyoga.model

import android.content.Context
import android.os.Parcelable
import androidx.annotation.StringRes
import com.syrania.skinnyyoga.R
import kotlinx.parcelize.Parcelize
import java.io.File

/**
 * title, musician and fileNameResId hold resource ids, not text. musician and fileNameResId are
 * null only for the two sentinel entries.
 */
@Parcelize
data class Bgm(
    val id: Int,
    @StringRes
    val title: Int,
    @StringRes
    val musician: Int?,
    @StringRes
    val fileNameResId: Int?
) : Parcelable {

    companion object {

        /**
         * Negative values keep the sentinels apart from real track ids, which start at 1.
         */
        const val MUTE = -200
        const val RANDOM = -100

        /**
         * getList returns this list as is, so callers see this order: the two sentinels first,
         * then tracks 1 to 14.
         */
        private val list: List<Bgm> = listOf(
            Bgm(
                MUTE,
                R.string.no_bgm,
                null,
                null
            ),
            Bgm(
                RANDOM,
                R.string.bgm_random,
                null,
                null
            ),
            Bgm(
                1,
                R.string.bgm1_title,
                R.string.bgm1_author,
                R.string.bgm1_path
            ), Bgm(
                2,
                R.string.bgm2_title,
                R.string.bgm2_author,
                R.string.bgm2_path
            ), Bgm(
                3,
                R.string.bgm3_title,
                R.string.bgm3_author,
                R.string.bgm3_path
            ), Bgm(
                4,
                R.string.bgm4_title,
                R.string.bgm4_author,
                R.string.bgm4_path
            ), Bgm(
                5,
                R.string.bgm5_title,
                R.string.bgm5_author,
                R.string.bgm5_path
            ), Bgm(
                6,
                R.string.bgm6_title,
                R.string.bgm6_author,
                R.string.bgm6_path
            ), Bgm(
                7,
                R.string.bgm7_title,
                R.string.bgm7_author,
                R.string.bgm7_path
            ), Bgm(
                8,
                R.string.bgm8_title,
                R.string.bgm8_author,
                R.string.bgm8_path
            ), Bgm(
                9,
                R.string.bgm9_title,
                R.string.bgm9_author,
                R.string.bgm9_path
            ), Bgm(
                10,
                R.string.bgm10_title,
                R.string.bgm10_author,
                R.string.bgm10_path
            ), Bgm(
                11,
                R.string.bgm11_title,
                R.string.bgm11_author,
                R.string.bgm11_path
            ), Bgm(
                12,
                R.string.bgm12_title,
                R.string.bgm12_author,
                R.string.bgm12_path
            ), Bgm(
                13,
                R.string.bgm13_title,
                R.string.bgm13_author,
                R.string.bgm13_path
            ), Bgm(
                14,
                R.string.bgm14_title,
                R.string.bgm14_author,
                R.string.bgm14_path
            )
        )

        fun getList(): List<Bgm> {
            return list
        }

        fun getResolvedPath(context: Context, id: Int): String? {
            return when (id) {
                RANDOM -> {
                    // Math.random() is in [0, 1), so index is one of the track ids 1..14, e.g.
                    // 0.5 * 14 + 1 = 8.
                    val index = (Math.random() * 14).toInt() + 1
                    // The random id goes through the else branch, so the result has the same form
                    // as asking for that track directly.
                    getResolvedPath(context, index)
                }
                else -> list.find {
                    it.id == id
                }?.fileNameResId?.let {
                    "bgms" + File.separator + context.getString(it)
                }
            }
        }

        fun getFileNames(context: Context, id: Int): List<String> {
            return when (id) {
              MUTE -> emptyList()
              RANDOM -> {
                    // This keeps only ids above -100, which drops MUTE (-200) and RANDOM itself
                    // and leaves the 14 tracks. Their fileNameResId is never null, so the non-null
                    // assertion holds while the list stays as written.
                    list.asSequence()
                        .filter {
                            it.id > id
                        }
                        .map {
                            context.getString(it.fileNameResId!!)
                        }
                        .toList()
                }
                else -> {
                    // An unknown id gives an empty list rather than null.
                    list.firstOrNull {
                        it.id == id
                    }?.fileNameResId?.let {
                        listOf(context.getString(it))
                    } ?: emptyList()
                }
            }
        }
    }
}
