/*
 * Boots the example Spring Boot application with the starter's SLF4J MDC support switched on by
 * @EnableSlf4jMDC.
 */
package com.github.drarerel.example;

import com.github.drarerel.spring.web.starter.configuration.EnableSlf4jMDC;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableSlf4jMDC
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
