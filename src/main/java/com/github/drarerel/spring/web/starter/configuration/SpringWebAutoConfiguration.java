/*
 * Auto-configures response wrapping and exception handling for servlet web applications when
 * ResponseBodyAdvice is on the classpath. Each top-level bean backs off when the application
 * defines its own bean of that type, so any single piece can be replaced. Nested configurations
 * switch on by classpath or property: validation handlers for the jakarta and javax packages, the
 * request-handled event listener, a fallback ObjectMapper, the Jackson deserializer customizer and
 * an MVC configurer. Whichever ObjectMapper bean exists is autowired into SpringWebAdvice and
 * DefaultResultCallback.
 */
package com.github.drarerel.spring.web.starter.configuration;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.drarerel.spring.web.starter.advice.DefaultResultCallback;
import com.github.drarerel.spring.web.starter.advice.ExceptionAdvice;
import com.github.drarerel.spring.web.starter.advice.JakartaValidationExceptionAdvice;
import com.github.drarerel.spring.web.starter.advice.JavaxValidationExceptionAdvice;
import com.github.drarerel.spring.web.starter.advice.ResultCallback;
import com.github.drarerel.spring.web.starter.advice.SpringWebAdvice;
import com.github.drarerel.spring.web.starter.advice.SpringWebResultCallbackAdvice;
import com.github.drarerel.spring.web.starter.event.RequestHandledEventListener;
import com.github.drarerel.spring.web.starter.json.DateDeserializer;
import com.github.drarerel.spring.web.starter.json.JsonWebMvcConfigurer;
import com.github.drarerel.spring.web.starter.json.LocalDateTimeDeserializer;
import com.github.drarerel.spring.web.starter.json.StringDeserializer;
import com.github.drarerel.spring.web.starter.notice.DefaultNoticeService;
import com.github.drarerel.spring.web.starter.notice.NoticeService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.validation.ConstraintViolationException;

import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.web.context.support.RequestHandledEvent;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Spring web自动配置类
 * 1、异常统一处理
 * 2、返回结果统一
 */
@Configuration(proxyBeanMethods = false)
@AutoConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnClass(ResponseBodyAdvice.class)
public class SpringWebAutoConfiguration {

    /**
     * Objects returned from these bean methods have their Autowired fields injected by the
     * container, which SpringWebAdvice and DefaultResultCallback rely on for their ObjectMapper
     * and NoticeService.
     */
    @ConditionalOnMissingBean
    @Bean
    public SpringWebAdvice springWebAdvice() {
        return new SpringWebAdvice();
    }

    @ConditionalOnMissingBean
    @Bean
    public ResultCallback resultCallback() {
        return new DefaultResultCallback();
    }

    /**
     * DefaultResultCallback depends on this bean, or on an application-supplied NoticeService, to
     * send its notices.
     */
    @ConditionalOnMissingBean
    @Bean
    public NoticeService noticeService() {
        return new DefaultNoticeService();
    }

    /**
     * This advice is created only if some ResultCallback bean is present, either one the
     * application supplies or the default registered by resultCallback above.
     */
    @ConditionalOnBean(ResultCallback.class)
    @ConditionalOnMissingBean
    @Bean
    public SpringWebResultCallbackAdvice springWebResultCallbackAdvice() {
        return new SpringWebResultCallbackAdvice();
    }

    @ConditionalOnMissingBean
    @Bean
    public ExceptionAdvice exceptionAdvice() {
        return new ExceptionAdvice();
    }

    /**
     * Jakarta ConstraintViolationException
     */
    @ConditionalOnClass(jakarta.validation.ConstraintViolationException.class)
    @Configuration(proxyBeanMethods = false)
    public static class JakartaConstraintViolationExceptionConfiguration {
        /**
         * Registered only when the jakarta.validation package is on the classpath; the javax
         * configuration below follows the same rule, so a classpath holding both APIs gets both
         * handlers.
         */
        @ConditionalOnMissingBean
        @Bean
        public JakartaValidationExceptionAdvice jakartaValidationExceptionAdvice() {
            return new JakartaValidationExceptionAdvice();
        }
    }


