/*
 * Runs a Callable on the main thread and hands back its result or its exception to the calling
 * thread. A call made on the main thread runs the Callable directly. Waiting on the latch from the
 * main thread would block the looper, so the posted task could not run until the wait had timed
 * out.
 */
package com.qihoo360.replugin.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ThreadUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> T syncToMainThread(Callable<T> callable, int timeoutMillis) throws Exception {
        return Looper.myLooper() == mainHandler.getLooper() ?
                callable.call() : runOnMainThreadWithTimeout(callable, timeoutMillis);
    }

    private static <T> T runOnMainThreadWithTimeout(final Callable<T> callable,
                                                    final int timeoutMillis) {
        final AtomicReference<T> reference = new AtomicReference<>();
        final AtomicReference<Throwable> exception = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        // The task records either a result or an exception before countDown, so the waiter wakes
        // on success and on failure alike.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    reference.set(callable.call());
                } catch (Throwable e) {
                    exception.set(e);
                }
                latch.countDown();
            }
        });

        // 最多等待 timeoutMillis 毫秒，超时则返回当前结果
        try {
            // On timeout or interrupt, the posted task stays queued and may still run after this
            // method has returned null.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        final Throwable e = exception.get();
        if (e != null) {
            // sneakyThrow always throws; the outer throw only lets this line end the method
            // without a return value.
            throw ThreadUtils.<RuntimeException>sneakyThrow(e);
        }
        return reference.get();
    }

    // 原样抛出异常（包括受检异常），不做包装
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased at runtime, so the original throwable, even a checked one,
        // propagates with no ClassCastException.
        throw (E) thrown;
    }

}
