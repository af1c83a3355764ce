/*
 * Lazily fetches and caches the system Vibrator, and vibrates it once for a given time.
 */
package baseapp.gphone.main.util;

import android.content.Context;
import android.os.Vibrator;

import baseapp.gphone.main.BaseApp;

public class VibrateService
{
    private static Vibrator mInstance;
    
    public static Vibrator getInstance()
    {
        if (mInstance == null)
        {
            mInstance = (Vibrator) BaseApp.getInstance().getSystemService(
                    Context.VIBRATOR_SERVICE);
        }
        
        return mInstance;
    }
    
    public static void vibrateFor(final long milliSec)
    {
        // Pattern {0, milliSec}: no delay, then vibrate for milliSec; -1 means no repeat.
        getInstance().vibrate(new long[] { 0, milliSec }, -1);
    }
}
