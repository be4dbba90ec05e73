/*
 * Servlet filter that puts a request id into the SLF4J MDC for each HTTP request, so the request's
 * log lines carry it, and empties the MDC once the chain returns.
 */
package com.github.drarerel.spring.web.starter.filter;

import com.github.drarerel.spring.web.starter.util.MDCUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Runs just after the highest-precedence filter, so filters ordered later log with the id.
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 1)
public class Slf4jMDCFilter extends OncePerRequestFilter {

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // Any failure while setting the id is swallowed, so the request still proceeds without
        // one.
        try {
            MDCUtil.setRequestId();
        } catch (Exception e) {
        }
        try {
            filterChain.doFilter(request, response);
        } finally {
            // Clears the whole MDC, not just the id, so nothing carries over to the next request
            // this thread serves.
            MDCUtil.clear();
        }
    }
}
