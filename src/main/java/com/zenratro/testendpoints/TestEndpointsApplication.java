/*
 * Starts the Spring Boot application; component scanning from this package picks up the
 * controller, scheduled job and provider beneath it.
 */
package com.zenratro.testendpoints;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class TestEndpointsApplication {

    public static void main(String[] args) {
        SpringApplication.run(TestEndpointsApplication.class, args);
    }

}
