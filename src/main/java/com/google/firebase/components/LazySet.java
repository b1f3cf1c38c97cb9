/*
 * Holds providers until the first get, then resolves them all into a concurrent set and caches it.
 * Providers added after that are resolved immediately into the same set. Callers get a read-only
 * view of that backing set, so values added later show through it.
 */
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
  
  private volatile Set<T> cachedSet = null;
  
  /**
   * The providers are copied into a concurrent set, so duplicate provider objects are kept once.
   */
  LazySet(Collection<Provider<T>> providers) { this.pendingProviders = Collections.newSetFromMap(new ConcurrentHashMap<>());
    this.pendingProviders.addAll(providers);
  }
  
  static LazySet<?> fromCollection(Collection<Provider<?>> providers) { return new LazySet(providers); }
  
  private synchronized void resolvePending(){
    for (Provider<T> provider : this.pendingProviders)
      this.cachedSet.add(provider.get()); 
    // Once this is null, addProvider always takes the cachedSet branch, because get set cachedSet
    // first.
    this.pendingProviders = null;
  }
  
  synchronized void addProvider(Provider<T> provider) {
    // Before the first get, providers are only stored. Afterwards each one is resolved right away,
    // and a value equal to one already present adds nothing.
    if (this.cachedSet == null) {
      this.pendingProviders.add(provider);
    } else {
      this.cachedSet.add(provider.get());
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
    return Collections.unmodifiableSet(this.cachedSet);
  }
}
