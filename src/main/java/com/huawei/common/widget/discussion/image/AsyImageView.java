/*
 * An ImageView subclass whose public flags and sizes are set by callers before they hand it a
 * bitmap. setImageViewForPublishTopic can crop the bitmap to a centered square of edgeLength,
 * resize the view to autoMaxWidth, and round its corners, then shows the result with CENTER_CROP.
 * The one- and two-argument constructors both delegate to the three-argument one, which loads the
 * default drawable.
 */
package com.huawei.common.widget.discussion.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.common.base.R;
import com.huawei.common.utils.image.BitmapUtil;

public class AsyImageView extends ImageView{

	private static final String TAG = "AsyImageView";
	private Context mcontext;

	// 是否圖片呈現正方形
	public boolean bSquareScale = false;
	// 正方形邊長
	public int edgeLength = -1;
	// 是否設置最大邊，來自動根據最大邊縮放
	public boolean isAutoScale = false;
	// 圖片呈現最大寬帶
	public float autoMaxWidth = -1;

	// 加載的默認圖片
	private static final int DEFAULT = R.drawable.bg_default_smalerl;

	public boolean isNeedRoundCorner;

	// 沒有圖片時替代的drawable
	private Drawable mDefaultDrawable;

	// ImageView缺省縮放比例
	private ScaleType defaultImageScaleType = getScaleType();

	// 加載圖片時ImageView縮放比例
	private ScaleType loadImageScaleType = getScaleType();

	private boolean isNeedCache = true;

	/**
	 * The isAutoScale and isNeedRoundCorner parameters shadow the fields of the same name, so only
	 * the arguments decide those steps here. bCircle reads the edgeLength field, which stays -1
	 * unless a caller sets it.
	 */
	public void setImageViewForPublishTopic(Bitmap bp, boolean bCircle, boolean isAutoScale, boolean isNeedRoundCorner) {
		if (bCircle) {
			bp = BitmapUtil.centerSquareScaleBitmap(bp, this.edgeLength);
		}

		if (isAutoScale) {
			// getLayoutParams() is null until the view has been inflated or added to a parent.
			// autoMaxWidth is truncated to int and used for both sides, giving a square view.
			getLayoutParams().width = (int) autoMaxWidth;
			getLayoutParams().height = (int) autoMaxWidth;
			setScaleType(ScaleType.FIT_XY);
		}

		Bitmap resultImage = bp;

		if (isNeedRoundCorner) {
			resultImage = BitmapUtil.toRoundCorner(bp, 10);
		}

 		// CENTER_CROP is applied last, so it replaces the FIT_XY set in the auto-scale branch.
 		setScaleType(ScaleType.CENTER_CROP);
		setImageBitmap(resultImage);
	}
	
	public AsyImageView(Context context) {
		// The three-argument constructor has already stored the context; this assignment repeats
		// it.
		this(context, null);
		mcontext = context;
	}

	public AsyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mcontext = context;
	}

	public AsyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mcontext = context;
		init();
	}

	private void init() {
		mDefaultDrawable = getResources().getDrawable(DEFAULT);
	}

}
