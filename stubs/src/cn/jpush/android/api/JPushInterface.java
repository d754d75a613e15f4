/*
 * Stand-in for the JPush Android client's JPushInterface. There is no push service here: it keeps
 * the alias it is given and answers success, and it delivers no messages itself. A push receiver
 * takes the broadcasts named by the constants below.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean sDebug;

    /** The alias that this device was last registered under; null before setAlias. */
    public static String alias;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d("JPush", "init " + context.getPackageName());
        }
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
