/*
 * Builds a confirmation-style dialog with up to three buttons, an optional title and an optional
 * message. Callers chain the setters to store texts, listeners, mode and cancel flags in fields,
 * then show the fragment. onCreateDialog inflates the layout and lets initView apply the stored
 * values. It then hands each registered listener its button for final styling and wraps the
 * content in a Dialog four fifths of the screen wide. A button click goes to that button's
 * listener when one is set, and otherwise dismisses the dialog.
 */
package com.huawei.common.widget.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.huawei.common.base.R;

/**
 * 自定义弹框
 */
public class ILearningDialogNew extends DialogFragment {
    /**
     * Layout modes read by initView; MODEL_LEFT_RIGHT is the default held in mModel. Only
     * MODEL_MIDDLE and MODEL_MIDDLE_HU change anything there. Both give the neutral button the
     * single-button background and hide its divider, and MODEL_MIDDLE_HU also hides the negative
     * and positive buttons.
     */
    public static final int MODEL_MIDDLE = 1;  //模式1（中间按钮）
    public static final int MODEL_LEFT_RIGHT = 2;  //模式2（左右按钮）
    public static final int MODEL_ALL = 3;  //模式3（左中右按钮）
    public static final int MODEL_MIDDLE_HU = 4;  //模式4（中间按钮）

    private Button btnNegative, btnNeutral, btnPositive;
    private TextView tvMessage;
    private TextView tvTitle;
    private String mTitle;
    private View mContentView;
    private String mStrNegative, mStrNeutral, mStrPositive;
    private OnCustomListener mOnNegativeListener = null;
    private OnCustomListener mOnNeutralListener = null;
    private OnCustomListener mOnPositiveListener = null;
    private Spanned mMessage;
    private int mModel = MODEL_LEFT_RIGHT;
    /**
     * Content width in pixels; it stays 0 until initView computes it, and onCreateDialog reads it
     * only after that call.
     */
    private int mWidth;
    /**
     * Set only by the Context constructor; the color setters use it for resources and fall back to
     * the host activity when it is null.
     */
    private Context mContext;
    /**
     * Both flags are applied in onCreateDialog, so changing them takes effect only before the
     * dialog is created.
     */
    boolean mCanceledOnTouchOutside = true;
    boolean mCancelable = true;

    /**
     * 无参构造方法
     */
    public ILearningDialogNew() {

    }

    public ILearningDialogNew(Context context) {
        this.mContext = context;
    }

    public ILearningDialogNew(boolean canceledOnTouchOutside, boolean cancelable) {
        this.mCanceledOnTouchOutside = canceledOnTouchOutside;
        this.mCancelable = cancelable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.base_v_dialog_ilearning, null);
        tvMessage = mContentView.findViewById(R.id.tvw_message);
        btnNegative = mContentView.findViewById(R.id.btn_negative);
        btnNeutral = mContentView.findViewById(R.id.btn_neutral);
        btnPositive = mContentView.findViewById(R.id.btn_positive);
        tvTitle = mContentView.findViewById(R.id.tvw_title);

        // initView must run before setContentView below, because that is where mWidth gets its
        // value.
        initView();

