// Stand-in for the maker's result library, which can't be had: only the members the starter calls.
package com.github.drarerel.rest.result;

/**
 * 返回码
 */
public interface IResultCode {

    String getCode();

    String getMessage();
}
