/*
 * A handler kept as one shared instance that passes each provider straight to
 * Providers.initialize; it has no other fields, so the one object serves every caller.
 */
package com.google.firebase.components;

import com.syteria.name.photo.editor.inject.Provider;
import com.syteria.name.photo.editor.inject.ProviderHandler;

/**
 * Stateless singleton. Every call forwards the provider to Providers.initialize.
 */
final class ProviderInitializer
  implements ProviderHandler
{
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static final ProviderInitializer INSTANCE = new ProviderInitializer();
  
  private ProviderInitializer() {}
  
  public static ProviderHandler getInstance() { return INSTANCE; }
  
  @Override
  public void handle(Provider provider) { Providers.initialize(provider); }
}
