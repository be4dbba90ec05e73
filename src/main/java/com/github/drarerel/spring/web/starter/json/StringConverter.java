/*
 * Passes each string bound through Spring conversion to StringUtil.trim and returns the result.
 */
package com.github.drarerel.spring.web.starter.json;

import com.github.drarerel.spring.web.starter.util.StringUtil;

import org.springframework.core.convert.converter.Converter;

public class StringConverter implements Converter<String, String> {

	@Override
	public String convert(String source) {
		return StringUtil.trim(source);
	}

}
