// Stand-in for the maker's result library, which can't be had: only the members the starter calls.
package com.github.drarerel.rest.result;

/**
 * 业务异常
 */
public class ResultException extends RuntimeException {

    public ResultException(String message) {
        super(message);
    }
}
