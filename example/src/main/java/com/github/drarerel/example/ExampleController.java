/*
 * Serves REST endpoints for trying the starter: a one-entry map, plain text, a LocalDateTime query
 * parameter echoed as ISO text, a validated JSON user echoed back, and an endpoint that always
 * throws ResultException.
 */
package com.github.drarerel.example;

import com.github.drarerel.rest.result.ResultException;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    @GetMapping("/hello")
    public Map<String, String> hello(@RequestParam String name) {
        return Collections.singletonMap("hello", name);
    }

    @GetMapping("/text")
    public String text() {
        return "plain text";
    }

    @GetMapping("/time")
    public String time(@RequestParam LocalDateTime time) {
        return time.toString();
    }

    @PostMapping("/user")
    public User user(@Valid @RequestBody User user) {
        // @Valid rejects a body whose name is null, empty or whitespace only before this method
        // runs, so only users passing @NotBlank are echoed.
        return user;
    }

    @GetMapping("/fail")
    public void fail() {
        throw new ResultException("example failure");
    }

    public static class User {

        @NotBlank
        public String name;

        public LocalDateTime birthday;
    }
}
