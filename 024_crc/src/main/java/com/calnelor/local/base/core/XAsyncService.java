package com.calnelor.local.base.core;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Service;

/**
 * 异步执行, 带上调用线程的日志上下文(traceId)
 */
@Service
public class XAsyncService implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(XAsyncService.class);

    private final ExecutorService executor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors(), new CustomizableThreadFactory("x-async-"));

    public <T> void runAsync(Consumer<T> consumer, T t) {
        submit(() -> consumer.accept(t));
    }

    public <T, U> void runAsync(BiConsumer<T, U> consumer, T t, U u) {
        submit(() -> consumer.accept(t, u));
    }

    private void submit(Runnable task) {
        Map<String, String> mdc = MDC.getCopyOfContextMap();
        executor.execute(() -> {
            if (mdc != null) {
                MDC.setContextMap(mdc);
            }
            try {
                task.run();
            } catch (Exception e) {
                log.error("Async task failure", e);
            } finally {
                MDC.clear();
            }
        });
    }

    @Override
    public void destroy() {
        executor.shutdown();
    }
}
