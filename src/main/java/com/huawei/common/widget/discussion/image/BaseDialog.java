/*
 * A Dialog base that, once created, closes on a touch outside it and stretches its window to the
 * full display width, docked at the bottom edge. Subclasses get this layout by calling
 * super.onCreate.
 */
package com.huawei.common.widget.discussion.image;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 类描述：Dialog基类,实现通用方法
 */
public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public BaseDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);

		// The width comes from the default display's pixel width, read through mContext's window
		// service. On a 1080-pixel-wide screen the dialog is 1080 pixels wide.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metric);
		params.width = metric.widthPixels;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
	}

}
