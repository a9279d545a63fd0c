/*
 * Stand-in for the Cocos2d-x JavaScript bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge).
 * In the engine evalString runs the script in its JS engine; there is no JS engine here, so each
 * script is recorded in the log under the tag "JS" (what JS would have received).
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * Returns 0: the script is recorded, nothing evaluates it.
     */
    public static int evalString(String value) {
        Log.d("JS", value);
        return 0;
    }
}
