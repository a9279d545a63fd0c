/*
 * Shares an image, a web link or a local video through the Facebook share dialog.
 * configDeveloperInfo, run from the constructor, registers a lifecycle listener and binds the
 * dialog to a CallbackManager. share builds content from the string map according to shareType and
 * shows the dialog. The dialog's outcome comes back through onActivityResult, which the listener
 * forwards to the CallbackManager; its callback reports 0 for success, 1 for error and 2 for
 * cancel to ShareWrapper, and input problems found in share are reported as 1 as well.
 */
package com.belsalix.xsdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.belsalix.xsdk.InterfaceShare;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.ShareWrapper;

import java.io.File;
import java.util.Hashtable;

public class ShareAdapter implements InterfaceShare {
	/**
	 * A fixed string returned by getSDKVersion; it is not read from the Facebook library.
	 */
	private String SDK_VERSION = "13.1.0";
	private String PLUGIN_VERSION = "0.1.0";
	private String PLUGIN_NAME = "facebook_share";

    private Activity mActivity;
    private ShareAdapter mInstance;
   private CallbackManager mCallbackManager;

	private final static String LOG_TAG = "facebook.ShareAdapter";
	private String mUserId;
	private String mAccessToken;
	ShareDialog shareDialog;

	/**
	 * The context must be an Activity, since the dialog is built on mActivity; any other Context
	 * makes the cast throw.
	 */
	public ShareAdapter(Context context) {
		mActivity = (Activity) context;
		mInstance = this;

        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        // The listener forwards results to mCallbackManager, which is assigned a few lines below
        // in this same call.
        setPluginListener();

        mCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(mActivity);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				ShareWrapper.onShareResult(mInstance, 0, "share successful");
			}

			@Override
			public void onError(FacebookException error) {
				ShareWrapper.onShareResult(mInstance, 1,error.toString());
			}

			@Override
			public void onCancel() {
				ShareWrapper.onShareResult(mInstance, 2,"share canceled");
			}
		});
	}

	@Override
	public void share(Hashtable<String, String> info) {
		if(info.containsKey("shareType")){
			// A shareType that is not a decimal integer makes parseInt throw
			// NumberFormatException. A missing shareType key skips everything without any report.
			int shareType = Integer.parseInt(String.valueOf(info.get("shareType")));
			// 22: 图片, 25: 网页链接, 24: 视频
			switch (shareType){
				case 22:
					if (info.containsKey("imagePath")){
						File imgFile = new File( info.get("imagePath"));
						// A missing file and an undecodable file both report error 1 with the same
						// message.
						if (imgFile.exists()){
							// BitmapFactory.decodeFile returns null when the file cannot be
							// decoded as an image, which reports error 1 too.
							Bitmap bitmap= BitmapFactory.decodeFile(info.get("imagePath"));
							if (bitmap == null) {
								ShareWrapper.onShareResult(mInstance, 1,"请确认imagePath是否为正确");
								// Leaves the switch, so no dialog is shown after the error report.
								break;
							}
							SharePhoto photo = new SharePhoto.Builder()
									.setBitmap(bitmap)
									.build();
							SharePhotoContent content = new SharePhotoContent.Builder()
									.addPhoto(photo)
									.build();
							// The outcome arrives later through onActivityResult and the
							// registered callback, not from this call.
							shareDialog.show(content);
						}else{
							ShareWrapper.onShareResult(mInstance, 1,"请确认imagePath是否为正确");
						}
					} else {
						ShareWrapper.onShareResult(mInstance, 1,"请确认imagePath是否为空");
					}
					break;
				case 25:
					if (info.containsKey("siteUrl")){
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse(String.valueOf(info.get("siteUrl"))))
								.build();
						shareDialog.show(content);
					}else{
						ShareWrapper.onShareResult(mInstance, 1,"请确认siteUrl是否为空");
					}
					break;
				case 24:
					if (info.containsKey("videoUrl")){
						// The videoUrl value is passed to the builder as the video's local URL.
						Uri videoFileUri = Uri.parse(String.valueOf(info.get("videoUrl")));
						ShareVideo shareVideo = new ShareVideo.Builder()
								.setLocalUrl(videoFileUri)
								.build();
						ShareVideoContent content = new ShareVideoContent.Builder()
								.setVideo(shareVideo)
								.build();
						shareDialog.show(content);
					}else{
						ShareWrapper.onShareResult(mInstance, 1,"请确认videoUrl是否为空");
					}
					break;
			}
		}
	}

    private void setPluginListener() {
        logD("setPluginListener");
        PluginWrapper.addListener(new PluginListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Without this forwarding, the share callback registered in configDeveloperInfo
                // would never receive the dialog's result.
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
            }
        });
    }

	@Override
	public void setDebugMode(boolean debug) {
		
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public String getPluginName() {
		return PLUGIN_NAME;
	}


	protected void logE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.logE(LOG_TAG, msg);
		} else {
			PluginHelper.logE(LOG_TAG, msg, e);
		}
	}

	/**
	 * Failures inside the helper's debug logging are caught and routed to logE rather than thrown
	 * to the caller.
	 */
	protected void logD(String msg) {
		try {
			PluginHelper.logD(LOG_TAG, msg);
		} catch (Exception e) {
			logE("logD error", e);
		}
	}
}
