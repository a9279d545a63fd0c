/* Stand-in for the ThinkingData SDK (cn.thinkingdata.android, 2.x API): the project settings (app id, receiver URL, mode). */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG
    }

    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
