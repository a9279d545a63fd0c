/*
 * Callbacks that receive the project, version and maintenance manifest results, each with a
 * success flag and the parsed JSON.
 */
package com.brirenex.kms.appmanager;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AppContent {
    void handleProjectChecked(Boolean isLoaded, JSONObject data);
    void handleVersionChecked(Boolean isLoaded, JSONObject data);
    void handleMaintenance(Boolean isLoaded, JSONArray data);
}
