package com.github.drarerel.spring.web.starter.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.github.drarerel.spring.web.starter.util.StringUtil;

import java.io.IOException;

public class StringDeserializer extends JsonDeserializer<String> {

	@Override
	public String deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException {
		// Every String field of a JSON body is trimmed, as StringConverter does for parameters.
		return StringUtil.trim(jsonParser.getValueAsString());
	}

}
