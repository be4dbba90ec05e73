/*
 * Registers DateConverter, LocalDateTimeConverter and StringConverter in Spring MVC's formatter
 * registry, so values bound from request strings pass through them.
 */
package com.github.drarerel.spring.web.starter.json;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class JsonWebMvcConfigurer implements WebMvcConfigurer {

	@Override
	public void addFormatters(FormatterRegistry registry) {
		registry.addConverter(new DateConverter());
		registry.addConverter(new LocalDateTimeConverter());
		registry.addConverter(new StringConverter());
	}

}
