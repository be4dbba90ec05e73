/*
 * Jackson deserializer for LocalDateTime that accepts a positive epoch-millisecond number, or a
 * string in yyyy-MM-dd HH:mm:ss or yyyy-MM-dd form, and returns null for anything else.
 */
package com.github.drarerel.spring.web.starter.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class LocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {

	private static final Logger logger = LoggerFactory.getLogger(LocalDateTimeDeserializer.class);

	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	@Override
	public LocalDateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException {
		
		// Jackson's getValueAsLong returns 0 for text it cannot read as a number, so date strings
		// fall through to the text branch below.
		long timestamp = jsonParser.getValueAsLong();
		// Zero and negative values count as missing; for example, the number 0 reaches the text
		// check as "0", whose length of 1 gives null.
		if(timestamp > 0) {
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
		}
		
		String text = jsonParser.getText();
		if(StringUtils.hasText(text)) {
			try {
				// The pattern is chosen by length alone: 19 characters try date and time, 10
				// characters try date only, which resolves to midnight, and any other length
				// returns null without logging.
				if("yyyy-MM-dd HH:mm:ss".length() == text.length()) {
					
					return LocalDateTime.parse(text, DATE_TIME_FORMATTER);
					
				}else if("yyyy-MM-dd".length() == text.length()) {
					
					return LocalDate.parse(text, DATE_FORMATTER).atStartOfDay();
					
				}else {
					return null;
				}
			} catch (Exception e) {
				// A string of the right length but the wrong shape is logged and becomes null
				// instead of failing the whole JSON read.
				logger.error("{}", e.getMessage(), e);
				return null;
			}
		}
		
		return null;
	}

}
