/*
 * Holds one video's preview URLs at several qualities plus its play time, returning the first
 * non-empty URL from high down to extreme, or an empty string when none is set.
 */
package com.huawei.common.base.model.course;

import android.text.format.DateUtils;

import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.NumberHelper;

public class V2VideoPreViewUrlEntity {
	/**
	 * 实际播放时长
	 */
	public String videoProductTimes;
	public String videoId;
	public String videoName;
	public String audioUrl;
	public String highUrl;
	public String mediumUrl;
	public String lowUrl;
	public String extremeUrl;
    public String picUrl;

	public String getVideoPreviewUrl() {
		if (EmptyHelper.isNotEmpty(highUrl)) {
			return highUrl;
		}

		if (EmptyHelper.isNotEmpty(mediumUrl)) {
			return mediumUrl;
		}

		if (EmptyHelper.isNotEmpty(lowUrl)) {
			return lowUrl;
		}

		if (EmptyHelper.isNotEmpty(extremeUrl)) {
			return extremeUrl;
		}

		return "";
	}

	/**
	 * The time string is read as seconds, with 0 passed as the parser's fallback; for example 125
	 * gives "02:05".
	 */
	public String formatVideoTime() {
		return DateUtils.formatElapsedTime(NumberHelper.parseLong(videoProductTimes, 0L));
	}
}
