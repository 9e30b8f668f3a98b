/*
 * Fills My page's signed-in header from a UserProfile through view binding. A null profile leaves
 * the name and id blank, hides both provider icons, and leaves the picture to the fallback
 * drawable.
 */
package app.home

import android.view.View
import app.component.ImageLoader
import app.ui.binding.LoggedInBinding
import com.melraro.and.utils.setVisible
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.UserProfile

/**
 * The header of My page for a signed-in user: picture, name, id and the sign-in provider.
 */
class ProfileHeader(root: View) {
    private val binding = LoggedInBinding.bind(root)

    /**
     * The sign-out button runs onAction.
     */
    fun bind(profile: UserProfile?, onAction: () -> Unit) {
        binding.userName.text = profile?.name
        binding.userId.text = profile?.userId?.toString()
        binding.fbIcon.setVisible(profile?.isFacebookUser() == true)
        binding.ggIcon.setVisible(profile?.isGoogleUser() == true)
        // The same user_dummy drawable covers loading, a failed load and a null URL. The picture
        // is cropped to a circle.
        ImageLoader.with(binding.userFace)
            .load(profile?.resolvedProfilePicUrl())
            .placeholder(R.drawable.user_dummy)
            .error(R.drawable.user_dummy)
            .circleCrop()
            .into(binding.userFace)
        binding.btnSignOut.setOnClickListener { onAction() }
    }
}
