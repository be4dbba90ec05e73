// Stand-in for the maker's result library, which can't be had: only the members the starter calls.
package com.github.drarerel.rest.result;

/**
 * 统一返回结果
 */
public interface IResult {

    Boolean getOk();
}
