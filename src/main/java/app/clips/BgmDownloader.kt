/*
 * Tracks the background-music files the app may download, checks which of them already sit in the
 * app's private storage, and keeps their listed sizes. A size table filled once in init feeds
 * getFileSize, and allBgmDownloadFiles uses it to build DownloadFile entries under the bgms
 * folder. checkToDownload drops duplicate and already stored entries on an IO thread and reports
 * the rest on the main thread. getFile and getFilePath resolve paths under filesDir, while
 * getThumbnailFileDescriptor reads packaged assets instead. Each method that needs the context
 * returns an empty list or null when the context is null.
 */
package app.clips

import android.content.Context
import android.content.res.AssetFileDescriptor
import com.syrania.skinnyyoga.model.Bgm
import com.syrania.skinnyyoga.pages.download.DownloadFile
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class BgmDownloader(private val appContext: Context?) {
    /**
     * Holds each checkToDownload subscription so they can be disposed of together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Listed sizes keyed by bare id or file name; getFileSize returns 0.0 for any name missing
     * here.
     */
    private val fileSizes: HashMap<String, Double> = HashMap()

    /**
     * Subfolder names under filesDir; checkToDownload joins the folder and the file name to find
     * the local copy.
     */
    companion object {
        const val FOLDER_BGM = "bgms"
        const val FOLDER_CLIP = "clips"
        const val FOLDER_THUMBNAIL = "thumbs"
    }

    /**
     * Runs at construction, so getFileSize and allBgmDownloadFiles see the full table from the
     * first call.
     */
    init {
        populateFileSizes()
    }

    fun allBgmDownloadFiles(): List<DownloadFile> {
        return appContext?.let {
            // Each name from Bgm.getFileNames fills both of the first two DownloadFile arguments,
            // with the bgms folder and its listed size; for example, "Hawaii.mp3" gets 3.74 and a
            // name absent from the table gets 0.0.
            Bgm.getFileNames(it, Bgm.RANDOM).map { name ->
                DownloadFile(name, name, FOLDER_BGM, getFileSize(name))
            }
        } ?: emptyList()
    }

    fun checkToDownload(files: List<DownloadFile>, result: (List<DownloadFile>) -> Unit) {
        // Empty input or a missing context answers at once with an empty list on the caller's
        // thread, and no subscription is made.
        if (files.isEmpty() || appContext == null) {
            result(emptyList())
            return
        }

        // keeps one file per path and only those not yet stored locally
        val filteredFiles = Single.fromCallable {
            // distinctBy keeps the first file seen for each path, but existence is checked by
            // folder plus name: a file in folder "bgms" named "Hawaii.mp3" is looked up as
            // filesDir/bgms/Hawaii.mp3 and kept only if that file is absent.
            files.distinctBy { it.path }.filterTo(ArrayList()) { file ->
                val fullPath = "${file.folderNotNull}${File.separator}${file.name}"
                val fileObj = getFile(fullPath)
                !fileObj!!.exists()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        // The disk checks run on the IO scheduler and the result arrives on the Android main
        // thread, so the callback may update UI directly.
        val disposable = filteredFiles.subscribe(FileListCallback(result));

        disposables.add(disposable);
    }

    /**
     * Builds the File under filesDir without checking that it exists; getFilePath adds that check.
     */
    fun getFile(relativeFilePath: String): File? {
        return appContext?.let { File(it.filesDir, relativeFilePath) }
    }

    /**
     * Gives the absolute path only for a file already on disk, and null when the file is missing
     * or there is no context.
     */
    fun getFilePath(relativeFilePath: String): String? {
        val file = getFile(relativeFilePath) ?: return null
        return if (file.exists()) file.absolutePath else null
    }

    fun getFileSize(id: String): Double {
        return fileSizes[id] ?: 0.0
    }

    /**
     * Reads from the packaged assets, not from filesDir; AssetManager.openFd throws IOException
     * when the asset is missing or stored compressed.
     */
    fun getThumbnailFileDescriptor(path: String): AssetFileDescriptor? {
        return appContext?.assets?.openFd(path)
    }

    /**
     * Wraps the caller's lambda in the (ArrayList<DownloadFile>) -> Unit type that checkToDownload
     * passes to subscribe as the success handler.
     */
    private class FileListCallback(private val callback: (List<DownloadFile>) -> Unit) : (ArrayList<DownloadFile>) -> Unit {
        override fun invoke(files: ArrayList<DownloadFile>) {
            callback(files)
        }
    }

    /**
     * Keys are either bare ids or file names with the .mp3 extension, and allBgmDownloadFiles
     * looks them up by the names Bgm.getFileNames returns.
     */
    private fun populateFileSizes() {
        fileSizes["s1_1"] = 8.5
        fileSizes["s1_2"] = 3.47
        fileSizes["s1_3"] = 4.01
        fileSizes["s2_10"] = 4.2
        fileSizes["s2_11"] = 4.2
        fileSizes["s2_12"] = 5.25
        fileSizes["s2_13"] = 4.73
        fileSizes["s2_1"] = 8.4
        fileSizes["s2_2"] = 6.09
        fileSizes["s2_3"] = 9.59
        fileSizes["s2_4"] = 6.94
        fileSizes["s2_5"] = 5.78
        fileSizes["s2_6"] = 5.56
        fileSizes["s2_7"] = 5.57
        fileSizes["s2_8"] = 5.77
        fileSizes["s2_9"] = 8.4
        fileSizes["s3_10"] = 8.39
        fileSizes["s3_11"] = 5.77
        fileSizes["s3_123"] = 16.25
        fileSizes["s3_12"] = 6.29
        fileSizes["s3_13"] = 3.68
        fileSizes["s3_14"] = 3.68
        fileSizes["s3_156"] = 6.82
        fileSizes["s3_17"] = 8.92
        fileSizes["s3_18"] = 7.87
        fileSizes["s3_19"] = 7.87
        fileSizes["s3_20"] = 8.39
        fileSizes["s3_4"] = 5.56
        fileSizes["s3_5"] = 6.81
        fileSizes["s3_6"] = 3.68
        fileSizes["s3_7"] = 5.25
        fileSizes["s3_8"] = 4.2
        fileSizes["s3_9"] = 5.56
        fileSizes["s4_1"] = 5.25
        fileSizes["s4_2"] = 10.5
        fileSizes["s4_3"] = 8.92
        fileSizes["s4_4"] = 5.26
        fileSizes["s4_5"] = 7.87
        fileSizes["s4_6"] = 7.35
        fileSizes["s4_7"] = 4.21
        fileSizes["s4_8"] = 4.75
        fileSizes["s5_1"] = 7.35
        fileSizes["s5_1"] = 5.77
        fileSizes["s5_1"] = 8.41
        fileSizes["s5_1"] = 6.3
        fileSizes["s5_1"] = 6.3
        fileSizes["s5_1"] = 9.13
        fileSizes["s5_2"] = 4.73
        fileSizes["s5_3"] = 5.77
        fileSizes["s5_4"] = 7.13
        fileSizes["s5_5"] = 9.66
        fileSizes["s5_6"] = 9.96
        fileSizes["s5_7"] = 11.75
        fileSizes["s5_8"] = 10.59
        fileSizes["s5_9"] = 5.78
        fileSizes["s6_1"] = 8.08
        fileSizes["s6_1"] = 7.66
        fileSizes["s6_1"] = 8.91
        fileSizes["s6_2"] = 4.95
        fileSizes["s6_3"] = 4.94
        fileSizes["s6_4"] = 6.71
        fileSizes["s6_4"] = 6.71
        fileSizes["s6_4"] = 6.94
        fileSizes["s6_5"] = 9.96
        fileSizes["s6_6"] = 9.86
        fileSizes["s6_7"] = 10.18
        fileSizes["s6_8"] = 9.96
        fileSizes["s6_9"] = 12.58
        fileSizes["s7_1"] = 8.39
        fileSizes["s7_2"] = 6.51
        fileSizes["s7_3"] = 3.68
        fileSizes["s7_4"] = 3.89
        fileSizes["Babe.mp3"] = 2.66
        fileSizes["Balmorhea.mp3"] = 4.63
        fileSizes["Catching_Fireflies.mp3"] = 5.31
        fileSizes["Comfort_Zone.mp3"] = 5.54
        fileSizes["Divided_Path.mp3"] = 2.65
        fileSizes["Eventide.mp3"] = 4.74
        fileSizes["friends.mp3"] = 3.18
        fileSizes["Frozen Silence.mp3"] = 2.82
        fileSizes["Hawaii.mp3"] = 3.74
        fileSizes["Nils Frahm.mp3"] = 1.67
        fileSizes["Periphescence.mp3"] = 3.64
        fileSizes["Possibility.mp3"] = 3.85
        fileSizes["Thors.mp3"] = 4.54
        fileSizes["Waltz_of_the_Clocks.mp3"] = 2.13
    }
}
