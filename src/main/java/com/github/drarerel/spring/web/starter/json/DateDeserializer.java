/*
 * Jackson deserializer for Date fields that reuses one shared LocalDateTimeDeserializer for
 * textual values and turns its result into an instant.
 */
package com.github.drarerel.spring.web.starter.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class DateDeserializer extends JsonDeserializer<Date> {

	private static final LocalDateTimeDeserializer LOCAL_DATE_TIME_DESERIALIZER = new LocalDateTimeDeserializer();

	@Override
	public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException {
		// A positive number is epoch millis; text follows LocalDateTimeDeserializer's rules, in the
		// system zone.
		long timestamp = jsonParser.getValueAsLong();
		// Text that is not a number reads as 0 from getValueAsLong, and 0 or a negative value such
		// as -1 likewise falls through to the text path.
		if(timestamp > 0) {
			return new Date(timestamp);
		}
		LocalDateTime time = LOCAL_DATE_TIME_DESERIALIZER.deserialize(jsonParser, deserializationContext);
		return time == null ? null : Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
	}

}
