package com.huawei.common.base.mvp

import android.os.Bundle
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

open class BaseKtPresenter<V : BaseContract.IView> : BaseContract.IPresenter<V> {

    /**
     * Set by attachView; defaultShowError reads it, so an error reaching it before attachView
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mView : V

    // 主线程作用域，在 detachView 时取消
    val presenterScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Main + Job())
    }

    private fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        presenterScope.launch {
            block()
        }
    }

    /**
     * Non-cancellation exceptions from tryBlock go to mView.showError instead of escaping the
     * coroutine.
     */
    fun launch(tryBlock: suspend CoroutineScope.() -> Unit) {
        launchOnUI {
            tryCatch(tryBlock, {defaultShowError(it)}, {}, true)
        }
    }

    internal fun defaultShowError(throwable: Throwable) {
        mView.showError(throwable)
    }

    fun launchOnUITryCatch(tryBlock: suspend CoroutineScope.() -> Unit, catchBlock: suspend CoroutineScope.(Throwable) -> Unit) {
        launchOnUI {
            tryCatch(tryBlock, catchBlock,{}, true)
        }
    }

    internal suspend fun tryCatch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        useDefaultShowError: Boolean = false
    ) {

        // Gives the blocks a scope receiver and waits for any children launched inside tryBlock,
        // so their failures also reach the catch below.
        coroutineScope {
            try {

                tryBlock()

            } catch (e: Exception) {

                Log.i("tiaoshi","base Presenter exception:${e.message}")
                // Cancellation is always rethrown so cancelling presenterScope still stops the
                // coroutine; with useDefaultShowError false every caught exception is rethrown and
                // catchBlock is skipped.
                if (e is CancellationException || !useDefaultShowError) throw e

                catchBlock(e)
            } finally {

                // Runs on success, failure and cancellation alike; both launch helpers pass an
                // empty block.
                finallyBlock()
            }
        }
    }

    override fun initData(bundle: Bundle?) {

    }

    /**
     * 拿到View层的实例
     */
    override fun attachView(view: V) {
        mView = view
    }

    /**
     * 取消 presenterScope 中的协程
     */
    override fun detachView() {
        // Cancels every coroutine started through launch or launchOnUITryCatch.
        presenterScope.cancel()
    }

    override fun retry() {

    }

}
