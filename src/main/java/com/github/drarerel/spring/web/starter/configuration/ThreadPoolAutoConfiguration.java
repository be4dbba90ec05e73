/*
 * Replaces Spring Boot's default task executor and scheduler with MDC subclasses built from the
 * same Boot builders, and makes application events run asynchronously on the primary executor.
 * Running before Boot's task execution and scheduling auto-configurations lets these beans be
 * registered first, so Boot's own executor and scheduler, which back off when such beans exist,
 * are skipped.
 */
package com.github.drarerel.spring.web.starter.configuration;

import com.github.drarerel.spring.web.starter.dubbo.DubboRequestThreadLocalHandler;
import com.github.drarerel.spring.web.starter.dubbo.DubboRequestThreadLocalHandlerDelegate;
import com.github.drarerel.spring.web.starter.thread.MDCThreadPoolTaskExecutor;
import com.github.drarerel.spring.web.starter.thread.MDCThreadPoolTaskScheduler;

import java.util.Objects;
import java.util.concurrent.Executor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.boot.autoconfigure.task.TaskSchedulingAutoConfiguration;
import org.springframework.boot.task.TaskExecutorBuilder;
import org.springframework.boot.task.TaskSchedulerBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * 线程池增强自动配置类
 */
@AutoConfiguration(before = {TaskExecutionAutoConfiguration.class, TaskSchedulingAutoConfiguration.class})
@AutoConfigureBefore({TaskExecutionAutoConfiguration.class, TaskSchedulingAutoConfiguration.class})
@Configuration(proxyBeanMethods = false)
public class ThreadPoolAutoConfiguration {

    // Created only when a DubboRequestThreadLocalHandler bean exists and no delegate has been
    // defined yet.
    @Bean(name = "dubboRequestThreadLocalHandlerDelegate")
    @ConditionalOnMissingBean
    @ConditionalOnBean(DubboRequestThreadLocalHandler.class)
    public DubboRequestThreadLocalHandlerDelegate dubboRequestThreadLocalHandlerDelegate() {
        return new DubboRequestThreadLocalHandlerDelegate();
    }


    // Primary makes this executor the one injected wherever a single Executor is requested by
    // type, such as the event multicaster below, even though the scheduler is also an Executor;
    // Lazy delays creating the pool until first use.
    @Lazy
    @Primary
    @Bean(name = {"applicationTaskExecutor", "taskExecutor"})
    public ThreadPoolTaskExecutor applicationTaskExecutor(TaskExecutorBuilder builder) {
        // The builder applies the spring.task.execution settings to an instance of the given class.
        MDCThreadPoolTaskExecutor executor = builder.build(MDCThreadPoolTaskExecutor.class);
        // 未配置最大线程数时，设置默认上限（不低于核心线程数）及未配置的队列容量
        if (Objects.equals(Integer.MAX_VALUE, executor.getMaxPoolSize())) {
            // Boot leaves max pool size and queue capacity at Integer.MAX_VALUE unless they are
            // configured. A pool only grows past its core size once its queue is full, so the
            // queue is bounded as well. With Boot's default core size of 8 this gives core 8, max
            // 32 and queue 128, and extra threads start only after 128 tasks are waiting.
            executor.setMaxPoolSize(Math.max(32, executor.getCorePoolSize()));
            // A queue capacity set explicitly is kept; only the unbounded default is replaced.
            if (Objects.equals(Integer.MAX_VALUE, executor.getQueueCapacity())) {
                executor.setQueueCapacity(128);
            }
        }
        return executor;
    }

    // That processor bean is registered by EnableScheduling, so this scheduler exists only when
    // scheduling is enabled; builder.configure applies the spring.task.scheduling settings.
    @Bean(name = "taskScheduler")
    @ConditionalOnBean(name = "org.springframework.context.annotation.internalScheduledAnnotationProcessor")
    public ThreadPoolTaskScheduler taskScheduler(TaskSchedulerBuilder builder) {
        return builder.configure(new MDCThreadPoolTaskScheduler());
    }

    @Bean(name = "applicationEventMulticaster")
    @ConditionalOnMissingBean(name = "applicationEventMulticaster")
    public ApplicationEventMulticaster applicationEventMulticaster(BeanFactory beanFactory, Executor executor) {
        // Spring's context looks up the multicaster by this bean name; with a task executor set,
        // listeners run on the executor's threads instead of the thread that publishes the event.
        SimpleApplicationEventMulticaster simpleApplicationEventMulticaster = new SimpleApplicationEventMulticaster(beanFactory);
        simpleApplicationEventMulticaster.setTaskExecutor(executor);
        return simpleApplicationEventMulticaster;
    }
}
