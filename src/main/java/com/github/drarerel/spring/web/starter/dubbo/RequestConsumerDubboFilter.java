/*
 * Dubbo filter for outgoing calls: it runs the delegate's consumer hooks, passes the invocation
 * down the invoker chain, and runs clear in a finally block, so cleanup happens even when the call
 * throws.
 */
package com.github.drarerel.spring.web.starter.dubbo;

import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcException;

public class RequestConsumerDubboFilter implements Filter {

	/**
	 * Supplied through the setter below; while it is null the filter only passes the call through.
	 */
	private DubboRequestThreadLocalHandlerDelegate dubboRequestThreadLocalHandlerDelegate;

	/**
	 * The public no-arg constructor and the setter let the delegate be supplied after
	 * construction.
	 */
	public RequestConsumerDubboFilter() {
		super();
	}

	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
		if (dubboRequestThreadLocalHandlerDelegate != null) {
			dubboRequestThreadLocalHandlerDelegate.handlerConsumer();
		}
		try {
            return invoker.invoke(invocation);
        } finally {
            // Cleanup sits in finally so thread state set by the hooks does not leak into later
            // work on the same thread, even when invoke throws.
            if (dubboRequestThreadLocalHandlerDelegate != null) {
				dubboRequestThreadLocalHandlerDelegate.clear();
            }
        }
	}

    public void setDubboRequestThreadLocalHandlerDelegate(DubboRequestThreadLocalHandlerDelegate dubboRequestThreadLocalHandlerDelegate) {
        this.dubboRequestThreadLocalHandlerDelegate = dubboRequestThreadLocalHandlerDelegate;
    }
}
