/*
 * Fallback handler that turns any exception not claimed by a more specific advice into a
 * SYSTEM_ERROR result.
 */
package com.github.drarerel.spring.web.starter.advice;

import com.github.drarerel.rest.result.IResult;
import com.github.drarerel.rest.result.Result;
import com.github.drarerel.rest.result.ResultCodeEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 普通异常处理
 */
@ControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE - 2)
public class ExceptionAdvice {
    private static final Logger logger = LoggerFactory.getLogger(SpringWebAdvice.class);

    /**
     * 系统异常
     *
     * @param e 异常
     * @return 异常返回结果
     */
    @ResponseBody
    @ExceptionHandler(Exception.class)
    public IResult handle(Exception e) {
        // The full stack trace goes only to the log; the client sees just the generic error code.
        logger.error("系统异常:{}", e.getMessage(), e);
        return Result.error(ResultCodeEnum.SYSTEM_ERROR);
    }
}
