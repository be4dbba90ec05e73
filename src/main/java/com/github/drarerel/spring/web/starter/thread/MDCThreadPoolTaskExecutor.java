/*
 * Each overridden submission method takes MDC.getCopyOfContextMap() on the calling thread at
 * submit time and passes the task through MDCUtil.wrap, so the worker runs with that snapshot even
 * if the caller's MDC changes afterwards.
 */
package com.github.drarerel.spring.web.starter.thread;

import com.github.drarerel.spring.web.starter.util.MDCUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.MDC;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Runs every task with a copy of the submitting thread's MDC.
 */
public class MDCThreadPoolTaskExecutor extends ThreadPoolTaskExecutor {

    @Override
    public void execute(Runnable task) {
        // A null snapshot, when the caller has no MDC, is passed on as is; MDCUtilTest shows wrap
        // then generates a fresh request id.
        super.execute(MDCUtil.wrap(task, MDC.getCopyOfContextMap()));
    }

    @Override
    public Future<?> submit(Runnable task) {
        return super.submit(MDCUtil.wrap(task, MDC.getCopyOfContextMap()));
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return super.submit(MDCUtil.wrap(task, MDC.getCopyOfContextMap()));
    }

    @Override
    public <T> ListenableFuture<T> submitListenable(Callable<T> task) {
        return super.submitListenable(MDCUtil.wrap(task, MDC.getCopyOfContextMap()));
    }
}
