/*
 * Exercises StringCacheProvider over one shared SharedPreferences file, where each provider keeps
 * its entries under its own prefix. The tests cover plain and timed puts, and size, remove and
 * clear for each prefix. They also cover the cleanup a newly built provider runs on the main
 * looper, which drops expired timed entries but leaves live ones, plain strings and other prefixes
 * in place.
 */
package org.torvitia.generic.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringCacheProviderTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE);

    @Test
    public void storesStringsUnderItsPrefix() {
        StringCacheProvider cache = new StringCacheProvider(prefs, "flags");
        cache.put("home", "text");
        assertEquals("text", cache.get("home"));
        // The stored key is the prefix, a dash and the key, so "flags" and "home" give
        // "flags-home".
        assertEquals("text", prefs.getString("flags-home", null));
    }

    @Test
    public void prefixesKeepCachesApart() {
        StringCacheProvider a = new StringCacheProvider(prefs, "a");
        StringCacheProvider b = new StringCacheProvider(prefs, "b");
        a.put("k", "1");
        a.put("k", "2");
        a.timedPut("t", new CachedDateTime(Long.MAX_VALUE));
        b.put("k", "3");
        // Counts keys, not writes: the second put of "k" replaces the first and the timed "t" adds
        // one, giving 2.
        assertEquals(2, a.size());
        // A key missing under this prefix reads as an empty string, not null.
        assertEquals("", b.get("t"));
        assertTrue(a.remove("k"));
        assertFalse(a.remove("k"));
        a.clear();
        assertEquals(0, a.size());
        assertEquals("3", b.get("k"));
    }

    @Test
    public void dropsExpiredTimedEntriesShortlyAfterStart() {
        StringCacheProvider first = new StringCacheProvider(prefs, "p");
        first.timedPut("old", new CachedDateTime(System.currentTimeMillis() - 1));
        first.timedPut("new", new CachedDateTime(System.currentTimeMillis() + 60_000));
        first.put("text", "x");
        // A past-looking value under another prefix, which cleanup for "p" must not touch.
        prefs.edit().putLong("q-old", 0L).apply();
        shadowOf(Looper.getMainLooper()).idle();

        StringCacheProvider second = new StringCacheProvider(prefs, "p");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.has("old"));
        // Cleanup is deferred: the plain idle above leaves "old" in place, and it goes only once
        // 300 ms of looper time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(second.has("old"));
        assertTrue(second.has("new"));
        assertTrue(second.has("text"));
        assertTrue(prefs.contains("q-old"));
    }
}
