/*
 * Fills one program row in a list: title, counts, running time and favorite state, then either the
 * owner's name and picture or the edit controls, depending on the mode passed to bind. In normal
 * mode bindOwner fills the owner part, and ownerProgram lets a late lookup result be dropped once
 * the row shows another program. loadProfilePic may ask the Graph API for a picture URL, falling
 * back to the stored one, and showProfilePic loads the URL into a ProfileImageTarget. When a load
 * fails, that target records the user in failedUserIds, a set shared by every holder, and later
 * rows for that user show the placeholder without a network request.
 */
package app.programlist

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads.Unbindable
import app.component.AppComponent
import app.component.ImageLoader
import app.feed.FeedItem
import app.monetization.ResultCallback
import app.ui.binding.ProgramBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.model.UserProfile
import com.facebook.GraphRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.utils.HLog
import com.melraro.and.utils.TimeUtil
import com.melraro.and.utils.setVisible
import com.bumptech.glide.request.target.DrawableImageViewTarget
import program.list.ProgramAdapter
import java.lang.ref.WeakReference

class ProgramItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Unbindable {

  /**
   * The identity hash tells log lines from different holders apart.
   */
  private val logTag = "ProgramItemViewHolder" + "@" + Integer.toHexString(hashCode())
  private val binding = ProgramBinding.bind(itemView)
  /**
   * Held weakly, so bindOwner returns without filling the owner part once the context has been
   * collected.
   */
  private val contextRef: WeakReference<Context> = WeakReference(itemView.context)

  private val userRepo = AppComponent.shared.user()
  /**
   * Read once, when the holder is built; later changes to the signed-in user are not seen by this
   * row.
   */
  private val myUserId = userRepo?.me()?.userId ?: -10L
  /** The program whose owner the row shows; a lookup for any other program is ignored. */
  private var ownerProgram: Program? = null

  fun bind(
      card: FeedItem.ProgramCard,
      onCardClick: ((FeedItem.ProgramCard) -> Unit)? = null,
      onFavoriteClick: ((FeedItem.ProgramCard) -> Unit)? = null,
      inEditMode: Boolean = false,
      isChecked: Boolean = false,
      callbacks: ProgramAdapter.EditCallbacks? = null
  ) {

    val program = card.program
    binding.userInfo.setVisible(!inEditMode)
    binding.editControls.setVisible(inEditMode)
    // Both counts must exceed 100: 150 hearts with 80 plays leaves the badge hidden.
    binding.instructorBadge.setVisible(program.heartCount > 100 && program.playCount > 100)
    binding.titleTv.text = program.title
    binding.favoriteCountTv.text = program.heartCount.toString()
    binding.viewCountTv.text = program.playCount.toString()
    // The value is scaled by 1000 before formatting, so 90 becomes 90000.
    binding.runningTimeTv.text = TimeUtil.getTimeDiffFormat(program.runningTime * 1000L)

    itemView.setOnClickListener { onCardClick?.invoke(card) }
    binding.favoriteBt.setOnClickListener {
      onFavoriteClick?.invoke(card)
      callbacks?.onStarClicked(program.pid)
    }
    // Matched against the user id as a string, using the id captured at construction.
    val isMyHeartProgram = card.isMyHeartProgram(myUserId.toString())
    binding.favoriteBt.setText(
        if (isMyHeartProgram) R.string.i_liked else R.string.i_like
    )
    binding.favoriteStarIcon.isActivated = isMyHeartProgram

    // In edit mode the owner views are hidden and bindOwner is not called.
    if (!inEditMode) {
      bindOwner(program)
    } else {
      // The listener is swapped first, so the check set below is reported for this row's program
      // and not for the one a recycled row showed before.
      binding.cbDelete.setOnCheckedChangeListener { _, checked ->
        callbacks?.onCheckedChanged(program.pid, checked)
      }
      binding.cbDelete.isChecked = isChecked
      binding.btnEdit.setOnClickListener {
        callbacks?.onEditClicked(card)
      }
      binding.btnCloud.setImageResource(
          if (program.isInCloud)
            R.drawable.ic_cloud_black_24dp
          else
            R.drawable.ic_cloud_off_black_24dp
      )
      binding.btnCloud.setOnClickListener {
        callbacks?.onCloudClicked(program.pid, program.isInCloud)
      }
    }
  }

