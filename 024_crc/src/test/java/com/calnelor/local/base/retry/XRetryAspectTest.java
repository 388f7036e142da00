package com.calnelor.local.base.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A retriable failure is retried in the background (counter 1, 2, ...) until it succeeds; the caller gets
 * XRetryException naming the SpEL key; a failure past the expiration is not retried.
 */
@SpringJUnitConfig(XRetryAspectTest.Config.class)
class XRetryAspectTest {

    @Autowired
    Flaky flaky;

    @Test
    void retriesUntilSuccessThenStops() throws Exception {
        Flaky.counters.clear();
        Flaky.failuresLeft = 2;
        XRetryException e = assertThrows(XRetryException.class, () -> flaky.call("c1"));
        assertTrue(e.getMessage().contains("XRetry[c1-key]"), e.getMessage());
        assertTrue(e.getCause() instanceof IllegalStateException);
        for (int i = 0; i < 100 && Flaky.counters.size() < 3; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(150);
        assertEquals(List.of(0, 1, 2), Flaky.counters);
    }

    @Test
    void otherExceptionsAreNotRetried() {
        Flaky.counters.clear();
        assertThrows(IllegalArgumentException.class, () -> flaky.call(null));
        assertEquals(List.of(0), Flaky.counters);
    }

    @Configuration
    @EnableAspectJAutoProxy
    @Import({XRetryAspect.class, Flaky.class})
    static class Config {
    }

    static class Flaky {
        static volatile int failuresLeft;
        static final List<Integer> counters = new CopyOnWriteArrayList<>();

        @XRetry(key = "#{#p0}-key", fixedRate = 30, timeUnit = TimeUnit.MILLISECONDS, expiration = 2000,
                retryFor = IllegalStateException.class)
        public String call(String id) {
            counters.add(((XRetryTask) XRetryContext.current().get()).getCounter().get());
            if (id == null) {
                throw new IllegalArgumentException("no id");
            }
            if (failuresLeft-- > 0) {
                throw new IllegalStateException("platform down");
            }
            return id;
        }
    }
}
