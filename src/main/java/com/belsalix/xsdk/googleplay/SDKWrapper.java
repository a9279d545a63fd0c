/*
 * Connects a plugin layer to Google Sign-In, the in-app review flow and the Play install referrer,
 * through one shared instance that UserAdapter drives. initSDK must run first: it keeps the
 * Activity, builds the sign-in client and review manager, optionally starts the referrer
 * connection, and registers a lifecycle listener with PluginWrapper. userLogin opens the sign-in
 * screen, and its result comes back through that listener's onActivityResult. That handler fills
 * mToken and mUserId and reports to the callback saved by userLogin. Review results go to the
 * UserAdapter handed to initSDK, and referrer lookups read a map the referrer callback fills
 * asynchronously.
 */
package com.belsalix.xsdk.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;

import java.util.HashMap;
import java.util.Hashtable;

public class SDKWrapper {
    private static SDKWrapper mInstance;    
    private static final String LOG_TAG = "googleplay."+"SDKWrapper";
    
    // Plugin information
    private static final String PLUGIN_VERSION = "19.2.0";
    private static final String PLUGIN_NAME = "googleplay";
    private static final String SDK_VERSION = "1.0.0";
    /**
     * The referrer callback replaces this map wholesale. It stays empty until that callback parses
     * a referrer, so any lookup made before then returns "".
     */
    private HashMap<String, String> installReferrerParams=new HashMap<String, String>();
    /**
     * Set from the SupportInstallReferrer entry, and turned off when the referrer service reports
     * it is unsupported or unavailable. getParamsFromReferrer reads it, so initSDK must have set
     * it before any lookup.
     */
    private Boolean supportInstallReferrer;

    private static final int RC_LEADERBOARD_UI = 9004;
    private ReviewManager mReviewManager;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult. onActivityResult handles only results that
     * carry this value, 7777.
     */
    private int RC_SIGN_IN = 7777;

    // login type
    private static GoogleSignInOptions loginType = null;

    // Login status
    private boolean isLogining = false;
    /**
     * Becomes true only after a sign-in result or a resume delivers an account, and false once a
     * sign-out task completes.
     */
    private boolean isLogged = false;
    private String mToken;
    private String mUserId;

    // Context
    private Activity mActivity = null;
    // Initializing status
    private boolean mInited = false;
    // Debugging status
    private boolean mDebug = false;
    /**
     * Receives review results through actionResult. Every initSDK call with an InterfaceUser sets
     * it, even after initialization.
     */
    private UserAdapter mUserAdapter = null;
    private String mClientId;
    /**
     * Get instance of this class.
     *
     * @return instance of this class.
     */
    public static SDKWrapper getInstance() {
        // The instance is created on the first call, and UserAdapter and the lifecycle listener
        // all reach that same instance through here.
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }

