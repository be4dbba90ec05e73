/*
 * Copies the request id held in the current thread's MDC into a response header named
 * MDCUtil.REQUEST_ID just before the body is written, leaving the body itself untouched.
 */
package com.github.drarerel.spring.web.starter.advice;

import com.github.drarerel.spring.web.starter.util.MDCUtil;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 响应头写入请求id
 */
@ControllerAdvice
public class Slf4jMDCAdvice implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        String requestId = MDCUtil.getRequestId();
        // An absent, empty or whitespace-only id writes no header at all; set replaces any value
        // already present rather than adding a second one.
        if (StringUtils.hasText(requestId)) {
            response.getHeaders().set(MDCUtil.REQUEST_ID, requestId);
        }
        return body;
    }
}
