/*
 * The splash screen's view; nextMain is called once app initialization succeeds.
 */
package app.splash

import com.melraro.and.mvp.MvpContract

interface SplashView : MvpContract.View {

    fun nextMain()
}
