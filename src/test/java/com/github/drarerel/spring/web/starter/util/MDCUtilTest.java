/*
 * Checks MDCUtil directly: wrap installs a given MDC map for the task and clears the MDC
 * afterwards, setRequestId keeps an id once one exists, and the MDC executor carries the caller's
 * id into its worker.
 */
package com.github.drarerel.spring.web.starter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.drarerel.spring.web.starter.thread.MDCThreadPoolTaskExecutor;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class MDCUtilTest {

    /**
     * MDC is thread-local and these tests run on the same thread, so it is cleared to keep one
     * test's ids out of the next.
     */
    @AfterEach
    void clear() {
        MDC.clear();
    }

    @Test
    void wrapRunsWithTheGivenContextAndClearsAfter() throws Exception {
        Map<String, String> context = Collections.singletonMap(MDCUtil.REQUEST_ID, "abc");
        AtomicReference<String> seen = new AtomicReference<>();
        MDCUtil.wrap(() -> seen.set(MDC.get(MDCUtil.REQUEST_ID)), context).run();
        assertEquals("abc", seen.get());
        // The wrapped task ran on this thread, and the MDC it set is left empty afterwards.
        assertNull(MDCUtil.getRequestId());

        assertEquals("abc", MDCUtil.wrap(() -> MDC.get(MDCUtil.REQUEST_ID), context).call());
        // With a null map wrap still generates a ten-character request id under REQUEST_ID_2.
        assertTrue(MDCUtil.wrap(() -> MDC.get(MDCUtil.REQUEST_ID_2), null).call().matches("[2-8A-HJ-NP-Za-km-pr-z]{10}"));
        assertNull(MDCUtil.getRequestId());
    }

    @Test
    void requestIdIsReusedAndNeverReplaced() {
        String requestId = MDCUtil.setRequestId();
        assertEquals(requestId, MDC.get(MDCUtil.REQUEST_ID_2));
        assertEquals(requestId, MDCUtil.setRequestId());
        // An explicit id passed while one already exists does not replace it.
        MDCUtil.setRequestId("other");
        assertEquals(requestId, MDCUtil.getRequestId());

        MDCUtil.clear();
        MDCUtil.setRequestId("given");
        assertEquals("given", MDC.get(MDCUtil.REQUEST_ID_2));
    }

    @Test
    void executorTaskSeesTheCallersRequestId() throws Exception {
        MDCThreadPoolTaskExecutor executor = new MDCThreadPoolTaskExecutor();
        executor.initialize();
        MDCUtil.setRequestId("caller");
        assertEquals("caller", executor.submit(() -> MDCUtil.getRequestId()).get());
        executor.shutdown();
    }
}
