/*
 * MVP view contract that exposes the files to download and an optional storage reference.
 */
package app.download

import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.google.firebase.storage.StorageReference
import com.melraro.and.mvp.MvpContract

interface DownloadView : MvpContract.View {
    val downloadFiles: List<DownloadFile>
    val storageRef: StorageReference?
}
