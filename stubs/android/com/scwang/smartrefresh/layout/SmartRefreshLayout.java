// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no registry serves
// (2.x on Maven Central is built on the old support library): a layout holding one content view (a list) with a
// header above it and a footer below it. Pulling the content down past the header's height starts a refresh
// (OnRefreshListener); reaching the end of the content (by scrolling or pulling up) starts a load-more
// (OnLoadMoreListener) unless the layout is marked as having no more data. finishRefresh/finishLoadMore end them.
// Header and footer are taken from the XML children (RefreshHeader / RefreshFooter views), else the header comes from
// setDefaultRefreshHeaderCreator and plain built-in ones stand in. Load-more is off until setEnableLoadMore(true) or a
// load-more listener is set.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Moves header, content and footer by translating them with one spinner offset, set directly while
 * dragging and by a ValueAnimator otherwise. The library also calls onInitialized, onMoving and
 * onReleased on its parts, damps the pull as it grows and acts as a nested-scrolling parent. This
 * stub calls only onStartAnimator and onFinish, lets the pull follow the finger linearly and works
 * through touch interception alone.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;
    private static final float DRAG_RATE = 0.5f;
    /**
     * Rebounds last 250 ms in this stub, while the library's default rebound duration is 300 ms.
     */
    private static final long ANIMATION_MILLIS = 250L;

    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    /**
     * This is always true here, since the field is final and has no setter, while the library lets
     * setEnableAutoLoadMore turn scroll-to-end loading off.
     */
    private final boolean enableAutoLoadMore = true;
    private boolean enableHeaderTranslationContent = true;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private RefreshInternal header;
    private RefreshInternal footer;
    private View content;
    private int headerHeight;
    private int footerHeight;

    private int state = STATE_NONE;
    /** How far the content is pulled: positive shows the header, negative the footer. */
    private int spinner;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downY;
    private int drag = DRAG_NONE;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::onContentScrolled;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The header of every layout whose XML declares none. */
    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    // ---- parts ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (footer == null && child instanceof RefreshFooter) {
                footer = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof RefreshInternal)) {
                    content = child;
                    break;
                }
            }
        }
        if (header == null) {
            header = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(getContext(), this)
                    : new PlainHeader(getContext());
            addPart(header.getView());
        }
        if (footer == null) {
            // This stub always uses this text-only footer, while the library offers
            // setDefaultRefreshFooterCreator and otherwise uses BallPulseFooter.
            footer = new PlainFooter(getContext());
            addPart(footer.getView());
        }
        if (footer instanceof RefreshFooter) {
            ((RefreshFooter) footer).setNoMoreData(noMoreData);
        }
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (animator != null) {
            animator.cancel();
        }
    }

    private void addPart(View view) {
        LayoutParams params = view.getLayoutParams();
        addView(view, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (header != null && child == header.getView()) {
                child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), partHeightSpec(child, 100));
                headerHeight = Math.max(child.getMeasuredHeight(), 1);
            } else if (footer != null && child == footer.getView()) {
                child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), partHeightSpec(child, 60));
                footerHeight = Math.max(child.getMeasuredHeight(), 1);
            } else {
                LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(maxChildHeight + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? height : Integer.MAX_VALUE);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    /** A part's own height when it sets one, else (wrap_content) its content's height but at least defaultDp. */
    private int partHeightSpec(View child, int defaultDp) {
        LayoutParams lp = child.getLayoutParams();
        if (lp != null && lp.height > 0) {
            return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return MeasureSpec.makeMeasureSpec(Math.max(child.getMeasuredHeight(), dp(defaultDp)), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (header != null && child == header.getView()) {
                child.layout(left, top - h, left + w, top);
            } else if (footer != null && child == footer.getView()) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
        applySpinner();
    }

    // ---- settings and listeners ----

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        applySpinner();
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    // ---- finishing ----

    @Override
    public RefreshLayout finishRefresh() {
        // This finishes with no delay, while the library's finishRefresh() waits until the refresh
        // has been shown for about 300 ms.
        return finishRefresh(0, true, null);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success, null);
    }

    @Override
    public RefreshLayout finishRefreshWithNoMoreData() {
        return finishRefresh(0, true, Boolean.TRUE);
    }

    /** After delayed ms the header finishes and slides away; a non-null noMoreData then sets that state. */
    @Override
    public RefreshLayout finishRefresh(int delayed, final boolean success, final Boolean noMoreData) {
        postDelayed(() -> {
            if (state == STATE_REFRESHING) {
                int wait = header != null ? header.onFinish(this, success) : 0;
                postDelayed(() -> {
                    state = STATE_NONE;
                    animateSpinner(0);
                }, Math.max(0, wait));
            }
            if (noMoreData != null) {
                setNoMoreData(noMoreData);
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // This has no delay either, unlike the library, which keeps a load-more shown for about
        // 300 ms.
        return finishLoadMore(0, true, false);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }

    /** After delayed ms the footer finishes and slides away; noMoreData true then marks the list as complete. */
    @Override
    public RefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        postDelayed(() -> {
            if (state == STATE_LOADING) {
                int wait = footer != null ? footer.onFinish(this, success) : 0;
                postDelayed(() -> {
                    state = STATE_NONE;
                    animateSpinner(0);
                }, Math.max(0, wait));
            }
            if (noMoreData) {
                setNoMoreData(true);
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer instanceof RefreshFooter) {
            ((RefreshFooter) footer).setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    // ---- refreshing and loading ----

    private void startRefresh() {
        state = STATE_REFRESHING;
        animateSpinner(headerHeight);
        if (header != null) {
            header.onStartAnimator(this, headerHeight, headerHeight * 2);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh(1000, true, null);
        }
    }

    private boolean canLoadMore() {
        return enableLoadMore && state == STATE_NONE && !noMoreData && loadMoreListener != null;
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        animateSpinner(-footerHeight);
        if (footer != null) {
            footer.onStartAnimator(this, footerHeight, footerHeight * 2);
        }
        loadMoreListener.onLoadMore(this);
    }

    /** Scrolling the content to its end loads more. */
    private void onContentScrolled() {
        if (enableAutoLoadMore && content != null && canLoadMore() && drag == DRAG_NONE
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    private void animateSpinner(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(a -> setSpinner((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void setSpinner(int value) {
        spinner = value;
        applySpinner();
    }

    private void applySpinner() {
        if (header != null) {
            header.getView().setTranslationY(Math.max(spinner, 0));
        }
        if (footer != null) {
            footer.getView().setTranslationY(Math.min(spinner, 0));
        }
        if (content != null) {
            content.setTranslationY(spinner > 0 && !enableHeaderTranslationContent ? 0 : spinner);
        }
    }

    // ---- touch ----

    /** Starts a pull down (at the top of the content) or up (at its end) once a move passes the touch slop. */
    private void detectDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (drag != DRAG_NONE || Math.abs(dy) <= touchSlop || content == null || state != STATE_NONE) {
            return;
        }
        if (dy > 0 && enableRefresh && !content.canScrollVertically(-1)) {
            drag = DRAG_DOWN;
        } else if (dy < 0 && enableLoadMore && !content.canScrollVertically(1)) {
            drag = DRAG_UP;
        }
        if (drag != DRAG_NONE) {
            downY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                detectDrag(ev);
                break;
            default:
                break;
        }
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return content != null;
            case MotionEvent.ACTION_MOVE:
                detectDrag(ev);
                if (drag == DRAG_NONE) {
                    return true;
                }
                float dy = (ev.getY() - downY) * DRAG_RATE;
                if (drag == DRAG_DOWN) {
                    setSpinner((int) Math.max(0, dy));
                } else {
                    setSpinner((int) Math.min(0, dy));
                    if (enableAutoLoadMore && canLoadMore()) {
                        drag = DRAG_NONE;
                        startLoadMore();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int released = drag;
                drag = DRAG_NONE;
                if (released == DRAG_DOWN && spinner >= headerHeight && state == STATE_NONE) {
                    startRefresh();
                } else if (released == DRAG_UP && -spinner >= footerHeight && canLoadMore()) {
                    startLoadMore();
                } else if (released != DRAG_NONE && state == STATE_NONE) {
                    animateSpinner(0);
                }
                return true;
            default:
                return true;
        }
    }

    // ---- plain parts used when none is given ----

    private static final class PlainHeader extends InternalAbstract implements RefreshHeader {
        PlainHeader(Context context) {
            super(context, null, 0);
            ProgressBar progress = new ProgressBar(context);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT);
            addView(progress, params);
        }
    }

    private static final class PlainFooter extends InternalAbstract implements RefreshFooter {
        private final TextView text;

        PlainFooter(Context context) {
            super(context, null, 0);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GRAY);
            text.setText("Loading…");
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(text, params);
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            text.setText(noMoreData ? "No more data" : "Loading…");
            return true;
        }
    }
}