    /**
     * Javax ConstraintViolationException
     */
    @ConditionalOnClass(ConstraintViolationException.class)
    @Configuration(proxyBeanMethods = false)
    public static class JavaxConstraintViolationExceptionConfiguration {
        /**
         * Keyed to javax.validation through the import at the top of this file, while the jakarta
         * configuration names its class fully qualified.
         */
        @ConditionalOnMissingBean
        @Bean
        public JavaxValidationExceptionAdvice javaxValidationExceptionAdvice() {
            return new JavaxValidationExceptionAdvice();
        }
    }

    /**
     * 监听器
     */
    @ConditionalOnClass({ApplicationListener.class, RequestHandledEvent.class})
    @ConditionalOnProperty(prefix = "spring.mvc", name = "publish-request-handled-events", havingValue = "true", matchIfMissing = true)
    @Configuration(proxyBeanMethods = false)
    public static class ServletRequestHandledEventConfiguration {
        // Registered when spring.mvc.publish-request-handled-events is "true" or not set at all.
        @Bean
        public RequestHandledEventListener requestHandledEventListener() {
            return new RequestHandledEventListener();
        }
    }

    /**
     * Object mapper configuration
     */
    @ConditionalOnClass(Jackson2ObjectMapperBuilder.class)
    @ConditionalOnMissingClass({"org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration"})
    @Configuration(proxyBeanMethods = false)
    public static class ObjectMapperConfiguration implements ApplicationContextAware {

        // The context is handed to the builder so Spring can autowire the Jackson handlers it
        // instantiates.
        private ApplicationContext applicationContext;

        @ConditionalOnMissingBean
        @Bean
        public ObjectMapper objectMapper() {
            // This configuration is active only when Boot's JacksonAutoConfiguration class is
            // absent; it builds the ObjectMapper that Boot would otherwise supply and backs off if
            // one already exists.
            Jackson2ObjectMapperBuilder builder = Jackson2ObjectMapperBuilder.json();
            if (this.applicationContext != null) {
                builder.applicationContext(this.applicationContext);
            }

            // The customizer configuration below also requires JacksonAutoConfiguration on the
            // classpath, so in this branch it is not a bean; it is created directly so the custom
            // deserializers still apply.
            new Jackson2ObjectMapperBuilderCustomizerConfiguration().jackson2ObjectMapperBuilderCustomizer().customize(builder);
            // createXmlMapper(false) keeps the builder from producing an XML mapper even when
            // Jackson's XML module is present, so the result is a plain JSON ObjectMapper.
            return builder.createXmlMapper(false).build();
        }

        @Override
        public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
            this.applicationContext = applicationContext;
        }
    }


    /**
     * Json configuration.
     */
    @ConditionalOnClass({Jackson2ObjectMapperBuilderCustomizer.class, Jackson2ObjectMapperBuilder.class, JacksonAutoConfiguration.class})
    @Configuration(proxyBeanMethods = false)
    public static class Jackson2ObjectMapperBuilderCustomizerConfiguration {

        /**
         * Json builder customizer jackson 2 object mapper builder customizer.
         *
         * @return the jackson 2 object mapper builder customizer
         */
        @Bean
        public Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer() {
            // Spring Boot applies every Jackson2ObjectMapperBuilderCustomizer bean to its builder,
            // so these deserializers take over LocalDateTime, Date and String values in Boot's
            // ObjectMapper.
            return builder -> {
                Map<Class<?>, JsonDeserializer<?>> deserializers = new HashMap<>(3);
                deserializers.put(LocalDateTime.class, new LocalDateTimeDeserializer());
                deserializers.put(Date.class, new DateDeserializer());
                deserializers.put(String.class, new StringDeserializer());
                builder.deserializersByType(deserializers);
            };
        }
    }


    /**
     * Json configuration.
     */
    @ConditionalOnClass(WebMvcConfigurer.class)
    @Configuration(proxyBeanMethods = false)
    public static class JsonConfiguration {

        /**
         * Web mvc configuration json web mvc configurer.
         *
         * @return the json web mvc configurer
         */
        @Bean
        public JsonWebMvcConfigurer webMvcConfiguration() {
            // The configurer is registered as a bean and takes part in Spring MVC setup through
            // the WebMvcConfigurer callbacks.
            return new JsonWebMvcConfigurer();
        }
    }
}
