/*
 * Bridges Unity game code to the AATKit ad SDK on Android. Unity calls the public aatkit* methods,
 * which check for a current activity and a completed init. They then run SDK calls on the UI
 * thread, and block on a FutureTask when Unity needs a return value. Placements are addressed by
 * name from Unity and by int id in the SDK, with placementsMap translating between the two. SDK
 * delegate callbacks are turned back into names and forwarded to a Unity game object through
 * UnitySendMessage. One of the init methods must run before any other call passes isAATKit, and a
 * placement must be created before name-based calls can find it.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.NativeAdData;
import com.taltator.addapptr.ad.VASTAdData;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AATKitActivity implements com.taltator.addapptr.AATKit.Delegate {
	/**
	 * Plugin version appended to the SDK's plugin information at init and returned, with the SDK
	 * version, by aatkitGetVersion.
	 */
	private static final String VERSION = "2.11.2";
	/**
	 * Lazily created by instance(); each init method registers this reference as the SDK delegate,
	 * so callbacks reach the instance held here.
	 */
	private static AATKitActivity sInstance;
	/**
	 * Size codes sent from Unity to aatkitCreatePlacement. Apart from BannerAuto and Rewarded, a
	 * code is used directly as a PlacementSize ordinal, so these values must keep matching that
	 * enum's order.
	 */
	private static final int Banner320x53 = 0;
	private static final int Banner768x90 = 1;
	private static final int Banner300x250 = 2;
	private static final int Fullscreen = 3;
	/**
	 * Listed among the size codes, but switchLayoutParams uses it as an alignment code, where it
	 * fills the gap between BottomLeft (3) and BottomRight (5).
	 */
	private static final int BottomCenter = 4;
	private static final int Native = 5;
	private static final int MultiSizeBanner = 6;
	private static final int Rewarded = 7;
	/**
	 * Not a PlacementSize ordinal; aatkitCreatePlacement replaces it with a 320x53 or 768x90
	 * banner, depending on the screen diagonal.
	 */
	private static final int BannerAuto = 10;

	/**
	 * Alignment codes read by switchLayoutParams; with BottomCenter they cover 0 to 5.
	 */
	private static final int TopLeft = 0;
	private static final int TopCenter = 1;
	private static final int TopRight = 2;
	private static final int BottomLeft = 3;
	private static final int BottomRight = 5;

	/**
	 * Set to true only at the end of a successful init task and cleared by aatkitOnDestroy;
	 * isAATKit needs both this flag and the SDK's own flag.
	 */
	private boolean isInitialized = false;
	/**
	 * Placement name to SDK id, filled by aatkitCreatePlacement, searched in reverse by
	 * getPlacementNameById, and cleared on destroy.
	 */
	private HashMap<String, Integer> placementsMap;
	/**
	 * Whether a placement should auto-reload. Creation sets it to false for non-native placements,
	 * start/stop toggle it, and resume uses it to restart reloading.
	 * aatkitStartPlacementAutoReloadWithSeconds does not record it.
	 */
	private HashMap<String, Boolean> placementsAutoreload;
	/**
	 * Native ads handed to Unity, keyed by the "native_N" ids made in aatkitGetNativeAd.
	 */
	private HashMap<String, AATKitNativeAd> nativeAds;

	/**
	 * Static counter, incremented before use, so the first native id is "native_1" and ids keep
	 * rising across instances.
	 */
	private static int nativeAdLastId = 0;
	/**
	 * Refreshed from UnityPlayer on every isActivity call, so UI work always targets Unity's
	 * current activity.
	 */
	private Activity activity;
	/**
	 * Name of the Unity game object that receives every aatkitEvent message; set by each init
	 * method.
	 */
	private String aatkitObject;
	private static final String TAG = "AATKitUnity";
	/**
	 * Gates only the plugin's own log() output; aatkitSetDebugEnabled turns it on and nothing here
	 * turns it off.
	 */
	private boolean debugLog = false;

	/**
	 * Latest multi-size banner layout delivered by the SDK callback, per placement id; an older
	 * layout is destroyed when a new one arrives.
	 */
	private HashMap<Integer, BannerPlacementLayout> loadedMultiSizeBanners;
	/**
	 * Layout params kept per multi-size placement id. A position set before a banner loads, and
	 * alignment or position set for one banner, are reused for the next banner the callback adds.
	 */
	private HashMap<Integer, FrameLayout.LayoutParams> multiSizeLayoutParams;

	public static AATKitActivity instance() {
		if (sInstance == null) {
			sInstance = new AATKitActivity();
		}
		return sInstance;
	}

	/**
	 * Captures Unity's current activity and starts every map empty; no SDK work happens until an
	 * init method runs.
	 */
	public AATKitActivity() {
		activity = UnityPlayer.currentActivity;
		placementsMap = new HashMap<String, Integer>();
		placementsAutoreload = new HashMap<String, Boolean>();
		nativeAds = new HashMap<String, AATKitNativeAd>();
		loadedMultiSizeBanners = new HashMap<>();
		multiSizeLayoutParams = new HashMap<>();
	}

	private void log(String log) {
		if (debugLog) {
			Log.d(TAG, log);
		}
	}

	/**
	 * Re-reads the activity on each call and logs an error when it is null. All guarded public
	 * methods then skip their work and return their default value.
	 */
	private boolean isActivity() {
		activity = UnityPlayer.currentActivity;
		if (activity != null) {
			return true;
		} else {
			Log.e(TAG, "Fatal error! Activity is null.");
			return false;
		}
	}

	/**
	 * Both the local flag and the SDK flag must be set. aatkitOnDestroy clears the local flag at
	 * once, so calls fail here even before the SDK is destroyed on the UI thread.
	 */
	private boolean isAATKit() {
		if (isInitialized && com.taltator.addapptr.AATKit.isInitialized())
			return true;
		else {
			Log.e(TAG, "Fatal error! aatkit is not initialized!");
			return false;
		}
	}

	/**
	 * The message is a placement name, or "true"/"false" for ObtainedAdRules; methodName must
	 * match a method on the Unity object.
	 */
	private void aatkitEvent(String methodName, String message) {
		UnityPlayer.UnitySendMessage(aatkitObject, methodName, message);
	}

	/**
	 * Initializes the SDK on the UI thread and blocks the caller until that finishes. When the SDK
	 * is already initialized only aatkitObject changes. The task either returns true or throws, so
	 * failures arrive in the catch as an ExecutionException whose cause is logged.
	 */
	public void aatkitInit(final String gameobject) {
		Log.d(TAG, "init");
		aatkitObject = gameobject;

		if (isActivity() && !com.taltator.addapptr.AATKit.isInitialized()) {
			FutureTask<Boolean> future_init = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
					AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
					// Registers the singleton as delegate so every callback in this class is
					// routed back to Unity.
					configuration.setDelegate(sInstance);
					com.taltator.addapptr.AATKit.init(configuration);
					// Resume is reported right after init because the SDK is initialized while the
					// activity is already running.
					com.taltator.addapptr.AATKit.onActivityResume(activity);
					// Set last, so isAATKit only passes once init and resume have both completed.
					isInitialized = true;
					return true;
				}
			});

			// Activity.runOnUiThread runs the task at once when already on the UI thread and posts
			// it otherwise; get() then waits on the calling thread for the result.
			activity.runOnUiThread(future_init);
			try {
				Boolean result = future_init.get();
				if (!result) {
					Log.e(TAG, "Can't init aatkit!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "init call error!", e.getCause());
			}
		}
	}

	/**
	 * Same sequence as aatkitInit, with the given test account id added to the configuration
	 * before init.
	 */
	public void aatkitInitWithTestMode(final String gameobject, final int testID) {
		Log.d(TAG, "initWithTestMode");
		aatkitObject = gameobject;

		if (isActivity() && !com.taltator.addapptr.AATKit.isInitialized()) {
			FutureTask<Boolean> future_init = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					Log.d(TAG, "Init testID = " + testID);
					PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
					AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
					configuration.setDelegate(sInstance);
					configuration.setTestModeAccountId(testID);
					com.taltator.addapptr.AATKit.init(configuration);
					com.taltator.addapptr.AATKit.onActivityResume(activity);
					isInitialized = true;
					return true;
				}
			});

			activity.runOnUiThread(future_init);
			try {
				Boolean result = future_init.get();
				if (!result) {
					Log.e(TAG, "Can't init aatkit!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "initWithTestMode call error!", e.getCause());
			}
		}
	}

	/**
	 * Same sequence as aatkitInit, with rule caching and an initial rules string set on the
	 * configuration before init.
	 */
	public void aatkitInitWithRulesCaching(final String gameobject, final boolean cachingEnabled, final String initialRulesConfigurationString) {
		Log.d(TAG, "initWithRulesCaching");
		aatkitObject = gameobject;

		if (isActivity() && !com.taltator.addapptr.AATKit.isInitialized()) {
			FutureTask<Boolean> future_init = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
					AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
					configuration.setDelegate(sInstance);
					configuration.setShouldCacheRules(cachingEnabled);
					configuration.setInitialRules(initialRulesConfigurationString);
					com.taltator.addapptr.AATKit.init(configuration);
					com.taltator.addapptr.AATKit.onActivityResume(activity);
					isInitialized = true;
					return true;
				}
			});

			activity.runOnUiThread(future_init);
			try {
				Boolean result = future_init.get();
				if (!result) {
					Log.e(TAG, "Can't init aatkit!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "initWithRulesCaching call error!", e.getCause());
			}
		}
	}

	/**
	 * Posts the SDK call and returns without waiting.
	 */
	public void aatkitEnablePromo() {
		log("enablePromo");

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.enablePromo();
				}
			});
		}
	}

	public void aatkitDisablePromo() {
		log("disablePromo");

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.disablePromo();
				}
			});
		}
	}

	public void aatkitPreparePromo() {
		log("preparePromo");

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.preparePromo();
				}
			});
		}
	}

	/**
	 * Blocks until the SDK reports whether a promo was shown; returns false when checks fail or
	 * the task throws.
	 */
	public boolean aatkitShowPromo(final boolean force) {
		log("showPromo");
		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_showPromo = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return com.taltator.addapptr.AATKit.showPromo(force);
				}
			});

			activity.runOnUiThread(future_showPromo);
			try {
				return future_showPromo.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "showPromo call error!", e.getCause());
			}
		}

		return false;
	}

	/**
	 * Looks up the placement's view by name and attaches it if it has no parent. It then restarts
	 * auto-reload when the stored flag is true, undoing the stop done by
	 * aatkitRemovePlacementFromView.
	 */
	public void aatkitAddPlacementToView(final String placementName) {
		log("addPlacementToView: " + placementName);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					View placementView = com.taltator.addapptr.AATKit.getPlacementView(placementsMap.get(placementName));
					addPlacementToView(placementView);

					if (placementsAutoreload.get(placementName)) {
						com.taltator.addapptr.AATKit.startPlacementAutoReload(placementsMap.get(placementName));
					}
				}
			});
		}
	}

	/**
	 * Only a view without a parent is added, so repeated calls do not try to add it twice; an
	 * existing parent and its position are kept. New views go to the bottom center of the
	 * activity's content FrameLayout, at wrap-content size.
	 */
	private void addPlacementToView(View placementView) {
		if(placementView.getParent() == null) {
			FrameLayout mPanel = activity.getWindow().getDecorView().findViewById(android.R.id.content);
			FrameLayout.LayoutParams mLayoutParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParameters.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			mPanel.addView(placementView, mLayoutParameters);
		}
	}

	/**
	 * Forwards resume to the SDK and then restarts auto-reload for every placement whose flag is
	 * true.
	 */
	public void aatkitOnResume() {
		log("onResume");
		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.onActivityResume(activity);
					startPlacementsAutoReload();
				}
			});
		}
	}

	/**
	 * Forwards pause and stops auto-reload for flagged placements. The flags stay set, so
	 * aatkitOnResume can restart the same placements.
	 */
	public void aatkitOnPause() {
		log("onPause");

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.onActivityPause(activity);
					stopPlacementsAutoReload();
				}
			});
		}
	}

	/**
	 * Clears the local flag before posting, so other calls are refused from now on. The runnable
	 * checks the SDK flag again, so two queued destroys run the teardown only once. Reloads are
	 * stopped before the maps are cleared because stopPlacementsAutoReload reads both maps. Native
	 * ads and the multi-size maps are left as they are.
	 */
	public void aatkitOnDestroy() {
		log("onDestroy");
		if (isAATKit() && isActivity()) {
			isInitialized = false;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (com.taltator.addapptr.AATKit.isInitialized()) {
						isInitialized = false;
						com.taltator.addapptr.AATKit.onActivityPause(activity);
						stopPlacementsAutoReload();
						placementsMap.clear();
						placementsAutoreload.clear();
						com.taltator.addapptr.AATKit.destroy();
					}
				}
			});
		}
	}



	/**
	 * adNetwork is an AATKitAdNetwork ordinal, so 0 means HOUSE. It runs on the calling thread
	 * without the activity or init checks, and an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void aatkitAddAdNetworkForKeywordTargeting(final int adNetwork) {
		log("aatkitAddAdNetworkForKeywordTargeting: " + adNetwork);

		com.taltator.addapptr.AdNetwork network = getAdNetworkFor(AATKitAdNetwork.values()[adNetwork]);
		if (network != null) {
			com.taltator.addapptr.AATKit.addAdNetworkForKeywordTargeting(network);
		}
	}

	/**
	 * Counterpart of aatkitAddAdNetworkForKeywordTargeting, with the same ordinal mapping and no
	 * checks.
	 */
	public void aatkitRemoveAdNetworkForKeywordTargeting(final int adNetwork) {
		log("aatkitRemoveAdNetworkForKeywordTargeting: " + adNetwork);

		com.taltator.addapptr.AdNetwork network = getAdNetworkFor(AATKitAdNetwork.values()[adNetwork]);
		if (network != null) {
			com.taltator.addapptr.AATKit.removeAdNetworkForKeywordTargeting(network);
		}
	}

	/**
	 * The ordinal is resolved inside the task, so an index out of range fails there, reaches the
	 * catch and yields false.
	 */
	public boolean aatkitIsNetworkEnabled(final int adNetwork) {
		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_isNetworkEnabled = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					AATKitAdNetwork network = AATKitAdNetwork.values()[adNetwork];
					boolean b = com.taltator.addapptr.AATKit.isNetworkEnabled(getAdNetworkFor(network));
					log("isNetworkEnabled" + adNetwork + " = " + b);
					return b;
				}
			});

			activity.runOnUiThread(future_isNetworkEnabled);
			try {
				return future_isNetworkEnabled.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "isNetworkEnabled call error!", e.getCause());
			}
		}

		return false;
	}

	/**
	 * The placement id is unboxed on the calling thread before the checks. Nothing happens until
	 * the SDK callback has delivered a banner for this placement. The new params are stored so the
	 * next banner delivered for the placement uses the same alignment.
	 */
	public void aatkitSetMultiSizeAlignment(final String placementNameAsMultiSize, final int alignment) {
		log("aatkitSetMultiSizeAlignment: " + alignment);

		final int placementId = placementsMap.get(placementNameAsMultiSize);
		final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementId);

		if (isActivity() && isAATKit() && multiSizeBanner != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					FrameLayout.LayoutParams newLayoutParams = switchLayoutParams(alignment);
					multiSizeBanner.setLayoutParams(newLayoutParams);

					int placementId = placementsMap.get(placementNameAsMultiSize);
					if (multiSizeLayoutParams.containsKey(placementId)) {
						multiSizeLayoutParams.put(placementId, newLayoutParams);
					}
				}
			});
		}
	}

	/**
	 * Works before any banner has loaded. It creates and stores params that
	 * aatkitHaveAdForPlacementWithBannerView will use later. For x=10, y=20 the banner sits with
	 * its top-left corner 10 px right of and 20 px below the content view's top-left corner.
	 */
	public void aatkitSetMultiSizePosition(final String placementNameAsMultiSize, final int x, final int y) {
		log("aatkitSetMultiSizePosition: " + x + "x" + y);

		final boolean multiSizeExist = placementsMap.containsKey(placementNameAsMultiSize);

		if (isActivity() && isAATKit() && multiSizeExist) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					int placementId = placementsMap.get(placementNameAsMultiSize);
					FrameLayout.LayoutParams params = multiSizeLayoutParams.get(placementId);
					if (params == null) {
						params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						multiSizeLayoutParams.put(placementId, params);
					}

					// Mutates the stored params in place, replacing any earlier alignment gravity
					// with top-left so the margins act as absolute offsets.
					params.gravity = Gravity.TOP | Gravity.LEFT;
					params.leftMargin = x;
					params.topMargin = y;

					BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementId);
					if (multiSizeBanner != null) {
						multiSizeBanner.setLayoutParams(params);
					}
				}
			});
		}
	}

	/**
	 * Maps the ordinal to the SDK network on the UI thread and enables or disables it without
	 * waiting.
	 */
	public void aatkitSetNetworkEnabled(final int adNetwork, final boolean enabled) {
		log("setNetworkEnabled " + adNetwork);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AATKitAdNetwork network = AATKitAdNetwork.values()[adNetwork];
					com.taltator.addapptr.AATKit.setNetworkEnabled(getAdNetworkFor(network), enabled);
				}
			});
		}
	}

	/**
	 * Replaces the banner's params with fresh ones, so margins from an earlier
	 * aatkitSetPlacementPosition are dropped.
	 */
	public void aatkitSetPlacementAlignment(final String placementName, final int alignment) {
		log("setPlacementAlignment: " + placementName + " - " + alignment);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					View placementView = com.taltator.addapptr.AATKit.getPlacementView(placementsMap.get(placementName));
					placementView.setLayoutParams(switchLayoutParams(alignment));
				}
			});
		}
	}

	/**
	 * Maps 0 to TOP, 1 to BOTTOM and 2 to CENTER; any other value returns -1, which the caller
	 * treats as "ignore".
	 */
	private int getGravityFor(final int gravity) {
		int aatkitGravity = -1;
		switch (gravity) {
			case 0:
				aatkitGravity = Gravity.TOP;
				break;

			case 1:
				aatkitGravity = Gravity.BOTTOM;
				break;

			case 2:
				aatkitGravity = Gravity.CENTER;
				break;

			default:
				log("Unsupported gravity value: " + gravity);
				break;
		}

		return aatkitGravity;
	}

	/**
	 * Runs on the calling thread without activity or init checks; an unknown placement name or
	 * gravity code changes nothing.
	 */
	public void aatkitSetPlacementContentGravity(final String placementName, final int gravity) {
		log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravity);
		final boolean containsPlacement = placementsMap.containsKey(placementName);

		if (containsPlacement) {
			int aatkitGravity = getGravityFor(gravity);
			if (aatkitGravity != -1) {
				com.taltator.addapptr.AATKit.setPlacementContentGravity(placementsMap.get(placementName), aatkitGravity);
			}
		}
	}

	/**
	 * Builds fresh params each time, so an alignment set earlier is replaced by top-left gravity
	 * with x and y as pixel margins.
	 */
	public void aatkitSetPlacementPosition(final String placementName, final int x, final int y) {
		log("setPlacementPosition: " + placementName + " - " + x + "x" + y);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					View placementView = com.taltator.addapptr.AATKit.getPlacementView(placementsMap.get(placementName));
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP | Gravity.LEFT;
					params.leftMargin = x;
					params.topMargin = y;
					placementView.setLayoutParams(params);
				}
			});
		}
	}

	/**
	 * Creates the placement on the UI thread and returns its size in pixels as "WxH", or null when
	 * checks fail or the task throws. numberForSize records the concrete banner size chosen for
	 * BannerAuto so the size switch can handle it. Native, multi-size and rewarded placements
	 * return "0x0".
	 */
	public String aatkitCreatePlacement(final String placementName, final int size) {
		log("createPlacement: " + placementName + " - " + size);

		if (isActivity() && isAATKit()) {
			FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
				public String call() throws Exception {
					int numberForSize = size;
					int placementId;
					if (size == BannerAuto) {
						double screenDiagonal = getDeviceScreenDiagonal(activity);
						// For example, a 1080x1920 screen at 480 dpi is 2.25 by 4 inches, a
						// diagonal of about 4.59, so it gets the 320x53 banner.
						if (screenDiagonal >= 6.5) {
							numberForSize = Banner768x90;
							placementId = com.taltator.addapptr.AATKit.createPlacement(placementName, PlacementSize.Banner768x90);
						} else {
							numberForSize = Banner320x53;
							placementId = com.taltator.addapptr.AATKit.createPlacement(placementName, PlacementSize.Banner320x53);
						}
					} else if (size == Rewarded) {
						placementId = com.taltator.addapptr.AATKit.createRewardedVideoPlacement(placementName);
					} else {
						placementId = com.taltator.addapptr.AATKit.createPlacement(placementName, PlacementSize.values()[size]);
					}
					// Only fixed banner sizes have a view to attach now; multi-size banners are
					// added when the SDK callback delivers them.
					if (size != Fullscreen && size != Native && size != MultiSizeBanner && size != Rewarded) {
						View placementView = com.taltator.addapptr.AATKit.getPlacementView(placementId);
						addPlacementToView(placementView);
					}
					// Recorded only after creation succeeds; a name used twice is overwritten with
					// the newer id.
					placementsMap.put(placementName, placementId);

					// Native placements get no auto-reload entry, so resume and pause skip them.
					if (size != Native) {
						placementsAutoreload.put(placementName, false);
					}

					// Banner sizes are dp values times density; at density 2.0 a 320x53 banner
					// returns "640x106".
					float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
					int placementSizeW = 0;
					int placementSizeH = 0;

					switch (numberForSize) {
						case Banner320x53:
							placementSizeW = Math.round(320 * density);
							placementSizeH = Math.round(53 * density);
							break;

						case Banner768x90:
							placementSizeW = Math.round(768 * density);
							placementSizeH = Math.round(90 * density);
							break;

						case Banner300x250:
							placementSizeW = Math.round(300 * density);
							placementSizeH = Math.round(250 * density);
							break;

						// Fullscreen reports the display size from getMetrics instead of a fixed
						// dp size.
						case Fullscreen:
							Display display = activity.getWindowManager().getDefaultDisplay();
							DisplayMetrics outMetrics = new DisplayMetrics();
							display.getMetrics(outMetrics);

							placementSizeW = outMetrics.widthPixels;
							placementSizeH = outMetrics.heightPixels;
							break;
					}

					log("placement size: " + placementSizeW + "x" + placementSizeH);

					return placementSizeW + "x" + placementSizeH;
				}
			});

			activity.runOnUiThread(future);
			try {
				return future.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "createPlacement call error!", e.getCause());
			}
		}

		return null;
	}

	/**
	 * Computes the physical diagonal in inches from the pixel size divided by dpi on each axis. On
	 * API 14 to 16 it reads the raw size through reflection, and on API 17 and later the real size
	 * and metrics, both including system bars. If reflection throws, the getMetrics values are
	 * kept.
	 */
	@SuppressLint("NewApi")
	private double getDeviceScreenDiagonal(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPx = outMetrics.widthPixels;
		float heightPx = outMetrics.heightPixels;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// includes window decorations (statusbar bar/menu bar)
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");

				widthPx = (Integer) mGetRawW.invoke(display);
				heightPx = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// includes window decorations (statusbar bar/menu bar)
			try {
				// getRealMetrics also refreshes xdpi and ydpi, which feed the inch calculation
				// below.
				display.getRealMetrics(outMetrics);
				Point p = new Point();
				Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
				mGetRealSize.invoke(display, p);
				widthPx = p.x;
				heightPx = p.y;
			} catch (Exception e) {
			}
		}
		// Separate x and y dpi allow for non-square pixels.
		float widthDpi = outMetrics.xdpi;
		float heightDpi = outMetrics.ydpi;
		float widthInches = widthPx / widthDpi;
		float heightInches = heightPx / heightDpi;
		double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

		return diagonalInches;
	}

	/**
	 * Blocks until the SDK reports whether the placement was shown; false on failed checks or an
	 * exception.
	 */
	public boolean aatkitShowPlacement(final String placementName) {
		log("showPlacement: " + placementName);

		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_showPlacement = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return com.taltator.addapptr.AATKit.showPlacement(placementsMap.get(placementName));
				}
			});

			activity.runOnUiThread(future_showPlacement);
			try {
				return future_showPlacement.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "showPlacement call error!", e.getCause());
			}
		}

		return false;
	}

	/**
	 * Removes the placement's view from the content view; removing a view that is not a child does
	 * nothing. Auto-reload is stopped but the flag stays true, so aatkitAddPlacementToView
	 * restarts it.
	 */
	public void aatkitRemovePlacementFromView(final String placementName) {
		log("removePlacementFromView: " + placementName);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					FrameLayout mPanel = activity.getWindow().getDecorView().findViewById(android.R.id.content);
					mPanel.removeView(com.taltator.addapptr.AATKit.getPlacementView(placementsMap.get(placementName)));
					if (placementsAutoreload.get(placementName)) {
						com.taltator.addapptr.AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
					}
				}
			});
		}
	}

	/**
	 * Makes no checks, so it can be called before init; the result reads "<plugin version>
	 * (internal <SDK version>)".
	 */
	public String aatkitGetVersion() {
		log("getVersion");
		return VERSION + " (internal " + com.taltator.addapptr.AATKit.getVersion() + ")";
	}

	/**
	 * Blocks until the SDK answers; false when checks fail or the task throws.
	 */
	public boolean aatkitHasAdForPlacement(final String placementName) {
		log("hasAdForPlacement: " + placementName);
		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_hasAdForPlacement = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return com.taltator.addapptr.AATKit.hasAdForPlacement(placementsMap.get(placementName));
				}
			});

			activity.runOnUiThread(future_hasAdForPlacement);
			try {
				return future_hasAdForPlacement.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "hasAdForPlacement call error!", e.getCause());
			}
		}

		return false;
	}

	/**
	 * Records the flag so resume and re-adding the view restart reloading.
	 */
	public void aatkitStartPlacementAutoReload(final String placementName) {
		log("startPlacementAutoReload: " + placementName);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.startPlacementAutoReload(placementsMap.get(placementName));
					placementsAutoreload.put(placementName, true);
				}
			});
		}
	}

	/**
	 * Starts reloading at the given interval, but the flag is not set. A later resume or re-add
	 * does not restart it, and a pause does not stop it through stopPlacementsAutoReload.
	 */
	public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
		log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
				}
			});
		}
	}

	/**
	 * Stops reloading and clears the flag so resume leaves this placement stopped.
	 */
	public void aatkitStopPlacementAutoReload(final String placementName) {
		log("stopPlacementAutoReload: " + placementName);

		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					com.taltator.addapptr.AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
					placementsAutoreload.put(placementName, false);
				}
			});
		}
	}

	// Creates an Object UnityNativeAd and returns it
	public UnityNativeAd aatkitGetNativeAd(final String placementName) {
		// Runs on the calling thread and returns null unless the SDK has a ready native ad. Each
		// successful call stores a new wrapper under a new id, even for the same ad data. Detach
		// does not remove these entries.
		log("getNativeAd: " + placementName);
		if (isActivity() && isAATKit()) {
			NativeAdData nativeAdData = com.taltator.addapptr.AATKit.getNativeAd(placementsMap.get(placementName));
			if (nativeAdData == null || !com.taltator.addapptr.AATKit.isNativeAdReady(nativeAdData)) {
				return null;
			}

			++nativeAdLastId;
			String nativeAdId = "native_" + nativeAdLastId;
			nativeAds.put(nativeAdId, new AATKitNativeAd(nativeAdData));

			UnityNativeAd nativeAdForUnity = new UnityNativeAd(nativeAdId);
			nativeAdForUnity.title = com.taltator.addapptr.AATKit.getNativeAdTitle(nativeAdData);
			nativeAdForUnity.description = com.taltator.addapptr.AATKit.getNativeAdDescription(nativeAdData);
			nativeAdForUnity.imageURL = com.taltator.addapptr.AATKit.getNativeAdImageUrl(nativeAdData);
			nativeAdForUnity.iconURL = com.taltator.addapptr.AATKit.getNativeAdIconUrl(nativeAdData);
			nativeAdForUnity.callToAction = com.taltator.addapptr.AATKit.getNativeAdCallToAction(nativeAdData);
			nativeAdForUnity.advertiser = com.taltator.addapptr.AATKit.getNativeAdAdvertiser(nativeAdData);

			// Rating is set only when present; otherwise adRating keeps the values UnityNativeAd
			// gives it.
			if(com.taltator.addapptr.AATKit.getNativeAdRating(nativeAdData) != null)
			{
				nativeAdForUnity.adRating.value = com.taltator.addapptr.AATKit.getNativeAdRating(nativeAdData).getValue();
				nativeAdForUnity.adRating.scale = com.taltator.addapptr.AATKit.getNativeAdRating(nativeAdData).getScale();
			}

			// Ad type becomes an int code, 0 to 4, in the order of the cases below.
			switch (com.taltator.addapptr.AATKit.getNativeAdType(nativeAdData)) {
				case APP_INSTALL:
					nativeAdForUnity.adType = 0;
					break;
				case CONTENT:
					nativeAdForUnity.adType = 1;
					break;
				case OTHER:
					nativeAdForUnity.adType = 2;
					break;
				case UNKNOWN:
					nativeAdForUnity.adType = 3;
					break;
				case VIDEO:
					nativeAdForUnity.adType = 4;
					break;
			}

			// Each network becomes a fixed int code for the Unity side; a network without a case
			// leaves adNetwork at its default.
			switch (com.taltator.addapptr.AATKit.getNativeAdNetwork(nativeAdData)) {
				case HOUSE:
					nativeAdForUnity.adNetwork = 10;
					break;
				case DFP:
					nativeAdForUnity.adNetwork = 6;
					break;
				case ADMOB:
					nativeAdForUnity.adNetwork = 1;
					// If the last 8 characters contain "-rw", every "-rw" in the whole URL is
					// replaced by "-r", so ".../img-rw" becomes ".../img-r".
					if (nativeAdForUnity.imageURL.substring(nativeAdForUnity.imageURL.length() - 8).contains("-rw")) {
						nativeAdForUnity.imageURL = nativeAdForUnity.imageURL.replace("-rw", "-r");
					}
					if (nativeAdForUnity.iconURL.substring(nativeAdForUnity.iconURL.length() - 8).contains("-rw")) {
						nativeAdForUnity.iconURL = nativeAdForUnity.iconURL.replace("-rw", "-r");
					}
					break;
				case MOPUB:
					nativeAdForUnity.adNetwork = 17;
					break;
				case ADX:
					nativeAdForUnity.adNetwork = 2;
					break;
				case INMOBI:
					nativeAdForUnity.adNetwork = 12;
					break;
				case FACEBOOK:
					nativeAdForUnity.adNetwork = 8;
					break;
				case AMAZON:
					nativeAdForUnity.adNetwork = 3;
					break;
				case ADCOLONY:
					nativeAdForUnity.adNetwork = 0;
					break;
				case APPLOVIN:
					nativeAdForUnity.adNetwork = 4;
					break;
				case FLURRY:
					nativeAdForUnity.adNetwork = 9;
					break;
				case LOOPME:
					nativeAdForUnity.adNetwork = 13;
					break;
				case NEXAGE:
					nativeAdForUnity.adNetwork = 18;
					break;
				case OPENX:
					nativeAdForUnity.adNetwork = 19;
					break;
				case PERMODO:
					nativeAdForUnity.adNetwork = 26;
					break;
				case SMAATO:
					nativeAdForUnity.adNetwork = 21;
					break;
				case SMARTAD:
					nativeAdForUnity.adNetwork = 22;
					break;
				case UNITYADS:
					nativeAdForUnity.adNetwork = 24;
					break;
				case EMPTY:
					nativeAdForUnity.adNetwork = 7;
					break;
				case REVMOB:
					nativeAdForUnity.adNetwork = 25;
					break;
			}

			return nativeAdForUnity;
		}

		return null;
	}

	// Show AdNetwork blob
	public void aatkitAttachNativeAd(final String nativeAdId) {
		// Runs without activity or init checks. The container is created once, when none exists,
		// with its class chosen by the ad's network and type, and it gets the branding logo. It
		// starts at 1x1 until aatkitUpdateNativeView sets real bounds. Attaching happens on every
		// call, even when the container already exists.
		log("attachNativeAd: " + nativeAdId);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AATKitNativeAd nativeAd = nativeAds.get(nativeAdId);
				if (nativeAd.view == null) {
					if (com.taltator.addapptr.AATKit.getNativeAdNetwork(nativeAd.data) == AdNetwork.ADMOB) {
						if (com.taltator.addapptr.AATKit.getNativeAdType(nativeAd.data) == NativeAd.Type.APP_INSTALL) {
							nativeAd.view = new NativeAppInstallAdView(activity);
						} else {
							nativeAd.view = new NativeContentAdView(activity);
						}
					} else {
						nativeAd.view = new RelativeLayout(activity);
					}

					FrameLayout mPanel = activity.getWindow().getDecorView().findViewById(android.R.id.content);

					RelativeLayout.LayoutParams mLayoutParameters = new RelativeLayout.LayoutParams(1, 1);

					nativeAd.view.setLayoutParams(mLayoutParameters);

					if (com.taltator.addapptr.AATKit.getNativeAdBrandingLogo(nativeAd.data) != null) {
						View brandingLogo = com.taltator.addapptr.AATKit.getNativeAdBrandingLogo(nativeAd.data);
						// The logo keeps its own size and is added before attaching, so it stays
						// inside the container with the ad content.
						RelativeLayout.LayoutParams brandingLogoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Pins the branding logo to the top-right corner.
						brandingLogoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						brandingLogoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						nativeAd.view.addView(brandingLogo, brandingLogoLayoutParams);
					}
					mPanel.addView(nativeAd.view);
				}

				com.taltator.addapptr.AATKit.attachNativeAdToLayout(nativeAd.data, nativeAd.view);
			}
		});
	}

	// Remove AdNetwork blob
	public void aatkitDetachNativeAd(final String nativeAdId) {
		// Detaches the SDK content and removes the container, then nulls it so the next attach
		// builds a new one. The map entry and its data stay, so the same id can be attached again.
		log("detachNativeAd: " + nativeAdId);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AATKitNativeAd nativeAd = nativeAds.get(nativeAdId);

				if (nativeAd != null) {
					if (nativeAd.data != null) {
						com.taltator.addapptr.AATKit.detachNativeAdFromLayout(nativeAd.data);
					}

					if (nativeAd.view != null) {
						FrameLayout mPanel = activity.getWindow().getDecorView().findViewById(android.R.id.content);
						mPanel.removeView(nativeAd.view);
						nativeAd.view = null;
					}
				}
			}
		});
	}

	// Move and resize blob view
	public void aatkitUpdateNativeView(final String nativeAdId, final int x, final int y, final int width, final int height) {
		// Unity passes the ad's center, with y measured from the bottom of the screen. For a panel
		// 1920 high, x=540, y=300, width=600 and height=200 give left 240 and top
		// 1920-(300+100)=1520. The halves use integer division.
		log("updateNativeView: " + nativeAdId);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				FrameLayout mPanel = activity.getWindow().getDecorView().findViewById(android.R.id.content);
				ViewGroup nativeAdView = nativeAds.get(nativeAdId).view;

				if (nativeAdView != null) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nativeAdView.getLayoutParams();
					layoutParams.leftMargin = x - width / 2;
					layoutParams.topMargin = mPanel.getHeight() - (y + height / 2);
					layoutParams.width = width;
					layoutParams.height = height;
					nativeAdView.setLayoutParams(layoutParams);
				}
			}
		});
	}

	/**
	 * Blocks until the SDK reports whether a reload started; false on failed checks or an
	 * exception.
	 */
	public boolean aatkitReloadPlacement(final String placementName) {
		log("reloadPlacement: " + placementName);

		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_reloadPlacement = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return com.taltator.addapptr.AATKit.reloadPlacement(placementsMap.get(placementName));
				}
			});

			activity.runOnUiThread(future_reloadPlacement);
			try {
				return future_reloadPlacement.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "reloadPlacement call error!", e.getCause());
			}
		}

		return false;
	}

	/**
	 * Like aatkitReloadPlacement, but can force a load even when an ad is already ready.
	 */
	public boolean aatkitReloadPlacementForced(final String placementName, final boolean loadEvenIfAdIsReady) {
		log("reloadPlacement: " + placementName + " forced: " + loadEvenIfAdIsReady);

		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_reloadPlacement = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return com.taltator.addapptr.AATKit.reloadPlacement(placementsMap.get(placementName), loadEvenIfAdIsReady);
				}
			});
			
			activity.runOnUiThread(future_reloadPlacement);
			try {
				return future_reloadPlacement.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "reloadPlacementForced call error!", e.getCause());
			}
		}

		return false;
	}

	/**
	 * Sets targeting for all placements on the calling thread without checks.
	 */
	public void aatkitSetTargetingInfo(HashMap<String, List<String>> targetingInfo) {
		log("aatkitSetTargetingInfo");

		com.taltator.addapptr.AATKit.setTargetingInfo(targetingInfo);
	}

	/**
	 * Applies only to a placement created under this name; an unknown name is ignored.
	 */
	public void aatkitSetTargetingInfo(String placementName, HashMap<String, List<String>> targetingInfo) {
		log("aatkitSetTargetingInfo: " + placementName);

		if (placementsMap.containsKey(placementName)) {
			int placementId = placementsMap.get(placementName);
			com.taltator.addapptr.AATKit.setTargetingInfo(placementId, targetingInfo);
		}
	}

	// Check if the given native ad is expired
	public boolean aatkitIsNativeAdExpired(final String nativeAdId) {
		// Checks expiry on the UI thread; an unknown id fails inside the task and yields false.
		log("isNativeAdExpired: " + nativeAdId);
		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_isNativeAdExpired = new FutureTask<Boolean>(new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					final AATKitNativeAd nativeAd = nativeAds.get(nativeAdId);
					return com.taltator.addapptr.AATKit.isNativeAdExpired(nativeAd.data);
				}
			});

			activity.runOnUiThread(future_isNativeAdExpired);
			try {
				return future_isNativeAdExpired.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "isNativeAdExpired call error!", e.getCause());
			}
		}

		return false;
	}

	// Get current number of native ads loading on this placement
	public int aatkitCurrentlyLoadingNativeAdsOnPlacement(final String placementName) {
		// Returns the SDK count, or 0 when checks fail or the task throws.
		log("currentlyLoadingNativeAdsOnPlacement: " + placementName);
		if (isActivity() && isAATKit()) {
			FutureTask<Integer> future_currentlyLoadingNativeAdsOnPlacement = new FutureTask<Integer>(new Callable<Integer>() {
				public Integer call() throws Exception {
					return com.taltator.addapptr.AATKit.currentlyLoadingNativeAdsOnPlacement(placementsMap.get(placementName));
				}
			});

			activity.runOnUiThread(future_currentlyLoadingNativeAdsOnPlacement);
			try {
				return future_currentlyLoadingNativeAdsOnPlacement.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "currentlyLoadingNativeAdsOnPlacement call error!", e.getCause());
			}
		}

		return 0;
	}

	// Check whether the frequency cap of the native placement is reached
	public boolean aatkitIsFrequencyCapReachedForNativePlacement(final String placementName) {
		// Returns the SDK answer, or false when checks fail or the task throws.
		log("isFrequencyCapReachedForNativePlacement: " + placementName);
		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> future_isFrequencyCapReachedForNativePlacement = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return AATKit.isFrequencyCapReachedForNativePlacement(placementsMap.get(placementName));
				}
			});

			activity.runOnUiThread(future_isFrequencyCapReachedForNativePlacement);
			try {
				return future_isFrequencyCapReachedForNativePlacement.get();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "isFrequencyCapReachedForNativePlacement call error!", e.getCause());
			}
		}

		return false;
	}

	// Report ad space for the native placement
	public void aatkitReportAdSpaceForNativePlacement(final String placementName) {
		// Fire-and-forget report on the UI thread.
		log("reportAdSpaceForNativePlacement: " + placementName);
		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AATKit.reportAdSpaceForNativePlacement(placementsMap.get(placementName));
				}
			});
		}
	}

	/**
	 * No checks; returns the SDK's debug text directly.
	 */
	public String aatkitGetDebugInfo() {
		log("getDebugInfo");
		return AATKit.getDebugInfo();
	}

	/**
	 * Enables only this class's log output; detailed SDK logging needs the system property named
	 * in the message.
	 */
	public void aatkitSetDebugEnabled() {
		if (isActivity()) {
			Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
			debugLog = true;
		}
	}

	/**
	 * Switches the SDK debug screen on or off on the UI thread.
	 */
	public void aatkitSetDebugShakeEnabled(final boolean enable) {
		log("setDebugShakeEnabled = " + enable);
		if (isActivity() && isAATKit()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (enable) {
						AATKit.enableDebugScreen();
					} else {
						AATKit.disableDebugScreen();
					}
				}
			});
		}
	}

	/**
	 * Runs on the UI thread from aatkitOnResume and restarts only the placements whose flag is
	 * true.
	 */
	private void startPlacementsAutoReload() {
		for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
			if (entry.getValue()) {
				com.taltator.addapptr.AATKit.startPlacementAutoReload(placementsMap.get(entry.getKey()));
			}
		}
	}

	/**
	 * Stops flagged placements but leaves the flags true, so a later resume restarts them.
	 */
	private void stopPlacementsAutoReload() {
		for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
			if (entry.getValue()) {
				com.taltator.addapptr.AATKit.stopPlacementAutoReload(placementsMap.get(entry.getKey()));
			}
		}
	}

	/**
	 * Returns fresh wrap-content params with gravity set from an alignment code; for example 4
	 * gives bottom center. An unknown code leaves the default gravity.
	 */
	@NonNull
	private FrameLayout.LayoutParams switchLayoutParams(int alignment) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		switch (alignment) {
			case TopLeft:
				params.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case TopCenter:
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case TopRight:
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			case BottomLeft:
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			case BottomCenter:
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
			case BottomRight:
				params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
		}
		return params;
	}

	/**
	 * Maps the local enum to the SDK enum by name. Every current constant has a case, so default
	 * is reached only by a constant added without one, which returns null; the keyword-targeting
	 * methods skip null.
	 */
	private com.taltator.addapptr.AdNetwork getAdNetworkFor(AATKitAdNetwork adNetwork) {
		com.taltator.addapptr.AdNetwork network = null;
		switch (adNetwork) {
			case HOUSE:
				network = com.taltator.addapptr.AdNetwork.HOUSE;
				break;
			case INMOBI:
				network = com.taltator.addapptr.AdNetwork.INMOBI;
				break;
			case ADMOB:
				network = com.taltator.addapptr.AdNetwork.ADMOB;
				break;
			case EMPTY:
				network = com.taltator.addapptr.AdNetwork.EMPTY;
				break;
			case APPLOVIN:
				network = com.taltator.addapptr.AdNetwork.APPLOVIN;
				break;
			case SMARTAD:
				network = com.taltator.addapptr.AdNetwork.SMARTAD;
				break;
			case NEXAGE:
				network = com.taltator.addapptr.AdNetwork.NEXAGE;
				break;
			case ADX:
				network = com.taltator.addapptr.AdNetwork.ADX;
				break;
			case DFP:
				network = com.taltator.addapptr.AdNetwork.DFP;
				break;
			case SMAATO:
				network = com.taltator.addapptr.AdNetwork.SMAATO;
				break;
			case FACEBOOK:
				network = com.taltator.addapptr.AdNetwork.FACEBOOK;
				break;
			case UNITYADS:
				network = com.taltator.addapptr.AdNetwork.UNITYADS;
				break;
			case ADCOLONY:
				network = com.taltator.addapptr.AdNetwork.ADCOLONY;
				break;
			case LOOPME:
				network = AdNetwork.LOOPME;
				break;
			case AMAZON:
				network = AdNetwork.AMAZON;
				break;
			case MOPUB:
				network = AdNetwork.MOPUB;
				break;
			case OPENX:
				network = AdNetwork.OPENX;
				break;
			case FLURRY:
				network = AdNetwork.FLURRY;
				break;
			case REVMOB:
				network = AdNetwork.REVMOB;
				break;
			case PERMODO:
				network = AdNetwork.PERMODO;
				break;
			case APPNEXUS:
				network = AdNetwork.APPNEXUS;
				break;
			case INNERACTIVE:
				network = AdNetwork.INNERACTIVE;
				break;
			case APPNEXUSHBMOPUB:
				network = AdNetwork.APPNEXUSHBMOPUB;
				break;
			case APPNEXUSHBDFP:
				network = AdNetwork.APPNEXUSHBDFP;
				break;
			case OGURY:
				network = AdNetwork.OGURY;
				break;
			case CRITEO:
				network = AdNetwork.CRITEO;
				break;
			case SPOTX:
				network = AdNetwork.SPOTX;
				break;
			case GENERICVAST:
				network = AdNetwork.GENERICVAST;
				break;
			case ONEBYAOL:
				network = AdNetwork.ONEBYAOL;
				break;
			case THIRDPRESENCE:
				network = AdNetwork.THIRDPRESENCE;
				break;
			case VUNGLE:
				network = AdNetwork.VUNGLE;
				break;
			default:
				log("This network does not exist or it's not supported!");
				break;
		}

		return network;
	}

	/**
	 * Forwards rule loading to Unity as "true" or "false".
	 */
	@Override
	public void aatkitObtainedAdRules(boolean success) {
		log("EventObtainedAdRules: " + success);
		aatkitEvent("ObtainedAdRules", success ? "true" : "false");
	}

	/**
	 * This callback and the ones below forward the placement name found by reverse lookup; an id
	 * missing from placementsMap sends the empty default name.
	 */
	@Override
	public void aatkitHaveAd(int placementID) {
		log("EventHaveAd: " + getPlacementNameById(placementID));
		aatkitEvent("OnHaveAd", getPlacementNameById(placementID));
	}

	@Override
	public void aatkitNoAd(int placementID) {
		log("EventNoAds: " + getPlacementNameById(placementID));
		aatkitEvent("OnNoAd", getPlacementNameById(placementID));
	}

	@Override
	public void aatkitPauseForAd(int placementID) {
		log("EventPauseForAd: " + getPlacementNameById(placementID));
		aatkitEvent("OnPauseForAd", getPlacementNameById(placementID));
	}

	@Override
	public void aatkitResumeAfterAd(int placementID) {
		log("EventResumeAfterAd: " + getPlacementNameById(placementID));
		aatkitEvent("OnResumeAfterAd", getPlacementNameById(placementID));
	}

	@Override
	public void aatkitShowingEmpty(int placementID) {
		log("EventShowingEmpty: " + getPlacementNameById(placementID));
		aatkitEvent("OnShowingEmpty", getPlacementNameById(placementID));
	}

	/**
	 * Only logged; nothing is sent to Unity for this event.
	 */
	@Override
	public void aatkitUnknownBundleId() {
		log("Your application's bundle ID was not recognized by the AddApptr server.");
	}

	@Override
	public void aatkitUserEarnedIncentive(int placementID) {
		log("EventUserEarnedIncentive: " + getPlacementNameById(placementID));
		aatkitEvent("OnUserEarnedIncentive", getPlacementNameById(placementID));
	}

	/**
	 * Destroys the previous banner for this id and stores the new one. It reuses stored params or
	 * creates bottom-center ones and stores them, so later alignment and position calls find an
	 * entry. The banner is added to the content view before Unity is notified.
	 */
	@Override
	public void aatkitHaveAdForPlacementWithBannerView(int placementID, BannerPlacementLayout bannerPlacementLayout) {
		log("EventHaveAdForPlacementWithBannerView: placement=" + getPlacementNameById(placementID) + " bannerPlacementLayout " + bannerPlacementLayout.toString());

		BannerPlacementLayout previouslyAdded = loadedMultiSizeBanners.get(placementID);
		if (previouslyAdded != null) {
			previouslyAdded.destroy();
		}
		loadedMultiSizeBanners.put(placementID, bannerPlacementLayout);
		FrameLayout mLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		FrameLayout.LayoutParams layoutParameters = multiSizeLayoutParams.get(placementID);
		if (layoutParameters == null) {
			layoutParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParameters.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			multiSizeLayoutParams.put(placementID, layoutParameters);
		}
		mLayout.addView(bannerPlacementLayout, layoutParameters);

        aatkitEvent("OnHaveAdOnMultiSizeBanner", getPlacementNameById(placementID));
	}

	/**
	 * VAST ad data is not forwarded to Unity.
	 */
	@Override
	public void aatkitHaveVASTAd(int placementID, VASTAdData vastAdData) {

	}

	/**
	 * Linear scan of placementsMap comparing boxed ids; it returns the first match in HashMap
	 * order, or the empty default when none matches.
	 */
	private String getPlacementNameById(int placementId) {
		String placementNameById = "";

		Iterator<Map.Entry<String, Integer>> it = placementsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> pair = it.next();
			if (pair.getValue().equals(placementId)) {
				placementNameById = pair.getKey();
				break;
			}
		}
		return placementNameById;
	}

	/**
	 * Unity passes these as ordinals, so 0 is HOUSE; inserting or reordering constants changes
	 * which network each int selects.
	 */
	private enum AATKitAdNetwork {
		HOUSE, INMOBI, ADMOB, EMPTY, APPLOVIN, SMARTAD, NEXAGE, ADX, DFP, SMAATO, FACEBOOK, UNITYADS, ADCOLONY,
		LOOPME, AMAZON, MOPUB, OPENX, FLURRY, REVMOB, PERMODO, APPNEXUS, INNERACTIVE, APPNEXUSHBMOPUB, APPNEXUSHBDFP, OGURY, CRITEO, SPOTX, GENERICVAST, ONEBYAOL, THIRDPRESENCE, VUNGLE
	}

	/**
	 * Returns the popup's content view when it is a BannerPlacementLayout, otherwise null.
	 */
	private BannerPlacementLayout getBannerPlacementLayout(PopupWindow window) {
		View contentView = window.getContentView();
		if (contentView instanceof BannerPlacementLayout) {
			return (BannerPlacementLayout) contentView;
		} else {
			return null;
		}
	}
}
