package com.huawei.common.utils.other;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持 @用户 的输入框：每个 @ 是一段带用户 id 的高亮文字
 */
public class MsgEditText extends AppCompatEditText {

    public MsgEditText(Context context) {
        super(context);
    }

    public MsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inserts "@name " at the cursor as one mention of the user.
     *
     * @param maskText the "@" the user already typed before the cursor, replaced by the mention;
     *                 null when nothing was typed
     */
    public void addAtSpan(String maskText, String name, String userId) {
        if (name == null) {
            return;
        }
        Editable editable = getText();
        if (editable == null) {
            return;
        }
        int start = Math.max(getSelectionStart(), 0);
        if (maskText != null && start >= maskText.length()
                && maskText.contentEquals(editable.subSequence(start - maskText.length(), start))) {
            editable.delete(start - maskText.length(), start);
            start -= maskText.length();
        }
        String mention = "@" + name;
        editable.insert(start, mention + " ");
        editable.setSpan(new AtSpan(userId), start, start + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(start + mention.length() + 1);
    }

    private List<AtSpan> getAtSpans() {
        List<AtSpan> list = new ArrayList<>();
        Editable editable = getText();
        if (editable == null) {
            return list;
        }
        for (AtSpan span : editable.getSpans(0, editable.length(), AtSpan.class)) {
            list.add(span);
        }
        return list;
    }

    /**
     * @return the ids of the users mentioned in the text, joined with ","; "" when none
     */
    public String getUserIdString() {
        StringBuilder builder = new StringBuilder();
        for (AtSpan span : getAtSpans()) {
            if (span.userId == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(span.userId);
        }
        return builder.toString();
    }

    /**
     * @return how many users the text mentions
     */
    public int getUsersCount() {
        return getAtSpans().size();
    }

    private static class AtSpan extends ForegroundColorSpan {
        final String userId;

        AtSpan(String userId) {
            super(Color.rgb(0x1E, 0x88, 0xE5));
            this.userId = userId;
        }
    }
}
