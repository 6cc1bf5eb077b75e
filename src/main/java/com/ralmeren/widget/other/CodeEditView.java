/*
 * Wires one text watcher at construction. It forwards every change to the listener and signals
 * completion whenever the text reaches CODE_LENGTH. The listener must be set through
 * setOnInputEndCallBack before typing starts, or changes are dropped.
 */
package com.ralmeren.widget.other;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input for a fixed-length verification code: every change is reported, and once the last digit is typed the
 * whole code is handed to the listener.
 */
public class CodeEditView extends AppCompatEditText {

    /**
     * afterTextChanged runs on each change; input runs only when the text is CODE_LENGTH long.
     */
    public interface inputEndListener {
        void input(String text);

        void afterTextChanged(String text);
    }

    /**
     * Used both by the length filter and by the completion check.
     */
    private static final int CODE_LENGTH = 6;
    private inputEndListener listener;

    public CodeEditView(Context context) {
        this(context, null);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter keeps the text at most six characters long; pasted longer text is cut, so
        // reaching exactly six is the completion signal.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while no listener is set are not reported later.
                if (listener == null) {
                    return;
                }
                String text = s.toString();
                listener.afterTextChanged(text);
                // Fires on every edit that leaves six characters, so deleting a digit and typing
                // it again, or replacing one digit, reports the code again.
                if (text.length() == CODE_LENGTH) {
                    listener.input(text);
                }
            }
        });
    }

    public void setOnInputEndCallBack(inputEndListener listener) {
        this.listener = listener;
    }

    public void showKeyBorad() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // When the system gives no InputMethodManager, the view only takes focus.
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
