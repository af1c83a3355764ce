/*
 * Subclasses the Android Application without extra startup work, and holds a private routine that
 * wraps the process-wide uncaught exception handler.
 */
package baseapp.gphone.main;

import android.app.Application;
import android.util.Log;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * Logs uncaught exceptions coming from ad threads before rethrowing them;
     * all other exceptions go to the previous default handler.
     */
    private void temporaryFixForGooglePlayServiceAds() {
        // Captured before the wrapper is installed so it can still delegate; it may be null if no
        // handler was set.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                // Matching either the thread name prefix or the exception text logs a warning,
                // then throws a new IllegalAccessError instead of passing the original on.
                if (thread.getName().startsWith("AdWorker") || exception.toString().contains("AdActivity")) {
                    Log.w("ADMOB", "Thread:" + thread.getName() + " thrown an exception.", exception);
                    throw new IllegalAccessError("ADS! " + thread.getName());
                }
                if (defaultHandler == null) {
                    throw new RuntimeException("No default uncaught exception handler.", exception);
                }
                defaultHandler.uncaughtException(thread, exception);
            }
        });
    }
}
