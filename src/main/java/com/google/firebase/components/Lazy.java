/*
 * Computes the provider's value on the first get and caches it, using double-checked locking on
 * volatile fields, and then drops the provider.
 */
package com.google.firebase.components;

import com.syteria.name.photo.editor.inject.Provider;

public class Lazy<T>
  implements Provider<T>
{
  /**
   * A private sentinel, so a provider that returns null still counts as computed and is never
   * called twice.
   */
  private static final Object UNINITIALIZED = new Object();
  
  private volatile Provider<T> provider;
  
  private volatile Object instance = UNINITIALIZED;
  
  public Lazy(Provider<T> provider) { this.provider = provider; }
  
  @Override
  public T get(){
    T result = (T)this.instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = (T)this.instance;
        if (result == UNINITIALIZED) {
          result = this.provider.get();
          this.instance = result;
          this.provider = null;
        } 
      } 
    } 
    return result;
  }
}
