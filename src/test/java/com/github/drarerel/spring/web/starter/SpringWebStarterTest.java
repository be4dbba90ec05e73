/*
 * Boots a test application through MockMvc and checks the starter end to end: controller returns
 * wrapped into results, exceptions and validation failures turned into result codes, date and
 * string binding, the request id in MDC and header, notices for slow or failed requests, and the
 * MDC-aware pools. Beans of the nested App write into static collections that the tests inspect;
 * since all tests share one context, these accumulate, so assertions search them with anyMatch.
 */
package com.github.drarerel.spring.web.starter;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.github.drarerel.rest.result.IResult;
import com.github.drarerel.rest.result.Result;
import com.github.drarerel.rest.result.ResultException;
import com.github.drarerel.spring.web.starter.advice.DefaultResultCallback;
import com.github.drarerel.spring.web.starter.configuration.EnableSlf4jMDC;
import com.github.drarerel.spring.web.starter.configuration.ThreadPoolAutoConfiguration;
import com.github.drarerel.spring.web.starter.event.RequestHandledEventListener;
import com.github.drarerel.spring.web.starter.notice.NoticeService;
import com.github.drarerel.spring.web.starter.thread.MDCThreadPoolTaskExecutor;
import com.github.drarerel.spring.web.starter.thread.MDCThreadPoolTaskScheduler;
import com.github.drarerel.spring.web.starter.util.MDCUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.support.ServletRequestHandledEvent;

/**
 * The 100 ms notice threshold is what makes the 150 ms /slow handler, but not an event of exactly
 * 100 ms, produce a notice.
 */
@SpringBootTest(properties = "notice.processing_time_millis_max=100")
@AutoConfigureMockMvc
class SpringWebStarterTest {

    /**
     * Static so the NoticeService bean, a method reference to add, can fill it; copy-on-write so a
     * test can iterate it while another thread appends.
     */
    private static final List<String> NOTICES = new CopyOnWriteArrayList<>();

    private static final List<IResult> CALLBACKS = new CopyOnWriteArrayList<>();

    /**
     * Completed by pingListener with "threadName:requestId"; a CompletableFuture completes only
     * once, so only the first ping counts.
     */
    private static final CompletableFuture<String> EVENT = new CompletableFuture<>();

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ApplicationContext context;

    @Test
    void wrapsSuccessResults() throws Exception {
        mockMvc.perform(get("/object")).andExpect(jsonPath("$.ok").value(true)).andExpect(jsonPath("$.data.k").value("v"));
        mockMvc.perform(get("/mdc")).andExpect(jsonPath("$.ok").value(true)).andExpect(jsonPath("$.data").isString());
        // A null return still produces a success result, just without a data field.
        mockMvc.perform(get("/null")).andExpect(jsonPath("$.ok").value(true)).andExpect(jsonPath("$.data").doesNotExist());
        // A controller that already returns an IResult is not wrapped a second time, so data is
        // "raw" itself rather than a nested result.
        mockMvc.perform(get("/result")).andExpect(jsonPath("$.data").value("raw"));
    }

    /**
     * Each exception kind reaches the client as a result body: business and argument failures and
     * a missing required parameter give code 400, anything else gives ok false with 500.
     */
    @Test
    void turnsExceptionsIntoErrorResults() throws Exception {
        mockMvc.perform(get("/error/biz")).andExpect(jsonPath("$.code").value("400")).andExpect(jsonPath("$.message").value("business error"));
        mockMvc.perform(get("/error/arg")).andExpect(jsonPath("$.code").value("400")).andExpect(jsonPath("$.message").value("bad arg"));
        mockMvc.perform(get("/param")).andExpect(jsonPath("$.code").value("400")).andExpect(jsonPath("$.message", startsWith("Required request parameter 'name'")));
        mockMvc.perform(get("/error/other")).andExpect(jsonPath("$.ok").value(false)).andExpect(jsonPath("$.code").value("500"));
    }