        // Listeners get their buttons after initView, so anything they change, such as the
        // positive text color initView sets, wins over those defaults.
        if (mOnPositiveListener != null) {
            mOnPositiveListener.onButtonInit(btnPositive);
        }
        if (mOnNegativeListener != null) {
            mOnNegativeListener.onButtonInit(btnNegative);
        }
        if (mOnNeutralListener != null) {
            mOnNeutralListener.onButtonInit(btnNeutral);
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.ilearningDialog);
        // 设置Content前设定
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside); // 外部点击取消
        dialog.setCancelable(mCancelable);
        // The flag is set on the fragment as well as on the Dialog, because DialogFragment applies
        // its own cancelable value to the dialog it shows.
        this.setCancelable(mCancelable);
        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * setting dialog's model
     *
     * @param model 1.MODEL_MIDDLE 2.MODEL_LEFT_RIGHT 3.MODEL_ALL 4.MODEL_MIDDLE_HU
     */
    public ILearningDialogNew setModel(int model) {
        this.mModel = model;
        return this;
    }

    /**
     * 设置message的值
     *
     * @param message message值
     */
    public ILearningDialogNew setMessage(Spanned message) {
        this.mMessage = message;
        return this;
    }

    public ILearningDialogNew setMessage(String str) {
        // Parses the string as HTML, so tags become styled spans and plain text passes through as
        // written.
        this.mMessage = Html.fromHtml(str);
        return this;
    }

    /**
     * 设置title的值
     *
     * @param title 输入的title的值
     */
    public ILearningDialogNew setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * Set the text to negative button
     *
     * @param negative negative text to set
     */
    public ILearningDialogNew setNegativeText(String negative) {
        this.mStrNegative = negative;
        return this;
    }

    /**
     * Set the text to neutral button
     *
     * @param neutral neutral text to set
     */
    public ILearningDialogNew setNeutralText(String neutral) {
        this.mStrNeutral = neutral;
        return this;
    }

    /**
     * Set the text to positive button
     *
     * @param positive positive text to set
     */
    public ILearningDialogNew setPositiveText(String positive) {
        this.mStrPositive = positive;
        return this;
    }

    /**
     * A colorId of 0 leaves the button unchanged; btnPositive is assigned only in onCreateDialog,
     * so this relies on the dialog having been created.
     */
    public ILearningDialogNew setPositiveButtonTextColor(int colorId) {
        if (colorId != 0) {
            if (mContext != null) {
                btnPositive.setTextColor(mContext.getResources().getColor(colorId));
            } else {
                btnPositive.setTextColor(getActivity().getResources().getColor(colorId));
            }
        }

        return this;
    }

    /**
     * Same rule as the positive setter: 0 is skipped and the button must already be inflated.
     */
    public ILearningDialogNew setNeutralButtonTextColor(int colorId) {
        if (colorId != 0) {
            if (mContext != null) {
                btnNeutral.setTextColor(mContext.getResources().getColor(colorId));
            } else {
                btnNeutral.setTextColor(getActivity().getResources().getColor(colorId));
            }
        }

        return this;
    }

    /**
     * Set negative button click event
     *
     * @param listener onCustomListener
     */
    public ILearningDialogNew onNegativeListener(OnCustomListener listener) {
        // A registered listener replaces the default dismiss on click, so the listener has to
        // dismiss the dialog itself when it should close.
        this.mOnNegativeListener = listener;
        return this;
    }

    public ILearningDialogNew onNeutralListener(OnCustomListener listener) {
        this.mOnNeutralListener = listener;
        return this;
    }

    /**
     * Set positive button click event
     *
     * @param listener onCustomListener
     */
    public ILearningDialogNew onPositiveListener(OnCustomListener listener) {
        this.mOnPositiveListener = listener;
        return this;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Each button is touched only when its text is non-empty; a null or empty text leaves that
        // button as the layout declares it, with no click handler.
        if (!TextUtils.isEmpty(mStrNegative)) {
            btnNegative.setText(mStrNegative);
            //单按钮时，取消按钮
            if (mModel == MODEL_MIDDLE_HU){
                btnNegative.setVisibility(View.GONE);
                mContentView.findViewById(R.id.line1).setVisibility(View.GONE);
            }else {
                btnNegative.setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            }

            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnNegativeListener != null) {
                        mOnNegativeListener.onClick();
                    } else {
                        dismiss();
                    }

                }
            });
        }

        if (!TextUtils.isEmpty(mStrNeutral)) {
            btnNeutral.setText(mStrNeutral);
            btnNeutral.setVisibility(View.VISIBLE);
            //单按钮时，修改对话框的Button样式
            if (mModel == MODEL_MIDDLE || mModel == MODEL_MIDDLE_HU){
                btnNeutral.setBackgroundResource(R.drawable.selector_ilearning_dialog_middle);
                mContentView.findViewById(R.id.line2).setVisibility(View.GONE);
            }else {
                btnNeutral.setBackgroundResource(R.drawable.selector_ilearning_dialog_center);
                mContentView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            }
            btnNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnNeutralListener != null) {
                        mOnNeutralListener.onClick();
                    } else {
                        dismiss();
                    }

                }
            });
        }

        if (!TextUtils.isEmpty(mStrPositive)) {
            btnPositive.setText(mStrPositive);
            //单按钮时，取消按钮
            if (mModel == MODEL_MIDDLE_HU){
                btnPositive.setVisibility(View.GONE);
            }else {
                btnPositive.setVisibility(View.VISIBLE);
            }

            // The brand color is applied on every creation; a listener's onButtonInit runs
            // afterwards and can still replace it.
            btnPositive.setTextColor(getResources().getColor(R.color.edx_brand_primary_base));
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the dialog is dismissed only while the fragment has a
                    // fragment manager; otherwise the click does nothing.
                    if (mOnPositiveListener != null) {
                        mOnPositiveListener.onClick();
                    } else if (getFragmentManager() != null) {
                        dismiss();
                    }

                }
            });
        }

        // The Spanned is checked as a CharSequence, so a null or zero-length message keeps the
        // text view's layout visibility.
        if (!TextUtils.isEmpty(mMessage)) {
            tvMessage.setText(mMessage);
            tvMessage.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }
        /* 计算dialog的宽度 */
        mWidth = getActivity().getResources().getDisplayMetrics().widthPixels * 4 / 5; // 屏幕宽度的4/5
    }

    /**
     * Converts dip to pixels rounded to nearest: 10 dip at density 2.75 gives 27.5 + 0.5 = 28.0,
     * which is cast to 28.
     */
    public int dip2px(Context context, int dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Null until onCreateDialog has inflated the layout.
     */
    public Button getPositiveButton() {
        return btnPositive;
    }

    /**
     * custom listener
     */
    public interface OnCustomListener {
        /**
         * onButtonInit
         * @param v view
         */
        void onButtonInit(Button v);
        /**
         * OnClick listener
         */
        void onClick();
    }

}
