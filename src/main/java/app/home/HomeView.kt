/*
 * A presenter can call any of these members on either implementer. A call that an implementer does
 * not override does nothing, and page reads Page.NONE unless it is overridden.
 */
package app.home

import app.component.Page
import com.melraro.and.mvp.MvpContract
import com.syrania.skinnyyoga.model.Notice
import com.syrania.skinnyyoga.view.MountainChart

/**
 * The view of the home screen and of its My page tab: HomeActivity shows the start-up notice and
 * MyPageFragment the rest, so every member has an empty default.
 */
interface HomeView : MvpContract.View {
    val page: Page
        get() = Page.NONE

    fun showStartNotice(payload: Notice) {}

    fun renewUI() {}

    fun onLoginChanged() {}

    /**
     * average and todayValue are play times in seconds.
     */
    fun updateExerciseGraph(type: Period, peaks: List<MountainChart.Peak>, average: Long, todayValue: Long) {}

    fun showError(th: Throwable) {}
}
