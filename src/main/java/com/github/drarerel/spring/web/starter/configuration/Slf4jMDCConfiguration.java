/*
 * Registers the MDC filter and the MDC advice beans when the application is a web application and
 * SLF4J's MDC class is on the classpath; the class has no Configuration annotation and is brought
 * in through the Import on EnableSlf4jMDC.
 */
package com.github.drarerel.spring.web.starter.configuration;

import com.github.drarerel.spring.web.starter.advice.Slf4jMDCAdvice;
import com.github.drarerel.spring.web.starter.filter.Slf4jMDCFilter;

import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;

/**
 * 自动配置mdc过滤器
 */
@ConditionalOnWebApplication
@ConditionalOnClass(MDC.class)
public class Slf4jMDCConfiguration {

    /**
     * 获取mdc过滤器
     *
     * @return mdc过滤器
     */
    @Bean
    public Slf4jMDCFilter slf4jMDCFilter() {
        return new Slf4jMDCFilter();
    }

    @Bean
    public Slf4jMDCAdvice slf4jMDCAdvice() {
        return new Slf4jMDCAdvice();
    }
}
