package com.ralmeren.mexam.paper.widget.contractor

/**
 * [android.view.View] who fill the interfere of mind paper
 */
interface ISubjectOptionMindView : ISubjectOptionView {
  /**
   * fill the result of the mind question
   *
   * @param mindResult
   */
  fun fillMindResult(mindResult: String?)
}
