/*
 * Static Android helpers: a connectivity check through ConnectivityManager, a letter-by-letter
 * small-caps conversion, and a null-or-empty string test.
 */
package org.torvitia.generic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidUtils {

    /**
     * Must hold exactly one character for each letter a to z, in alphabetical order, because
     * getSmallCapsString indexes it by c - 'a'.
     */
    private static final String SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both lead to false rather than an
        // exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Lower-case latin letters become their small capital forms; everything else is kept.
     */
    public static String getSmallCapsString(String source) {
        StringBuilder builder = new StringBuilder(source.length());
        for (char c : source.toCharArray()) {
            // For example, 'c' reads index 2. Uppercase letters, digits and non-Latin characters
            // fall through unchanged, and a null source fails earlier at source.length().
            builder.append(c >= 'a' && c <= 'z' ? SMALL_CAPS.charAt(c - 'a') : c);
        }
        return builder.toString();
    }

    public static boolean isNullOrEmptyStr(String value) {
        return value == null || value.isEmpty();
    }
}
