/*
 * Routes ad requests from the plugin layer to per-instance adapters for splash, banner,
 * interstitial and rewarded-video ads, kept in adsMap under an instance ID. The constructor queues
 * SDK initialization on the main thread with developer info from PluginWrapper. Splash and banner
 * adapters are created on first show, while interstitial and rewarded adapters are created only by
 * preloadAds, so showing those before a preload reports an error code instead. Results go back
 * through onAdsResult.
 */
package com.belsalix.xsdk.admob;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.admob.banner.BannerAdapter;
import com.belsalix.xsdk.admob.interstitial.InterstitialAdapter;
import com.belsalix.xsdk.admob.rewardvideo.RewardVideoAdapter;
import com.belsalix.xsdk.admob.splash.SplashAdapter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;

public class AdsAdapter implements InterfaceAds{
	private Activity mActivity;//当前应用的上下文

	/**
	 * isDebug：是否是debug模式
	 */
	boolean isDebug = false;
	/**
	 * Always this; kept so the Runnable in configDeveloperInfo can pass the adapter to initSDK.
	 */
	private AdsAdapter mInstance;

	/**
	 * 定义一个存储广告部件的map
	 */
	HashMap<String, InterfaceAds> adsMap = new HashMap<>();

	/**
	 * 获取上下文
	 *
	 * @param context
	 */
	public AdsAdapter(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException.
		mActivity = (Activity) context;
		mInstance = this;
		//配置开发者信息
		Hashtable<String, String> pluginInfo = PluginWrapper.getDeveloperInfo();
		configDeveloperInfo(pluginInfo);
	}

	@Override
	public void setId(String id) {

	}

	@Override
	public String getId() {
		return "Admob";
	}

