// Stand-in for the maker's result library, which can't be had: only the members the starter calls.
package com.github.drarerel.rest.result;

/**
 * 返回结果, serialised as ok, code, message and data
 */
public class Result<T> implements IResult {

    private final Boolean ok;

    private final String code;

    private String message;

    private final T data;

    private Result(IResultCode resultCode, T data) {
        this.ok = resultCode == ResultCodeEnum.SUCCESS;
        this.code = resultCode.getCode();
        this.message = resultCode.getMessage();
        this.data = data;
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(ResultCodeEnum.SUCCESS, data);
    }

    public static <T> Result<T> error(IResultCode resultCode) {
        return new Result<>(resultCode, null);
    }

    public Result<T> message(String message) {
        this.message = message;
        return this;
    }

    @Override
    public Boolean getOk() {
        return ok;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
