/*
 * Keeps a per-thread map of class descriptors keyed by string, stored in a Dubbo
 * InternalThreadLocal.
 */
package com.github.drarerel.spring.web.starter.configuration;

import java.util.HashMap;
import java.util.Map;

import javax.rmi.CORBA.ClassDesc;

import org.apache.dubbo.common.threadlocal.InternalThreadLocal;

/**
 * 请求上下文
 */
public class RequestContext {

    /**
     * initialValue creates a context on first access, so getClassDescMap never sees null on a new
     * thread.
     */
    private static final InternalThreadLocal<RequestContext> LOCAL = new InternalThreadLocal<RequestContext>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }
    };

    private final Map<String, ClassDesc> classDescMap = new HashMap<>();

    /**
     * 获取class描述信息
     *
     * @return class描述信息
     */
    public static Map<String, ClassDesc> getClassDescMap() {
        // Returns the calling thread's live, mutable map; nothing in this class clears it.
        return LOCAL.get().classDescMap;
    }
}
