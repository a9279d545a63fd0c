/* Stand-in for the AIHelp SDK (net.aihelp): no AIHelp server or screen; init finishes on the main looper and then reports through the initialized callback (also to a callback set after that), and showConversation and updateUserInfo are recorded in the log under "AIHelp" with what they were given. */
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";
    private static final String SDK_VERSION = "stand-in";

    private static boolean sInitialized;
    private static OnAIHelpInitializedCallback sCallback;

    private AIHelpSupport() {
    }

    public static void init(Context context, String apiKey, String domainName, String appId) {
        Log.i(TAG, "init apiKey=" + apiKey + " domain=" + domainName + " appId=" + appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnAIHelpInitializedCallback callback;
                synchronized (AIHelpSupport.class) {
                    sInitialized = true;
                    callback = sCallback;
                }
                Log.i(TAG, "initialized");
                if (callback != null) {
                    callback.onAIHelpInitialized();
                }
            }
        });
    }

    /** A callback set after init has finished is told at once (on the main looper). */
    public static void setOnAIHelpInitializedCallback(final OnAIHelpInitializedCallback callback) {
        boolean initialized;
        synchronized (AIHelpSupport.class) {
            sCallback = callback;
            initialized = sInitialized;
        }
        if (initialized) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAIHelpInitialized();
                }
            });
        }
    }

    public static void showConversation(ConversationConfig config) {
        Log.i(TAG, "showConversation " + config);
    }

    public static void updateUserInfo(UserConfig config) {
        Log.i(TAG, "updateUserInfo " + config);
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
