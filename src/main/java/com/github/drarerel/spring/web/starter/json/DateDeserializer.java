package com.github.drarerel.spring.web.starter.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class DateDeserializer extends JsonDeserializer<Date> {

	private static final Logger logger = LoggerFactory.getLogger(DateDeserializer.class);

	private static final String PATTERN1 = "yyyy-MM-dd HH:mm:ss";

	private static final String PATTERN2 = "yyyy-MM-dd";

	@Override
	public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException {
		// The same rules as LocalDateTimeDeserializer: a positive number is epoch millis, then
		// the pattern is picked by length alone.
		long timestamp = jsonParser.getValueAsLong();
		if(timestamp > 0) {
			return new Date(timestamp);
		}

		String text = jsonParser.getText();
		if(StringUtils.hasText(text)) {
			try {
				if(PATTERN1.length() == text.length()) {
					return new SimpleDateFormat(PATTERN1).parse(text);
				}else if(PATTERN2.length() == text.length()) {
					return new SimpleDateFormat(PATTERN2).parse(text);
				}else {
					return null;
				}
			} catch (Exception e) {
				logger.error("{}", e.getMessage(), e);
				return null;
			}
		}

		return null;
	}

}
