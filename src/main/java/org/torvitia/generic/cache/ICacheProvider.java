/*
 * Declares a string-keyed cache: lookup, presence check, insertion, timed insertion, removal,
 * clearing and size.
 */
package org.torvitia.generic.cache;

/**
 * This interface allows caching for different projects.
 */
public interface ICacheProvider {
  public String get(String key);

  public boolean has(String key);

  public void put(String key, String value);

  public void timedPut(String key, CachedDateTime cachedDateTime);

  public boolean remove(String key);

  public void clear();

  public int size();
}