        return mInstance;
    }

    /**
     * Initialize plugin.
     *
     * @param ctx  Current context.
     * @param curDevInfo  Developer information.
     * @param user To operate the user center
     * @param loginCallback  login Callback .
     */    
    public boolean initSDK(final Activity ctx, final Hashtable<String, String> curDevInfo,Object user,final ILoginCallback loginCallback) {
        logD("start init SDK ");
        // This runs before the mInited check, so a repeated call still replaces the adapter that
        // gets review results while the rest of setup is skipped.
        if (user instanceof InterfaceUser)
            mUserAdapter = (UserAdapter) user;
        
        if (mInited)
            return true;

        mActivity = ctx;
        mInited = false;

        // Set Debugging status
        mDebug = PluginHelper.getDebugMode();  

        loginType =GoogleSignInOptions.DEFAULT_SIGN_IN;
        // The requestIdToken call below uses this ID, so getAccessToken returns an ID token issued
        // for it. A missing key gives null.
        mClientId =curDevInfo.get("GoogleClientId");


        // Boolean.valueOf is true only for "true", ignoring case. A missing key or any other text
        // gives false, so the referrer is not queried.
        supportInstallReferrer = Boolean.valueOf(curDevInfo.get("SupportInstallReferrer"));
        if (supportInstallReferrer) {
            initInstallReferrer();
        }

        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(loginType).requestIdToken(mClientId).build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity,signInOption);
        mReviewManager= ReviewManagerFactory.create(mActivity);


        // Without this registration onActivityResult never runs, and a sign-in that has started
        // never reports a result.
        setPluginListener();

        logD("init SDK finish");
        // Set last, so isInited stays false, and UserAdapter.login refuses, until every client
        // above exists.
        mInited = true;
        return true;
    }

    private  void setPluginListener() {
        logD("setPluginListener");
        PluginListener listener = new PluginListener() {


            @Override
            public void onResume() {

                // Resume login
                if (isLogining) {
                    // Fallback for a resume while a sign-in is still pending: a cached account
                    // completes the login with code 2 at once.
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
                    if (account != null) {
                        mToken = account.getIdToken();
                        mUserId = account.getId();
                        isLogged = true;
                        mListener.onSuccessed(2, "");
                        isLogining = false;
                    }
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode==RC_SIGN_IN) {
                    // Cleared before handling because Android delivers onActivityResult before
                    // onResume, so the following onResume does not report the same login a second
                    // time.
                    isLogining = false;
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                    } catch (ApiException e) {
                        logD(e.getMessage());
                    }
                }

            }

            @Override
            public void onRequestPermissionsResult(int requestCode,
                                                   String[] permissions, int[] grantResults) {

            }
        };

        // Note: Set the plugin listener
        PluginWrapper.addListener(listener);
    }

  /**
   * On success it stores the ID token and account ID, marks the user logged in and reports code 2.
   * On ApiException it reports code 5 with the status code in the message. Both paths need
   * mListener, which userLogin sets.
   */
  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);

      mToken = account.getIdToken();
      mUserId = account.getId();       
      isLogged = true;
        mListener.onSuccessed(2, "");

    } catch (ApiException e) {
        logD("signInResult:failed code=" + e.getStatusCode() + ":"+e.getStatus());
        mListener.onFailed(5, "signInResult:failed code=" + e.getStatusCode());
     
    }
  }

    /**
     * @return the mInited
     */
    public boolean isInited() {
        return mInited;
    }

    /**
     * @return the isLogged
     */
    public boolean isLogged() {
        return isLogged;
    }

    /**
     * Callback from the latest userLogin call; both handleSignInResult and onResume report through
     * it.
     */
    ILoginCallback mListener;

    /**
     * Perform user login operation.
     */
    public void userLogin(final Activity ctx, ILoginCallback listener) {
        // Note: Start the Google sign-in flow; the result arrives in onActivityResult
        PluginWrapper.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                logD("login invoked!");

                // Saved before the sign-in screen starts, so the result handler has a target.
                mListener=listener;
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
                Intent intent=mGoogleSignInClient.getSignInIntent();
                // Runs on the main thread and needs mActivity and mGoogleSignInClient, which only
                // initSDK sets.
                mActivity.startActivityForResult(intent, RC_SIGN_IN);
                isLogining = true;
            }});
    }

    /**
     * Perform user logout operation.
     */
    public void userLogout() {
     // Does nothing before initSDK or while no user is logged in.
     if(mGoogleSignInClient ==null)return;
     if(!isLogged)return;
     mGoogleSignInClient.signOut()
      .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {
          // A complete listener fires on success and on failure, so isLogged drops either way.
          isLogged = false;
        }
      });           
    }

    public void gotoReview() {
        // Needs mReviewManager from initSDK and an adapter in mUserAdapter. It reports 24 when
        // launchReviewFlow succeeds, and 23 when the launch fails or the review info request
        // fails.
        Task<ReviewInfo> request = mReviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = mReviewManager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    if(!task2.isComplete())
                        mUserAdapter.actionResult(23, "goto review error");
                   // The flow has finished. The API does not indicate whether the user
                   // reviewed or not, or even whether the review dialog was shown.
                });
                flow.addOnSuccessListener(dummy->{
                     mUserAdapter.actionResult(24, "goto review error");
                });
                flow.addOnFailureListener(e->{
                    mUserAdapter.actionResult(23, e.getMessage());
                });
            } else {
                mUserAdapter.actionResult(23, "goto review error");
            }
        });        

    }
    public String getParamsFromReferrer(String key){
        // Returns "" when referrer support is off, the map is empty or the key is absent, so
        // callers never receive null.
        if(supportInstallReferrer&&installReferrerParams!=null&&!installReferrerParams.isEmpty()){
            if(installReferrerParams.get(key)!=null)
                return installReferrerParams.get(key);
        }
        return "";       
    }