    @Test
    void turnsValidationFailuresIntoValidateFailed() throws Exception {
        // The message lists each violated field as "name：message, ", so even a single violation
        // ends in a comma and a space.
        mockMvc.perform(post("/body").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\" \"}"))
                .andExpect(jsonPath("$.code").value("422")).andExpect(jsonPath("$.message").value("校验失败:name：must not be blank, "));
        // A javax exception built with a message but no violations passes that message through.
        mockMvc.perform(get("/error/javax")).andExpect(jsonPath("$.code").value("422")).andExpect(jsonPath("$.message").value("bad value"));
        // The jakarta exception has no message, and the expected text is the fixed message of
        // SpringWebResultEnum.VALIDATE_FAILED.
        mockMvc.perform(get("/error/jakarta")).andExpect(jsonPath("$.code").value("422")).andExpect(jsonPath("$.message").value("参数校验失败"));
    }

    @Test
    void failedResultReachesTheAppsCallbackAndTheNoticeService() throws Exception {
        // Looking the callback up by the DefaultResultCallback type yields the recording subclass,
        // so it takes the place of the default callback in this context.
        assertInstanceOf(RecordingResultCallback.class, context.getBean(DefaultResultCallback.class));
        mockMvc.perform(get("/error/biz"));
        assertTrue(CALLBACKS.stream().anyMatch(result -> !result.getOk()));
        // RecordingResultCallback calls super, so this notice shows the default callback reporting
        // a failed result with the full request URI and the result as JSON.
        assertTrue(NOTICES.stream().anyMatch(notice -> notice.startsWith("uri=[http://localhost/error/biz]; result=[{\"ok\":false")));
    }

    @Test
    void noticesSlowAndFailedRequests() throws Exception {
        mockMvc.perform(get("/slow"));
        // Waits up to 50 × 100 ms = 5 s for the /slow notice, so the check holds whether the
        // notice is added during the request or a little later.
        for (int i = 0; i < 50 && NOTICES.stream().noneMatch(notice -> notice.startsWith("url=[/slow]")); i++) {
            Thread.sleep(100);
        }
        assertTrue(NOTICES.stream().anyMatch(notice -> notice.startsWith("url=[/slow]")));

        RequestHandledEventListener listener = context.getBean(RequestHandledEventListener.class);
        // Calls the listener directly with made-up events: 100 ms equals the configured maximum
        // and must not be reported, so only times above it count, while a failure cause is
        // reported even at 0 ms.
        listener.onApplicationEvent(new ServletRequestHandledEvent(this, "/at-max", "::1", "GET", "s", null, null, 100));
        listener.onApplicationEvent(new ServletRequestHandledEvent(this, "/failed", "::1", "GET", "s", null, null, 0, new IllegalStateException()));
        assertFalse(NOTICES.stream().anyMatch(notice -> notice.startsWith("url=[/at-max]")));
        assertTrue(NOTICES.stream().anyMatch(notice -> notice.startsWith("url=[/failed]")));
    }

    @Test
    void bindsDatesAndTrimsStrings() throws Exception {
        // One local time expressed both as pattern text and as epoch millis in the system zone, so
        // each date type is fed each format once.
        LocalDateTime time = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        long millis = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Query parameters: " n " is trimmed to "n", time comes as pattern text and date as
        // millis; the handler's "name|time|millis" string arrives under data.
        mockMvc.perform(get("/param").param("name", " n ").param("time", "2024-01-02 03:04:05").param("date", String.valueOf(millis)))
                .andExpect(jsonPath("$.data").value("n|2024-01-02T03:04:05|" + millis));
        // The JSON body swaps the formats, time as a millis number and date as pattern text, and
        // must give the same string.
        mockMvc.perform(post("/body").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"name\":\" n \",\"time\":" + millis + ",\"date\":\"2024-01-02 03:04:05\"}"))
                .andExpect(jsonPath("$.data").value("n|2024-01-02T03:04:05|" + millis));
    }

    @Test
    void putsTheRequestIdInTheMdcAndTheResponseHeader() throws Exception {
        MvcResult result = mockMvc.perform(get("/mdc")).andReturn();
        String requestId = result.getResponse().getHeader(MDCUtil.REQUEST_ID);
        // The header holds ten word characters, and the body's data must be that same id, showing
        // the handler and the advice read one MDC value.
        assertTrue(requestId.matches("\\w{10}"));
        assertEquals("{\"ok\":true,\"code\":\"0\",\"message\":\"success\",\"data\":\"" + requestId + "\"}", result.getResponse().getContentAsString());
        // MockMvc runs the request on the test thread, so this shows the MDC is emptied after the
        // request instead of leaking into the next one.
        assertNull(MDC.getCopyOfContextMap());
    }

    @Test
    void replacesTheExecutorAndSchedulerWithMdcPools() throws Exception {
        MDCThreadPoolTaskExecutor executor = context.getBean("taskExecutor", MDCThreadPoolTaskExecutor.class);
        assertEquals(32, executor.getMaxPoolSize());
        assertEquals(128, executor.getQueueCapacity());
        assertInstanceOf(MDCThreadPoolTaskScheduler.class, context.getBean("taskScheduler"));

        MDCUtil.setRequestId("event");
        context.publishEvent("ping");
        // Clearing right after publishing leaves nothing in this thread's MDC, so the listener can
        // only see "event" through a snapshot copied when the event was handed to the pool.
        MDC.clear();
        // Strips digits followed by a colon from the recorded "threadName:requestId"; with prefix
        // P and thread P7 this turns "P7:event" into "Pevent", matching prefix plus "event" and
        // proving a pool thread ran the listener.
        assertEquals(executor.getThreadNamePrefix() + "event", EVENT.get(5, TimeUnit.SECONDS).replaceAll("\\d+:", ""));

        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ThreadPoolAutoConfiguration.class, TaskExecutionAutoConfiguration.class))
                .withPropertyValues("spring.task.execution.pool.core-size=40", "spring.task.execution.pool.queue-capacity=500")
                .run(run -> {
                    MDCThreadPoolTaskExecutor pool = run.getBean("taskExecutor", MDCThreadPoolTaskExecutor.class);
                    // With core-size 40 the max pool size becomes 40 instead of the 32 seen in the
                    // main context, and the queue follows its property to 500.
                    assertEquals(40, pool.getMaxPoolSize());
                    assertEquals(500, pool.getQueueCapacity());
                });
    }

    /**
     * Test application wiring the starter with MDC support and scheduling enabled, plus recording
     * beans that feed the static collections.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableSlf4jMDC
    @EnableScheduling
    @Import(TestController.class)
    static class App {

        @Bean
        NoticeService recordingNoticeService() {
            return NOTICES::add;
        }

        @Bean
        RecordingResultCallback recordingResultCallback() {
            return new RecordingResultCallback();
        }

        @Bean
        ApplicationListener<PayloadApplicationEvent<String>> pingListener() {
            // publishEvent with a plain String wraps it in a PayloadApplicationEvent, which is how
            // "ping" reaches here; records the handling thread's name and the request id visible
            // on it.
            return event -> EVENT.complete(Thread.currentThread().getName() + ":" + MDCUtil.getRequestId());
        }
    }

    static class RecordingResultCallback extends DefaultResultCallback {

        @Override
        public void callback(ServerHttpRequest request, IResult result) {
            CALLBACKS.add(result);
            super.callback(request, result);
        }
    }

    static class Body {

        @NotBlank
        public String name;

        public LocalDateTime time;

        public Date date;
    }

    @RestController
    static class TestController {

        @GetMapping("/object")
        Object object() {
            return Collections.singletonMap("k", "v");
        }

        @GetMapping("/null")
        Map<String, String> nothing() {
            return null;
        }

        @GetMapping("/result")
        IResult result() {
            return Result.success("raw");
        }

        @GetMapping("/mdc")
        String mdc() {
            return MDCUtil.getRequestId();
        }

        @GetMapping("/slow")
        void slow() throws InterruptedException {
            Thread.sleep(150);
        }

        @GetMapping("/param")
        String param(@RequestParam String name, @RequestParam(required = false) LocalDateTime time, @RequestParam(required = false) Date date) {
            return name + "|" + time + "|" + date.getTime();
        }

        @PostMapping("/body")
        String body(@Valid @RequestBody Body body) {
            return body.name + "|" + body.time + "|" + body.date.getTime();
        }

        @GetMapping("/error/{kind}")
        void error(@PathVariable String kind) {
            switch (kind) {
                case "biz":
                    throw new ResultException("biz");
                case "arg":
                    throw new IllegalArgumentException("bad arg");
                case "javax":
                    throw new javax.validation.ConstraintViolationException("bad value", Collections.emptySet());
                case "jakarta":
                    throw new jakarta.validation.ConstraintViolationException(Collections.emptySet());
                default:
                    throw new IllegalStateException("other");
            }
        }
    }
}
