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

/**
 * Routes each event to the handlers subscribed for its exact type. Until drainPending runs,
 * published events are held in a queue instead of being delivered.
 */
class EventBus implements Subscriber, Publisher {
  private final Executor executor;
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers =  new HashMap<>();
  private Queue<Event<?>> pendingEvents =  new ArrayDeque<>();

  EventBus(Executor paramExecutor) {
    this.executor = paramExecutor;
  }
  
  /**
   * Returns the live entry set of a ConcurrentHashMap, so a subscribe on another thread during
   * delivery does not make iteration throw.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> paramEvent) { 
    Map<EventHandler<Object>, Executor> map = this.subscribers.get(paramEvent.getType());
    return (map == null) ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet() : map.entrySet();
  }
  
  @Override
  public <T> void subscribe(Class<T> paramClass, EventHandler<? super T> paramHandler) { 
    subscribe(paramClass, this.executor, paramHandler);
  }
  
  @Override
  public synchronized <T> void subscribe(Class<T> paramClass, Executor paramExecutor, EventHandler<? super T> paramHandler) {
    Preconditions.checkNotNull(paramClass);
    Preconditions.checkNotNull(paramHandler);
    Preconditions.checkNotNull(paramExecutor);
    // A handler subscribed twice for the same type keeps one entry, and the later executor
    // replaces the earlier one.
    if (!this.subscribers.containsKey(paramClass))
      this.subscribers.put(paramClass, new ConcurrentHashMap<>());
    ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.subscribers.get(paramClass);
    concurrentHashMap.put((EventHandler<Object>) paramHandler, paramExecutor);
  }
  
  // Stops queueing and delivers the events queued so far.
  void drainPending() { 
    Queue<Event<?>> queue1 = null;
    synchronized (this) {
      Queue<Event<?>> queue;
      if (this.pendingEvents != null) {
        queue = this.pendingEvents;
        // Once the queue is null under the lock, publish delivers directly. A second drain finds
        // null and does nothing.
        this.pendingEvents = null;
      } else {
        queue = null;
      } 
      queue1 = queue;
    } 
    if (queue1 != null)
      for (Event<?> event : queue1) {
        publish(event);
      }  
  }
  
  public void publish(Event<?> paramThis) { 
    Preconditions.checkNotNull(paramThis);
    synchronized (this) {
      if (this.pendingEvents != null) {
        this.pendingEvents.add(paramThis);
        return;
      } 
    } 
    // Delivery runs outside the lock, and each handler runs on the executor it subscribed with.
    for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(paramThis)) {
      final EventHandler key = entry.getKey();
      final Executor value = entry.getValue();
      value.execute(() -> key.handle(paramThis));
    } 
  }
}
