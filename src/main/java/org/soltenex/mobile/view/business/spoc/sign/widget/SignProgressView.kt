/*
 * Draws a donut chart of sign-in results, showing the on-time, late and absent counts as
 * percentages of their sum. Each constructor configures the chart once over a shared slice list.
 * chartDataSet refills that list, onSizeChanged gives the chart its drawing bounds, and render
 * draws the chart onto the canvas that ChartView supplies. The chart keeps this same list as its
 * data source, so updates change the list's contents and never set a new source.
 */
package org.soltenex.mobile.view.business.spoc.sign.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import java.util.LinkedList
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.SignDetail
import org.xclcharts.chart.DountChart
import org.xclcharts.chart.PieData
import org.xclcharts.renderer.XEnum
import org.xclcharts.view.ChartView

/**
 * 签到统计环形图
 */
class SignProgressView : ChartView {

    private val chart = DountChart()
    /**
     * Handed to the chart once in chartRender; chartDataSet clears and refills this instance in
     * place, so it must never be reassigned.
     */
    private var lPieData = LinkedList<PieData>()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        chartRender()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The chart has no size of its own, so it needs the view's current width and height as its
        // range to lay out the ring.
        chart.setChartRange(w, h)
    }

    /**
     * 基础的环形图的构建
     */
    private fun chartRender() {
        try {
            chart.setDataSource(lPieData)
            chart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE) //设置标签显示在内
            val labelPaint = chart.labelPaint
            labelPaint.color = Color.WHITE
            // 0.72 of the outer radius is left hollow, which turns the pie into a ring.
            chart.setInnerRadius(0.72f) //设置内环半径占比
            chart.setInitialAngle(-90f) //初始开始的角度位置
            chart.saveLabelsPosition(XEnum.LabelSaveType.ALL) //设置保存所有的标签位置
            chart.setTotalAngle(360f)
        } catch (e: Exception) {
        }

    }

    /**
     * 更新数据
     */
    fun chartDataSet(signDetail: SignDetail?) {
        // Missing counts are written back as 0 onto the caller's own SignDetail object, so the
        // caller sees the change; on a null argument these steps do nothing.
        if (signDetail?.onTimeCounts == null) {
            signDetail?.onTimeCounts = 0
        }

        if (signDetail?.laterCounts == null) {
            signDetail?.laterCounts = 0
        }

        if (signDetail?.absentCounts == null) {
            signDetail?.absentCounts = 0
        }

        lPieData.clear()
        // When every count is zero, a single 100% slice in the on-time colour fills the ring in
        // place of three empty slices.
        if (signDetail != null && (signDetail.onTimeCounts == 0 && signDetail.laterCounts == 0 && signDetail.absentCounts == 0)) {
            val colorOntime = PieData("", "", 100.0, ContextCompat.getColor(context, R.color.spoc_sign_ontime))
            lPieData.add(colorOntime)
        } else {
            // With a null argument, total and all three shares are null and fall back to 0.0
            // below, giving three zero-sized slices. Example: 6 on time, 3 late and 1 absent give
            // a total of 10 and shares of 60.0, 30.0 and 10.0.
            val total = signDetail?.let {
                it.onTimeCounts + it.laterCounts + it.absentCounts
            }

            val ontime = signDetail?.let {
                100 * (it.onTimeCounts / (total ?: 1).toDouble())
            }

            val later = signDetail?.let {
                100 * (it.laterCounts / (total ?: 1).toDouble())
            }

            val absent = signDetail?.let {
                100 * (it.absentCounts / (total ?: 1).toDouble())
            }
            // Slice order sets the drawing order around the ring: on time, then late, then absent.
            val colorOntime = PieData("", "", ontime ?: 0.0, ContextCompat.getColor(context, R.color.spoc_sign_ontime))
            lPieData.add(colorOntime)

            val colorLate = PieData("", "", later ?: 0.0, ContextCompat.getColor(context, R.color.spoc_sign_later))
            lPieData.add(colorLate)

            val colorAbsent = PieData("", "", absent ?: 0.0, ContextCompat.getColor(context, R.color.spoc_sign_absent))
            lPieData.add(colorAbsent)
        }
    }

    /**
     * ChartView calls this when drawing. Slices set by chartDataSet only appear on the next
     * render, because chartDataSet does not request a redraw itself.
     */
    override fun render(canvas: Canvas) {
        try {
            chart.render(canvas)
        } catch (e: Exception) {
        }

    }

    /**
     * The centre-text paint belongs to the chart, so each call resets it to size 50, the x787878
     * colour and bold.
     */
    private fun setCenterText(text: String) {
        chart.setCenterText(text)
        val paintCetTxt = chart.centerTextPaint
        paintCetTxt.textSize = 50f
        paintCetTxt.color = ContextCompat.getColor(context, R.color.x787878)
        paintCetTxt.isFakeBoldText = true
        paintCetTxt.typeface = Typeface.DEFAULT_BOLD
    }
}
