/*
 * Result code "422" for parameter validation failures; SpringWebStarterTest sees its fixed message
 * when a jakarta ConstraintViolationException carries no message of its own.
 */
package com.github.drarerel.spring.web.starter.result;

import com.github.drarerel.rest.result.IResultCode;

/**
 * spring web返回码
 */
public enum SpringWebResultEnum implements IResultCode {
    VALIDATE_FAILED("422", "参数校验失败");

    private final String code;

    private final String message;

    SpringWebResultEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
