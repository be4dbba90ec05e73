package com.github.drarerel.spring.web.starter.advice;

import com.github.drarerel.rest.result.IResult;

import org.springframework.http.server.ServerHttpRequest;

/**
 * 返回结果自定义回调
 */
public interface ResultCallback {
    /**
     * 回调
     *
     * @param request request
     * @param result  返回结果
     */
    void callback(ServerHttpRequest request, IResult result);

}
