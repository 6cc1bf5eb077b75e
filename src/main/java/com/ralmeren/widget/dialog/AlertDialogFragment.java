package com.ralmeren.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Alert dialog as a fragment: a title, a message and one or two buttons.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * One OK button.
     */
    public static AlertDialogFragment newInstance(String title, String message,
                                                  DialogInterface.OnClickListener onPositiveClick) {
        return newInstance(title, message, null, onPositiveClick, null, null);
    }

    /**
     * One button with the given text.
     */
    public static AlertDialogFragment newInstance(String title, String message, String positiveText,
                                                  DialogInterface.OnClickListener onPositiveClick) {
        return newInstance(title, message, positiveText, onPositiveClick, null, null);
    }

    /**
     * A positive and a negative button; a button whose text is null and that has no listener is
     * left out.
     */
    public static AlertDialogFragment newInstance(String title, String message,
                                                  String positiveText, DialogInterface.OnClickListener onPositiveClick,
                                                  String negativeText, DialogInterface.OnClickListener onNegativeClick) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        fragment.setArguments(args);
        fragment.positiveListener = onPositiveClick;
        fragment.negativeListener = onNegativeClick;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners cannot be kept in the saved state, so a dialog made again (after a
        // rotation, say) closes rather than showing buttons whose action would not run.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        String title = args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        String positive = args.getString(ARG_POSITIVE);
        builder.setPositiveButton(positive == null ? getString(android.R.string.ok) : positive, positiveListener);
        String negative = args.getString(ARG_NEGATIVE);
        if (negative != null || negativeListener != null) {
            builder.setNegativeButton(negative == null ? getString(android.R.string.cancel) : negative, negativeListener);
        }
        return builder.create();
    }
}
