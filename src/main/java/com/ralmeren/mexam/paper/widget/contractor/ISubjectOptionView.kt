package com.ralmeren.mexam.paper.widget.contractor

import android.view.View

import com.ralmeren.mexam.model.PaperStatus

/**
 * [android.view.View] who define declare the properties of question view.
 */
interface ISubjectOptionView {

  /**
   * Returns the Android View behind this contract, so callers can treat it as a plain View.
   */
  fun getView(): View

  /**
   * init the view for paper option
   */
  fun initViews()

  /**
   * whether the paper option view has options
   */
  fun haveOptions(): Boolean

  /**
   * set the status of the paper
   *
   * @param paperStatus
   */
  fun setPaperStatus(paperStatus: PaperStatus)

  fun onDestroy()
}
