/*
 * Wraps every REST controller return value in a success Result and turns business, argument and
 * binding exceptions into error Results. Spring calls supports to decide whether beforeBodyWrite
 * runs for a handler. Results from the exception handlers below also pass through beforeBodyWrite,
 * where the IResult check returns them unchanged instead of wrapping them a second time.
 */
package com.github.drarerel.spring.web.starter.advice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.drarerel.rest.result.IResult;
import com.github.drarerel.rest.result.Result;
import com.github.drarerel.rest.result.ResultCodeEnum;
import com.github.drarerel.rest.result.ResultException;
import com.github.drarerel.spring.web.starter.result.SpringWebResultEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * spring web响应增强
 * 1、统一返回结果封装
 * 2、异常统一处理
 */
@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE + 1)
public class SpringWebAdvice implements ResponseBodyAdvice<Object> {
    private static final Logger logger = LoggerFactory.getLogger(SpringWebAdvice.class);

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Matches classes annotated or meta-annotated with RestController, or single methods marked
     * ResponseBody, which includes this class's own handler methods.
     */
    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {
        return AnnotatedElementUtils.hasAnnotation(returnType.getContainingClass(), RestController.class)
                || returnType.hasMethodAnnotation(ResponseBody.class);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        // 如果是统一结果，则不处理
        if (body instanceof IResult) {
            // Already-wrapped results, including those from the exception handlers here, pass
            // straight through so they are not nested inside another success Result.
            return body;
        }
        // 返回结果是string
        if (body instanceof String) {
            // A String body is normally written by the string converter, which cannot write a
            // Result object, so the wrapper is serialized to JSON text here; returning ok yields
            // the JSON of Result.success(ok).
            try {
                return objectMapper.writeValueAsString(Result.success(body));
            } catch (JsonProcessingException e) {
                // The checked serialization exception is rethrown unchecked because
                // beforeBodyWrite declares none.
                throw new RuntimeException(e);
            }
        }
        // Every other body, a null one included, becomes the data of a success result.
        return Result.success(body);
    }

    /**
     * 业务异常
     *
     * @param e 异常
     * @return 异常返回结果
     */
    @ResponseBody
    @ExceptionHandler(ResultException.class)
    public IResult handleResultException(ResultException e) {
        logger.error("业务异常:{}", e.getMessage(), e);
        // Only the generic BIZ_ERROR code reaches the client; the exception's own message is
        // logged but not returned.
        return Result.error(ResultCodeEnum.BIZ_ERROR);
    }

    /**
     * 非法参数
     *
     * @param e 异常
     * @return 异常返回结果
     */
    @ResponseBody
    @ExceptionHandler(IllegalArgumentException.class)
    public IResult handleIllegalArgumentException(IllegalArgumentException e) {
        logger.error("非法参数异常:{}", e.getMessage(), e);
        // Unlike ResultException, this exception's message is sent to the client as the result
        // message.
        return Result.error(ResultCodeEnum.BIZ_ERROR).message(e.getMessage());
    }

    /**
     * 方法参数校验
     *
     * @param e 异常
     * @return 异常返回结果
     */
    @ResponseBody
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public IResult handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        logger.error("非法传参异常:{}", e.getMessage(), e);
        BindingResult bindingResult = e.getBindingResult();
        StringBuilder sb = new StringBuilder("校验失败:");
        // Appends field：message, for each field error after the prefix; errors on name and age
        // give prefix name：must not be blank, age：must be positive, and the trailing separator
        // stays. Object-level errors are left out because only getFieldErrors is read.
        for (FieldError fieldError : bindingResult.getFieldErrors()) {
            sb.append(fieldError.getField()).append("：")
                    .append(fieldError.getDefaultMessage()).append(", ");
        }
        String msg = sb.toString();
        Result<Void> result = Result.error(SpringWebResultEnum.VALIDATE_FAILED);
        // When the exception message has text, the field summary built above replaces the default
        // VALIDATE_FAILED message.
        if (StringUtils.hasText(e.getMessage())) {
            return result.message(msg);
        }
        return result;
    }

    /**
     * 必要参数缺失
     *
     * @param e 异常
     * @return 异常返回结果
     */
    @ResponseBody
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public IResult handleMissingServletRequestParameterException(MissingServletRequestParameterException e) {
        logger.error("缺失传参异常:{}", e.getMessage(), e);
        // Uses the BIZ_ERROR code, and the exception's message, which names the missing parameter,
        // goes back to the client.
        return Result.error(ResultCodeEnum.BIZ_ERROR).message(e.getMessage());
    }
}
