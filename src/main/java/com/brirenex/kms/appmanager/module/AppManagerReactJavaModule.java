/*
 * Exposes AppManagerService state and device details to JavaScript as a React Native native
 * module, under the name returned by getName. Most methods are blocking synchronous calls, so JS
 * gets their return value directly while the call runs on the JS thread. The asynchronous methods
 * pass update results, the init status and confirmations on to the AppManagerService singleton.
 */
package com.brirenex.kms.appmanager.module;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.belsalix.module.util.deviceinfo;
import com.brirenex.kms.appmanager.AppManagerService;

import java.util.HashMap;
import java.util.Set;

import javax.annotation.Nonnull;

public class AppManagerReactJavaModule extends ReactContextBaseJavaModule {

    /**
     * Holds the ReactApplicationContext, which getDeviceInfo passes to deviceinfo.getDeviceInfo.
     */
    private Context context;

    public AppManagerReactJavaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);

        context = reactContext;
    }

    // 声明React Native模块的名称，对外暴露
    @Nonnull
    @Override
    public String getName() {
        // JS finds this module by this exact string, so renaming it breaks every JS caller.
        return "AppManagerReactJavaModule";
    }

    /**
     * 获取应用内部文件目录的绝对路径
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getFilesDir(){
        return this.getReactApplicationContext().getFilesDir().getAbsolutePath();
    }


    /**
     * 获取模块参数信息
     * @return WritableMap map;
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getModuleParams() {
        return AppManagerService.getInstance().getParams();
    }

    /**
     * 获取KMS配置信息
     * @return WritableMap map;
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getKmsConfig() {
        return AppManagerService.getInstance().getKmsConfig();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppVersion() {
        return AppManagerService.getInstance().getAppVersion();
    }

    /**
     * 由JS侧调用，将检查更新结果回传给AppManagerService
     */
    @ReactMethod
    public void onCheckedUpdate(ReadableMap params) {
        // toHashMap turns the JS object into nested Java maps and lists, so the service receives
        // plain Java types.
        HashMap map = params.toHashMap();
        AppManagerService.getInstance().onCheckedUpdate(map);
    }

    /**
     * 判定当前渠道是否非正式版本
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isChannelPlatform() {
        // Any channel other than exactly "release" counts as non-release.
        return !AppManagerService.getInstance().getChannelPlatform().equals("release");
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getChannelPlatform() {
        return AppManagerService.getInstance().getChannelPlatform();
    }

    /**
     * 获取设备信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getDeviceInfo() {
        HashMap<String, String> deviceInfo = deviceinfo.getDeviceInfo(context);

        WritableMap deviceMap = Arguments.createMap();
        Set<String> keySet = deviceInfo.keySet();
        for(String key : keySet) {
            // Appending an empty string turns a null value into the text "null" rather than a JS
            // null.
            deviceMap.putString(key, deviceInfo.get(key)+"");
        }

        return deviceMap;
    }

    /**
     * React侧调用，标识应用是否初始化成功
     * @param status
     */
    @ReactMethod
    public void onAppManagerViewInitSuccess(boolean status){
        AppManagerService.getInstance().initSuccessed(status);
    }

    /**
     * 尝试关闭AppManagerView
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void tryCloseAppManagerView() {
        AppManagerService.getInstance().tryCloseAppManagerView();
    }

    /**
     * 由JS侧调用，通知AppManagerService确认
     */
    @ReactMethod
    public void noticeConfirm() {
        AppManagerService.getInstance().noticeConfirm();
    }

}
