/*
 * Lays four state layouts over a content view: loading, request error, network unavailable and
 * empty data. Each layout sits in a ViewStub that is inflated only the first time its state is
 * shown. Every show method hides the other three layouts, sets the content's visibility and shows
 * its own layout; onLoadingComplete shows the content and hides all four, and show(Status, int)
 * routes to these. Boolean flags record which stubs were inflated, and the hide methods and most
 * toggles act only when their flag is set. Subclasses must assign contentView and then call
 * initView before any show method, and retry clicks reach the OnTryListener through a two-second
 * double-click filter.
 */
package com.huawei.common.widget.load;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.common.base.R;

@SuppressWarnings("all")
public abstract class AbsLoadingView extends FrameLayout implements ILoadingView {

    private static final String TAG = "AbsLoadingView";
    /**
     * initView looks these stubs up in the shared base layout, and each one is inflated by the
     * first call of its show method.
     */
    protected ViewStub viewstub_beginLoading;
    protected ViewStub viewstub_data_empty;
    protected ViewStub viewstub_request_exception;
    protected ViewStub viewstub_network_disable;
    /**
     * The caller's own content, which is shown or hidden opposite the state layouts; the show
     * methods and onLoadingComplete call setVisibility on it, so it must be non-null by then.
     */
    protected View contentView;


    protected ILoadingView.OnTryListener onTryListener;

    protected LayoutInflater layoutInflater;
    protected TextView tv_loading_msg;
    /**
     * Each is*Inflated flag records whether its stub was inflated. The matching text and image
     * fields are assigned only then, which is why the hide methods and most setters check the flag
     * before touching them.
     */
    protected boolean isLoadBeginInflated;
    protected ImageView img_no_data;
    protected TextView tv_no_data;
    protected TextView tv_empty_handler;
    protected boolean isNoDataInflated;
    protected TextView tv_request_exception;
    protected boolean isRequestExceptionInflated;
    protected TextView tv_network_disable;
    protected TextView tv_try_request_exception;
    protected TextView tv_try_network_disable;
    protected TextView tv_setting_network;
    protected ImageView img_request_exception;
    protected ImageView img_network_icon;
    protected boolean isNetworkDisableInflated;
    protected View rootView;
    protected ProgressBar pbLoading;

    /**
     * Epoch milliseconds at construction, then at each showLoadBegin call.
     */
    protected long beginLoadingTime = System.currentTimeMillis();


    public AbsLoadingView(Context context) {
        super(context);

    }

    public AbsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AbsLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * The base layout is inflated with no parent and added after the content, and FrameLayout
     * draws later children on top, so the state layouts cover the content when they are visible.
     */
    protected void initView() {
        layoutInflater = LayoutInflater.from(getContext());
        rootView = layoutInflater.inflate(R.layout.base_v_loading, null);
        viewstub_beginLoading = rootView.findViewById(R.id.viewstub_beginLoading);
        viewstub_request_exception = rootView.findViewById(R.id.viewstub_reques_exception);
        viewstub_network_disable = rootView.findViewById(R.id.viewstub_network_disable);
        viewstub_data_empty = rootView.findViewById(R.id.viewstub_data_empty);
        addView(rootView);
    }

    public View getLoadingRootView() {
        return rootView;
    }

    /**
     * Hides the content completely while loading; the int overload can keep it VISIBLE or
     * INVISIBLE instead.
     */
    @Override
    public void showLoadBegin() {
        showLoadBegin(View.GONE);
    }

