/*
 * Connects a cocos2d-x plugin layer to Google Mobile Ads rewarded video and interstitial ads, and
 * adds one-shot Facebook ads SDK requests. init reads the ids, registers for lifecycle events, and
 * on the main thread starts the rewarded video load and sets up either one interstitial or several
 * slots from '&'-separated ids. Slots load one after another: loadAds marks the slot at mLoadIdx
 * as loading, and the shared listener's onAdLoaded marks it loaded and calls loadNextAds. When the
 * index runs past the last slot, adReady is set. Boolean flags are shared between caller methods
 * and SDK callbacks, and events go to AdsWrapper as integer codes.
 */
package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAdmob implements InterfaceAds,PluginListener {
	/**
	 * Static, so each new instance replaces the context used by every SDK call.
	 */
	private static Context mContext = null;
	protected static String TAG = "Admob";
	/**
	 * Created inside init's main-thread runnable and null until then, which preloadVideo, onResume
	 * and onPause check for.
	 */
	RewardedVideoAd mRewardedVideoAd;
	private String AD_UNIT_ID;
	/**
	 * Set only by onRewardedVideoAdLoaded, and cleared on close, on a failed load, or when show
	 * finds nothing loaded.
	 */
	private boolean isReady = false;
	/**
	 * Stops preloadVideo from issuing a second loadAd while one is still pending.
	 */
	private boolean isVideoLoading = false;
	private boolean adReady = false;
	private boolean mAdIsLoading = false;
	/**
	 * The interstitial that loadAds and showAds act on; in multi-slot mode it points at one entry
	 * of mAdArr.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Parallel to mAdStateArr: the same index names the same slot.
	 */
	private List<InterstitialAd> mAdArr = new ArrayList<InterstitialAd>();
	// Per-slot load state: 0 = idle, 1 = loading, 2 = loaded
	private List<Integer> mAdStateArr = new ArrayList<Integer>();
	/**
	 * -1 in single-id mode or once every slot has been visited; otherwise the slot being loaded or
	 * shown.
	 */
	private int mLoadIdx = -1;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public PluginAdmob(Context context) {
		Log.i(TAG, "creator");
		mContext = context;
	}

	@SuppressLint("NewApi")
	public void init(JSONObject info) {
		Log.i(TAG, "init admob");
		try {
			// A missing key throws before addListener runs, so the plugin stays unregistered and
			// uninitialized.
			final String appid = info.getString("Param1");
			AD_UNIT_ID = info.getString("Param2");
			final String adid = info.getString("Param3");

			PluginWrapper.addListener(this);

			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					MobileAds.initialize(mContext, appid);
					mRewardedVideoAd = MobileAds
							.getRewardedVideoAdInstance(mContext);
					mRewardedVideoAd.setRewardedVideoAdListener(listener);
					preloadVideo();
					// An empty Param3 sets up no interstitials, so showAds never finds anything to
					// load.
					if (!adid.isEmpty()) {
						Log.i(TAG, "init inter ads");
						if (adid.indexOf("&")==-1) {
							mInterstitialAd = new InterstitialAd(mContext);
							mInterstitialAd.setAdUnitId(adid);
							mInterstitialAd.setAdListener(inter_listener);
							loadAds();
						}else{
							// Several ad unit ids separated by '&'
							List<String> adIdArr=Arrays.asList(adid.split("&"));					
							for (String nId : adIdArr) {
								InterstitialAd ad = new InterstitialAd(mContext);
								ad.setAdUnitId(nId);
								ad.setAdListener(inter_listener);
								mAdArr.add(ad);
								mAdStateArr.add(0);
							}
							mLoadIdx=0;
							loadAds();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the flag as it is now; a false result only starts a load, so a later call is needed
	 * to see it succeed.
	 */
	public boolean isReady() {
		Log.i(TAG, "isready");
		if (!isReady)
			preloadVideo();
		return isReady;
	}

	public void preloadVideo() {
		Log.i(TAG, "preload video");
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				if (mRewardedVideoAd != null && !isVideoLoading) {
					isVideoLoading = true;
					mRewardedVideoAd.loadAd(AD_UNIT_ID, new AdRequest.Builder()
							.build());
				}
			}
		});
	}

	public void show() {
		Log.i(TAG, "show");

		if (isReady()) {
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					// The SDK is asked again because the flag can be stale; clearing both flags
					// lets the next isReady start a fresh load.
					if (mRewardedVideoAd.isLoaded()) {
						mRewardedVideoAd.show();
					} else {
						isReady = false;
						isVideoLoading = false;
					}
				}
			});

		} else {
			Log.w(TAG, "Ads is not ready");
		}
	}
	
	public boolean isAdsReady(){
		return adReady;
	}


	public boolean isSupportMultiple(){
		return true;
	}

	/**
	 * When not ready this starts a load instead of showing. adReady is cleared before showing, so
	 * repeat calls do not show the same ad twice.
	 */
	public void showAds() {
		if (isAdsReady()) {
			if (mInterstitialAd != null) {
				adReady = false;
				PluginWrapper.runOnMainThread(new Runnable() {
					public void run() {
						mInterstitialAd.show();
					}
				});
			}
		} else {
			loadAds();
		}
	}

	/**
	 * An index outside the slot list, or a call while a slot is loading, keeps the current
	 * interstitial. Otherwise the chosen slot becomes mLoadIdx, so its close and reload apply to
	 * that slot.
	 */
	public void showAdsByType(final JSONObject info) {
		try {		
			int showIndex = info.getInt("Param1");
			Log.i(TAG, "showAds recv: " + showIndex);
			// Example: with three loaded slots and mLoadIdx -1, Param1 = 1 selects slot 1; Param1
			// = 3 or -1 leaves mInterstitialAd unchanged. In single-id mode mAdArr is empty, so
			// this always falls through.
			if (showIndex > -1 && showIndex < mAdArr.size() && (mLoadIdx < 0 || mAdStateArr.get(mLoadIdx) != 1)){
				mInterstitialAd=mAdArr.get(showIndex);
				mLoadIdx = showIndex;
			}
			showAds();
		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}

	/**
	 * Recurses past slots that are not idle. Example: states [2,2,0] with mLoadIdx 0 skips slot 1
	 * and loads slot 2.
	 */
	public void loadNextAds() {		
		mLoadIdx++;
		if (mLoadIdx < mAdStateArr.size()) {
			if (mAdStateArr.get(mLoadIdx) == 0)
				loadAds();
			else 
				loadNextAds();
		} else {
			mLoadIdx = -1;
			adReady = true;
			Log.i(TAG, "ad Ready !! ");
		}
	}



	public void loadAds() {
		// Only an idle slot is switched in and marked loading; otherwise the current
		// mInterstitialAd is reloaded.
		if (mLoadIdx >= 0 && mAdStateArr.get(mLoadIdx) == 0) {
			mInterstitialAd = mAdArr.get(mLoadIdx);			
			mAdStateArr.set(mLoadIdx, 1);
		}
		if (mInterstitialAd != null) {
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					// Checked on the main thread so that overlapping calls start only one request
					// until a load callback clears the flag.
					if (!mAdIsLoading) {
						mAdIsLoading = true;						
						AdRequest adRequest = new AdRequest.Builder().build();
						mInterstitialAd.loadAd(adRequest);
					}
				}
			});
		}

	}


	/**
	 * A non-empty Param2 registers a test device hash. The ad shows itself as soon as it loads,
	 * and nothing is reported to AdsWrapper.
	 */
	public void requestFBAds(JSONObject info){
		try {						
			final String placementId = info.getString("Param1");
			String hashedId = info.getString("Param2");
			if (hashedId!=null && hashedId.length()>0)
				AdSettings.addTestDevice(hashedId);
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(mContext, placementId);	
					interstitialAd.setAdListener(new InterstitialAdListener() {	
						@Override
						public void onInterstitialDisplayed(Ad ad) {

						}

						@Override
						public void onInterstitialDismissed(Ad ad) {

						}
						public void onError(Ad ad, AdError adError) {	
							Log.i(TAG, "request fb ads error:"+adError.getErrorCode());
						}

						@Override										
						public void onAdLoaded(Ad ad) {
							Log.i(TAG, "request fb ads loaded and show");
							interstitialAd.show();
						}

						@Override
						public void onAdClicked(Ad ad) {
						}

						@Override
						public void onLoggingImpression(Ad ad) {
						}
					});
					interstitialAd.loadAd();
				}
			});
		}catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Works like requestFBAds but for a rewarded video; completion, close and errors are only
	 * logged.
	 */
	public void requestFBVideoAd(JSONObject info){
		try {						
			final String placementId = info.getString("Param1");
			String hashedId = info.getString("Param2");
			if (hashedId!=null && hashedId.length()>0)
				AdSettings.addTestDevice(hashedId);

			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					final com.facebook.ads.RewardedVideoAd videoAD = new com.facebook.ads.RewardedVideoAd(mContext, placementId);
					videoAD.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {	
						@Override
						public void onError(Ad ad, AdError error) {
							Log.e(TAG, "request fb ads Rewarded video ad failed to load: " + error.getErrorMessage());
						}
						@Override
						public void onAdLoaded(Ad ad) {
							// Rewarded video ad is loaded; show it right away
							Log.d(TAG, "request fb ads Rewarded video ad is loaded and ready to be displayed!");
							videoAD.show();
						}

						@Override
						public void onAdClicked(Ad ad) {
							Log.d(TAG, "request fb ads Rewarded video ad clicked!");
						}

						@Override
						public void onLoggingImpression(Ad ad) {
							Log.d(TAG, "request fb ads Rewarded video ad impression logged!");
						}

						@Override
						public void onRewardedVideoCompleted() {
							Log.d(TAG, "request fb ads Rewarded video completed!");
						}

						@Override
						public void onRewardedVideoClosed() {
							Log.d(TAG, "request fb ads Rewarded video ad closed!");
						}
					});
					videoAD.loadAd();
				}
			});
		}catch (JSONException e) {
			e.printStackTrace();
		}			
	}

	/**
	 * One listener serves every interstitial, so mLoadIdx decides which slot a callback applies
	 * to.
	 */
	AdListener inter_listener = new AdListener() {
		@Override
		public void onAdClosed() {
			Log.i(TAG, "InstertitialAds onAdClosed   idx:"+mLoadIdx);
			AdsWrapper.onAdsResult(PluginAdmob.this, -4, "");
			adReady = false;
			if (mLoadIdx >= 0) {
				// The closed slot goes back to idle so that loadAds below picks it up and reloads
				// it.
				mAdStateArr.set(mLoadIdx, 0);
			}
			loadAds();
		}

		@Override
		public void onAdLoaded() {
			mAdIsLoading = false;
			// In slot mode adReady is not set here; loadNextAds sets it once the chain passes the
			// last slot.
			if (mLoadIdx >= 0) {
				mAdStateArr.set(mLoadIdx, 2);
				Log.i(TAG, "over load: "+mLoadIdx);
				loadNextAds();
			}else {
				adReady = true;
			}
			AdsWrapper.onAdsResult(PluginAdmob.this, -2, "");
		}

		@Override
		public void onAdLeftApplication() {
			Log.i(TAG, "InstertitialAds onAdLeftApplication");
		}


		@Override
		public void onAdOpened() {
			AdsWrapper.onAdsResult(PluginAdmob.this, -3, "");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			mAdIsLoading = false;
			if (mLoadIdx >= 0) {
				mAdStateArr.set(mLoadIdx, 0);
			}
			// Any other error retries at once. No-fill and network errors wait for the next
			// showAds or close. In slot mode the retry reloads the same slot, since mLoadIdx is
			// unchanged.
			if (errorCode != AdRequest.ERROR_CODE_NO_FILL && errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR)  
				loadAds();
			AdsWrapper.onAdsResult(PluginAdmob.this, -1, ""+errorCode);
		}

	};


	private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
		@Override
		public void onRewarded(RewardItem reward) {
			// The reward amount is passed to AdsWrapper as a decimal string.
			int ret = reward.getAmount();
			Log.i(TAG, "onRewarded:" + ret);
			AdsWrapper.onAdsResult(PluginAdmob.this, 3, "" + ret);
		}

		@Override
		public void onRewardedVideoCompleted() {
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
		}

		@Override
		public void onRewardedVideoAdClosed() {
			// Clears the flag and preloads straight away, so a following isReady can become true
			// without another call.
			isReady = false;
			preloadVideo();
			Log.i(TAG, "onRewardedAdClosed");
			AdsWrapper.onAdsResult(PluginAdmob.this, 2, "");
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			Log.i(TAG, "onRewardedVideoAdFailedToLoad:" + errorCode);
			isReady = false;
			// Both flags are cleared with no automatic retry; the next isReady or show call starts
			// a new load.
			isVideoLoading = false;
			AdsWrapper.onAdsResult(PluginAdmob.this, 6, ""+errorCode);
		}

		@Override
		public void onRewardedVideoAdLoaded() {
			isReady = true;
			isVideoLoading = false;
			Log.i(TAG, "onVideoLoaded");
		}

		@Override
		public void onRewardedVideoAdOpened() {
		}

		@Override
		public void onRewardedVideoStarted() {
			Log.i(TAG, "onRewardedStarted");
			AdsWrapper.onAdsResult(PluginAdmob.this, 1, "");
		}

	};



	@Override
	public void onResume() {
		// Forwards the activity lifecycle to the rewarded video SDK once init's runnable has
		// created it.
		if (mRewardedVideoAd!= null)
			mRewardedVideoAd.resume(mContext);
	}

	@Override
	public void onPause() {		
		if (mRewardedVideoAd!= null)
			mRewardedVideoAd.pause(mContext);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}


	@Override
	public void setDebugMode(boolean isDebugMode) {

	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
	}


	/**
	 * This overload does nothing; the no-argument showAds and showAdsByType do the showing.
	 */
	@Override
	public void showAds(Hashtable<String, String> adsInfo, int pos) {
	}

	@Override
	public void hideAds(Hashtable<String, String> adsInfo) {
	}

	@Override
	public void queryPoints() {

	}

	@Override
	public void spendPoints(int points) {

	}
}
