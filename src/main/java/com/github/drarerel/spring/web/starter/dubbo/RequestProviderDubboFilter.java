/*
 * Dubbo filter for incoming calls, mirroring the consumer filter: it runs the delegate's provider
 * hooks before handing the invocation to the service, then runs clear in a finally block.
 */
package com.github.drarerel.spring.web.starter.dubbo;

import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcException;

public class RequestProviderDubboFilter implements Filter {

    /**
     * Supplied through the setter below; while it is null the filter only passes the call through.
     */
    private DubboRequestThreadLocalHandlerDelegate dubboRequestThreadLocalHandlerDelegate;

    public RequestProviderDubboFilter() {
        super();
    }

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        if (dubboRequestThreadLocalHandlerDelegate != null) {
            // The hooks run before invoke, so the service code already sees the state they set.
            dubboRequestThreadLocalHandlerDelegate.handlerProvider();
        }
        try {
            return invoker.invoke(invocation);
        } finally {
            // Cleanup sits in finally so state set for this call does not reach the next call on
            // the same thread, even if the service throws.
            if (dubboRequestThreadLocalHandlerDelegate != null) {
                dubboRequestThreadLocalHandlerDelegate.clear();
            }
        }
    }

    public void setDubboRequestThreadLocalHandlerDelegate(DubboRequestThreadLocalHandlerDelegate dubboRequestThreadLocalHandlerDelegate) {
        this.dubboRequestThreadLocalHandlerDelegate = dubboRequestThreadLocalHandlerDelegate;
    }
}
