package com.google.firebase.components;

import com.syteria.name.photo.editor.inject.Provider;
import com.syteria.name.photo.editor.inject.ProviderHandler;

/**
 * Stateless singleton. Every call forwards the provider to b0.access$2700.
 */
final class z
  implements ProviderHandler
{
  private static final z INSTANCE = new z();
  
  private z() {}
  
  public static ProviderHandler getInstance() { return INSTANCE; }
  
  @Override
  public void handle(Provider paramProvider) { b0.access$2700(paramProvider); }
}
