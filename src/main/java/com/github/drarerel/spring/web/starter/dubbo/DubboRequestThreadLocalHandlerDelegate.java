/*
 * Forwards each callback to the handler list that Spring injects, in list order, so a filter needs
 * to hold only this one object.
 */
package com.github.drarerel.spring.web.starter.dubbo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DubboRequestThreadLocalHandlerDelegate implements DubboRequestThreadLocalHandler {

    /**
     * Filled by Spring field injection; it stays null if the object is not injected, and the null
     * checks then turn every call into a no-op.
     */
    @Autowired
    private List<DubboRequestThreadLocalHandler> dubboRequestThreadLocalHandlerList;

    @Override
    public void handlerConsumer() {
        if (dubboRequestThreadLocalHandlerList != null) {
            // An exception from one handler ends the loop, so the handlers after it are skipped.
            dubboRequestThreadLocalHandlerList.forEach(item->item.handlerConsumer());
        }
    }

    @Override
    public void handlerProvider() {
        if (dubboRequestThreadLocalHandlerList != null) {
            dubboRequestThreadLocalHandlerList.forEach(item->item.handlerProvider());
        }
    }

    @Override
    public void clear() {
        if (dubboRequestThreadLocalHandlerList != null) {
            dubboRequestThreadLocalHandlerList.forEach(item->item.clear());
        }
    }

}
