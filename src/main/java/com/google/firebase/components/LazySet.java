package com.google.firebase.components;

import com.syteria.name.photo.editor.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class LazySet<T>
  implements Provider<Set<T>>
{
  private volatile Set<Provider<T>> pendingProviders;
  
  /**
   * Null until the first get. While it is null, added providers are only queued and not called.
   */
  private volatile Set<T> cachedSet = null;
  
  LazySet(Collection<Provider<T>> paramCollection) { this.pendingProviders = Collections.newSetFromMap(new ConcurrentHashMap());
    this.pendingProviders.addAll(paramCollection);
  }
  
  static LazySet<?> fromCollection(Collection<Provider<?>> paramCollection) { return new LazySet((Set) paramCollection); }
  
  private synchronized void resolvePending(){
    for (Provider<T> provider : this.pendingProviders)
      this.cachedSet.add(provider.get()); 
    this.pendingProviders = null;
  }
  
  synchronized void addProvider(Provider<T> paramProvider) {
    if (this.cachedSet == null) {
      this.pendingProviders.add(paramProvider);
    } else {
      // After the first get, a new provider is resolved at once and its value joins the cached
      // set.
      this.cachedSet.add(paramProvider.get());
    } 
  }
  
  @Override
  public Set<T> get(){
    if (this.cachedSet == null)
      synchronized (this) {
        if (this.cachedSet == null) {
          this.cachedSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
          resolvePending();
        } 
      }  
    // Read-only view over the live set, so values added later through addProvider still appear in
    // it.
    return Collections.unmodifiableSet(this.cachedSet);
  }
}
