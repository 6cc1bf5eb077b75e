package com.ralmeren.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * An alert with a title, a message and one or two buttons. The texts travel as arguments; the
 * listeners are plain fields, so a dialog the system recreates keeps its texts but not its
 * listeners.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive_text";
    private static final String ARG_NEGATIVE = "negative_text";

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * One button, the system's OK.
     */
    public static AlertDialogFragment newInstance(String title, String message,
                                                  DialogInterface.OnClickListener positiveListener) {
        return newInstance(title, message, null, positiveListener, null, null);
    }

    /**
     * A null or empty negative text leaves the dialog with the positive button only.
     */
    public static AlertDialogFragment newInstance(String title, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        fragment.setArguments(args);
        fragment.positiveListener = positiveListener;
        fragment.negativeListener = negativeListener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        String title = args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        String positive = args.getString(ARG_POSITIVE);
        builder.setPositiveButton(TextUtils.isEmpty(positive) ? getString(android.R.string.ok) : positive, positiveListener);
        String negative = args.getString(ARG_NEGATIVE);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.create();
    }
}
