/*
 * Starts the whole application on a random port and checks the HTTP endpoints and the database
 * rotation job, using MockMvc, TestRestTemplate and direct calls. LocalTime.now is stubbed
 * statically so the minute-based failure rule gives the same result on every run. Before each
 * test, all scheduled tasks are cancelled and the provider's private dbs list is replaced with the
 * list a fresh DBProvider starts with, so no rotation state carries over between tests. The ids
 * helper reads that same private field to see which databases were toggled.
 */
package com.zenratro.testendpoints;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.zenratro.testendpoints.bean.DBBean;
import com.zenratro.testendpoints.cron.UpdateListCron;
import com.zenratro.testendpoints.provider.DBProvider;

import jakarta.servlet.ServletException;

import java.time.LocalTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class TestEndpointsApplicationTests {
    @Autowired
    MockMvc mockMvc;
    @Autowired
    TestRestTemplate restTemplate;
    @Autowired
    DBProvider dbProvider;
    @Autowired
    UpdateListCron updateListCron;
    @Autowired
    ScheduledTaskHolder scheduledTaskHolder;

    /**
     * Stops the cron from toggling dbs mid-test and puts back the start rotation 1, 2, 3.
     */
    @BeforeEach
    void resetRotation(){
        // Without cancelling, the real scheduler could toggle a database between a request and its
        // assertion and make the expected bodies flaky.
        scheduledTaskHolder.getScheduledTasks().forEach(ScheduledTask::cancel);
        // Copying the list from a new DBProvider, rather than writing the ids out here, keeps the
        // reset in step with whatever the provider starts with.
        ReflectionTestUtils.setField(dbProvider, "dbs", ReflectionTestUtils.getField(new DBProvider(), "dbs"));
    }

    @Test
    void getDatabasesFailsInMinutesDivisibleByFive() throws Exception {
        LocalTime fourPast = LocalTime.of(10, 4);
        LocalTime fivePast = LocalTime.of(10, 5);
        // CALLS_REAL_METHODS keeps LocalTime.of and the other methods working, so only now is
        // stubbed. A Mockito static mock is active only on the thread that opened it, and MockMvc
        // runs the request on that same thread.
        try (MockedStatic<LocalTime> clock = mockStatic(LocalTime.class, CALLS_REAL_METHODS)) {
            clock.when(LocalTime::now).thenReturn(fourPast);
            // At 10:04 the minute is not divisible by five, so the full list is expected; strict
            // mode requires exactly this order and no extra fields.
            mockMvc.perform(get("/getDatabases")).andExpect(content().json("[{\"id\":1},{\"id\":2},{\"id\":3}]", true));

            clock.when(LocalTime::now).thenReturn(fivePast);
            // MockMvc rethrows an unhandled controller exception wrapped in a ServletException, so
            // the message is checked on its cause.
            ServletException error = assertThrows(ServletException.class, () -> mockMvc.perform(get("/getDatabases")));
            assertThat(error.getCause()).hasMessage("Is time for an error");
        }
    }

    @Test
    void getDatabasesStaysWholeWhileTheCronToggles() throws Exception {
        LocalTime fourPast = LocalTime.of(10, 4);
        // Ten thousand direct updateList calls on a second thread race against the requests made
        // below.
        Thread cron = new Thread(() -> { for (int i = 0; i < 10000; i++) dbProvider.updateList(); });
        try (MockedStatic<LocalTime> clock = mockStatic(LocalTime.class, CALLS_REAL_METHODS)) {
            clock.when(LocalTime::now).thenReturn(fourPast);
            cron.start();
            while (cron.isAlive()) {
                String body = mockMvc.perform(get("/getDatabases")).andReturn().getResponse().getContentAsString();
                // Each id may appear at most once and only in ascending order, so any subset of 1
                // to 4 passes, including [] or [{"id":1},{"id":3}]. A torn, duplicated or
                // reordered body fails.
                assertThat(body).matches("\\[(\\{\"id\":1},?)?(\\{\"id\":2},?)?(\\{\"id\":3},?)?(\\{\"id\":4})?]");
            }
        }
    }

    @Test
    void getDBForDomainAnswersOnlyWhileItsDbIsInRotation(){
        // TestRestTemplate calls the real server, so a failure comes back as a 500 response rather
        // than an exception. example.com is expected to map to database 3, which is in the
        // starting rotation.
        ResponseEntity<String> inRotation = restTemplate.getForEntity("/getDBForDomain/example.com", String.class);
        assertThat(inRotation.getBody()).isEqualTo("{\"domain\":\"example.com\",\"db\":3}");

        // "e" is expected to map to database 4, which is not in the starting rotation.
        ResponseEntity<String> outOfRotation = restTemplate.getForEntity("/getDBForDomain/e", String.class);
        assertThat(outOfRotation.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(outOfRotation.getBody()).contains("DB 4 unavailable, check later");
    }

    @Test
    void cronTogglesOneDbEverySecondMinute(){
        // The expression fires at second 0 of every even minute, and the task string must name
        // UpdateListCron.updateList.
        assertThat(scheduledTaskHolder.getScheduledTasks()).anyMatch(task -> task.getTask() instanceof CronTask cron
                && cron.getExpression().equals("0 */2 * * * ?") && cron.toString().endsWith("UpdateListCron.updateList"));
        for (int i = 0; i < 30; i++) {
            List<Integer> before = ids();
            updateListCron.updateList();
            List<Integer> after = ids();
            Set<Integer> toggled = new HashSet<>(before);
            toggled.addAll(after);
            // This leaves the symmetric difference of the two lists; for example, before [1,2,3]
            // and after [1,2,3,4] leaves {4}.
            toggled.removeIf(id -> before.contains(id) && after.contains(id));
            assertThat(toggled).hasSize(1).allMatch(id -> id >= 1 && id <= 4);
            assertThat(after).isSorted();
        }
    }

    @SuppressWarnings("unchecked")
    private List<Integer> ids(){
        // getField returns Object, so the cast is unchecked.
        return ((List<DBBean>) ReflectionTestUtils.getField(dbProvider, "dbs")).stream().map(DBBean::getId).toList();
    }
}
