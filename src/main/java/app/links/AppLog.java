/*
 * Thin wrappers over android.util.Log. The static methods log at different levels under one fixed
 * tag and put the caller's tag in front of the message. An instance times a span: the constructor
 * records a start time, and logElapsed logs the start, the end and the gap under the caller's tag.
 */
package app.links;

import android.util.Log;

public class AppLog {

    private Long startTime = 0L;
    private Long endTime   = 0L;

    public static void logDebug( final String tag , final String text ) {
        Log.d("OptimalBrowser", tag + " " + text );
    }

    public static void logInfo( final String tag , final String text ) {
        Log.i("OptimalBrowser", tag + " " + text );
    }

    public static void logWarn( final String tag , final String text ) {
        Log.w("OptimalBrowser", tag + " " + text );
    }

    public static void logError( final String tag , final String text ) {
        Log.e("OptimalBrowser", tag + " " + text );
    }

    public static void logEnd( final String tag , final String text ) {
        Log.d("OptimalBrowser", tag + " " + text + " ---END---" );
    }

    public AppLog( final String tag , final String text ) {
        this.startTime = System.currentTimeMillis();
        Log.d( tag , text + ":measured time start" );
    }

    /**
     * Each call measures from construction, not from the previous call. For example, start 1000
     * and end 1250 log GapTime=250.
     */
    public void logElapsed( final String tag , final String text ) {
        endTime = System.currentTimeMillis();
        Log.d( tag , text +
            ":StartTime=" + startTime + ":EndTime=" + endTime + ":GapTime=" + (endTime-startTime) );
    }
}
