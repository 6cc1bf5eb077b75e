package com.ralmeren.base_layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmeren.widget.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 300, v.getMeasuredHeight());
    }

    @Test
    public void expandableTextTogglesOnTapAndTellsTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        ExpandableTextView view = new ExpandableTextView(activity);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 8; i++) longText.append("Line ").append(i).append(" of the course overview.\n");
        view.setText(longText);
        boolean[] state = new boolean[1];
        view.setOnExpandStateChangeListener((textView, isExpanded) -> state[0] = isExpanded);
        layout(view);
        TextView text = (TextView) view.getChildAt(0);
        assertEquals(3, text.getMaxLines());
        text.performClick();
        assertTrue(state[0]);
        layout(view);
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        assertEquals(longText.toString(), view.getText().toString());

        view.disableClickOnText();
        text.performClick();
        assertTrue(state[0]);
        layout(view);
        View more = view.getChildAt(1);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertFalse(state[0]);
    }
}
