/*
 * Wraps coroutine launching in try/catch/finally so callers pass handlers instead of writing the
 * blocks. launchWithError and launchWithoutError both delegate to tryCatch with an empty finally
 * block, and launchWithoutError only logs the caught exception's message.
 */
package com.huawei.common.utils.ktx

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "CoroutineKtx"

/**
 *  启动协程并捕获异常
 *
 *  @param tryBlock 执行
 *  @param catchBlock 捕获异常
 *  @param finallyBlock 执行完成
 */
fun CoroutineScope.tryCatch(
    tryBlock: suspend CoroutineScope.() -> Unit,
    catchBlock: suspend CoroutineScope.(Throwable) -> Unit,
    finallyBlock: suspend CoroutineScope.() -> Unit
): Job {
    return launch {
        try {
            tryBlock()
        } catch (e: Exception) {
            // Only Exception subclasses reach catchBlock, CancellationException included; an Error
            // skips it.
            catchBlock(e)
        } finally {
            // Runs after either branch, and also when an Error passes through uncaught.
            finallyBlock()
        }
    }
}

/**
 * 启动协程
 */
fun CoroutineScope.launchWithoutError(block: suspend CoroutineScope.() -> Unit) =
    tryCatch({ block() },
        { e: Throwable ->
            Log.e(TAG, "error: ${e.message}")
        },
        {})

/**
 * 启动协程 （执行完毕操作）
 * @param tryBlock  待执行的操作
 * @param catchBlock  错误的操作
 */
fun CoroutineScope.launchWithError(
    tryBlock: suspend CoroutineScope.() -> Unit,
    catchBlock: suspend CoroutineScope.(Throwable) -> Unit
) = tryCatch({ tryBlock() }, { catchBlock(it) }, {})