	/**
	 * 调用AdsWrapper中初始化SDK的方法
	 */
	@Override
	public void configDeveloperInfo(final Hashtable<String, String> developerInfo) {

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AdsWrapper.getInstance().initSDK(mActivity, mInstance, developerInfo);
			}
		});
	}


	/**
	 * 按广告类型（1 开屏、2 横幅、3 插屏、7 激励视频）展示广告
	 *
	 * @param adsType
	 * @param adsInfo
	 */
	@Override
	public void showAds(int adsType, Hashtable<String, String> adsInfo) {
		// Each ad type has its own default key ("splash", "banner", "interstitial",
		// "rewardVideo"), and a caller-supplied instanceId lets several adapters of one type
		// coexist.
		String instanceId = "";
		switch (adsType) {
			case 1:
				if (adsInfo.get("instanceId") != null) {
					instanceId = adsInfo.get("instanceId");
				} else {
					instanceId = "splash";
				}

				// An adapter is reused once created; debug mode is copied only at creation, so a
				// later setDebugMode does not reach existing adapters.
				if (adsMap.get(instanceId) == null) {
					InterfaceAds interfaceAds = new SplashAdapter(mActivity);
					interfaceAds.setDebugMode(isDebug);
					adsMap.put(instanceId, interfaceAds);
					adsMap.get(instanceId).setId(instanceId);
				}

				adsMap.get(instanceId).showAds(1, adsInfo);
				break;

			case 2:
				// The banner adapter receives a new table with only these keys plus notch height;
				// any other caller keys are dropped.
				String bannerId = adsInfo.get("bannerId");
				String bannerPosition = "0";
				if (adsInfo.containsKey("bannerposition")) {
					bannerPosition = adsInfo.get("bannerposition");
				}
				if (adsInfo.get("instanceId") != null) {
					instanceId = adsInfo.get("instanceId");
				} else {
					instanceId = "banner";
				}

				String width = "0";
				if (adsInfo.containsKey("bannerWidth")) {
					width = String.valueOf(adsInfo.get("bannerWidth"));
				}
				String height = "0";
				if (adsInfo.containsKey("bannerHeight")) {
					height = String.valueOf(adsInfo.get("bannerHeight"));
				}

				if (adsMap.get(instanceId) == null) {
					InterfaceAds interfaceAds = new BannerAdapter(mActivity);
					interfaceAds.setDebugMode(isDebug);
					adsMap.put(instanceId, interfaceAds);
					adsMap.get(instanceId).setId(instanceId);
				}

				Hashtable<String, String> info = new Hashtable<String, String>();
				if (bannerId != null) {
					info.put("bannerId", bannerId);
				}
				info.put("bannerposition", bannerPosition);
				// Size is passed only when both are non-zero: width "320" with height "0" passes
				// neither.
				if (!width.equals("0") && !height.equals("0")) {
					info.put("bannerWidth", width);
					info.put("bannerHeight", height);
				}
				info.put("notchheight", String.valueOf(AdsWrapper.getInstance().notchheight));
				adsMap.get(instanceId).showAds(2, info);
				break;

			case 3:
				if (adsInfo.get("instanceId") != null) {
					instanceId = adsInfo.get("instanceId");
				} else {
					instanceId = "interstitial";
				}
				// Not created here; without a prior preloadAds for this ID, it reports code 24 and
				// shows a message.
				if (adsMap.get(instanceId) != null) {
					adsMap.get(instanceId).showAds(3, adsInfo);
				} else {
					onAdsResult(24, "InterstitialAds is not loaded");
					AdsWrapper.getInstance().showMsg("InterstitialAds is not loaded", isDebug);
				}
				break;

			case 7:
				if (adsInfo.get("instanceId") != null) {
					instanceId = adsInfo.get("instanceId");
				} else {
					instanceId = "rewardVideo";
				}
				// As with interstitials, a missing preload reports code 33.
				if (adsMap.get(instanceId) != null) {
					adsMap.get(instanceId).showAds(7, adsInfo);
				} else {
					onAdsResult(33, "RewardAds is not loaded");
					AdsWrapper.getInstance().showMsg("RewardAds is not loaded", isDebug);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void showAds(int adsType) {

	}

	@Override
	public void hideAds() {
		// Hides every adapter created so far, of every type.
		for (String key : adsMap.keySet()) {
			adsMap.get(key).hideAds();
		}
	}

	@Override
	public void hideAds(String key) {
		if (adsMap.get(key) != null) {
			adsMap.get(key).hideAds();
		}
	}

	@Override
	public void destroyAds() {

	}


	@Override
	public void preloadAds(int adsType, Hashtable<String, String> data) {
		// Creates the adapter on first use and forwards the preload; types other than 3 and 7 are
		// ignored.
		String instanceId = "";
		switch (adsType) {
			case 3:
				if (data.get("instanceId") != null) {
					instanceId = data.get("instanceId");
				} else {
					instanceId = "interstitial";
				}

				if (adsMap.get(instanceId) == null) {
					InterfaceAds interfaceAds = new InterstitialAdapter(mActivity);
					interfaceAds.setDebugMode(isDebug);
					adsMap.put(instanceId, interfaceAds);
					adsMap.get(instanceId).setId(instanceId);
				}

				adsMap.get(instanceId).preloadAds(3, data);
				break;

			case 7:
				if (data.get("instanceId") != null) {
					instanceId = data.get("instanceId");
				} else {
					instanceId = "rewardVideo";
				}

				if (adsMap.get(instanceId) == null) {
					InterfaceAds interfaceAds = new RewardVideoAdapter(mActivity);
					interfaceAds.setDebugMode(isDebug);
					adsMap.put(instanceId, interfaceAds);
					adsMap.get(instanceId).setId(instanceId);
				}

				adsMap.get(instanceId).preloadAds(7, data);
				break;

			default:
				break;
		}
	}


	/*预加载广告*/
	public void doPreloadAds(int placement, Hashtable<String, Object> data) {
		// Converts each value with String.valueOf, e.g. Integer 50 becomes "50"; a Hashtable
		// cannot hold null values.
		Hashtable<String, String> params = new Hashtable<>();
		for(String key: data.keySet()) {
			params.put(key, String.valueOf(data.get(key)));
		}
		preloadAds(placement, params);
	}

	/*展示广告*/
	public void doShowAds(int placement, Hashtable<String, Object> data) {
		Hashtable<String, String> params = new Hashtable<>();
		for(String key: data.keySet()) {
			params.put(key, String.valueOf(data.get(key)));
		}
		showAds(placement, params);
	}

	/*隐藏广告*/
	public void doHideAds(int placement, Hashtable<String, Object> data) {
		// Ignores placement and data and hides every adapter.
		hideAds();
	}

	/*销毁广告*/
	public void doDestroyAds(int placement, Hashtable<String, Object> data) {
		destroyAds();
	}


	/**
	 * 设置调试状态
	 *
	 * @param isDebug
	 */
	@Override
	public void setDebugMode(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * 获取SDK版本
	 *
	 * @return SDK版本
	 */
	@Override
	public String getSDKVersion() {
		return "20.5.0";
	}

	/**
	 * 获取插件版本
	 *
	 * @return 插件版本
	 */
	@Override
	public String getPluginVersion() {
		return "0.1.0.5";
	}

	/**
	 * 获取插件名
	 *
	 * @return 插件名
	 */
	@Override
	public String getPluginName() {
		return "Admob";
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		// Matches by name only against public methods, including inherited ones such as those of
		// Object, so "toString" or any overloaded name returns true.
		Class clz = AdsAdapter.class;
		Method[] methods = clz.getMethods();
		for (Method method : methods) {

			String name = method.getName();
			if (name.equals(functionName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 回传广告结果
	 *
	 * @param code
	 */
	public void onAdsResult(int code, String msg) {
		// Reports through com.belsalix.xsdk.AdsWrapper, a different class from the package-local
		// AdsWrapper used for initSDK and showMsg.
		com.belsalix.xsdk.AdsWrapper.onAdsResult(mInstance, code, msg);
	}
}
