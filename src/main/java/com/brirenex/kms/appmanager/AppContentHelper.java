/*
 * Fetches version, project and maintenance manifests with OkHttp and hands the parsed JSON to the
 * AppContent listener set by initData. Each check enqueues a timestamped GET request and parses
 * the body of a 200 reply. Version and project results are compared with a copy kept in
 * app-content-v2 under the activity's files directory, and that copy is rewritten when the version
 * field differs. Network, status and parse failures reach the listener as false and null. Replies
 * arrive on OkHttp's background threads, not the main thread.
 */
package com.brirenex.kms.appmanager;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类只负责下载远程的配置文件manifest，不负责项目具体内容
 */
public class AppContentHelper {
    private static AppContentHelper mInstance;

    /**
     * Both are set only by initData, which must run before any check because every failure path
     * calls mAppContent.
     */
    private AppContent mAppContent;
    private Activity mActivity;

    /**
     * These two values form the version manifest URL appContentUrl/appId/version.manifest. If
     * either is unset, string concatenation puts the word null into the URL.
     */
    private String appId;
    private String appContentUrl;

    public void initData(Activity activity, AppContent appContent) {
        mActivity = activity;
        mAppContent = appContent;
    }

    /**
     * Returns at once; the result arrives later through handleVersionChecked.
     */
    public void checkVersionManifest() {
        readRemoteVersionFile();
    }

    /**
     * Unlike the version check, the caller passes the full manifest URL.
     */
    public void checkProjectManifest(String projectManifestUrl) {
        readRemoteProjectFile(projectManifestUrl);
    }

    /**
     * The reply must be a JSON array, not an object.
     */
    public void checkMaintenance(String maintenanceUrl) {
        readRemoteMaintenanceFile(maintenanceUrl);
    }

    public void setAppContentUrl(String appContentUrl) {
        this.appContentUrl = appContentUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns null when no activity is set, the file is missing, or reading or parsing fails.
     * Callers treat null as a local version of the empty string.
     */
    private JSONObject readLocalFile(String filename) {
        if (null == mActivity) {
            return null;
        }
        try {
            String url = mActivity.getFilesDir().getPath() + "/app-content-v2/" + filename;
            File filesPath = new File(url);
            if (filesPath.exists()) {
                InputStream inputStream = new FileInputStream(filesPath);
                // The buffer is sized from available() and filled by a single read call.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                String content = new String(buffer, "UTF-8");
                return new JSONObject(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Errors, including a missing activity, are only logged. A failed write leaves the old file in
     * place and does not stop the listener call that follows.
     */
    private void writeLocalFile(JSONObject jsonObject, String localFilename) {
        try {
            String newContent = jsonObject.toString();
            String url = mActivity.getFilesDir().getPath() + "/app-content-v2/" + localFilename;
            String directoryPath = mActivity.getFilesDir().getPath() + "/app-content-v2";
            File file = new File(directoryPath);
            // mkdir creates only this one folder level, which is enough because the files
            // directory already exists. If it fails, the write is skipped silently.
            if (!file.exists()) {
                boolean mkdirResult = file.mkdir();
                if (!mkdirResult) {
                    return;
                }
            }
            File filesPath = new File(url);
            if (!filesPath.exists()) {
                //noinspection ResultOfMethodCallIgnored
                filesPath.createNewFile();
            }
            // false opens in overwrite mode, so the new manifest replaces the old text instead of
            // being appended.
            FileWriter fw = new FileWriter(url, false);
            fw.write(newContent);
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readRemoteVersionFile() {
        try {
            String url = "" + appContentUrl + "/" + appId + "/version.manifest";
            // The current time in milliseconds gives each request a different URL, so a cached
            // copy is not reused. For example, base B and appId 7 give
            // B/7/version.manifest?t=<millis>.
            url = url + "?t=" + (new Date().getTime());
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleVersionChecked(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 counts; other success codes such as 204 take the failure
                    // branch.
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            ResponseBody body = response.body();
                            // string() reads the whole body and closes the response, so only the
                            // else branch closes it explicitly.
                            String html = body.string();
                            JSONObject obj = new JSONObject(html);
                            remoteVersionFileCallback(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAppContent.handleVersionChecked(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleVersionChecked(false, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mAppContent.handleVersionChecked(false, null);
        }
    }

    /**
     * The remote version field is compared with the cached one, and the cache is rewritten only
     * when they differ. The listener gets the remote object either way. A missing file or field
     * counts as the empty string. With no cache and a remote version of 1.2, the two differ and
     * the file is written. If neither has a version field, both are empty and nothing is written.
     * Exceptions here are only logged, so the listener then gets no call.
     */
    private void remoteVersionFileCallback(JSONObject jsonObject) {
        try {
            String remoteVersion = "";
            if (null == jsonObject) {
                remoteVersion = "";
            } else if (jsonObject.has("version")) {
                remoteVersion = jsonObject.getString("version");
            }

            JSONObject localJson = readLocalFile("version.manifest");
            String localVersion = "";
            if (null == localJson) {
                localVersion = "";
            } else if (localJson.has("version")) {
                localVersion = localJson.getString("version");
            }
            if (!localVersion.equals(remoteVersion)) {
                // 服务端版本号和本地版本号不同，需要更新本地文件
                writeLocalFile(jsonObject, "version.manifest");
            }

            mAppContent.handleVersionChecked(true, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request flow as the version check, but against the caller's URL and reporting through
     * handleProjectChecked.
     */
    private void readRemoteProjectFile(String projectManifestUrl) {
        try {
            String url = projectManifestUrl + "?t=" + (new Date().getTime());
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleProjectChecked(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            ResponseBody body = response.body();
                            String html = body.string();
                            JSONObject obj = new JSONObject(html);
                            remoteManifestFileCallback(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAppContent.handleProjectChecked(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleProjectChecked(false, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mAppContent.handleProjectChecked(false, null);
        }
    }

    /**
     * Same comparison as remoteVersionFileCallback, but keyed on project.manifest.
     */
    private void remoteManifestFileCallback(JSONObject jsonObject) {
        try {
            String remoteVersion = "";
            if (null == jsonObject) {
                remoteVersion = "";
            } else if (jsonObject.has("version")) {
                remoteVersion = jsonObject.getString("version");
            }

            JSONObject localJson = readLocalFile("project.manifest");
            String localVersion = "";
            if (null == localJson) {
                localVersion = "";
            } else if (localJson.has("version")) {
                localVersion = localJson.getString("version");
            }
            if (!localVersion.equals(remoteVersion)) {
                // 服务端版本号和本地版本号不同，需要更新本地文件
                writeLocalFile(jsonObject, "project.manifest");
            }

            mAppContent.handleProjectChecked(true, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request flow again, but the body is parsed as a JSON array and never cached locally.
     */
    private void readRemoteMaintenanceFile(String maintenanceUrl) {
        try {
            String url = maintenanceUrl + "?t=" + (new Date().getTime());
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleMaintenance(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            ResponseBody body = response.body();
                            String html = body.string();
                            JSONArray obj = new JSONArray(html);
                            remoteMaintenanceFileCallback(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAppContent.handleMaintenance(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleMaintenance(false, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mAppContent.handleMaintenance(false, null);
        }
    }

    /**
     * Forwards the array as a successful result; an exception thrown by the listener is only
     * logged.
     */
    private void remoteMaintenanceFileCallback(JSONArray jsonArray) {
        try {
            if (null != jsonArray) {
                mAppContent.handleMaintenance(true, jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
