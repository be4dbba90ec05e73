/*
 * Reports failed responses: when a result's ok flag is anything other than Boolean.TRUE, it logs
 * the request URI, the REQUEST_BODY header and the result as JSON, then sends the URI and JSON to
 * NoticeService. Any exception raised along the way is caught and logged, so reporting never
 * breaks the response itself.
 */
package com.github.drarerel.spring.web.starter.advice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.drarerel.rest.result.IResult;
import com.github.drarerel.spring.web.starter.notice.NoticeService;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.server.ServerHttpRequest;

/**
 * 默认返回结果自定义回调
 */
public class DefaultResultCallback implements ResultCallback {
    private static final Logger logger = LoggerFactory.getLogger(DefaultResultCallback.class);

    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private NoticeService noticeService;

    @Override
    public void callback(ServerHttpRequest request, IResult result) {
        // A null ok flag counts as failure too, since only Boolean.TRUE skips this block.
        if (!Boolean.TRUE.equals(result.getOk())) {
            try {
                URI uri = request.getURI();
                List<String> requestBodyList = request.getHeaders().get("REQUEST_BODY");
                // Several header values are joined with semicolons, so values a and b become a;b;
                // an absent header is logged as null.
                String body = requestBodyList != null ? String.join(";", requestBodyList) : null;
                String json = this.objectMapper.writeValueAsString(result);
                logger.error("uri=[{}]; body=[{}]; result=[{}]", uri, body, json);
                this.noticeService.notice(MessageFormat.format("uri=[{0}]; result=[{1}]", uri, json));
            } catch (Exception e) {
                logger.error("返回结果回调失败:{}", e.getMessage(), e);
            }
        }

    }
}
