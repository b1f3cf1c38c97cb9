/*
 * Delivers published events to the handlers subscribed for the event's class, running each handler
 * on the executor given when it subscribed (by default the bus's own executor). Events published
 * while the pending queue still exists are only stored. drainPending then removes the queue and
 * replays them, and from then on publish dispatches at once. The subscriber map and the queue
 * reference are both changed only under this object's monitor.
 */
package com.google.firebase.components;

import com.syteria.name.photo.editor.events.Event;
import com.syteria.name.photo.editor.events.EventHandler;
import com.syteria.name.photo.editor.events.Publisher;
import com.syteria.name.photo.editor.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
  private final Executor executor;
  /**
   * Keyed by the exact class passed to subscribe. Each value maps a handler to its executor, so
   * subscribing one handler twice for a type keeps only the last executor.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers =  new HashMap<>();
  /**
   * While non-null, publish only appends here. drainPending sets it to null for good.
   */
  private Queue<Event<?>> pendingEvents =  new ArrayDeque<>();

  EventBus(Executor executor) {
    this.executor = executor;
  }
  
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) { 
    Map<EventHandler<Object>, Executor> handlers = this.subscribers.get(event.getType());
    // Returns the concurrent map's live entry view, so publish can iterate it outside the lock
    // while other threads subscribe.
    return (handlers == null) ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet() : handlers.entrySet();
  }
  
  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) { 
    subscribe(type, this.executor, handler);
  }
  
  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!this.subscribers.containsKey(type))
      this.subscribers.put(type, new ConcurrentHashMap<>());
    this.subscribers.get(type).put((EventHandler<Object>) handler, executor);
  }
  
  // Stops queueing and delivers the events queued so far.
  void drainPending() { 
    Queue<Event<?>> queue;
    // Swapping the queue out under the lock makes a second drainPending find null and do nothing.
    synchronized (this) {
      if (this.pendingEvents != null) {
        queue = this.pendingEvents;
        this.pendingEvents = null;
      } else {
        queue = null;
      } 
    } 
    if (queue != null)
      for (Event<?> event : queue) {
        // Replayed through publish, which now finds no queue and dispatches, keeping the order in
        // which the events were queued.
        publish(event);
      }  
  }
  
  public void publish(Event<?> event) { 
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (this.pendingEvents != null) {
        this.pendingEvents.add(event);
        return;
      } 
    } 
    // A type with no subscribers yields the empty set, so the event is dropped silently.
    for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      final EventHandler handler = entry.getKey();
      final Executor handlerExecutor = entry.getValue();
      handlerExecutor.execute(() -> handler.handle(event));
    } 
  }
}