private InstallReferrerClient referrerClient;
    /**
     * install referrer
     */
    private  void initInstallReferrer() {
    // The connection is asynchronous, so parameters become available only after
    // onInstallReferrerSetupFinished receives OK.
    referrerClient = InstallReferrerClient.newBuilder(mActivity).build();
    referrerClient.startConnection(new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            switch (responseCode) {
                case InstallReferrerResponse.OK:
                   ReferrerDetails response = null;
                   try {
                        response = referrerClient.getInstallReferrer();
                                         String referrerUrl = response.getInstallReferrer();
                                         // Only this OK path fills the map; a RemoteException
                                         // leaves the previous map in place.
                                         installReferrerParams=URLRequest(referrerUrl);                        
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }  
                    break;
                // Unsupported or unavailable responses turn support off, so later lookups return
                // "" immediately.
                case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    supportInstallReferrer=false;
                    break;
                case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    supportInstallReferrer=false;
                    break;
            }
            // Runs for every response code, including unlisted ones, and closes the connection
            // after the single read.
            referrerClient.endConnection();
        }
                              

       @Override
       public void onInstallReferrerServiceDisconnected() {
                             
       }
    });
}
/**
 * Parses the text after a '?', or a plain query string. Values are not URL-decoded, and a later duplicate key
 * overwrites an earlier one. For example "App?Ref=A&x&&a=b=c" gives {ref=a, x="", a=b}: the empty
 * piece is skipped, and only the text between the first and second '=' is kept as the value.
 */
public static HashMap<String, String> URLRequest(String URL) {
    HashMap<String, String> mapRequest = new HashMap<String, String>();
    String strUrl = TruncateUrlPage(URL);
    // A query with nothing after '?' yields an empty map instead of null.
    if (strUrl == null)
        return mapRequest;

    String[] arrSplit = strUrl.split("[&]");
    for (String strSplit : arrSplit) {
        String[] arrSplitEqual = strSplit.split("[=]");
        if (arrSplitEqual.length > 1)
            mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
        else {
            if (!"".equals(arrSplitEqual[0]))
                mapRequest.put(arrSplitEqual[0], "");
        }
    }
    return mapRequest;
}

/**
 * Lower-cases the whole string and returns the text between the first and second '?', or the whole
 * string when it has no '?' (the plain query string that the store delivers). It returns null when
 * nothing follows the '?': "a?" splits to one piece because trailing empties are dropped. A null
 * argument throws.
 */
private static String TruncateUrlPage(String strURL) {
    String strAllParam = null;
    strURL = strURL.trim().toLowerCase();
    if (strURL.indexOf('?') < 0)
        strURL = "?" + strURL;
    String[] arrSplit = strURL.split("[?]");
    if (strURL.length() > 1)
        if (arrSplit.length > 1)
            if (arrSplit[1] != null)
                strAllParam = arrSplit[1];
    return strAllParam;
}

    /**
     * Get access mToken.
     */
    public String getAccessToken() {
        return mToken;
    }

    /**
     * Get userID.
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * Log error.
     */
    protected void logE(String msg, Exception e) {
        // With a null exception only the message is logged.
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
            // Errors thrown by the logging helper are sent to the error log instead of reaching
            // the caller.
            logE("logD error", e);
        }
    }

    /**
     * Log information.
     */
    protected void logI(String msg) {
        try {
            PluginHelper.logI(LOG_TAG, msg);
        } catch (Exception e) {
            // As in logD, a failing helper call is sent to the error log.
            logE("logD error", e);
        }
    }

    public String getPluginName() {
        return PLUGIN_NAME;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }
}
