/*
 * Links a CommonTitleBar to an AppBarLayout in a CoordinatorLayout. Each time the app bar moves,
 * the bar's white background fades in with the scroll distance. Beyond half opacity, the scan and
 * message icons, search hint colour, search icon and search background switch to their alternate
 * drawables. The status bar turns light while the hosting activity is resumed.
 */
package org.soltenex.mobile.util.helper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.google.android.material.appbar.AppBarLayout
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.ralmeren.utils.tools.ScreenTools
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.soltenex.mobile.R
import kotlin.math.abs

/**
 * AppBarLayout 与 顶部标题栏的联动配置
 */
class HomeTitleBehavior : CoordinatorLayout.Behavior<CommonTitleBar> {


    constructor() : super()
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    /**
     * Only an AppBarLayout dependency makes the coordinator call onDependentViewChanged.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: CommonTitleBar, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: CommonTitleBar, dependency: View): Boolean {

        // statusHeight is the bar's own measured height, used as the scroll distance that reaches
        // full opacity.
        val statusHeight: Float = child.measuredHeight.toFloat()
        // Scrolling the app bar up gives it a negative y, so this becomes a positive distance.
        val translationY = -dependency.y

        // 标题栏背景透明度随 AppBarLayout 的滑动距离变化
        var alpha = if (translationY > statusHeight) statusHeight else translationY
        // The distance is capped at statusHeight and then divided by it. With height 100, y = -40
        // gives alpha 0.4, and y = -250 gives 1.
        alpha = abs(alpha) / statusHeight

        child.setBackgroundColor(ScreenTools.getColorWithAlpha(alpha, ContextCompat.getColor(child.context, R.color.white)))

        val activity = VideoUtils.scanForActivity(child.context)
        if (activity is ComponentActivity) {
            val component = activity.lifecycle
            // The window's status bar is only touched while the activity is at least RESUMED.
            if (component.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                StatusBarCompat.setLightStatusBar(activity.window,  alpha>0.5f)
            }
        }
        // Every swap below uses the same 0.5 threshold, so all elements flip together with the
        // status bar.
        val res = if (alpha>0.5f)    R.drawable.icon_hea_scan_blue else R.drawable.icon_hea_scan
        child.leftImageButton.setImageResource(res)

       val messageView = child.rightCustomView.findViewById<ImageView>(R.id.iv_message)
        messageView.setImageResource(if(alpha>0.5f) R.drawable.message_blue else R.drawable.message)

        val serachRoot = child.centerCustomView
        serachRoot.findViewById<TextView>(R.id.titleCenter).setHintTextColor(ContextCompat.getColor(child.context, if(alpha>0.5f) R.color.xBBBBBB else R.color.white))

        val drawableLeft = ContextCompat.getDrawable(child.context,if(alpha>0.5f) R.drawable.icon_nav_search else  R.drawable.transparent_icon_nav_serarch)
        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is applied
        // first.
        drawableLeft?.setBounds(0,0,drawableLeft.minimumWidth,drawableLeft.minimumHeight)
        serachRoot.findViewById<TextView>(R.id.titleCenter).setCompoundDrawables(drawableLeft,null,null,null)

        val flRes = if(alpha>0.5f) R.drawable.search_bar_bg else  R.drawable.transparent_search_bar_bg
        serachRoot.findViewById<FrameLayout>(R.id.fl_center).setBackgroundResource(flRes )

        // Returning true tells the coordinator that the child's appearance changed.
        return true
    }

}
