/*
 * Lets the user pick one value for a profile field and hands it back to the launching screen. The
 * launching intent supplies the field type and the current value. The option list is built inside
 * a Completable: a range of years for "year_of_birth", otherwise options from ReadJsonUtil. It
 * then goes to the adapter with the current value marked. Tapping a row returns RESULT_OK with the
 * field type and the chosen key, while the back button just finishes.
 */
package org.soltenex.mobile.view.business.personalcenter.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.ralmeren.base.BaseAppActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.Completable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_message_select.*

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.user.FormOption
import org.soltenex.mobile.view.business.personalcenter.user.adapter.MessageSelectAdapter
import org.soltenex.mobile.view.business.personalcenter.user.util.ReadJsonUtil

class MessageSelectActivity : BaseAppActivity() {
    /**
     * Chooses both the title text and where the options come from; it is null when the intent
     * carries no "field_type" extra.
     */
    private var fieldType: String? = null
    /**
     * Key of the option already selected by the caller, shown as checked once the list loads.
     */
    private var fieldValue: String? = null
    private var formFields: MutableList<FormOption>? = null
    private val mAdapter: MessageSelectAdapter by lazy {
        MessageSelectAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_select)
        // initData must run first because initTitleView reads fieldType.
        initData()
        initView()
        initListeners()
    }


    private fun initData() {
        fieldType = intent.getStringExtra("field_type")
        fieldValue = intent.getStringExtra("field_value")
        initFieldLists()
    }

    private fun initView() {
        initTitleView()
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        );
        recycler_view.adapter = mAdapter
    }

    private fun initTitleView() {
        // A null or unrecognised type leaves the title bar text unchanged.
        fieldType?.let {
            when (it) {
                "gender" -> setTitleText(getString(R.string.gender))
                "year_of_birth" -> setTitleText(getString(R.string.year_of_birth))
                "level_of_education" -> setTitleText(getString(R.string.education))
                "country" -> setTitleText(getString(R.string.country))
            }
        }
    }

    private fun setTitleText(text: String) {
        val bar: CommonTitleBar = title_view
        bar.centerTextView.text = text
    }

    private fun initListeners() {
        val bar: CommonTitleBar = title_view
        bar.leftImageButton.setOnClickListener {
            finish()
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // With no item at this position, the screen finishes without calling setResult, so the
            // caller gets Android's default cancelled result.
            if (item != null) {
                val resultIntent = Intent()
                resultIntent.putExtra("field_type", fieldType)
                resultIntent.putExtra("field_value", item.key)
                setResult(Activity.RESULT_OK, resultIntent)
            }
            finish()
        }
    }

    private fun initFieldLists() {
        // With no field type, no list is built and the screen stays empty.
        fieldType?.let { type ->
            Completable.create { emitter ->
                if (TextUtils.equals(type, "year_of_birth")) {
                    formFields = ArrayList()
                    // Counts down so the newest year comes first: 2019 down to 1896 gives 124
                    // options, each using the year string as both key and label.
                    for (i in MAX_AGE downTo MINE_AGE) {
                        formFields?.add(FormOption(i.toString(), i.toString()))
                    }
                } else {
                    formFields = ReadJsonUtil.getFormOptions(type, this).toMutableList()
                }
                emitter.onComplete()
            }.compose(RxTools.completableTransformer())
                .subscribe(object : SimpleCompletableObserver() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Registers the subscription with the base activity's composite
                        // disposable.
                        mCompositeDisposable.add(d)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // A missing current value is passed on as an empty key.
                        mAdapter.setCheckedKey(fieldValue ?: "")
                        // formFields is assigned inside the Completable and only read here after
                        // it completes.
                        mAdapter.setNewData(formFields)
                    }
                })
        }
    }

    companion object {
        const val MINE_AGE = 1896
        const val MAX_AGE = 2019
    }
}
