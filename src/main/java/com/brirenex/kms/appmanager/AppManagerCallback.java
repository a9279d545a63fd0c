/*
 * Listener for download status, network speed, notice info, notice confirmation and update-check
 * results.
 */
package com.brirenex.kms.appmanager;

import java.util.HashMap;
import java.util.Map;

public interface AppManagerCallback {

    void onDownloaderCallback(int status, Map<String, Object> map);

    void onNetSpeedCallback(int type, String speed);

    void onNoticeInfoCallBack(HashMap<String, Object> map);

    void onNoticeConfirmCallback();

    void onCheckUpdate(HashMap<String, String> map);
}
