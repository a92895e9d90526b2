package app.links;

import android.util.Log;

/**
 * The static helpers log under one fixed tag and prefix the caller's tag to the text. Instances
 * measure elapsed time.
 */
public class AppLog {

    private Long startTime = 0L;
    private Long endTime   = 0L;

    public static void logDebug( final String TAG , final String gettext ) {
        Log.d("OptimalBrowser", TAG + " " + gettext );
    }

    public static void logInfo( final String TAG , final String gettext ) {
        Log.i("OptimalBrowser", TAG + " " + gettext );
    }

    public static void logWarn( final String TAG , final String gettext ) {
        Log.w("OptimalBrowser", TAG + " " + gettext );
    }

    public static void logError( final String TAG , final String gettext ) {
        Log.e("OptimalBrowser", TAG + " " + gettext );
    }

    public static void logEnd( final String TAG , final String gettext ) {
        Log.d("OptimalBrowser", TAG + " " + gettext + " ---END---" );
    }

    public AppLog( final String TAG , final String gettext ) {
        this.startTime = System.currentTimeMillis();
        Log.d( TAG , gettext + ":measured time start" );
    }

    /**
     * Each call measures from construction, not from the previous call. A start of 1000 and an end
     * of 1250 gives GapTime=250.
     */
    public void logElapsed( final String TAG , final String gettext ) {
        endTime = System.currentTimeMillis();
        Log.d( TAG , gettext +
            ":StartTime=" + startTime + ":EndTime=" + endTime + ":GapTime=" + (endTime-startTime) );
    }
}
