/*
 * Collects a written comment and, for a first evaluation, a star rating, then passes both to
 * onSubmissionListener. newInstance stores whether this is a re-evaluation in the fragment
 * arguments. onCreateView reads that flag before onViewCreated uses it to either hide the rating
 * bar or set it up at five stars. onStart and onConfigurationChanged keep the window at 75% of the
 * screen width. onClick checks the comment and rating, dismisses, and only then calls the
 * listener.
 */
package com.ralmeren.mcourse.views.introduce.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.setSystemNavigationGoneInFullScreen
import com.huawei.common.widget.rating.OnRatingChangeListener
import com.huawei.common.widget.rating.RatingStarView
import com.ralmeren.mcourse.R
import com.ralmeren.utils.other.SimpleTextWatcher

class AddEvaluationDialog : DialogFragment(), View.OnClickListener {
    /**
     * Receives the raw comment text, the rating bar value and the re-evaluation flag. It is called
     * only after every check in onClick passes.
     */
    var onSubmissionListener: ((comment: String, star: Float,isRevaluate:Boolean) -> Unit)? = null
    /**
     * Defaults to false when the dialog was created without arguments.
     */
    private var isRevaluate =false

    override fun onStart() {
        super.onStart()
        setParams()
    }

    // Dialog width is 75% of the screen width
    private fun setParams() {
        val dialog = dialog ?: return
        val dm = DisplayMetrics()
        val windowManager = activity?.windowManager
        val defaultDisplay = windowManager?.defaultDisplay
        defaultDisplay?.getMetrics(dm)
        // For example, a 1080 px wide display gives a window 810 px wide. The height wraps the
        // content.
        dialog.window?.setLayout((dm.widthPixels * 0.75).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Recomputed here so that after a rotation the width follows the new screen width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setParams()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature has to be requested before the dialog's content is set, which is why
        // this happens in onCreateView.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        isRevaluate =  arguments?.getBoolean(IS_RE_EVALUATE, false) ?: false
        return inflater.inflate(R.layout.dialog_add_evaluation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(isRevaluate){
            // In re-evaluation mode the rating bar is hidden, but onClick still reads its rating
            // and simply skips the zero-star check.
            requireView().findViewById<RatingStarView>(R.id.ratingBar).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.re_add_evaluate)
            requireView().findViewById<EditText>(R.id.et_content).hint = getString(R.string.evaluate_more)
        }else{
            requireView().findViewById<RatingStarView>(R.id.ratingBar).apply {
                setAtLastOneCanNotCancel(true)
            }
            // Starts at 5 stars, and the title is set to match because the change listener is
            // attached only afterwards.
            requireView().findViewById<RatingStarView>(R.id.ratingBar).setRating(DEFAULT_START)
            updateTitleByRating(DEFAULT_START)

            requireView().findViewById<RatingStarView>(R.id.ratingBar).setOnRatingChangeListener(object : OnRatingChangeListener {
                override fun onRatingChanged(rating: Float) {
                    updateTitleByRating(rating)
                }
            })
        }

        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object:SimpleTextWatcher(){
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Trimming drops leading and trailing spaces and control characters. A field
                // holding only "   " gives 0 and keeps the add button disabled.
                val length = s.toString().trim { it <= ' ' }.length
                requireView().findViewById<TextView>(R.id.tv_add).isEnabled = length >= 1
            }
        })

        // Disabled at start because the text field begins empty.
        requireView().findViewById<TextView>(R.id.tv_add).isEnabled = false
        requireView().findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        if (v.id == requireView().findViewById<TextView>(R.id.tv_cancel).id) {
            dismiss()
        } else if (v.id == requireView().findViewById<TextView>(R.id.tv_add).id) {
            val comment = requireView().findViewById<EditText>(R.id.et_content).text.toString()
            val star = requireView().findViewById<RatingStarView>(R.id.ratingBar).rating
            // The length is taken on the untrimmed text. "ok" is rejected, while "ok   " (five
            // characters) passes this check.
            if (EmptyHelper.isEmpty(comment) || comment.length < 5) {
                ToastUtils.toastShort(context, R.string.ten_at_least)
                return
            }
            // Exactly 250 characters is accepted, and 251 is rejected.
            if(comment.length>250){
                ToastUtils.toastShort(context, R.string.comment_num_limit)
                return
            }
            // A zero rating is refused only for a first evaluation.
            if(star==0f && !isRevaluate){
                ToastUtils.toastShort(context, R.string.pleae_rate)
                return
            }
            // The dialog is dismissed before the listener runs, so any follow-up UI the listener
            // opens is not layered under this dialog.
            dismiss()
            onSubmissionListener?.invoke(comment,star,isRevaluate)
        }
    }

    companion object {
        private const val DEFAULT_START = 5f
        private const val IS_RE_EVALUATE = "is_re_evaluate"

        /**
         * Passing the flag through arguments keeps it when the system recreates the fragment.
         */
        fun newInstance(isReEvaluate: Boolean): AddEvaluationDialog {
            val addEvaluationDialog = AddEvaluationDialog()
            val bundle = Bundle()
            bundle.putBoolean(IS_RE_EVALUATE, isReEvaluate)
            addEvaluationDialog.arguments = bundle
            return addEvaluationDialog
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from cancel, a successful submit or closing the dialog
        // another way.
        activity?.setSystemNavigationGoneInFullScreen()
    }

    private fun updateTitleByRating(starCountFloat: Float) {
        // The rating is truncated, so 3.5 stars selects evaluation_three. Any value outside 1–5,
        // including 0, falls back to evaluation_titlle.
        when (starCountFloat.toInt()) {
            1 -> requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.evaluation_one)
            2 -> requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.evaluation_two)
            3 -> requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.evaluation_three)
            4 -> requireView().findViewById<TextView>(R.id.tv_title).setText( R.string.evaluation_four)
            5 -> requireView().findViewById<TextView>(R.id.tv_title).setText( R.string.evaluation_five)
            else -> requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.evaluation_titlle)
        }
    }
}