  private fun bindOwner(program: Program) {
    // Returns before ownerProgram is updated, leaving the owner views as they were.
    val context = contextRef.get() ?: return
    // Set before any lookup starts, because the callback compares against it by identity.
    ownerProgram = program

    // The user's own programs take name and picture from the local profile without a lookup.
    if (program.userId == myUserId) {
      val me = userRepo?.me()
      binding.nameTv.text = me?.name ?: ""
      // Clears the picture a recycled row may still show while the new one loads.
      binding.profileIv.setImageResource(0)

      val profilePicUrl = me?.profilePicUrl
      if (me != null && profilePicUrl != null) {
        loadProfilePic(context, profilePicUrl, myUserId, me.fbId)
      } else {
        ImageLoader.with(context)
            .load(R.drawable.user_dummy)
            .circleCrop()
            .into(binding.profileIv)
      }

    } else {

      // Blanks the previous owner's name until the lookup answers.
      binding.nameTv.text = ""

      userRepo?.findUser(program.userId, object : ResultCallback<UserProfile?> {
        override fun onResult(result: UserProfile?, e: Throwable?) {
          // The row was rebound to another program before the lookup returned.
          if (ownerProgram !== program) return
          if (result != null) {
            binding.nameTv.text = result.name

            val profilePicUrl = result.resolvedProfilePicUrl()
            if (profilePicUrl != null) {
              loadProfilePic(context, profilePicUrl, result.userId, result.fbId)
            } else {
              HLog.w("skinny-", logTag, " ${result.name} (${result.userId}) has not profile Url.")
              binding.profileIv.setImageResource(R.drawable.user_dummy)
            }

          } else {

            binding.nameTv.text = ""
            binding.profileIv.setImageResource(R.drawable.user_dummy)

            // A missing user is only logged to Crashlytics; the row shows the placeholder.
            FirebaseCrashlytics.getInstance().log("Can't find user ${program.userId} in ProgramItemViewHolder")
          }

        }
      })
    }
  }

  private fun loadProfilePic(
      context: Context,
      profilePicUrl: String,
      userId: Long,
      fbId: String?
  ) {
    // Glide cannot start a load for a finishing or destroyed activity, so the view keeps what it
    // showed.
    if (context is Activity && (context.isFinishing || context.isDestroyed)) {
      return
    }

    // A user whose picture failed earlier gets the placeholder with no network request.
    if (failedUserIds.contains(userId)) {
      ImageLoader.with(context)
          .load(R.drawable.user_dummy)
          .circleCrop()
          .into(binding.profileIv)
      return
    }

    // With a Facebook id the Graph API is asked for the picture; a missing URL or any throwable
    // falls back to the stored profilePicUrl.
    if (fbId != null) {

      GraphRequest.newGraphPathRequest(
          AppComponent.shared.fbAccessToken,
          "/$fbId/picture",
          { response ->
            try {
              // A null jsonObject gives a null url, but a missing data or url key throws and is
              // handled by the catch below.
              val url = response.jsonObject?.getJSONObject("data")?.getString("url")
              if (url != null) {
                showProfilePic(context, userId, url)
              } else {
                showProfilePic(context, userId, profilePicUrl)
              }
            } catch (e: Throwable) {
              HLog.v("skinny-", logTag, e)
              showProfilePic(context, userId, profilePicUrl)
            }
          }).apply {
        // With redirect false the endpoint returns JSON carrying data.url, rather than redirecting
        // to the image bytes.
        parameters = Bundle().apply {
          putString("type", "small")
          putString("redirect", "false")
        }
      }.executeAsync()

    } else {
      showProfilePic(context, userId, profilePicUrl)
    }
  }

  private fun showProfilePic(context: Context, userId: Long, profilePicUrl: String) {
    // Placeholder, error and fallback all use the dummy image, so the row never stays blank.
    ImageLoader.with(context)
        .load(profilePicUrl)
        .placeholder(R.drawable.user_dummy)
        .error(R.drawable.user_dummy)
        .fallback(R.drawable.user_dummy)
        .circleCrop()
        .into(ProfileImageTarget(binding.profileIv, userId))
  }

  /**
   * A Glide target that also records, for the given userId, that a load failed.
   */
  class ProfileImageTarget(view: ImageView, private val userId: Long) : DrawableImageViewTarget(view) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
      super.onLoadFailed(errorDrawable)
      HLog.e("skinny-", "FaceImageViewTarget", "-------------------------")
      // Added to the shared set, so later binds of this user skip loading.
      failedUserIds.add(userId)
    }
  }

  override fun unbind() {

  }

  companion object {
    fun create(inflater: LayoutInflater, group: ViewGroup?): ProgramItemViewHolder {
      // Inflated without attaching, since RecyclerView attaches the row itself.
      val view = inflater.inflate(R.layout.item__program, group, false)
      return ProgramItemViewHolder(view)
    }

    // Users whose profile picture failed to load; they get the placeholder directly.
    private val failedUserIds = HashSet<Long>()
  }
}
