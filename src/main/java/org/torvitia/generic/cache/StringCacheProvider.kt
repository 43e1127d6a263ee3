package org.torvitia.generic.cache

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

/**
 * Every stored key is keyPrefix + "-" + key; clear, size and cleanup only touch keys with that
 * prefix.
 */
class StringCacheProvider(val prefs : SharedPreferences, val keyPrefix:String)  : ICacheProvider {

    init {
        // A thread without a looper posts the cleanup to the main looper instead.
        // Put just a little bit of a delay before cleaning up old cached data.
        Handler(Looper.myLooper() ?: Looper.getMainLooper())
            .postDelayed( { this.cleanUpOldTimedData() }, 300)
    }

    override fun get(key : String): String {
        // A missing key yields an empty string, never null.
        return prefs.getString((keyPrefix + "-" +key), "") ?: ""
    }

    override fun has(key: String): Boolean {
        return prefs.contains((keyPrefix + "-" + key))
    }

    override fun put(key: String, value:String) {
        if (prefs.contains((keyPrefix + "-" + key)))
            prefs.edit().remove((keyPrefix + "-" + key)).apply()

        prefs.edit()
            .putString((keyPrefix + "-" + key), value)
            .apply()
    }


    /**
     * Remove data from the Shared Preferences
     */
    override fun remove(key: String) : Boolean {
        // True only when the key existed before this call.
        var removed = false

        if(prefs.contains((keyPrefix + "-" + key))) {
            prefs.edit().remove((keyPrefix + "-" + key)).apply()
            removed = true
        }

        return removed
    }

    override fun timedPut(key: String, time: CachedDateTime) {
        if (prefs.contains((keyPrefix + "-" + key)))
            prefs.edit().remove((keyPrefix + "-" + key)).apply()

        prefs.edit()
            .putLong((keyPrefix + "-" + key), time.currentMillis)
            .apply()
    }

    /**
     * Removes timed entries under this key prefix whose stored time has passed.
     */
    fun cleanUpOldTimedData() {
        // All removals go into one editor and are applied together after the scan.
        val editor = prefs.edit()
        for(entry in prefs.all.entries) {
            // Only Long values count as timed entries, so strings from put under this prefix
            // survive cleanup.
            if(entry.key.startsWith(keyPrefix + "-") && entry.value is Long) {

                // only delete the timed data if it is old.
                if (System.currentTimeMillis() > entry.value as Long)
                    editor.remove(entry.key)
            }
        }
        editor.apply()
    }

    override fun clear() {
        val editor = prefs.edit()
        for(entry in prefs.all.entries) {
            if(entry.key.startsWith(keyPrefix + "-")) {
                editor.remove(entry.key)
            }
        }
        editor.apply()
    }

    /**
     * Counts both string and timed entries under this prefix.
     */
    override fun size(): Int {
        var count = 0
        for(entry in prefs.all.entries) {
            if(entry.key.startsWith(keyPrefix + "-")) {
                count++
            }
        }
        return count
    }
}
