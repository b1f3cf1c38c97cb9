/*
 * Exercises EventBus, Lazy and LazySet with plain JUnit. The bus test shows that events published
 * before drainPending are held back, that delivery matches the event's declared type exactly, and
 * that each handler runs on its own executor or the bus default. The executors here only collect
 * Runnables, so the test decides when handlers run and can count the deliveries scheduled before
 * any of them runs.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteria.name.photo.editor.events.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ComponentsTest {

    @Test
    public void eventBusQueuesUntilDrainedThenDeliversByExactTypeOnTheHandlersExecutor() {
        List<Runnable> defaultRuns = new ArrayList<>();
        List<Runnable> ownRuns = new ArrayList<>();
        Executor own = ownRuns::add;
        EventBus bus = new EventBus(defaultRuns::add);
        List<Object> strings = new ArrayList<>();
        List<Object> chars = new ArrayList<>();
        bus.subscribe(String.class, own, event -> strings.add(event.getPayload()));
        bus.subscribe(CharSequence.class, event -> chars.add(event.getPayload()));

        bus.publish(new Event<>(String.class, "queued"));
        // Before drainPending nothing reaches the handler's executor, so the first event is held.
        assertTrue(ownRuns.isEmpty());

        bus.drainPending();
        bus.publish(new Event<>(String.class, "direct"));
        // Draining releases the held event and the later publish adds a second run, the held one
        // first, as the order of the payloads below shows.
        assertEquals(2, ownRuns.size());
        assertTrue(defaultRuns.isEmpty());
        ownRuns.forEach(Runnable::run);
        assertEquals(Arrays.asList("queued", "direct"), strings);
        // String is a CharSequence, but the CharSequence handler gets nothing, so matching is by
        // exact declared type.
        assertTrue(chars.isEmpty());

        bus.publish(new Event<CharSequence>(CharSequence.class, "chars"));
        // The handler subscribed without an executor is run on the bus's default one.
        assertEquals(1, defaultRuns.size());
        defaultRuns.get(0).run();
        assertEquals(Arrays.asList("chars"), chars);
    }

    @Test
    public void lazyComputesOnce() {
        AtomicInteger calls = new AtomicInteger();
        Lazy<Object> lazy = new Lazy<>(() -> {
            calls.incrementAndGet();
            // A null result still counts as computed, so the supplier runs once even when it
            // returns null.
            return null;
        });
        lazy.get();
        lazy.get();
        assertEquals(1, calls.get());
    }

    @Test
    public void lazySetResolvesProvidersOnFirstGetAndAddsLaterOnes() {
        AtomicInteger calls = new AtomicInteger();
        LazySet<String> set = new LazySet<>(Arrays.asList(() -> {
            calls.incrementAndGet();
            return "a";
        }));
        // A provider added before the first get is resolved with the initial ones, and none of
        // them run until get.
        set.addProvider(() -> "b");
        assertEquals(0, calls.get());
        Set<String> values = set.get();
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), values);
        set.addProvider(() -> "c");
        // The set returned earlier now holds "c" as well, so later providers show up in the same
        // set.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), values);
        assertEquals(1, calls.get());
    }
}
