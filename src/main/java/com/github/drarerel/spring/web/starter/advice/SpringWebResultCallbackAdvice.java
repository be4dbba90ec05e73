/*
 * Hands every response body that is an IResult to the injected ResultCallback together with the
 * request, then lets that same body be written unchanged; bodies of any other type pass straight
 * through.
 */
package com.github.drarerel.spring.web.starter.advice;

import com.github.drarerel.rest.result.IResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 返回结果回调增强
 * Ordered after SpringWebAdvice, so it sees the unified result.
 */
@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE + 2)
public class SpringWebResultCallbackAdvice implements ResponseBodyAdvice<Object> {

    /**
     * Required injection by type, so startup fails without a ResultCallback bean.
     */
    @Autowired
    private ResultCallback resultCallback;

    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        if (body instanceof IResult) {
            // Whatever the callback does, body is returned as is, so the client receives the same
            // result object.
            resultCallback.callback(request, (IResult) body);
        }
        return body;
    }
}
