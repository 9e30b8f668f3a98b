/*
 * Contract that the list fragment implements. It extends EditCallbacks, so the same view object
 * serves as the adapter's row callbacks, and adds showError and setPrograms.
 */
package program.list

import com.melraro.and.mvp.MvpContract
import app.feed.FeedItem

interface ProgramListView: MvpContract.View, ProgramAdapter.EditCallbacks {
  fun showError(e: Exception)
  fun setPrograms(data: List<FeedItem.ProgramCard>)

  override fun onEditClicked(card: FeedItem.ProgramCard)
  override fun onCloudClicked(programId: Long, inCloud: Boolean)
  override fun onCheckedChanged(programId: Long, checked: Boolean)
  override fun onStarClicked(programId: Long)
}
