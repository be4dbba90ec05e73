/*
 * Scheduler form of the MDC-propagating pool: one-off submissions as well as trigger, fixed-rate
 * and fixed-delay schedules all wrap the task with the MDC snapshot taken on the thread that
 * schedules it.
 */
package com.github.drarerel.spring.web.starter.thread;

import com.github.drarerel.spring.web.starter.util.MDCUtil;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.MDC;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Runs every task, scheduled ones included, with a copy of the submitting thread's MDC.
 */
public class MDCThreadPoolTaskScheduler extends ThreadPoolTaskScheduler {

    @Override
    public void execute(Runnable task) {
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
    public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
        // The snapshot is taken once, here, so every run of a repeating task starts from the same
        // captured context rather than whatever is current when it runs.
        return super.schedule(MDCUtil.wrap(task, MDC.getCopyOfContextMap()), trigger);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, Date startTime, long period) {
        // Only the task is wrapped; start time, period and trigger reach the parent scheduler
        // unchanged, so timing behaves exactly as in ThreadPoolTaskScheduler.
        return super.scheduleAtFixedRate(MDCUtil.wrap(task, MDC.getCopyOfContextMap()), startTime, period);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long period) {
        return super.scheduleAtFixedRate(MDCUtil.wrap(task, MDC.getCopyOfContextMap()), period);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, Date startTime, long delay) {
        return super.scheduleWithFixedDelay(MDCUtil.wrap(task, MDC.getCopyOfContextMap()), startTime, delay);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long delay) {
        return super.scheduleWithFixedDelay(MDCUtil.wrap(task, MDC.getCopyOfContextMap()), delay);
    }
}
