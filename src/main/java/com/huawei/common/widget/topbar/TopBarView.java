/*
 * Provides a title bar with left, center and right text buttons on a background frame. It loads
 * either the layout named by the customerlayout attribute or a default picked by
 * VersionHelper.isOpenStatusTranslate(). After inflation the child views are looked up once.
 * Clicks on the left and right buttons are routed through onClick to the single OnClickListener
 * the caller registers. The toggle methods all funnel into toggleView, which maps a FLAG_TITLE
 * value to visibility, text and compound drawable. The background methods recolor both background
 * layers and set the divider together.
 */
package com.huawei.common.widget.topbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.common.base.R;
import com.huawei.common.utils.VersionHelper;

/**
 * 顶部栏.
 */
public class TopBarView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "TopBarView";

    // 标题不显示
    protected static final int FLAG_TITLE_NONE = 0;
    // 标题显示文本
    protected static final int FLAG_TITLE_TEXT = 1;
    // 标题显示图片
    protected static final int FLAG_TITLE_IMG = 2;
    // 标题既显示文本也显示图片
    protected static final int FLAG_TITLE_IMG_AND_TEXT = 3;

    // 左按钮
    private TextView leftView = null;
    // 中间按钮
    private TextView centerView = null;
    // 右额外按钮
    private ImageView titleRightExtra = null;
    // 右按钮
    private TextView rightView = null;

    /**
     * Exposed only through getRightTip; nothing else in the class reads or changes it.
     */
    private TextView tvw_right_tip = null;
    // 第一个title,用于定义背景色
    private FrameLayout frameBg1 = null;
    // 第二个title,用于定义背景色
    private RelativeLayout relativeBg2 = null;
    // 自定义的View布局
    private RelativeLayout relativeTitleCoustome = null;
    // 中间按钮的父布局
    private FrameLayout centerFrameLayout = null;
    // 分隔线
    private View line;
    // 点击监听
    private OnClickListener mClickListener;

    /**
     * The one- and two-argument constructors chain to the three-argument one with null attributes
     * and style 0, so every creation path does the same inflation.
     */
    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 获取xml布局对应的属性
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        // 获取自定义布局的id
        int resourceId = mTypedArray.getResourceId(R.styleable.TopBarView_customerlayout, -1);
        // 如果使用的时候没有自定义布局和自定义id则使用系统默认的
        if (resourceId == -1) {
            // -1 marks a missing customerlayout attribute. The large default is used when status
            // bar translucency is on and the small one otherwise.
            if (VersionHelper.isOpenStatusTranslate()) {
                resourceId = R.layout.base_v_topbar_large;
            } else {
                resourceId = R.layout.base_v_topbar_small;
            }
        }
        // 释放TypedArray
        mTypedArray.recycle();
        // If inflation throws, the exception is only printed and initView is skipped, so every
        // view field stays null.
        try {
            // Inflates with this as root and attaches the result, so the layout's children become
            // children of the bar.
            LayoutInflater.from(context).inflate(resourceId, this);
            initView();
        } catch (InflateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any custom layout needs titleLeft and titleRight, because listeners are set on them
     * unconditionally here; the other lookups return null when their id is absent.
     */
    private void initView() {
        leftView = findViewById(R.id.titleLeft);
        centerView = findViewById(R.id.titleCenter);
        titleRightExtra = findViewById(R.id.titleRightExtra);
        rightView = findViewById(R.id.titleRight);
        tvw_right_tip = findViewById(R.id.tvw_right_tip);

        frameBg1 = findViewById(R.id.frameTitleBg1);
        relativeBg2 = findViewById(R.id.relativeTitleBg2);
        relativeTitleCoustome = findViewById(R.id.relativeTitleCoustome);
        centerFrameLayout = findViewById(R.id.fl_center);
        line = findViewById(R.id.line);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        // The bar itself also uses this as its listener, but onClick ignores every id except
        // titleLeft and titleRight, so a tap on the bar reaches no callback.
        setOnClickListener(this);
    }

    public OnClickListener getClickListener() {
        return mClickListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Sets the title and moves focus to it, also in touch mode through requestFocusFromTouch.
     */
    public void setTopTitle(String title) {
        centerView.setText(title);
        centerView.requestFocus();
        centerView.requestFocusFromTouch();
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getCenterView() {
        return centerView;
    }

    public ImageView getRightExtraView() {
        return titleRightExtra;
    }

    public FrameLayout getCenterFrameLayout() {
        return centerFrameLayout;
    }

    public TextView getRightView() {
        return rightView;
    }

    public TextView getRightTip() {
        return tvw_right_tip;
    }

    public FrameLayout getFrameBg1() {
        return frameBg1;
    }

    /**
     * 获取分割线.
     */
    public View getLineView() {
        return line;
    }

    /**
     * Public entry points that forward to the private helpers, which do nothing while no listener
     * is registered.
     */
    public void onLeftClick(View leftview) {
        onLeftBtnClick(leftview);
    }

    public void onRightClick(View rightview) {
        onRightBtnClick(rightview);
    }

    @Override
    public void onClick(View clickedView) {
        // Dispatch is by view id, so a custom layout must keep these ids for the callbacks to
        // fire.
        if (clickedView.getId() == R.id.titleLeft) {
            onLeftClick(clickedView);
        } else if (clickedView.getId() == R.id.titleRight) {
            onRightClick(clickedView);
        }
    }

    private void onRightBtnClick(View view) {
        if (mClickListener != null) {
            mClickListener.onRightBtnClick(view);
        }
    }

    private void onLeftBtnClick(View view) {
        if (mClickListener != null) {
            mClickListener.onLeftBtnClick(view);
        }
    }

    /**
     * 点击监听.
     */
    public interface OnClickListener {
        /**
         * 左按钮点击
         *
         * @param view 左按钮
         */
        void onLeftBtnClick(View view);

        /**
         * 右按钮点击
         *
         * @param view 右按钮
         */
        void onRightBtnClick(View view);
    }

    /**
     * 自定义左右按钮样式
     *
     * @param titleFlag  自定义的按钮类型
     * @param iconRes     自定义的按钮图标
     * @param buttonGroup 按钮组
     * @param str         按钮内容
     */
    protected void toggleView(TextView buttonGroup, int titleFlag, int iconRes, String str) {
        // FLAG_TITLE_NONE uses INVISIBLE rather than GONE, so the hidden button keeps its space in
        // the bar.
        switch (titleFlag) {
            case FLAG_TITLE_NONE:
                buttonGroup.setVisibility(View.INVISIBLE);
                break;
            case FLAG_TITLE_TEXT:
                buttonGroup.setVisibility(View.VISIBLE);
                buttonGroup.setText(str);
                // Text mode clears all compound drawables, so an icon from an earlier toggle does
                // not remain.
                buttonGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case FLAG_TITLE_IMG:
                buttonGroup.setVisibility(View.VISIBLE);
                // Icon mode clears the text; the right button gets its icon on its right edge and
                // any other button on its left.
                buttonGroup.setText(null);
                if (buttonGroup.getId() == R.id.titleRight) {
                    buttonGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
                } else {
                    buttonGroup.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                }
                break;
            case FLAG_TITLE_IMG_AND_TEXT:
                buttonGroup.setVisibility(View.VISIBLE);
                buttonGroup.setText(str);
                // Same placement rule as icon-only mode, with the text kept beside the icon.
                if (buttonGroup.getId() == R.id.titleRight) {
                    buttonGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
                } else {
                    buttonGroup.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                }
                break;
            // Unknown flags only make the button visible and leave its text and drawables as they
            // were.
            default:
                buttonGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 自定义图标按钮.
     */
    public void customeIconView(TextView buttonGroup, int iconRes) {
        toggleView(buttonGroup, FLAG_TITLE_IMG, iconRes, null);
    }

    /**
     * 自定义文本按钮.
     */
    public void customeStringView(TextView buttonGroup, String str) {
        toggleView(buttonGroup, FLAG_TITLE_TEXT, 0, str);
    }

    /**
     * 自定义图标+文本按钮.
     */
    public void customeIconAndStringView(TextView buttonGroup, int iconRes, String str) {
        toggleView(buttonGroup, FLAG_TITLE_IMG_AND_TEXT, iconRes, str);
    }

    /**
     * 隐藏按钮.
     */
    public void viewGone(TextView buttonGroup) {
        toggleView(buttonGroup, FLAG_TITLE_NONE, 0, null);
    }

    /**
     * 切换左按钮样式
     */
    public void toggleLeftView(int iconRes) {
        customeIconView(getLeftView(), iconRes);
    }

    /**
     * 切换左按钮样式
     */
    public void toggleLeftView(int iconRes, String str) {
        customeIconAndStringView(getLeftView(), iconRes, str);
    }

    /**
     * 切换左按钮为默认样式
     */
    public void toggleLeftViewDefaul() {
        // Shows the ico_nav_back icon alone on the left button, with its text cleared.
        toggleLeftView(R.drawable.ico_nav_back);
    }

    /**
     * 隐藏左按钮
     */
    public void toggleLeftView() {
        viewGone(getLeftView());
    }

    /**
     * 切换中间标题
     */
    public void toggleCenterView(String str) {
        customeStringView(getCenterView(), str);
    }

    /**
     * 隐藏中间标题
     */
    public void toggleCenterView() {
        viewGone(getCenterView());
    }

    /**
     * 显示右按钮:图标
     */
    public void toggleRightView(int iconRes) {
        customeIconView(getRightView(), iconRes);
    }

    /**
     * 切换右按钮：文字
     */
    public void toggleRightView(String str) {
        customeStringView(getRightView(), str);
    }

    /**
     * 显示右按钮：文字 + 图标
     */
    public void toggleRightView(int iconRes, String str) {
        customeIconAndStringView(getRightView(), iconRes, str);
    }

    /**
     * 隐藏右按钮：文字 + 图标
     */
    public void toggleRightView() {
        viewGone(getRightView());
    }

    /**
     * 隐藏Title背景
     */
    public void hideTitleBg() {
        // Both background layers become transparent and the divider is hidden but keeps its space;
        // showTitleBg restores nav_bar_bg_color and shows the divider.
        frameBg1.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        relativeBg2.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        line.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示Title背景
     */
    public void showTitleBg() {
        frameBg1.setBackgroundColor(this.getResources().getColor(R.color.nav_bar_bg_color));
        relativeBg2.setBackgroundColor(this.getResources().getColor(R.color.nav_bar_bg_color));
        line.setVisibility(View.VISIBLE);
    }

    /**
     * 修改Title背景色
     */
    public void showCostomTitleBg(int color) {
        // Takes a color value, not a resource id, and hides the divider as hideTitleBg does.
        frameBg1.setBackgroundColor(color);
        relativeBg2.setBackgroundColor(color);
        line.setVisibility(View.INVISIBLE);
    }

    /**
     * 使用自定义View显示TopTitle.
     *
     * @param view custom title view
     */
    public void useCoustomeView(View view) {
        // Hides the standard title row and empties the custom container first, so repeated calls
        // keep only the latest view.
        relativeBg2.setVisibility(View.GONE);
        relativeTitleCoustome.setVisibility(View.VISIBLE);
        relativeTitleCoustome.removeAllViews();
        relativeTitleCoustome.addView(view,
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 16.0f));
    }

    /**
     * Acts only when translucency is on, which is also when the constructor picks the large
     * default layout. It sets the frame's height to topbar_no_translate, and
     * openStatusTranslateHeight does the same with topbar_has_translate. The value is written into
     * the existing LayoutParams and applies when the frame is next laid out.
     */
    public void closeStatusTranslateHeight() {
        if (VersionHelper.isOpenStatusTranslate()) {
            if (frameBg1 != null) {
                frameBg1.getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.topbar_no_translate);
            }
        }
    }

    public void openStatusTranslateHeight() {
        if (VersionHelper.isOpenStatusTranslate()) {
            if (frameBg1 != null) {
                frameBg1.getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.topbar_has_translate);
            }
        }

    }
}
