/*
 * A bottom dialog offering album, camera or cancel, which closes itself after any of the three
 * buttons is tapped. Album and camera choices go to the PhotoPickListener given to the
 * constructor. The camera path first checks that the SD card is mounted and has room, then creates
 * the photo directory, then passes a timestamped file name to openCamera.
 */
package com.huawei.common.widget.discussion.image;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.common.base.R;
import com.huawei.common.utils.other.SdCardManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class V2ZonePickPhotoDialog extends BaseDialog implements
		View.OnClickListener {

	/**
	 * openCamera receives only a file name, not a path; the dialog creates SdCardManager.PHOTO_DIR
	 * just before calling it.
	 */
	public interface PhotoPickListener {
		void openCamera(String fileName);

		void openAlbum();
	}

	private TextView btn_pick_camera;
	private TextView btn_pick_album;
	private PhotoPickListener photoPick;

	private TextView txtCancel;

	protected Context mContext;

	public V2ZonePickPhotoDialog(Context context,
			PhotoPickListener photoPick) {
		super(context, R.style.dialog);
		mContext = context;
		this.photoPick = photoPick;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run after setContentView because findViewById searches this layout.
		// initListener must run after initViews, or the button fields are still null.
		setContentView(R.layout.v2_zone_dialog_pick_photo);
		super.onCreate(savedInstanceState);
		initViews();
		initListener();
	}

	private void initViews() {
		btn_pick_album = findViewById(R.id.btn_pick_album);
		btn_pick_camera = findViewById(R.id.btn_pick_camera);
		txtCancel = findViewById(R.id.btn_cancel);
	}

	private void initListener() {
		btn_pick_album.setOnClickListener(this);
		btn_pick_camera.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btn_pick_album) {
			photoPick.openAlbum();
			dismiss();
		} else if (view.getId() == R.id.btn_pick_camera) {
			// 这里判断是否有SD卡
			if (!checkSDCard()) {
				dismiss();
				return;
			}
			// The directory is created before the listener runs so the named file has somewhere to
			// go; an existing directory is left as is.
			SdCardManager.PHOTO_DIR.mkdirs();
			String fileName = getPhotoFileName();
			photoPick.openCamera(fileName);
			dismiss();
		} else if (view.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}

	/**
	 * The mount check runs first, so an unmounted card shows only the no-card toast and never
	 * reaches the size check.
	 */
	private boolean checkSDCard() {
		if (!SdCardManager.checkSDCardMount()) {
			Toast.makeText(this.mContext, R.string.v2_zone_no_sd_card,
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (!SdCardManager.checkSDCardAvailableSize()) {
			Toast.makeText(this.mContext, R.string.v2_zone_sd_card_memory_short,
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 以当前时间重新命名图片名称
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
