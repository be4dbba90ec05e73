/*
 * Converts a request string to a LocalDateTime, reading it first as epoch milliseconds and then as
 * yyyy-MM-dd HH:mm:ss text, and returns null when neither works.
 */
package com.github.drarerel.spring.web.starter.json;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;

public class LocalDateTimeConverter implements Converter<String, LocalDateTime> {

	private static final Logger logger = LoggerFactory.getLogger(LocalDateTimeConverter.class);

	private static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Override
	public LocalDateTime convert(String source) {
		try {
			// Milliseconds are placed in the JVM's default zone, so the same number yields
			// different local times on servers set to different zones.
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(source)), ZoneOffset.systemDefault());
		} catch (Exception e) {
			try {
				return LocalDateTime.parse(source, DTF);
			} catch (Exception e1) {
				// Only the second failure is logged, because a failed number parse is the normal
				// path for text dates.
				logger.error("{}", e1.getMessage(), e1);
				return null;
			}
		}

	}

}
