/*
 * Runs ViewModel work as coroutines in viewModelScope and sends failures either to
 * StateViewModel's error state or to a handler the caller passes in. launch and launchOnUITryCatch
 * both go through the private launchOnUI and then through tryCatch with useDefaultShowError set to
 * true, so any exception other than cancellation reaches their catch block.
 */
package com.huawei.common.base

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

abstract class CoroutineViewModel:StateViewModel() {

    abstract fun initData(saveInstanceState: Bundle?)

    val deleteWait: WaitLiveData =
        WaitLiveData()

   private fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
           // viewModelScope is cancelled when the ViewModel is cleared, and that cancels this
           // block as well.
           viewModelScope.launch {
               block()
           }
   }

    fun launch(tryBlock: suspend CoroutineScope.() -> Unit){
        launchOnUI {
            // Any exception other than cancellation goes to setError, which sets error and then
            // moves states to ERROR; the finally block does nothing.
            tryCatch(tryBlock, {it->
                setError(it)
            }, {

            }, true)
        }
    }
    /**
     * 使用默认的错误处理可以是各种各样的，需要改变的可以自己在CatchBlock再次处理
     * @param tryBlock suspend CoroutineScope.() -> Unit
     * @param catchBlock suspend CoroutineScope.(Throwable) -> Unit
     */
    fun launchOnUITryCatch(tryBlock: suspend CoroutineScope.() -> Unit, catchBlock: suspend CoroutineScope.(Throwable) -> Unit){
        launchOnUI {
            tryCatch(tryBlock, catchBlock, {},true)
        }
    }

    /**
     * @param tryBlock suspend CoroutineScope.() -> Unit
     * @param catchBlock suspend CoroutineScope.(Throwable) -> Unit
     * @param finallyBlock suspend CoroutineScope.() -> Unit
     * @param useDefaultShowError Boolean
     * 以前协程的异常处理 try.catch.finally在这里依然使用
     * try:正常执行的代码
     * catch:处理异常
     * finally:无论有无异常，最终都可以执行。此功能非常适合写一些释放资源的代码
     * catch中useDefaultShowError，是否使用默认的错误处理。default是false,为true时使用手动传入的catch{}进行错误处理
     * eg:注意看else，是否已经手动处理cancel异常了，可以简化一些重复判定代码
     */
    suspend fun tryCatch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        useDefaultShowError: Boolean = false
    ) {
        // coroutineScope waits for any children the blocks launch, and a failing child fails this
        // scope, so that child's exception also reaches the catch below.
        coroutineScope {
            try {
                tryBlock()
            } catch (e: Exception) {
                Log.i("tiaoshi","base exception:"+e.message)
                // Cancellation is always rethrown so the coroutine stops. With useDefaultShowError
                // false, an IOException for example is also rethrown after finallyBlock runs, and
                // catchBlock is skipped.
                if (e is CancellationException||!useDefaultShowError) {
                    //协程取消了就直接向上抛出异常
                    Log.i("tiaoshi","exception:"+e.message)
                    throw  e
                } else {
                    catchBlock(e)
                }
            } finally {
                finallyBlock()
            }
        }
    }
}
