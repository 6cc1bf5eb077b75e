package com.huawei.common.widget.dialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet the video page keeps for the course practice shown over a video.
 */
class CoursePracticeBottomSheet : BottomSheetDialogFragment()
