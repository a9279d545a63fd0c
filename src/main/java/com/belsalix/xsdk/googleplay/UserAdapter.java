/*
 * Implements the InterfaceUser contract for the Google Play plugin by forwarding login, logout,
 * account queries, review and referrer lookups to the SDKWrapper singleton. Construction reads
 * developer info from PluginWrapper and posts SDK initialization to the main thread, passing
 * itself so SDKWrapper can report review results back. Outcomes reach UserWrapper.onActionResult
 * through actionResult as numeric codes: 2 for login success, 5 for login failure or an
 * uninitialized SDK, and 23 or 24 for review outcomes. Most remaining InterfaceUser methods are
 * empty or return false.
 */
package com.belsalix.xsdk.googleplay;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.UserWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserAdapter implements  InterfaceUser {
    private static final String LOG_TAG ="googleplay."+"UserAdapter";

    private UserAdapter mInstance;
    private Activity mActivity;
    
    /**
     * Constructor.
     * 
     * @param context Current context. 
     */
    public UserAdapter(Context context) {
        // The context must be an Activity; any other type throws ClassCastException here.
        mActivity = (Activity) context;
        mInstance = this;
        
        // SDK setup starts during construction, so creating the adapter is enough to initialize
        // the plugin.
        this.configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(final Hashtable<String, String> curDevInfo) {
        // A null table throws here through toString.
        this.logD("configDeveloperInfo invoked " + curDevInfo.toString());   
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// initSDK SDK
        		boolean isInitSuccess =  SDKWrapper.getInstance().initSDK(mActivity, curDevInfo, mInstance, new ILoginCallback(){
					@Override
					public void onSuccessed(int code,String message) {
						actionResult(0,message);
					}

					@Override
					public void onFailed(int code, String message) {
						actionResult(1,message);
						
					}});

       	 		if(!isInitSuccess){
       	 			actionResult(1,"SDKWrapper.getInstance().initSDK return false");
       	 		}
            }
        });
    }

    
    @Override
    public void login() {
        logD("login() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reports code 5 when initSDK has not finished, so login never starts without a
                // sign-in client.
                if (!SDKWrapper.getInstance().isInited()) {
                	actionResult(5 ,"initSDK fail!");
                	return;
                }
         		SDKWrapper.getInstance().userLogin(mActivity, new ILoginCallback() {

					@Override
					public void onSuccessed(int resultCode,
							String description) {
						actionResult(2,description);
					}

					@Override
					public void onFailed(int resultCode, String description) {
						// Passes on SDKWrapper's code, which is 5 for a failed sign-in.
						actionResult(resultCode , description);

					}});  	
          }
        });
    }

    @Override
    public void logout() {
    	// Does nothing unless a user is logged in, and isLoggedIn turns false only after the
    	// sign-out task completes.
    	SDKWrapper.getInstance().userLogout();             
    }
    
    @Override
    public boolean isLoggedIn() {
    	// Reads SDKWrapper's flag, so it is true only after a sign-in delivered an account.
    	return  SDKWrapper.getInstance().isLogged();
    }
    
    @Override
    public String getUserId() {
    	return  SDKWrapper.getInstance().getUserId();
    }


    @Override
    public String getAccessToken() {
    	return  SDKWrapper.getInstance().getAccessToken();	
    }
    
    /**
     * Runs the review flow on its own ReviewManager and reports nothing, unlike gotoReview, which
     * reports 23 or 24.
     */
    public void feedback()
    {
        ReviewManager reviewmanager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = reviewmanager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewmanager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                   // The flow has finished. The API does not indicate whether the user
                   // reviewed or not, or even whether the review dialog was shown. Thus, no
                   // matter the result, we continue our app flow.
                });
            }
        });
    }


    @Override
    public String getSDKVersion() {
        return  SDKWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
    	return  SDKWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getPluginName(){
    	return  SDKWrapper.getInstance().getPluginName();
    }
    
    
    /**
     * Process action result.
     * 
     * @param retCode Action callback result code.
     * @param msg Additional information
     */
    public void actionResult(int retCode, String msg) {
        this.logD("actionResult code=" + retCode + " msg=" + msg);
        // mInstance is this adapter, set in the constructor, so the wrapper always receives the
        // adapter that produced the result.
        UserWrapper.onActionResult(mInstance, retCode, msg);
    }


    @Override
    public void setDebugMode(boolean debug) {}

    /**
     * Log error.
     */
    protected void logE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.logE(LOG_TAG, msg);
        } else {
            PluginHelper.logE(LOG_TAG, msg, e);
        }
    }

    /**
     * Log debug.
     */
    protected void logD(String msg) {
        try {
            PluginHelper.logD(LOG_TAG, msg);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }
    
    
    public void setUserInfomation(Hashtable<String, Object> loginInfoTable){
        
    }
    
    public void doChangeNickname(){
        
    }
    public void doChangeAvatar(){
        
    }
    
    public void setUserInfo(Hashtable<String, String> userInfo){
        
    }
    
    public void getUserInfo(){
        
    }
    public void getUserInfoByCP(String userInfo){
        
    }
    
    public void setRoleInfo(Hashtable<String, Object> roleInfo){
        
    }
    
 
    public void exit(){
        
    }
    
    public void doFindPwd(){
        
    }
   
    public void changeAdjunctAccount() {
    }

    public boolean canSwitchAccount() {
	    // These capability queries return false for this plugin, so callers treat the features as
	    // absent.
	    return false;
    }
    
    public boolean canKillAppProcess() {
	    return false;
    }
    public boolean isThirdLogin() {
	    return false;
    }
    
    //support LoginRealName
    public boolean getRealNameRegisterQueryResult(){
	    return  false;
    }
    public void realNameRegisterQuery(){
        
    }    
    public void realNameRegister(){
        
    }    
    public void checkRealIdentity(){
        
    }
    public void gotoReview(){
        // Results arrive later through actionResult, with code 24 for a launched flow and 23 for a
        // failure.
        SDKWrapper.getInstance().gotoReview();
    }
    public void gotoStorePage(){
        
    } 

    public boolean isLaunchWithStore(){
        return false;
    } 
    public String getParamFromReferrer(String key){
        // Returns "" instead of null for an unknown key, or when no referrer has been read yet.
        return SDKWrapper.getInstance().getParamsFromReferrer(key);
    } 
    
    @Override
    public boolean isSupportFunction(String funcName){
        // getMethods lists every public method, inherited ones included, so any public name such
        // as toString or one of the empty stubs returns true.
        Method[] publicFuncArr =UserAdapter.class.getMethods();
            
        for(Method curMethod:publicFuncArr) {
            if (curMethod.getName().equals(funcName))
                return true;
        }
        return false;
    }
    
}
