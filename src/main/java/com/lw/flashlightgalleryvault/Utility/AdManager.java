/*
 * Holds app-wide static ad state and a few shared values, plus two toast helpers. An AdMob
 * interstitial load stores the ad and sets its flag on success. On failure it starts a Unity Ads
 * load, whose listener sets a separate flag. Both loaders do nothing while adsRemoved is true.
 * Both use the static activity, so setActivity has to run before either loader is called.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.lw.flashlightgalleryvault.TourchActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class AdManager {
    /**
     * Checked at the start of both loaders; when true, no request of either kind is made.
     */
    public static boolean adsRemoved = false;
    public static boolean unityTestMode = false;
    public static String unityGameId = "YOUR_UNITY_GAME_ID";
    public static String unityPlacementId = "Android_Interstitial_1";
    public static com.lw.flashlightgalleryvault.Note.Note note;

    public static com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Becomes true only in the AdMob success callback, and is reset to false when a load fails.
     */
    public static boolean interstitialLoaded = false;
    /**
     * Tracks the Unity Ads placement separately from the AdMob flag, so the two states can differ.
     */
    public static boolean unityLoaded = false;
    public static boolean fakeMode = false;
    public static String folderPath = "";
    public static TourchActivity activity;
    public static ArrayList<String> itemList;
    /**
     * Must be called before either loader, because both pass this activity to the ad libraries as
     * their context.
     */
    public static void setActivity(TourchActivity torchActivity){
        activity = torchActivity;
    }
    public static String adUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    // Loads the AdMob interstitial; falls back to Unity Ads when it fails
    public static void loadAdmobInterstitial(){
        if(!adsRemoved){
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()

                    .build();
            // The load is asynchronous: this method returns at once, and the flags and
            // interstitialAd change later inside the callback.
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adUnitId, adRequest,
                    new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Each AdMob failure triggers a single Unity Ads attempt; AdMob itself
                            // is not retried here.
                            interstitialLoaded = false;
                            loadUnityAd();
                        }

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialLoaded = true;
                        }


                    });

        }
    }

    public static void loadUnityAd(){
        if(!adsRemoved){
            // Initialization is repeated on every call, with the current game id and test flag,
            // before the placement is requested.
            UnityAds.initialize(activity,unityGameId,unityTestMode);
            UnityAds.load(unityPlacementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    unityLoaded = true;
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    // A failed Unity load only clears the flag; no further fallback exists after
                    // this point.
                    unityLoaded = false;
                }
            });
        }
    }

    public static void showShortToast(Context context, String message){
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
    }
    public static void showLongToast(Context context, String message){
        Toast.makeText(context,message, Toast.LENGTH_LONG).show();
    }
}
