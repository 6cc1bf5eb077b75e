/*
 * An abstract drop-down whose content is a vertical LinearLayout with one TextView row per string
 * resource from getItemNameResources(). The row at mSelectedPosition gets the brand color and a
 * check icon; the other rows get the plain style. A tap always dismisses the popup. When a
 * listener is set and the tapped row differs from the current one, the tap also moves the styling
 * and reports the new index. mConstructed keeps rows built during the base constructor from being
 * styled as selected.
 */
package com.huawei.common.widget.dropdown;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.common.base.R;

public abstract class SimpleDropDownPopupWindow extends DropDownPopupWindow {
    private OnItemSelectedListener mItemSelectedListener;

    /**
     * -1 means no row is selected. getContentView reads it when styling rows, and the tap handler
     * updates it.
     */
    public int mSelectedPosition = -1;

    /**
     * Created on first use and shared by every selected row; its bounds are fixed once at half the
     * intrinsic size, so a 48×48 icon draws at 24×24.
     */
    private Drawable mSelectedDrawable;

    /**
     * Stays false while the base constructor runs, before mSelectedPosition gets its initial value.
     */
    private boolean mConstructed;

    public SimpleDropDownPopupWindow(Activity activity, View anchorView, OnItemSelectedListener itemSelectedListener) {
        super(activity, anchorView);
        mItemSelectedListener = itemSelectedListener;
        // Set last, so a getContentView call made from inside super sees false.
        mConstructed = true;
    }

    public abstract int[] getItemNameResources();

    @Override
    public View getContentView(ViewGroup root) {
        final LinearLayout layout = new LinearLayout(getMActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // getItemNameResources() is called on every pass, so it must return the same array each
        // time.
        for (int i = 0; i < getItemNameResources().length; i++) {
            int nameRes = getItemNameResources()[i];
            final TextView button = new TextView(getMActivity());
            // Before the field initializers run, mSelectedPosition reads the default 0. Without
            // the mConstructed check, a call from the base constructor would style row 0 as
            // selected.
            if (mConstructed && mSelectedPosition == i) {
                setUpSelectedItem(button);
            } else {
                setUpNormalItem(button);
            }
            button.setTextSize(15f);
            button.setGravity(Gravity.LEFT);
            // Converts 15dp to pixels for the current density; at density 3 this is 45 pixels on
            // each side.
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getMActivity()
                .getResources().getDisplayMetrics());
            button.setPadding(padding, padding, padding, padding);
            button.setText(nameRes);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Dividers are drawn, not added as children, so the child index equals the
                    // index into getItemNameResources().
                    int selected = layout.indexOfChild(button);
                    // Selection changes only when a listener exists. Tapping the selected row
                    // again just dismisses the popup.
                    if (mItemSelectedListener != null && mSelectedPosition != selected) {
                        // With no prior selection getChildAt(-1) returns null, which
                        // setUpNormalItem ignores.
                        setUpNormalItem((TextView) layout.getChildAt(mSelectedPosition));
                        mSelectedPosition = selected;
                        setUpSelectedItem((TextView) layout.getChildAt(mSelectedPosition));
                        mItemSelectedListener.onItemSelected(selected);
                    }
                }
            });

            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    private void setUpSelectedItem(TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setTextColor(ContextCompat.getColor(getMActivity(), R.color.edx_brand_primary_base));
        tv.setBackgroundColor(Color.WHITE);
        if (mSelectedDrawable == null) {
            mSelectedDrawable = ContextCompat.getDrawable(getMActivity(), R.drawable.ic_check_red);
            mSelectedDrawable.setBounds(0, 0, (mSelectedDrawable.getIntrinsicWidth() / 2),
                (mSelectedDrawable.getIntrinsicHeight() / 2));
        }
        // Putting the check icon on the right-hand side marks the row as the chosen one.
        tv.setCompoundDrawables(null, null, mSelectedDrawable, null);
    }

    private void setUpNormalItem(TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setTextColor(ContextCompat.getColor(getMActivity(), R.color.x333333));
        tv.setBackgroundResource(R.drawable.bg_white_btn_with_no_bottom_line);
        // Clearing the compound drawables removes the check icon from a row that was previously
        // selected.
        tv.setCompoundDrawables(null, null, null, null);
    }

    public interface OnItemSelectedListener {
        /**
         * pos is the row index, which is also the index into getItemNameResources().
         */
        void onItemSelected(int pos);
    }
}
