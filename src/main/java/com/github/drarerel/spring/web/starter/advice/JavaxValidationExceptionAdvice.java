/*
 * Maps javax.validation ConstraintViolationException to a VALIDATE_FAILED result, with the same
 * message rules as the jakarta handler, for applications still on the javax API.
 */
package com.github.drarerel.spring.web.starter.advice;

import com.github.drarerel.rest.result.IResult;
import com.github.drarerel.rest.result.Result;
import com.github.drarerel.spring.web.starter.result.SpringWebResultEnum;

import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * JAVAX validate校验异常
 */
@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE + 1)
public class JavaxValidationExceptionAdvice {
    /**
     * Logs under SpringWebAdvice's logger name rather than this class's.
     */
    private static final Logger logger = LoggerFactory.getLogger(SpringWebAdvice.class);

    /**
     * 字段校验异常
     *
     * @param e 异常
     * @return 异常返回结果
     */
    @ResponseBody
    @ExceptionHandler(ConstraintViolationException.class)
    public IResult handleConstraintViolationException(ConstraintViolationException e) {
        logger.error("非法传参异常:{}", e.getMessage(), e);
        Result<Void> result = Result.error(SpringWebResultEnum.VALIDATE_FAILED);
        // Only a message with real text replaces the default; a null or whitespace-only message
        // leaves VALIDATE_FAILED's own message.
        if (StringUtils.hasText(e.getMessage())) {
            return result.message(e.getMessage());
        }
        return result;
    }
}
