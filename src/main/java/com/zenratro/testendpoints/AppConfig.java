/*
 * Spring configuration that turns on scheduled tasks and caching, scans this package for
 * components, and offers one shared Gson instance as a bean.
 */
package com.zenratro.testendpoints;

import com.google.gson.Gson;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
@EnableCaching
@ComponentScan
public class AppConfig {
    @Bean
    public Gson gson(){
        return new Gson();
    }

}
