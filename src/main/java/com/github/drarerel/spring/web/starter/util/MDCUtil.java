/*
 * Manages the request id kept in the SLF4J MDC. It reuses an id that is already present, otherwise
 * builds a random 10-character one and stores it under two keys. It also wraps tasks so a chosen
 * MDC map travels to other threads. The servlet filter and the task wrappers share this per-thread
 * state, so clear has to run when each unit of work ends.
 */
package com.github.drarerel.spring.web.starter.util;

import com.github.drarerel.spring.web.starter.thread.MDCCallable;
import com.github.drarerel.spring.web.starter.thread.MDCRunnable;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.IntStream;

import org.slf4j.MDC;
import org.springframework.util.StringUtils;

public class MDCUtil {

    /**
     * One shared SecureRandom serves all threads, and ids need no other state.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Filled once in the static block and only read afterwards; it holds 55 code points.
     */
    private static final List<Integer> REQUEST_ID_CHARS = new ArrayList<>();
    static {
        // digits and letters, excluding 0, 1, 9, I, O, l and q
        IntStream.rangeClosed(48, 57).forEach(c -> {
            if (c == 48 || c == 49 || c == 57) {
                return;
            }
            REQUEST_ID_CHARS.add(c);
        });
        IntStream.rangeClosed(65, 90).forEach(c -> {
            if (c == 73 || c == 79) {
                return;
            }
            REQUEST_ID_CHARS.add(c);
        });
        IntStream.rangeClosed(97, 122).forEach(c -> {
            if (c == 108 || c == 113) {
                return;
            }
            REQUEST_ID_CHARS.add(c);
        });
    }

    /**
     * The context is installed as-is on the running thread, so it should be a map captured on the
     * submitting thread.
     */
    public static Runnable wrap(Runnable runnable, Map<String, String> context) {
        return new MDCRunnable(runnable, context);
    }

    public static <V> Callable<V> wrap(Callable<V> callable, Map<String, String> context) {
        return new MDCCallable<V>(callable, context);
    }

    public static final String REQUEST_ID = "REQUEST_ID";

    /**
     * The same id is stored under a second key, so log patterns that use either name print it.
     */
    public static final String REQUEST_ID_2 = "requestId";

    public static String getRequestId() {
        return MDC.get(REQUEST_ID);
    }

    /**
     * Returns the existing id if it has text, so nested calls from the filter and the wrappers
     * keep one id per unit of work; otherwise it creates and stores one.
     */
    public static String setRequestId() {
        String requestId = getRequestId();
        if (StringUtils.hasText(requestId)) {
            return requestId;
        }
        requestId = buildRequestId();
        MDC.put(REQUEST_ID, requestId);
        MDC.put(REQUEST_ID_2, requestId);
        return requestId;
    }

    /**
     * Adopts a supplied id but never overwrites an existing one; blank input is ignored.
     */
    public static void setRequestId(String requestId) {
        if (StringUtils.hasText(getRequestId())) {
            return;
        }
        if (StringUtils.hasText(requestId)) {
            MDC.put(REQUEST_ID, requestId);
            MDC.put(REQUEST_ID_2, requestId);
        }
    }

    // 10 random characters drawn from REQUEST_ID_CHARS
    private static String buildRequestId() {
        // Draws 10 indexes in the range 0 to size minus 1 and maps each to its code point; with 55
        // symbols this allows 55^10 distinct ids.
        return RANDOM.ints(10L, 0, REQUEST_ID_CHARS.size()).map(REQUEST_ID_CHARS::get)
            .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    /**
     * Removes every MDC entry on this thread, including entries this class did not set.
     */
    public static void clear() {
        MDC.clear();
    }
}
