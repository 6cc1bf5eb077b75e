package com.ralmeren.mexam.paper.widget.contractor

import com.ralmeren.mexam.model.PaperSubject

/**
 * [android.view.View] who fill the interfere of choice paper
 */
interface ISubjectOptionChoiceView : ISubjectOptionView {
  /**
   * fill the options for the choice question
   *
   * @param subject [PaperSubject]
   */
  fun fillOptions(subject: PaperSubject)
}
