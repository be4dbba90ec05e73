/*
 * Wraps a Runnable so its thread first installs the given MDC map and ensures a request id, then
 * clears the MDC after the task finishes or throws.
 */
package com.github.drarerel.spring.web.starter.thread;

import com.github.drarerel.spring.web.starter.util.MDCUtil;

import java.util.Map;

import org.slf4j.MDC;

public class MDCRunnable implements Runnable {

    private final Runnable target;

    private final Map<String, String> context;

    public MDCRunnable(Runnable runnable, Map<String, String> context) {
        this.target = runnable;
        this.context = context;
    }

    @Override
    public void run() {
        if (context != null) {
            MDC.setContextMap(context);
        }
        // Reuses the id from the context if present, otherwise generates one for this task.
        MDCUtil.setRequestId();
        try {
            if (target != null) {
                target.run();
            }
        } finally {
            // Runs even for a null target, leaving the worker thread with an empty MDC.
            MDCUtil.clear();
        }
    }
}
