package com.huawei.common.widget.load;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.common.base.R;

/**
 * 等待框
 */
public class DialogFactory {
    private DialogFactory() {
    }

    /**
     * Builds, without showing it, the modal "loading" dialog of the base pages: a spinner and a
     * text on a dimmed window, closed by the back key but not by a touch outside.
     */
    public static Dialog showNewBaseWaitDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.ilearningDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_waiting_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
