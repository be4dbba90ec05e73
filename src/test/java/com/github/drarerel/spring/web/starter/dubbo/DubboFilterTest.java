/*
 * Runs the "requestConsumer" and "requestProvider" Dubbo filters against a mocked invoker inside a
 * Spring context and checks the order in which they call the DubboRequestThreadLocalHandler bean:
 * the matching hook first, clear after, also when the invoker throws. The filters come from
 * Dubbo's extension loader and reach the Spring-defined handler through the injectors initialised
 * on the application and module models.
 */
package com.github.drarerel.spring.web.starter.dubbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.github.drarerel.spring.web.starter.configuration.ThreadPoolAutoConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.dubbo.common.extension.ExtensionLoader;
import org.apache.dubbo.config.spring.extension.SpringExtensionInjector;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcException;
import org.apache.dubbo.rpc.model.ApplicationModel;
import org.apache.dubbo.rpc.model.FrameworkModel;
import org.apache.dubbo.rpc.model.ModuleModel;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class DubboFilterTest {

    /**
     * Shared log of handler calls; the single test asserts its exact order.
     */
    private static final List<String> CALLS = new CopyOnWriteArrayList<>();

    @Test
    void filtersRunTheHandlerHooksThenClearAlsoWhenTheInvokerThrows() {
        new ApplicationContextRunner().withAllowBeanDefinitionOverriding(true)
                .withConfiguration(AutoConfigurations.of(TaskExecutionAutoConfiguration.class, ThreadPoolAutoConfiguration.class))
                .withBean(RecordingHandler.class)
                .run(context -> {
                    // A FrameworkModel of its own, destroyed at the end, so nothing from this test
                    // lingers in Dubbo's models.
                    FrameworkModel frameworkModel = new FrameworkModel();
                    ApplicationModel applicationModel = frameworkModel.newApplication();
                    ModuleModel moduleModel = applicationModel.getDefaultModule();
                    // as Dubbo's Spring integration does
                    SpringExtensionInjector.get(applicationModel).init(context);
                    // The filter loader below comes from the module model, so its injector is
                    // initialised with the context as well.
                    SpringExtensionInjector.get(moduleModel).init(context);
                    ExtensionLoader<Filter> loader = moduleModel.getExtensionLoader(Filter.class);
                    // Mockito's default lets invoker.invoke return null, so the first two filter
                    // calls complete normally.
                    Invoker<?> invoker = mock(Invoker.class);
                    Invocation invocation = mock(Invocation.class);

                    loader.getExtension("requestConsumer").invoke(invoker, invocation);
                    loader.getExtension("requestProvider").invoke(invoker, invocation);
                    // From here the invoker throws, and the filter must let RpcException propagate
                    // while still calling clear.
                    when(invoker.invoke(any())).thenThrow(new RpcException("boom"));
                    assertThrows(RpcException.class, () -> loader.getExtension("requestProvider").invoke(invoker, invocation));
                    // Provider runs twice, the second time with the failing invoker, and each run
                    // is followed by clear.
                    assertEquals(Arrays.asList("consumer", "clear", "provider", "clear", "provider", "clear"), CALLS);
                    frameworkModel.destroy();
                });
    }

    static class RecordingHandler implements DubboRequestThreadLocalHandler {

        @Override
        public void handlerConsumer() {
            CALLS.add("consumer");
        }

        @Override
        public void handlerProvider() {
            CALLS.add("provider");
        }

        @Override
        public void clear() {
            CALLS.add("clear");
        }
    }
}
