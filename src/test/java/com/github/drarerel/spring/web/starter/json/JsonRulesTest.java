/*
 * Checks the date and string rules of the starter's two input paths side by side: the converters
 * JsonWebMvcConfigurer adds for request parameters, and the Jackson customizer from
 * SpringWebAutoConfiguration for JSON bodies. Both read epoch millis and "yyyy-MM-dd HH:mm:ss"
 * text and trim strings, but only the Jackson path accepts a bare date, giving midnight.
 */
package com.github.drarerel.spring.web.starter.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.drarerel.spring.web.starter.configuration.SpringWebAutoConfiguration;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

class JsonRulesTest {

    private static final long MILLIS = 1700000000000L;

    private static final LocalDateTime TIME = LocalDateTime.of(2024, 1, 2, 3, 4, 5);

    /**
     * Interprets a local time in the system default zone, the zone both paths use, so the
     * expectations hold on any machine.
     */
    private static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void convertersReadEpochMillisThenPatternElseNullAndTrimStrings() {
        DefaultFormattingConversionService conversionService = new DefaultFormattingConversionService();
        new JsonWebMvcConfigurer().addFormatters(conversionService);

        assertEquals(new Date(MILLIS), conversionService.convert(String.valueOf(MILLIS), Date.class));
        assertEquals(date(TIME), conversionService.convert("2024-01-02 03:04:05", Date.class));
        // Parameter conversion has no date-only format, so a bare date yields null here, and
        // likewise for LocalDateTime below.
        assertNull(conversionService.convert("2024-01-02", Date.class));
        assertEquals(LocalDateTime.ofInstant(Instant.ofEpochMilli(MILLIS), ZoneId.systemDefault()),
                conversionService.convert(String.valueOf(MILLIS), LocalDateTime.class));
        assertEquals(TIME, conversionService.convert("2024-01-02 03:04:05", LocalDateTime.class));
        assertNull(conversionService.convert("2024-01-02", LocalDateTime.class));
        assertEquals("a b", conversionService.convert("  a b ", String.class));
    }

    @Test
    void deserializersTakePositiveMillisThenPatternByLength() throws Exception {
        Jackson2ObjectMapperBuilder builder = Jackson2ObjectMapperBuilder.json();
        new SpringWebAutoConfiguration.Jackson2ObjectMapperBuilderCustomizerConfiguration()
                .jackson2ObjectMapperBuilderCustomizer().customize(builder);
        ObjectMapper mapper = builder.build();

        assertEquals(new Date(MILLIS), mapper.readValue(String.valueOf(MILLIS), Date.class));
        assertEquals(date(TIME), mapper.readValue("\"2024-01-02 03:04:05\"", Date.class));
        assertEquals(date(TIME.toLocalDate().atStartOfDay()), mapper.readValue("\"2024-01-02\"", Date.class));
        // Without zero padding "2024-1-2" is rejected and the result is null.
        assertNull(mapper.readValue("\"2024-1-2\"", Date.class));
        // Ten characters, the length of a yyyy-MM-dd date, yet unparseable: the result is null
        // rather than an exception.
        assertNull(mapper.readValue("\"abcdefghij\"", Date.class));
        // -1 is not positive, so DateDeserializer passes it on to the text rules, which give null.
        assertNull(mapper.readValue("-1", Date.class));

        assertEquals(LocalDateTime.ofInstant(Instant.ofEpochMilli(MILLIS), ZoneId.systemDefault()),
                mapper.readValue(String.valueOf(MILLIS), LocalDateTime.class));
        assertEquals(TIME, mapper.readValue("\"2024-01-02 03:04:05\"", LocalDateTime.class));
        assertEquals(TIME.toLocalDate().atStartOfDay(), mapper.readValue("\"2024-01-02\"", LocalDateTime.class));
        assertNull(mapper.readValue("\"2024-1-2\"", LocalDateTime.class));
        assertNull(mapper.readValue("\"abcdefghij\"", LocalDateTime.class));

        assertEquals("a b", mapper.readValue("\"  a b \"", String.class));
    }
}
