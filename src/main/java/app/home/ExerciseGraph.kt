/*
 * Drives the exercise-graph part of My page through its view binding. The constructor wires the
 * three period buttons to the callback. bind fills in the texts and replaces the chart's peaks.
 * updateSelected checks the chosen period's button and unchecks the others, since a click only
 * reports the period.
 */
package app.home

import android.view.View
import app.ui.binding.ExerciseGraphBinding
import com.melraro.and.utils.TimeUtil
import com.syrania.skinnyyoga.view.MountainChart

/**
 * The exercise graph of My page: the play time per day or month in the chart, today's and the
 * average play time, and the week, month and year buttons.
 */
class ExerciseGraph(root: View, onPeriodSelected: (Period) -> Unit) {
    private val binding = ExerciseGraphBinding.bind(root)

    init {
        binding.btnWeek.setOnClickListener { onPeriodSelected(Period.Week) }
        binding.btnMonth.setOnClickListener { onPeriodSelected(Period.Month) }
        binding.btnYear.setOnClickListener { onPeriodSelected(Period.Year) }
    }

    /**
     * average and today are play times in seconds.
     */
    fun bind(peaks: List<MountainChart.Peak>, average: Long, today: Long, userName: String) {
        binding.userName.text = userName
        // Seconds are converted to milliseconds for TimeUtil; for example, 90 becomes 90000.
        binding.todayExerciseTime.text = TimeUtil.getTimeDiffFormat(today * 1000L)
        binding.averageTime.text = TimeUtil.getTimeDiffFormat(average * 1000L)
        // Old peaks are cleared first so the chart holds only this call's data, and dataChanged is
        // called after the new items are in place.
        binding.chart.clearAllPeaks()
        binding.chart.addItems(peaks)
        binding.chart.dataChanged()
    }

    fun updateSelected(type: Period) {
        binding.btnWeek.isChecked = type == Period.Week
        binding.btnMonth.isChecked = type == Period.Month
        binding.btnYear.isChecked = type == Period.Year
    }
}
