/*
 * Wraps a Callable so that, on whichever thread runs it, the given MDC map is installed and a
 * request id ensured first, and the MDC is wiped after.
 */
package com.github.drarerel.spring.web.starter.thread;

import com.github.drarerel.spring.web.starter.util.MDCUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.MDC;

public class MDCCallable<V> implements Callable<V> {

    private final Callable<V> target;

    private final Map<String, String> context;

    public MDCCallable(Callable<V> callable, Map<String, String> context) {
        this.target = callable;
        this.context = context;
    }

    @Override
    public V call() throws Exception {
        if (context != null) {
            // A null context leaves the running thread's current MDC in place.
            MDC.setContextMap(context);
        }
        // If the context holds no id, a fresh one is generated so the task's logs still carry one.
        MDCUtil.setRequestId();
        try {
            if (target == null) {
                // A null target yields null, but the finally block still clears the MDC.
                return null;
            }
            return target.call();
        } finally {
            MDCUtil.clear();
        }
    }
}
