/*
 * Holds a millisecond time that timed cache entries store and expire against.
 */
package org.torvitia.generic.cache

data class CachedDateTime(val currentMillis: Long)
