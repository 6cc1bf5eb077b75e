package com.ralmeren.mexam.paper.widget.contractor

import android.view.View

import com.ralmeren.mexam.model.PaperSubjectOption

/**
 * Callback for taps on an option or on one of its images; position indexes into images.
 */
interface OnOptionClickListener {
    /**
     * select options(single, multiple) on click
     *
     * @param option [PaperSubjectOption]
     */
    fun onOptionClick(option: PaperSubjectOption)

    /**
     * click options image to big picture
     *
     * @param position  [Int]
     * @param images [List]
     */
    fun onOptionImageClick(position: Int, images: List<String>, view: View)
}
