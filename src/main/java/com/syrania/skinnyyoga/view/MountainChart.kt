/*
 * Draws a line chart of labelled values as a custom ViewGroup that holds two child views:
 * GraphView for the line, the dots and the min/max text, and LabelView for the text under each
 * point. Callers add points with addItem or addItems and then call dataChanged. recalculate then
 * scans the values for their range and stores a pixel x/y on each Peak, and both children read
 * those stored coordinates when they draw. onSizeChanged, not onLayout, sizes graphRect, places
 * both children and reruns recalculate, so the points follow every size change. Paints and style
 * values are outer-class fields shared by both inner views.
 */
package com.syrania.skinnyyoga.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.syrania.skinnyyoga.R
import com.melraro.and.utils.HLog
import java.text.NumberFormat
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class MountainChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Holds one data point. x and y are not inputs: recalculate overwrites them in GraphView
     * coordinates, so they are valid only after a recalculate that followed the last change to the
     * list or to the size.
     */
    class Peak(
            var label: String = "",
            var value: Float = 0f,
            var color: Int = Color.BLACK) {
        var x: Float = 0f
        var y: Float = 0f
    }

    /**
     * Set only by recalculate. After an empty list it reads 0 to 100, and when all values are
     * equal the top is raised by 100, so it can differ from the largest data value.
     */
    var maxValue = 0.0
        private set
    var minValue = 0.0
        private set
    var debug = false

    private val tag = "MountainChart@" + Integer.toHexString(hashCode())
    private val peaks = arrayListOf<Peak>()
    /**
     * Pixel height of one line of label text, measured once in init from labelPaint. It reserves
     * the strip for LabelView in onMeasure and onSizeChanged.
     */
    private var labelHeight = 10

    /**
     * LabelView thins labels against this bound, so at most this many labels are drawn when it is
     * 1 or more.
     */
    var labelMaxCount = 12
    var graphPadding: Float = 10f
    var isShowLabel = false
    var labelTextPaddingTop = 10f
    var labelTextPaddingBottom = 10f
    var peakSize: Float = 10f
    /**
     * Width at the right of the graph that is kept free of points. GraphView prints the min and
     * max values there, and init replaces this default with 20dp.
     */
    var rightStatWidth: Float = 100f
    var lineWidth: Float = 1f
    @ColorInt
    var lineColor: Int = Color.BLACK

    @ColorInt
    var labelTextColor: Int = Color.BLACK
    private var labelTextSizeValue = 0f
    var labelTextSize: Float
        get() = labelTextSizeValue
        set(value) {
            // Stores the size, pushes it into labelPaint and redraws LabelView, which draws with
            // that paint.
            labelTextSizeValue = value
            labelPaint.textSize = value
            labelView.invalidate()
        }
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private var graphRect: RectF
    private val linePaint: Paint
    private val graphView = GraphView(context)
    private val labelView = LabelView(context)

    init {
        val styled = context.theme.obtainStyledAttributes(attrs, R.styleable.MountainChart, 0, 0)

        labelTextColor = styled.getColor(R.styleable.MountainChart_mc_labelTextColor, Color.BLACK)
        // A size of 0 means the attribute is absent, and the paint then keeps its default text
        // size.
        labelTextSizeValue = styled.getDimension(R.styleable.MountainChart_mc_labelTextSize, 0f)
        // Defaults to true when the attribute is absent, even though the field itself starts as
        // false.
        isShowLabel = styled.getBoolean(R.styleable.MountainChart_mc_showLabel, true)
        peakSize = styled.getDimension(R.styleable.MountainChart_mc_peakSize, 10f)
        graphPadding = styled.getDimension(R.styleable.MountainChart_mc_graphPadding, 10f)
        lineColor = styled.getColor(R.styleable.MountainChart_mc_lineColor, Color.BLACK)
        lineWidth = styled.getDimension(R.styleable.MountainChart_mc_lineWidth,  1f)


        labelPaint.color = labelTextColor
        labelPaint.textAlign = Paint.Align.CENTER

        if (labelTextSize != 0f) {
            labelPaint.textSize = labelTextSize
        }

        // Measures a one-line sample so that labelHeight matches the current labelPaint. It must
        // come after the text size is applied above.
        val layout = buildLayout("A", labelPaint)
        labelHeight = layout.height

        graphRect = RectF(0f, 0f, 100f, 100f)
        // The colour and width set here are replaced on every GraphView draw by lineColor and
        // lineWidth.
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.color = Color.WHITE
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 3f

        rightStatWidth = dpToPx(20)

        // The children are added in this order, so LabelView draws after GraphView.
        addView(graphView)
        addView(labelView)
        // In the layout editor, sample points are filled in so the preview has something to draw.
        if (isInEditMode) {
            addItem("1", 10, -12144900)
            addItem("2", 40, -14504904)
            addItem("3", 40, -14504904)
            addItem("4", 60, -14504904)
            addItem("5", 30, -14504904)
            addItem("6", 70, -14504904)
            addItem("7", 60, -14504904)
            dataChanged()
        }

        // Must come last, because every styled read above uses this array.
        styled.recycle()
    }

    private fun dpToPx(dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
    }

    private fun buildLayout(source: CharSequence, paint: TextPaint): Layout {
        // The width is the rounded-up desired width, so the text lays out on one line and the
        // layout height is that one line without extra font padding.
        val desiredWidth = ceil(Layout.getDesiredWidth(source, paint)).toInt()
        return StaticLayout.Builder
                .obtain(source, 0, source.length, paint, desiredWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0f, 1f)
                .setIncludePad(false)
                .build()
    }

    /**
     * Recalculate points
     */
    private fun recalculate() {
        // Sentinels that any real value replaces on the first pass of the loop.
        maxValue = Long.MIN_VALUE.toDouble()
        minValue = Long.MAX_VALUE.toDouble()
        val count = peaks.size
        for (peak in peaks) {
            maxValue = max(peak.value.toDouble(), maxValue)
            minValue = min(peak.value.toDouble(), minValue)
        }

        // Reached only when the list is empty, where a 0 to 100 range still gives a usable scale.
        if (minValue == Long.MAX_VALUE.toDouble()) {
            minValue = 0.0
            maxValue = 100.0
        }
        // Equal values would make range zero and divide by zero below. With every value at 40, the
        // range becomes 40 to 140 and every point sits on the bottom padding line.
        if (minValue == maxValue) {
            maxValue += 100.0
        }

        val range = (maxValue - minValue).toFloat()
        val totalWidth = graphRect.width() - rightStatWidth - (graphPadding * 2)
        // Peaks are evenly spaced from graphPadding to graphPadding + totalWidth. For example,
        // width 400, rightStatWidth 60 and padding 10 give totalWidth 320; 7 peaks give a step of
        // about 53.3. A single peak stands at graphPadding.
        val widthStep = totalWidth / max(count - 1, 1)
        // Vertical span left for values after top and bottom padding. Only the width and height of
        // graphRect are used, because GraphView is placed at graphRect's top-left and its canvas
        // therefore starts at 0,0.
        val heightStep = graphRect.height() - (graphPadding * 2)
        for (i in 0 until count) {
            val mountain = peaks[i]
            mountain.x = graphPadding + (i * widthStep)
            // Larger values get smaller y. With height 200, padding 10, min 10 and max 70,
            // heightStep is 180, so value 40 gives 200 - 0.5 * 180 - 10 = 100; the min lands at
            // 190 and the max at 10.
            mountain.y = (graphRect.height() - ((mountain.value - minValue) / range) * heightStep - graphPadding).toFloat()
        }

        invalidate()
        graphView.invalidate()
        labelView.invalidate()
    }

    /**
     * Appends without recomputing positions, so call dataChanged once after a batch. The Long
     * value is stored as a Float.
     */
    fun addItem(label: String, value: Long, @ColorInt color: Int) {
        try {
            val item = Peak().apply {
                this.label = label
                this.value = value.toFloat()
                this.color = color
            }
            this.peaks.add(item)
        } catch (t: Throwable) {
            HLog.e("skinny-", tag, t)
        }
    }

    /**
     * Adds the given Peak objects themselves, so later edits to them show after dataChanged. Like
     * addItem, it does not recalculate.
     */
    fun addItems(peaks: List<Peak>) {
        this.peaks.addAll(peaks)
    }

    /**
     * Clear all peaks
     */
    fun clearAllPeaks() {
        // Neither redraws nor resets the range. A following dataChanged yields the 0 to 100 empty
        // range.
        this.peaks.clear()
    }

    fun dataChanged() {
        recalculate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        HLog.v("skinny-", tag, "onMeasure")

        val minw = paddingLeft + paddingRight + suggestedMinimumWidth
        // The minimum height includes labelHeight only when labels are shown.
        val minh = paddingBottom + paddingTop + (if (isShowLabel) Math.max(labelHeight, suggestedMinimumHeight) else suggestedMinimumHeight)

        // AT_MOST answers with the minimum size rather than the offered maximum, while EXACTLY
        // takes the given size.
        val w = when (View.MeasureSpec.getMode(widthMeasureSpec)) {
            View.MeasureSpec.AT_MOST -> minw
            View.MeasureSpec.UNSPECIFIED -> widthMeasureSpec
            View.MeasureSpec.EXACTLY -> View.MeasureSpec.getSize(widthMeasureSpec)
            else -> 0
        }
        val h = when (View.MeasureSpec.getMode(heightMeasureSpec)) {
            View.MeasureSpec.AT_MOST -> minh
            View.MeasureSpec.UNSPECIFIED -> heightMeasureSpec
            View.MeasureSpec.EXACTLY -> View.MeasureSpec.getSize(heightMeasureSpec)
            else -> 0
        }
        setMeasuredDimension(w, h)
    }

    /**
     * Left empty because the children are positioned in onSizeChanged.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val hpadding = (paddingLeft + paddingRight).toFloat()
        val vpadding = (paddingTop + paddingBottom).toFloat()
        var newW = w.toFloat() - hpadding
        var newH = h.toFloat() - vpadding

        if (isShowLabel) {
            // Removes the label strip from the graph height. With h 300, no padding, labelHeight
            // 40 and both label paddings at 10, the graph gets 240.
            newH = newH - labelHeight - labelTextPaddingTop - labelTextPaddingBottom
        }

        graphRect = RectF(0f, 0f, newW, newH)
        graphRect.offsetTo(paddingLeft.toFloat(), paddingTop.toFloat())

        graphView.layout(graphRect.left.toInt(), graphRect.top.toInt(), graphRect.right.toInt(), graphRect.bottom.toInt())
        // LabelView gets the strip under the graph, of height h - vpadding - newH: 60 in the
        // example above, and 0 when labels are hidden.
        labelView.layout(graphRect.left.toInt(), graphRect.bottom.toInt(), graphRect.right.toInt(), graphRect.bottom.toInt() + (h - vpadding - newH).toInt())

        // Point positions depend on graphRect, so they are recomputed for the new size.
        recalculate()
    }

    /**
     * Draws in coordinates relative to graphRect, using the Peak x/y values computed by the outer
     * recalculate.
     */
    private inner class GraphView(context: Context) : View(context) {

        private var bounds = RectF()
        private val path = Path()

        private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val axisPaint: Paint
        private val pointPaint: Paint
        private val textPaint: TextPaint
        private val numberFormat: NumberFormat

        init {
            gridPaint.strokeWidth = 1f
            gridPaint.style = Paint.Style.STROKE
            gridPaint.color = 0x780000FF

            axisPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            axisPaint.strokeWidth = 1f
            axisPaint.style = Paint.Style.STROKE

            pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            pointPaint.style = Paint.Style.FILL
            pointPaint.color = Color.WHITE


            textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            textPaint.color = Color.WHITE
            textPaint.textSize = dpToPx(10)
            textPaint.textAlign = Paint.Align.RIGHT

            numberFormat = NumberFormat.getNumberInstance()
            numberFormat.maximumFractionDigits = 2
        }

        override fun onDraw(canvas: Canvas) {
            val r = Color.red(lineColor)
            val g = Color.green(lineColor)
            val b = Color.blue(lineColor)
            // The axis uses lineColor's RGB with a fixed alpha of 0x4E.
            axisPaint.color = Color.argb(0x4E, r, g, b)

            val center = bounds.height() / 2f
            // A horizontal line across the middle of the view, not tied to any data value.
            canvas.drawLine(0f, center, bounds.width(), bounds.height() / 2f, axisPaint)

            path.reset()
            val count = peaks.size
            // Builds one path through the points in list order, drawing a filled dot of radius
            // peakSize in each point's own colour along the way.
            for (i in 0 until count) {
                val mountain = peaks[i]
                if (i == 0) {
                    path.moveTo(mountain.x, mountain.y)
                } else {
                    path.lineTo(mountain.x, mountain.y)
                }

                pointPaint.color = mountain.color
                canvas.drawCircle(mountain.x, mountain.y, peakSize, pointPaint)
            }

            // Applied on every draw, so changes to lineColor or lineWidth take effect on the next
            // invalidate.
            linePaint.color = lineColor
            linePaint.strokeWidth = lineWidth
            canvas.drawPath(path, linePaint)

            //Draw Stat
            textPaint.color = labelTextColor
            val min = numberFormat.format(minValue)
            // The text is right-aligned, so its right edge sits one text size in from the right.
            // The min sits on the bottom edge and the max one text size below the top.
            canvas.drawText(min, bounds.width() - textPaint.textSize, bounds.height() , textPaint)

            val max = numberFormat.format(maxValue)
            canvas.drawText(max, bounds.width() - textPaint.textSize, textPaint.textSize, textPaint)

            //debug
            if (debug) {
                // Outlines the outer bounds and the padded area that recalculate places points in.
                canvas.drawRect(bounds, gridPaint)
                canvas.drawRect(bounds.left + graphPadding , bounds.top + graphPadding, bounds.right - graphPadding , bounds.bottom - graphPadding, gridPaint)
            }

            super.onDraw(canvas)
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // Mirrors this child's own size, which the parent's layout call in onSizeChanged sets.
            bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        }
    }

    private inner class LabelView(context: Context) : View(context) {
        private var bounds = RectF()
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            borderPaint.strokeWidth = 1f
            borderPaint.style = Paint.Style.STROKE
            borderPaint.color = 0x780000FF
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            if (isShowLabel) {
                val count = peaks.size
                // Draws every skip-th label. For example, 30 points with labelMaxCount 12 give
                // ceil(2.5) = 3, so labels 0, 3, …, 27 appear; with no points, skip is 1 and
                // nothing is drawn.
                val skip = max(1, ceil(count.toDouble() / labelMaxCount).toInt())

                labelPaint.color = labelTextColor
                for (i in 0 until count) {
                    if (i % skip == 0) {
                        val mountain = peaks[i]
                        val label = mountain.label
                        // mountain.x is in GraphView coordinates, and it lines up here because
                        // both children start at graphRect.left. labelPaint centres the text on x,
                        // with its baseline labelTextPaddingBottom above the strip's bottom.
                        canvas.drawText(label, mountain.x, bounds.height() - labelTextPaddingBottom, labelPaint)
                    }
                }
            }

            if (debug) {
                canvas.drawRect(bounds, borderPaint)
            }
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        }
    }
}
