/*
 * Callbacks the Dubbo filters run before consumer or provider invocations, and clear after them.
 */
package com.github.drarerel.spring.web.starter.dubbo;

public interface DubboRequestThreadLocalHandler {

	void handlerConsumer();

	void handlerProvider();

	void clear();

}
