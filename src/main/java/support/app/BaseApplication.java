package support.app;

import android.app.Application;

/**
 * Base of the library's Application classes (VgrApp).
 */
public class BaseApplication extends Application {
}
