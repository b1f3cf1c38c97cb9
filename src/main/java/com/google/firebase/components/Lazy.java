package com.google.firebase.components;

import com.syteria.name.photo.editor.inject.Provider;

public class Lazy<T>
  implements Provider<T>
{
  private static final Object UNINITIALIZED = new Object();
  
  private volatile Provider<T> provider;
  
  /**
   * A private sentinel rather than null, so a provider that returns null is still called only
   * once.
   */
  private volatile Object instance = UNINITIALIZED;
  
  public Lazy(Provider<T> paramProvider) { this.provider = paramProvider; }
  
  @Override
  public T get(){
    T t = (T)this.instance;
    if (t == UNINITIALIZED) {
      synchronized (this) {
        t = (T)this.instance;
        if (t == UNINITIALIZED) {
          t = (T)this.provider.get();
          this.instance = t;
          // Released after the first get, since it is never needed again.
          this.provider = null;
        } 
      } 
    } 
    return t;
  }
}
