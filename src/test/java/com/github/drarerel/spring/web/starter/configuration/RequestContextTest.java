/*
 * Checks that RequestContext.getClassDescMap hands back one object per thread: the same instance
 * on repeated calls here, a different one when called from a new thread.
 */
package com.github.drarerel.spring.web.starter.configuration;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

class RequestContextTest {

    @Test
    void eachThreadHasItsOwnMap() throws Exception {
        Object mine = RequestContext.getClassDescMap();
        assertSame(mine, RequestContext.getClassDescMap());
        FutureTask<Object> other = new FutureTask<>(RequestContext::getClassDescMap);
        new Thread(other).start();
        assertNotSame(mine, other.get());
    }
}
