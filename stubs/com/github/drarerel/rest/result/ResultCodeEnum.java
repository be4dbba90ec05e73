// Stand-in for the maker's result library, which can't be had: only the members the starter calls.
package com.github.drarerel.rest.result;

/**
 * 通用返回码
 */
public enum ResultCodeEnum implements IResultCode {
    SUCCESS("0", "success"),
    SYSTEM_ERROR("500", "system error"),
    BIZ_ERROR("400", "business error");

    private final String code;

    private final String message;

    ResultCodeEnum(String code, String message) {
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
