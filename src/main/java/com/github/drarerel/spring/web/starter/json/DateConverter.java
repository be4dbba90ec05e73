/*
 * Turns request text into a Date for Spring's conversion service, logging and returning null
 * instead of throwing when neither accepted format fits.
 */
package com.github.drarerel.spring.web.starter.json;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;

public class DateConverter implements Converter<String, Date> {

	private static final Logger logger = LoggerFactory.getLogger(DateConverter.class);

	@Override
	public Date convert(String source) {
		// Numeric input is read as epoch millis; otherwise the yyyy-MM-dd HH:mm:ss pattern is tried.
		try {
			return new Date(Long.parseLong(source));
		} catch (Exception e) {
			try {
				// A new SimpleDateFormat per call because that class is not thread-safe;
				// "2024-01-02" lacks the time part, fails here and ends up null.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(source);
			} catch (Exception e1) {
				// A null source fails both parses as well and also lands here.
				logger.error("{}", e1.getMessage(), e1);
				return null;
			}
		}
	}

}
