/*
 * Pool of WebDriver instances built on commons-pool2's GenericObjectPool: each constructor hands
 * the factory, and optionally pool and abandoned-object settings, straight to the superclass.
 */
package org.openqa.selenium.htmlunit;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.AbandonedConfig;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.openqa.selenium.WebDriver;

public class DefaultJsonXmlPool extends GenericObjectPool<WebDriver> {

  public DefaultJsonXmlPool(PooledObjectFactory<WebDriver> factory) {
    super(factory);
  }

  public DefaultJsonXmlPool(PooledObjectFactory<WebDriver> factory, GenericObjectPoolConfig<WebDriver> config) {
    super(factory, config);
  }

  /**
   * The AbandonedConfig lets the pool reclaim drivers that were borrowed and never returned, as
   * its settings allow.
   */
  public DefaultJsonXmlPool(PooledObjectFactory<WebDriver> factory, GenericObjectPoolConfig<WebDriver> config, AbandonedConfig abandonedConfig) {
    super(factory, config, abandonedConfig);
  }
}
