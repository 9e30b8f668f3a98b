/*
 * Shows the Cast SDK's expanded controller screen and adds the player menu, whose media route item
 * becomes the cast button.
 */
package com.syrania.skinnyyoga.pages.play

import android.view.Menu
import com.syrania.skinnyyoga.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * The full-screen remote control of a cast session, with the cast button in its toolbar. The cast
 * notification and PlayPresenter open it when playback moves to a cast device.
 */
class ExpandedControlsActivity : ExpandedControllerActivity() {

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.player, menu)
        // Binds that item to the media route chooser; it must follow the inflate that creates the
        // item.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }
}
