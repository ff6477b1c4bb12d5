/*
 * Wraps the AppLovin MAX SDK for one activity. init_max_ad builds an interstitial, a rewarded ad,
 * a banner view and a native ad loader, wires their listeners and starts the first loads. The
 * static can-show, show and hide methods then act on those same static fields. init_max_ad has to
 * run first, since the other methods return early or do nothing while _activity or the ad objects
 * are null. The listeners reload ads after they close or fail, report revenue and an event to
 * Adjust and YFDataAgent, and pass rewarded-video results to AppActivity.buyItemOk. Showing and
 * view changes are posted to the UI thread through the stored activity.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;

/**
 * All state is static, so one set of ads is shared by the whole process, whichever caller uses it.
 */
public class MaxAdHelper {
    /**
     * Ad unit IDs passed to the MAX constructors in init_max_ad; the interstitial, rewarded,
     * banner and native ads each take their own constant.
     */
    public static final String MAX_AD_ID_INTER = "Your Ad Unit ID";
    public static final String MAX_AD_ID_VIDEO = "Your Ad Unit ID";
    public static final String MAX_AD_ID_BANNER = "Your Ad Unit ID";
    public static final String MAX_AD_ID_Native = "Your Ad Unit ID";
    /**
     * Event token for the Adjust event sent after each interstitial display and each rewarded
     * close.
     */
    public static final String ADJUST_LTV_TOKEN = "YOUR_ADJUST_EVENT_TOKEN";
    public static MaxInterstitialAd ad_inter;
    public static MaxRewardedAd ad_video;
    public static MaxAdView ad_banner;
    /**
     * Consecutive load failures of the matching ad; the listener's onAdLoaded resets each counter
     * to 0.
     */
    public static int ad_inter_reload_count= 0;
    public static int ad_video_reload_count = 0;
    /**
     * 0 before init and 2 once init_max_ad has started; no other value is set in this class.
     */
    public static int ii_init_state = 0;
    /**
     * Wall-clock milliseconds of the last interstitial show request, written by of_show_inter.
     */
    public static long il_time_inter_shown_last = 0;
    /**
     * Set by onUserRewarded, then read and cleared by onAdHidden, so each showing starts false.
     */
    public static boolean ib_video_rewarded = false;
    public static Activity _activity = null;
    /**
     * Bottom container that of_native_show fills with the loaded native view and of_native_hide
     * empties.
     */
    public static FrameLayout ad_native_lay_parent;
    public static boolean ib_native_shown = false;
    public static MaxNativeAdLoader ad_native_loader;
    public static MaxNativeAdView ad_native_view;
    /**
     * Last loaded native ad, kept so the loader can destroy it when a newer one arrives.
     */
    public static MaxAd ad_native;
    public static void init_max_ad(final Activity _act_)
    {
        try
        {
            // _activity is replaced before either check, so any later call, even one with null or
            // one made after setup, still swaps the activity that every show method posts to.
            _activity = _act_;
            if (_activity == null){
                Log.d("XXXXX", "  MaxAdHelper.init_max_ad()  _activity == null  ");
                return ;
            }
            if (ii_init_state == 2){
                Log.d("XXXXX", "  MaxAdHelper.init_max_ad()  ii_init_state == 2  ");
                return ;
            }
            // The flag is set before any SDK object is created, so a call that throws partway
            // leaves it at 2 and later calls return above instead of retrying.
            ii_init_state = 2;
            Log.d("XXXXX", "  MaxAdHelper.init_max_ad()  begin  ");
            ad_inter = new MaxInterstitialAd(MAX_AD_ID_INTER, _activity );
            MaxAdListener inter_listener = new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) { Log.d("maxadlog", "[inter] onAdLoaded");
                    ad_inter_reload_count = 0;
                }
                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.d("XXXXX", "[inter] onAdDisplayed ad=" + ad);
                    try {
                        // Liftoff is reported under its former name
                        String pnet = ad.getNetworkName();
                        if ("Liftoff+Monetize".equals(pnet) == true) {
                            pnet = "vungle";
                        }
                        // Revenue reported by the SDK, sent to Adjust as USD and to YFDataAgent as
                        // the same double.
                        double value = ad.getRevenue();
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                        adjustAdRevenue.setRevenue(value, "USD");
                        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                        Adjust.trackAdRevenue(adjustAdRevenue);
                        // A separate event carries the network under the mapped name pnet, while
                        // the revenue record above gets the raw network name.
                        AdjustEvent event = new AdjustEvent(ADJUST_LTV_TOKEN);
                        event.addCallbackParameter("ad_pid", ad.getNetworkPlacement());
                        event.addCallbackParameter("ad_adtype", "interstitial");
                        event.addCallbackParameter("ad_adnet", pnet);
                        event.addCallbackParameter("ad_event", "1");
                        // Seconds since the epoch, truncated and cast to int; for example 5,500 ms
                        // becomes "5".
                        event.addCallbackParameter("ad_date", "" + (int) (System.currentTimeMillis() / 1000L));
                        Adjust.trackEvent(event);
                        Map<String, Object> eventParams = new HashMap<String, Object>();
                        eventParams.put("u_function", "ad_inter");
                        eventParams.put("u_level", DreamPub.il_max_level);
                        eventParams.put("u_ad_value", value);
                        YFDataAgent.trackEvents("event_pub", eventParams);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d("XXXXX", "[inter] onAdHidden");
                    if (ad_inter != null){
                        // Each close requests the next interstitial; the failure counter is not
                        // reset here, only by onAdLoaded.
                        ad_inter.loadAd();
                    }
                }
                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.d("maxadlog", "[inter] onAdClicked");
                }
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    try{
                        Log.d("XXXXX", "[inter] onAdLoadFailed adUnitId=" + adUnitId + " error=" + error.toString());
                        // Trace from 0: failures 1, 2 and 3 each reload at once, and the fourth
                        // leaves the counter at 4 with no reload.
                        ad_inter_reload_count++;
                        // Only the first three load failures after a load trigger an immediate
                        // reload. Later failures stop reloading until a hide or a display failure
                        // calls loadAd again.
                        if (ad_inter_reload_count <= 3) {
                            if (ad_inter != null) {
                                ad_inter.loadAd();
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
                    Log.d("XXXXX", "[inter] onAdDisplayFailed");
                    if (ad_inter != null){
                        // A failed display also requests a fresh ad, so of_can_show_inter stays
                        // false until that load succeeds.
                        ad_inter.loadAd();
                    }
                }
            };
            ad_inter.setListener(inter_listener);
            ad_inter.loadAd();
            ad_video = MaxRewardedAd.getInstance(MAX_AD_ID_VIDEO, _activity );
            MaxRewardedAdListener video_listener = new MaxRewardedAdListener() {
                @Override
                public void onAdDisplayed(MaxAd ad) { Log.d("XXXXX", "[reward] (12) onAdDisplayed");
                }
                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    Log.d("XXXXX", "[reward] 4 onUserRewarded ad=" + ad + " reward=" + reward);
                    // Only records that the reward was earned; the outcome is reported when the ad
                    // closes, in onAdHidden.
                    ib_video_rewarded = true;
                    if (ad_video != null) {
                        ad_video.loadAd();
                    }
                }
                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d("XXXXX", "[reward] 5 onAdHidden ad=" + ad);
                    try{
                        // SUCC is reported only when onUserRewarded set the flag before this
                        // close; any other close counts as a cancel, with il_vedio_state set to 1
                        // or 2 to match.
                        if (ib_video_rewarded == true){
                            AppActivity.buyItemOk("VIDEO_PLAY_SUCC");
                            DreamPub.il_vedio_state = 1;
                        }
                        else {
                            AppActivity.buyItemOk("VIDEO_PLAY_CANCEL");
                            DreamPub.il_vedio_state = 2;
                        }
                        // Cleared right after reporting so that a reward from one showing never
                        // carries into the next.
                        ib_video_rewarded = false;
                        if (ad_video != null) {
                            ad_video.loadAd();
                        }
                        // Rewarded analytics are sent at close rather than at display, and only
                        // after the result has been delivered, so an exception from here on does
                        // not change the reported outcome.
                        String pnet = ad.getNetworkName();
                        if ("Liftoff+Monetize".equals(pnet) == true) {
                            pnet = "vungle";
                        }
                        AdjustEvent event = new AdjustEvent(ADJUST_LTV_TOKEN);
                        event.addCallbackParameter("ad_pid", ad.getNetworkPlacement());
                        event.addCallbackParameter("ad_adtype", "video");
                        event.addCallbackParameter("ad_adnet", pnet);
                        event.addCallbackParameter("ad_event", "1");
                        event.addCallbackParameter("ad_date",
                                ""+(int)(System.currentTimeMillis()/1000L));
                        Adjust.trackEvent(event);
                        double value = ad.getRevenue();
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                        adjustAdRevenue.setRevenue(value, "USD");
                        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                        Adjust.trackAdRevenue(adjustAdRevenue);
                        Map<String, Object> eventParams = new HashMap<String, Object>();
                        eventParams.put("u_function", "ad_video");
                        eventParams.put("u_level", DreamPub.il_max_level);
                        eventParams.put("u_ad_value", value);
                        YFDataAgent.trackEvents("event_pub", eventParams);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onAdLoaded(MaxAd ad) { Log.d("XXXXX", "[reward] x onAdLoaded");
                    ad_video_reload_count = 0;
                }
                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.d("XXXXX", "[reward] onAdClicked");
                }
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d("XXXXX", "[reward] onAdLoadFailed adUnitId=" + adUnitId + " error=" + error.toString() + " retryAttempt=" + ad_video_reload_count);
                    // The counter goes up before the delay is worked out: failure 1 waits 2^1 = 2
                    // s, failure 3 waits 8 s, and failure 6 and later wait 2^6 = 64 s. A
                    // successful load resets the counter to 0.
                    ad_video_reload_count ++;
                    // Retry with exponential backoff, capped at 64 seconds
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ad_video_reload_count)));
                    // new Handler() binds to the Looper of the thread running this callback, so
                    // that thread needs one, and the retry runs there after the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ad_video != null) {
                                ad_video.loadAd();
                            }
                        }
                    }, delayMillis);
                }
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    try{
                        Log.d("XXXXX", "[reward] onAdDisplayFailed ad=" + ad + " error=" + error);
                        // A failed rewarded display requests a new ad and is reported to
                        // AppActivity as a cancel, the same as closing without a reward.
                        if (ad_video != null) {
                            ad_video.loadAd();
                        }
                        AppActivity.buyItemOk("VIDEO_PLAY_CANCEL");
                        DreamPub.il_vedio_state = 2;
                    }
                    catch (Exception e){
                        // The cancel is still delivered when the code above throws, though
                        // il_vedio_state is not set on this path.
                        AppActivity.buyItemOk("VIDEO_PLAY_CANCEL");
                        e.printStackTrace();
                    }
                }
            };
            ad_video.setListener(video_listener);
            ad_video.loadAd();
            ad_banner = new MaxAdView(MAX_AD_ID_BANNER, _activity);
            MaxAdViewAdListener banner_listener = new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {  Log.d("XXXXX", "  onAdLoaded banner   ");  }
                @Override
                public void onAdDisplayed(MaxAd ad) { }
                @Override
                public void onAdHidden(MaxAd ad) { }
                @Override
                public void onAdClicked(MaxAd ad) { }
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) { }
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
                @Override
                public void onAdExpanded(MaxAd ad) { }
                @Override
                public void onAdCollapsed(MaxAd ad) { }
            };
            ad_banner.setListener(banner_listener);
            // Banner height is 90 dp on tablets and 50 dp otherwise, converted to pixels; its
            // width fills the parent.
            boolean tabletBanner = AppLovinSdkUtils.isTablet(_activity);
            int heightDp = tabletBanner ? 90 : 50;
            int heightPx = AppLovinSdkUtils.dpToPx(_activity, heightDp);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    heightPx
            );
            // Anchored to the bottom of the activity's content frame.
            params.gravity= Gravity.BOTTOM | Gravity.CENTER;
            ad_banner.setLayoutParams(params);
            ad_banner.setBackgroundColor(Color.BLACK);
            ViewGroup viewGroup = _activity.findViewById(android.R.id.content);
            // Without a content view the banner is neither attached nor loaded, but ad_banner
            // stays set, so show and hide still act on the detached view.
            if (viewGroup != null) {
                viewGroup.addView(ad_banner);
                ad_banner.loadAd();
            }
            // Hidden right after loading, so the banner stays invisible until of_banner_show.
            MaxAdHelper.of_banner_hide();
            Display display = _activity.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            // The native area is the full display width and half its height; for example a 1080 x
            // 2340 px display gives 1080 x 1170.
            int nativeHeight = (int)(display.getHeight() * 0.5);
            FrameLayout.LayoutParams param_native = new FrameLayout.LayoutParams(screenWidth, nativeHeight);
            param_native.gravity = Gravity.BOTTOM| Gravity.CENTER;
            ad_native_lay_parent = new FrameLayout(_activity);
            ad_native_lay_parent.setLayoutParams(param_native);
            ((ViewGroup) _activity.findViewById(android.R.id.content)).
                      addView(ad_native_lay_parent);
            ad_native_loader = new MaxNativeAdLoader(MAX_AD_ID_Native, _activity);
            ad_native_loader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd maxAd)
                {
                    try {
                        // Release the previously loaded native ad before keeping the new one
                        if (ad_native != null){
                            ad_native_loader.destroy(ad_native);
                        }
                        // Only the newest ad and its view are kept, and of_native_show reads
                        // ad_native_view.
                        ad_native = maxAd;
                        ad_native_view = nativeAdView;
                        Log.d("XXXXX", "  onNativeAdLoaded   ");
                    }
                    catch (Exception e){
                        e.toString();
                    }
                }
                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    Log.d("XXXXX", "  onNativeAdLoadFailed   ");
                }
                @Override
                public void onNativeAdClicked(final MaxAd ad) {

                }
            });
            // The native loader is asked for one ad here; nothing else in this class calls loadAd
            // on it again.
            ad_native_loader.loadAd();
            Log.d("XXXXX", "  MaxAdHelper.init_max_ad()  end  ");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * True only once the rewarded ad has finished loading; of_show_video does no readiness check
     * itself, so callers check this first.
     */
    public static boolean of_can_show_video(){
        boolean ib_can_show = false;
        try{
            if ((_activity != null) && (ad_video != null) && (ad_video.isReady())){
                ib_can_show = true;
            }
            Log.d("XXXXX", "  MaxAdHelper.of_can_show_video()  " + ib_can_show);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return  ib_can_show;
    }
    public static void of_show_video()
    {
        try
        {
            if (_activity == null){
                return ;
            }
            if (ad_video == null){
                return ;
            }
            // showAd runs on the UI thread, so this method returns before the ad appears.
            _activity.runOnUiThread(new Runnable(){
                public void run() {
                    try {
                        Log.d("XXXXX", "  MaxAdHelper.of_show_video()  begin ");
                        if (ad_video !=null) {
                            // The result reaches the game only through the listener, where
                            // onAdHidden or onAdDisplayFailed calls AppActivity.buyItemOk.
                            ad_video.showAd();
                        }
                        Log.d("XXXXX", "  MaxAdHelper.of_show_video()  end ");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public static boolean of_can_show_inter(String a_place_){
        boolean ib_can_show = false;
        try{
            if ((_activity != null) && (ad_inter != null) && (ad_inter.isReady())){
                ib_can_show = true;
            }
            Log.d("XXXXX", "  MaxAdHelper.of_can_show_inter()  " + ib_can_show);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return  ib_can_show;
    }
    public static void of_show_inter(){
        try {
            if (_activity == null) {
                return ;
            }
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ad_inter != null) {
                        // The time is stamped whether or not the ad is ready, since showAd is
                        // called without an isReady check.
                        il_time_inter_shown_last = System.currentTimeMillis();
                        ad_inter.showAd();
                        Log.d("XXXXX", "  MaxAdHelper.ad_inter.showAd(); ");
                    }
                }
            });
            // Logged after posting, so it can appear before the show runs on the UI thread.
            Log.d("XXXXX", "  MaxAdHelper.of_show_inter() begin; ");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void of_banner_hide(){
        try {
            Log.d("XXXXX", "  MaxAdHelper.of_banner_hide() begin; ");
            if (ad_banner != null) {
                ad_banner.setVisibility(View.INVISIBLE);
            }
            Log.d("XXXXX", "  MaxAdHelper.of_banner_hide() end; ");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void of_banner_show(){
        try {
            Log.d("XXXXX", "  MaxAdHelper.of_banner_show() begin; ");
            // The banner is made visible only while DreamPub.ib_noad is false; otherwise the call
            // just logs.
            if (DreamPub.ib_noad == false) {
                if (ad_banner != null) {
                    ad_banner.setVisibility(View.VISIBLE);
                }
            }
            Log.d("XXXXX", "  MaxAdHelper.of_banner_show() end; ");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public static boolean of_native_can_show(){
        boolean ib_can_show = false;
        try{
            // True once any native ad has loaded, and it stays true after hide, since hiding only
            // detaches the view.
            if ((_activity != null) && (ad_native_view != null)){
                ib_can_show = true;
            }
            Log.d("XXXXX", "  MaxAdHelper.of_native_can_show()  " + ib_can_show);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return  ib_can_show;
    }
    public static void of_native_show(){
        try {
            if ((_activity == null) || (ad_native_view == null)) {
                return ;
            }
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A View can have only one parent, so it is detached from any current one,
                        // including this container after an earlier show, before it is added.
                        if (ad_native_view.getParent() != null) {
                            ((ViewGroup) ad_native_view.getParent()).removeView(ad_native_view);
                        }
                        ad_native_lay_parent.addView(ad_native_view);
                        ib_native_shown = true;
                        Log.d("XXXXX", "  MaxAdHelper.of_native_show() ");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void of_native_hide(){
        try {
            if (_activity == null) {
                return ;
            }
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Removes the view without destroying the ad, so of_native_show can attach
                        // the same ad again.
                        ad_native_lay_parent.removeAllViews();
                        ib_native_shown = false;
                        Log.d("XXXXX", "  MaxAdHelper.of_native_hide() ");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
