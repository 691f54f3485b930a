package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class ScriptThreadTest {
    @Test
    void runsTasksInOrderOnItsOwnThreadAndSurvivesAFailingTask() throws Exception {
        ScriptThread queue = new ScriptThread("test");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        queue.submit(() -> seen.add("a:" + Thread.currentThread().getName()));
        queue.submit(() -> { throw new IllegalStateException("fails"); });
        queue.queue(() -> seen.add("b"));
        queue.submit(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("a:test", "b"), seen);
        queue.release();
        assertFalse(queue.isAlive());
    }

    @Test
    void cancelInterruptsOnlyTheRunningTaskAndShutdownDropsTheRest() throws Exception {
        ScriptThread queue = new ScriptThread("test");
        CountDownLatch started = new CountDownLatch(1);
        List<String> seen = new CopyOnWriteArrayList<>();
        queue.submit(() -> {
            started.countDown();
            try { Thread.sleep(10000); seen.add("slept"); } catch (InterruptedException e) { seen.add("interrupted"); }
        });
        CountDownLatch second = new CountDownLatch(1);
        queue.submit(second::countDown);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertEquals(2, queue.getQueueSize());
        queue.cancel();
        assertTrue(second.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("interrupted"), seen);

        queue.submit(() -> { try { Thread.sleep(200); } catch (InterruptedException e) { } });
        queue.submit(() -> seen.add("dropped"));
        queue.release();
        queue.submit(() -> seen.add("after"));
        assertEquals(List.of("interrupted"), seen);
    }
}
