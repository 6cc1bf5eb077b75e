package com.ralmeren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralmeren.baselibrary.R;

/**
 * A text that shows its first lines and expands to the whole text on a tap, and collapses on the
 * next. With taps on the text disabled, a "more"/"less" label under an overflowing text does the
 * toggling instead.
 */
public class ExpandableTextView extends LinearLayout {
    private static final int COLLAPSED_MAX_LINES = 3;

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private final TextView textView;
    private final TextView toggleView;
    private boolean expanded;
    private boolean clickOnTextEnabled = true;
    private OnExpandStateChangeListener listener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.x333333));
        textView.setLineSpacing(0, 1.3f);
        textView.setMaxLines(COLLAPSED_MAX_LINES);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleView.setTextColor(ContextCompat.getColor(context, R.color.edx_brand_primary_base));
        toggleView.setGravity(Gravity.END);
        toggleView.setText(R.string.expandable_text_more);
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(v -> toggle());
        addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(v -> {
            if (clickOnTextEnabled) {
                toggle();
            }
        });
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        requestLayout();
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Taps on the text no longer toggle; the label under an overflowing text does.
     */
    public void disableClickOnText() {
        clickOnTextEnabled = false;
        requestLayout();
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    private void toggle() {
        expanded = !expanded;
        toggleView.setText(expanded ? R.string.expandable_text_less : R.string.expandable_text_more);
        requestLayout();
        if (listener != null) {
            listener.onExpandStateChanged(textView, expanded);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured whole first, to know whether the text is longer than the collapsed lines.
        textView.setMaxLines(Integer.MAX_VALUE);
        toggleView.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean overflows = textView.getLineCount() > COLLAPSED_MAX_LINES;
        toggleView.setVisibility(overflows && !clickOnTextEnabled ? VISIBLE : GONE);
        if (!expanded) {
            textView.setMaxLines(COLLAPSED_MAX_LINES);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
