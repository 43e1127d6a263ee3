package support.core.content;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {

    /**
     * Services are only reached by explicit intents: an intent naming no component is kept to the
     * app's own package.
     */
    public static void prepareIntent(Context context, Intent intent) {
        if (intent.getComponent() == null && intent.getPackage() == null) {
            intent.setPackage(context.getPackageName());
        }
    }
}