    @Override
    public void showLoadBegin(final int visibilityOfContent) {
        beginLoadingTime = System.currentTimeMillis();
        hideRequestException();
        hideNetworkDisable();
        hideDataEmpty();
        contentView.setVisibility(visibilityOfContent);
        if (isLoadBeginInflated) {
            // Once a stub has inflated, ViewStub.setVisibility is forwarded to the layout it
            // inflated, so this shows the loading layout again. The message text is set only on
            // these repeat calls, and the first inflate keeps the layout's own text.
            viewstub_beginLoading.setVisibility(View.VISIBLE);
            tv_loading_msg = findViewById(R.id.tv_loading_msg);
            tv_loading_msg.setText(R.string.dataLoading);
        } else {
            // After reset() the flag is false while the stub is already inflated, so inflate
            // throws. The catch falls back to setVisibility, which shows the old layout, and sets
            // the flag again so the hide methods can hide it.
            try {
                viewstub_beginLoading.inflate();
                isLoadBeginInflated = true;
            } catch (Exception e) {
                viewstub_beginLoading.setVisibility(View.VISIBLE);
                isLoadBeginInflated = true;
            }

        }

    }


    /**
     * After reset the flag is false, so this does nothing until showLoadBegin runs again, even if
     * the loading layout is still on screen.
     */
    @Override
    public void hideLoadBegin() {
        if (isLoadBeginInflated) {
            viewstub_beginLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Always hides the content. On the first call the stub is inflated and its views are wired;
     * later calls put back the default message and retry texts, which undoes any earlier
     * toggleRequestExceptionDescText.
     */
    @Override
    public void showRequestException() {
        hideLoadBegin();
        hideNetworkDisable();
        hideDataEmpty();

        contentView.setVisibility(View.GONE);
        if (isRequestExceptionInflated) {
            viewstub_request_exception.setVisibility(View.VISIBLE);
            tv_request_exception.setText(R.string.netwokError);
            tv_try_request_exception.setText(R.string.tryAngin);
        } else {
            try {
                viewstub_request_exception.inflate();
                isRequestExceptionInflated = true;
                initRequestExceptionView();

            } catch (Exception e) {
                viewstub_request_exception.setVisibility(View.VISIBLE);
                isRequestExceptionInflated = true;
            }

        }
    }

    /**
     * Runs right after the first inflate. findViewById on this FrameLayout reaches the newly
     * inflated views, and onTryListener is read at click time, so setOnTryListener works whether
     * it is called before or after. When onTryListener is null the click is dropped.
     */
    protected void initRequestExceptionView() {
        img_request_exception = findViewById(R.id.img_request_exception);
        tv_request_exception = findViewById(R.id.tv_request_exception);
        tv_try_request_exception = findViewById(R.id.tv_try_request_exception);
        tv_try_request_exception.setVisibility(View.VISIBLE);
        tv_request_exception.setText(getResources().getString(R.string.netwokError));
        tv_try_request_exception.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick(v)) {
                    return;
                }
                if (onTryListener != null) {
                    onTryListener.onRequestExceptionTry();
                }
            }
        });
    }

    /**
     * 是否快速双击
     */
    public boolean isDoubleClick(View v) {

        Object lastClickTime = v.getTag(R.id.tag_first);
        if (lastClickTime != null) {
            long firstTime = Long.parseLong(String.valueOf(lastClickTime));
            long secondTime = System.currentTimeMillis();
            // The stored time is updated even for a blocked click, so a steady stream of clicks
            // less than two seconds apart keeps being blocked.
            v.setTag(R.id.tag_first, System.currentTimeMillis());
            if (secondTime - firstTime > 2000) {
                return false;
            } else {
                return true;
            }
        } else {
            v.setTag(R.id.tag_first, System.currentTimeMillis());
            return false;
        }
    }

    @Override
    public void hideRequestException() {
        if (isRequestExceptionInflated) {
            viewstub_request_exception.setVisibility(View.GONE);
        }
    }

    /**
     * default is center
     */
    public void toggleRequestExceptionIconImage(Drawable drawable) {
        setRequestExceptionIconImage(true, drawable, ImageView.ScaleType.CENTER);
    }

    public void toggleRequestExceptionIconImage() {
        setRequestExceptionIconImage(false, null, null);
    }

    /**
     * Does nothing before the request-error layout is inflated. Passing a null scaleType is only
     * meant for isShow false, the case in which scaleType is never read.
     */
    public void setRequestExceptionIconImage(boolean isShow, Drawable drawable, ImageView.ScaleType scaleType) {
        if (isRequestExceptionInflated) {
            if (isShow) {
                img_request_exception.setVisibility(VISIBLE);
                img_request_exception.setImageDrawable(drawable);
                img_request_exception.setScaleType(scaleType);
            } else {
                img_request_exception.setVisibility(GONE);
            }
        }
    }

    /**
     * Passes -1 for the size and the color, so setTextViewStyle changes only the text.
     */
    public void toggleRequestExceptionDescText(String text) {
        toggleRequestExceptionDescText(true, text, -1, -1, null, null);
    }

    public void toggleRequestExceptionDescText(boolean isShow, String text, float textSize, int textColor, Drawable bgDrawable, TextViewCompoundDrawables compoundDrawables) {
        if (isRequestExceptionInflated) {
            if (isShow) {
                tv_request_exception.setVisibility(VISIBLE);
                setTextViewStyle(tv_request_exception, text, textSize, textColor, bgDrawable, compoundDrawables);
            } else {
                tv_request_exception.setVisibility(GONE);
            }
        }
    }

    /**
     * Only hides the retry text. It has no inflation check, so it needs an earlier
     * showRequestException to have assigned tv_try_request_exception.
     */
    public void toggleRequestExceptionTryAgainText() {
        tv_try_request_exception.setVisibility(GONE);
    }

    /**
     * Same flow as showRequestException. The defaults for the description and retry texts are
     * written only on repeat calls, because the first setup leaves the layout's own texts.
     */
    @Override
    public void showNetworkDisable() {
        hideLoadBegin();
        hideRequestException();
        hideDataEmpty();

        contentView.setVisibility(View.GONE);
        if (isNetworkDisableInflated) {
            viewstub_network_disable.setVisibility(View.VISIBLE);
            tv_network_disable.setText(R.string.netwokDisable);
            tv_try_network_disable.setText(R.string.tryAngin);
        } else {

            try {
                viewstub_network_disable.inflate();
                isNetworkDisableInflated = true;
                initNetworkDisableView();

            } catch (Exception e) {
                viewstub_network_disable.setVisibility(View.VISIBLE);
                isNetworkDisableInflated = true;
            }
        }

    }

    /**
     * Unlike the request-error setup, it sets no default text, and tv_setting_network gets no
     * click handler here.
     */
    protected void initNetworkDisableView() {
        img_network_icon = findViewById(R.id.img_network_icon);
        tv_network_disable = findViewById(R.id.tv_network_disable);
        tv_try_network_disable = findViewById(R.id.tv_try_network_disable);
        tv_setting_network = findViewById(R.id.tv_setting_network);
        tv_try_network_disable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick(v)) {
                    return;
                }
                if (onTryListener != null) {
                    onTryListener.onNetworkDisableTry();
                }
            }
        });
    }

    /**
     * default is fit center
     */
    public void toggleNetworkIconImage(Drawable drawable) {
        setNetworkIconImage(true, drawable, ImageView.ScaleType.FIT_CENTER);

    }

    public void toggleNetworkIconImage() {
        setNetworkIconImage(false, null, null);
    }

    public void setNetworkIconImage(boolean isShow, Drawable drawable, ImageView.ScaleType scaleType) {
        if (isNetworkDisableInflated) {
            if (isShow) {
                img_network_icon.setVisibility(VISIBLE);
                img_network_icon.setImageDrawable(drawable);
                img_network_icon.setScaleType(scaleType);
            } else {
                img_network_icon.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置网络异常图片的宽度高度
     */
    public void setNetworkIconParams(int width, int height, Rect margin) {
        if (!isNetworkDisableInflated) {
            return;
        }
        if (width <= 0) {
            return;
        }
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams imgParams = img_network_icon.getLayoutParams();
        if (imgParams == null) {
            imgParams = new LinearLayout.LayoutParams(width, height);
        } else {
            imgParams.width = width;
            imgParams.height = height;
        }
        if (margin != null) {
            // Margins are applied only to LinearLayout params, and that includes the params
            // created just above when the icon had none; other parent types keep their margins.
            if (imgParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) imgParams;
                p.topMargin = margin.top;
                p.bottomMargin = margin.bottom;
                p.leftMargin = margin.left;
                p.rightMargin = margin.right;
            }

        }
        img_network_icon.setLayoutParams(imgParams);
    }


    /**
     * Uses no background and no compound drawables. A textSize of 0 or below, or a textColor of
     * -1, keeps the current value.
     */
    public void toggleNetWorkDescText(String text, float textSize, int textColor) {

        toggleNetWorkDescText(true, text, textSize, textColor, null, null);

    }

    public void toggleNetWorkDescText(boolean isShow, String text, float textSize, int textColor, Drawable bgDrawable, TextViewCompoundDrawables compoundDrawables) {
        if (isNetworkDisableInflated) {
            if (isShow) {
                tv_network_disable.setVisibility(VISIBLE);
                setTextViewStyle(tv_network_disable, text, textSize, textColor, bgDrawable, compoundDrawables);
            } else {
                tv_network_disable.setVisibility(GONE);
            }
        }
    }

    /**
     * This and toggleNetWorkSettingText only hide their text view, with no inflation check, so
     * showNetworkDisable must have run first.
     */
    public void toggleNetWorkTryAgainText() {
        tv_try_network_disable.setVisibility(GONE);
    }

    public void toggleNetWorkSettingText() {
        tv_setting_network.setVisibility(GONE);
    }

    @Override
    public void hideNetworkDisable() {
        if (isNetworkDisableInflated) {
            viewstub_network_disable.setVisibility(View.GONE);
        }
    }

    /**
     * The inflate comes before the hides here, unlike in the other show methods; the end result is
     * the same single visible layout.
     */
    @Override
    public void showDataEmpty() {

        if (isNoDataInflated) {
            viewstub_data_empty.setVisibility(View.VISIBLE);
            tv_no_data.setText(R.string.havenothingdata);
            tv_empty_handler.setText(R.string.tryAngin);
        } else {
            try {
                viewstub_data_empty.inflate();
                isNoDataInflated = true;
                initEmptyView();
            } catch (Exception e) {
                viewstub_data_empty.setVisibility(View.VISIBLE);
                isNoDataInflated = true;
            }

        }

        hideRequestException();
        hideLoadBegin();
        hideNetworkDisable();

        // initEmptyView ends by hiding the stub and showing the content, so these two lines must
        // stay after the inflate branch to leave the empty state on screen.
        contentView.setVisibility(View.GONE);
        viewstub_data_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as showDataEmpty, with the caller's text, button label and image. isHiddenButton
     * true removes the button with GONE.
     */
    @Override
    public void showCustomNoData(String text, String buttonText, int resId, boolean isHiddenButton) {
        if (isNoDataInflated) {
            viewstub_data_empty.setVisibility(View.VISIBLE);
            tv_no_data.setText(text);
            tv_empty_handler.setText(buttonText);
            tv_empty_handler.setVisibility(isHiddenButton ? GONE : VISIBLE);
            img_no_data.setImageResource(resId);
        } else {
            try {
                viewstub_data_empty.inflate();
                isNoDataInflated = true;
                initEmptyView(text, buttonText, resId, isHiddenButton);
            } catch (Exception e) {
                viewstub_data_empty.setVisibility(View.VISIBLE);
                isNoDataInflated = true;
            }

        }
        hideRequestException();
        hideLoadBegin();
        hideNetworkDisable();
        contentView.setVisibility(View.GONE);
        viewstub_data_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the empty-state views and wires the handler button to onEmptyDataHandler, then leaves
     * the layout hidden and the content shown. This lets getEmptyView prepare the views without
     * changing what is on screen.
     */
    protected void initEmptyView() {


        // Reached when getEmptyView or getEmptyView2 is called before any empty state has been
        // shown; the show methods have already set the flag before they call this.
        if (!isNoDataInflated) {
            viewstub_data_empty.inflate();
            isNoDataInflated = true;
        }

        img_no_data = findViewById(R.id.img_no_data);
        tv_no_data = findViewById(R.id.tv_no_data);
        tv_empty_handler = findViewById(R.id.tv_empty_handler);

        tv_empty_handler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick(v)) {
                    return;
                }
                if (onTryListener != null) {
                    onTryListener.onEmptyDataHandler();
                }
            }
        });

        viewstub_data_empty.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as initEmptyView, but it also applies a custom image, text, button label and button
     * visibility.
     */
    public void initEmptyView(String text, String buttonText, int resId, boolean isHiddenBtn) {
        if (!isNoDataInflated) {
            viewstub_data_empty.inflate();
            isNoDataInflated = true;
        }
        img_no_data = findViewById(R.id.img_no_data);
        tv_no_data = findViewById(R.id.tv_no_data);

        img_no_data.setImageResource(resId);
        tv_no_data.setText(text);
        tv_empty_handler = findViewById(R.id.tv_empty_handler);
        tv_empty_handler.setText(buttonText);
        tv_empty_handler.setVisibility(isHiddenBtn ? GONE : VISIBLE);
        tv_empty_handler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick(v)) {
                    return;
                }
                if (onTryListener != null) {
                    onTryListener.onEmptyDataHandler();
                }
            }
        });

        viewstub_data_empty.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * default is center
     */
    public void toggleNoDataIconImage(Drawable drawable) {
        setNoDataIconImage(true, drawable, ImageView.ScaleType.CENTER);
    }

    public void toggleNoDataIconImage() {
        setNoDataIconImage(false, null, null);
    }

    public void setNoDataIconImage(boolean isShow, Drawable drawable, ImageView.ScaleType scaleType) {
        if (isNoDataInflated) {
            if (isShow) {
                img_no_data.setVisibility(VISIBLE);
                img_no_data.setImageDrawable(drawable);
                img_no_data.setScaleType(scaleType);
            } else {
                img_no_data.setVisibility(GONE);
            }
        }
    }

    /**
     * Passes -1 for the size and the color, so only the text changes.
     */
    public void toggleNoDataDescText(String text) {
        toggleNoDataDescText(true, text, -1, -1, null, null);
    }

    public void toggleNoDataDescText(boolean isShow, String text, float textSize, int textColor, Drawable bgDrawable, TextViewCompoundDrawables compoundDrawables) {
        if (isNoDataInflated) {
            if (isShow) {
                tv_no_data.setVisibility(VISIBLE);
                setTextViewStyle(tv_no_data, text, textSize, textColor, bgDrawable, compoundDrawables);
            } else {
                tv_no_data.setVisibility(GONE);
            }
        }
    }

    /**
     * Hides the handler button; the empty text and the -1 values are never read because isShow is
     * false.
     */
    public void toggleNoDataEmptyHandlerText() {
        toggleNoDataEmptyHandlerText(false, "", -1, -1, null, null);
    }

    public void toggleNoDataEmptyHandlerText(boolean isShow, String text, float textSize, int textColor, Drawable bgDrawable, TextViewCompoundDrawables compoundDrawables) {
        if (isNoDataInflated) {
            if (isShow) {
                tv_empty_handler.setVisibility(VISIBLE);
                setTextViewStyle(tv_empty_handler, text, textSize, textColor, bgDrawable, compoundDrawables);
            } else {
                tv_empty_handler.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns the handler button of the empty-data layout and inflates that layout first if
     * needed, without showing it.
     */
    @Override
    public TextView getEmptyView() {
        if (!isNoDataInflated) {

            initEmptyView();
        }
        return tv_empty_handler;
    }


    /**
     * Returns the message text view of the empty-data layout, with the same lazy setup as
     * getEmptyView.
     */
    @Override
    public TextView getEmptyView2() {
        if (!isNoDataInflated) {
            initEmptyView();
        }
        return tv_no_data;
    }


    @Override
    public void hideDataEmpty() {
        if (isNoDataInflated) {
            viewstub_data_empty.setVisibility(View.GONE);
        }
    }

    /**
     * The hides affect only inflated layouts, so calling this before any show method just makes
     * the content visible.
     */
    @Override
    public void onLoadingComplete() {
        contentView.setVisibility(View.VISIBLE);
        hideLoadBegin();
        hideRequestException();
        hideNetworkDisable();
        hideDataEmpty();
    }


    /**
     * Only clears the flags; the stubs and the views stay as they are. Until a show method sets a
     * flag again, its hide method and its guarded setters do nothing, so a layout that is visible
     * at reset stays visible.
     */
    @Override
    public void reset() {
        isLoadBeginInflated = false;
        isRequestExceptionInflated = false;
        isNetworkDisableInflated = false;
        isNoDataInflated = false;
    }

    @Override
    public ILoadingView.OnTryListener getOnTryListener() {
        return onTryListener;
    }

    @Override
    public void setOnTryListener(ILoadingView.OnTryListener onTryListener) {
        this.onTryListener = onTryListener;
    }


    /**
     * A textSize of 0 or below, or a textColor of -1 (opaque white, so that one cannot be set here),
     * leaves the current value; -1 is the value the wrappers pass. TextView.setTextSize(float) reads
     * the size as sp. Compound drawables are set with intrinsic bounds, and a null side clears that
     * side.
     */
    private void setTextViewStyle(TextView view, String text, float textSize, int textColor, Drawable bgDrawable, TextViewCompoundDrawables compoundDrawables) {

        view.setText(text);
        if (textSize > 0) {

            view.setTextSize(textSize);
        }
        if (textColor != -1) {
            view.setTextColor(textColor);

        }
        if (bgDrawable != null) {
            view.setBackground(bgDrawable);
        }
        if (compoundDrawables != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables.mLeftDrawable, compoundDrawables.mTopDrawable, compoundDrawables.mRightDrawable, compoundDrawables.mBottomDrawable);

        }
    }

    /**
     * visibilityOfContent is used only for LOADING, and the other states choose the content's
     * visibility themselves. A null status throws NullPointerException at the switch.
     */
    public void show(Status status, int visibilityOfContent) {
        switch (status) {
            case LOADING:
                showLoadBegin(visibilityOfContent);
                break;
            case NO_DATA:
                showDataEmpty();
                break;
            case NETWORK_DISABLE:
                showNetworkDisable();
                break;
            case REQUEST_ERROR:
                showRequestException();
                break;
            case COMPLETED:
                onLoadingComplete();
                break;
        }
    }

    /**
     * One value for each display state that show(Status, int) can switch to.
     */
    public enum Status {
        LOADING,
        NO_DATA,
        NETWORK_DISABLE,
        REQUEST_ERROR,
        COMPLETED
    }

    /**
     * The class is private, so only AbsLoadingView can create one, and callers elsewhere can pass
     * only null for this parameter.
     */
    private static class TextViewCompoundDrawables {
        final Drawable mLeftDrawable;
        final Drawable mTopDrawable;
        final Drawable mRightDrawable;
        final Drawable mBottomDrawable;

        TextViewCompoundDrawables(Drawable leftDrawable, Drawable topDrawable, Drawable rightDrawable, Drawable bottomDrawable) {
            mLeftDrawable = leftDrawable;
            mTopDrawable = topDrawable;
            mRightDrawable = rightDrawable;
            mBottomDrawable = bottomDrawable;

        }


    }
}
