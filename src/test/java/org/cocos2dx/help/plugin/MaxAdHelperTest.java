/*
 * Robolectric tests that start the app through its manifest launcher and drive MaxAdHelper against
 * the stubbed AppLovin SDK. In that SDK a load or show only posts its callback to the main looper,
 * so each test moves the looper on with settle or advanceSeconds before checking results. Ad and
 * game state lives in statics of MaxAdHelper, DreamPub and MaxAd, so reset clears it before every
 * test. The Adjust and YFDataAgent stubs log what they would send, and the tests read those logs
 * to check revenue and analytics reports.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;

import java.time.Duration;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Posted SDK callbacks run only when the test idles the main looper, which lets a test check state
 * between a call and its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxAdHelperTest {
    @Before
    public void reset() {
        // Statics outlive a test; without this, one test's init, loaded ads or retry counts would
        // leak into the next.
        MaxAdHelper._activity = null;
        MaxAdHelper.ii_init_state = 0;
        MaxAdHelper.ad_inter = null;
        MaxAdHelper.ad_video = null;
        MaxAdHelper.ad_banner = null;
        MaxAdHelper.ad_inter_reload_count = 0;
        MaxAdHelper.ad_video_reload_count = 0;
        MaxAdHelper.ib_video_rewarded = false;
        MaxAdHelper.ad_native_lay_parent = null;
        MaxAdHelper.ad_native_loader = null;
        MaxAdHelper.ad_native_view = null;
        MaxAdHelper.ad_native = null;
        MaxAdHelper.ib_native_shown = false;
        DreamPub.il_max_level = 0;
        DreamPub.il_vedio_state = 0;
        DreamPub.ib_noad = false;
        // These MaxAd switches decide every stubbed load and show, and the log assertions expect
        // these defaults.
        MaxAd.fill = true;
        MaxAd.watchedToEnd = true;
        MaxAd.networkName = "AppLovin";
        MaxAd.revenue = 0.002;
    }

    /** Starts the app as the launcher does: the manifest's launcher intent names the activity. */
    private static Activity start() throws Exception {
        // The launcher intent names the activity, so the test starts whatever class the manifest
        // declares rather than naming AppActivity itself.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so onCreate's ad init has already run when this
        // returns.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Lets the ad network's callbacks that are due arrive. */
    private static void settle() {
        // idle runs only tasks already due and does not move the clock, so a delayed retry stays
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advanceSeconds(long seconds) {
        // Moves the looper clock forward and runs each task that falls due, which is how the
        // rewarded retry delays are timed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so n matches give n + 1 pieces; for example
        // "a[x]b[x]" split on a quoted "[x]" gives "a", "b", "" and a count of 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void startBuildsEveryAdOnceAndLoadsThem() throws Exception {
        Activity activity = start();
        assertTrue(activity instanceof AppActivity);
        settle();
        assertTrue(MaxAdHelper.of_can_show_inter("start"));
        assertTrue(MaxAdHelper.of_can_show_video());

        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams banner = (FrameLayout.LayoutParams) MaxAdHelper.ad_banner.getLayoutParams();
        assertSame(content, MaxAdHelper.ad_banner.getParent());
        assertEquals(View.INVISIBLE, MaxAdHelper.ad_banner.getVisibility());
        // A 50 dp banner in pixels, computed as dpToPx does: round(50 × density).
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.height);
        assertEquals(Gravity.BOTTOM, banner.gravity & Gravity.VERTICAL_GRAVITY_MASK);

        Display display = activity.getWindowManager().getDefaultDisplay();
        FrameLayout.LayoutParams container =
                (FrameLayout.LayoutParams) MaxAdHelper.ad_native_lay_parent.getLayoutParams();
        assertSame(content, MaxAdHelper.ad_native_lay_parent.getParent());
        assertEquals(display.getWidth(), container.width);
        // Container is the display's full width and half its height, truncated; a height of 801
        // gives 400.
        assertEquals((int) (display.getHeight() * 0.5), container.height);
        assertEquals(Gravity.BOTTOM, container.gravity & Gravity.VERTICAL_GRAVITY_MASK);

        Object inter = MaxAdHelper.ad_inter;
        int views = content.getChildCount();
        // A second init must leave the same interstitial in place and add no views.
        MaxAdHelper.init_max_ad(activity);
        assertSame(inter, MaxAdHelper.ad_inter);
        assertEquals(views, content.getChildCount());
    }

    @Test
    public void beforeInitTheShowCallsDoNothing() {
        // Before init every query is false and each show call returns without throwing or changing
        // state.
        assertFalse(MaxAdHelper.of_can_show_inter("x"));
        assertFalse(MaxAdHelper.of_can_show_video());
        assertFalse(MaxAdHelper.of_native_can_show());
        MaxAdHelper.of_show_inter();
        MaxAdHelper.of_show_video();
        MaxAdHelper.of_native_show();
        settle();
        assertEquals(0, DreamPub.il_vedio_state);
        assertFalse(MaxAdHelper.ib_native_shown);
    }

    @Test
    public void interstitialReportsRevenueUnderTheMappedNetworkAndReloadsAfterClose() throws Exception {
        // Adjust's revenue record keeps the raw network name, while the event reports it as
        // vungle.
        MaxAd.networkName = "Liftoff+Monetize";
        DreamPub.il_max_level = 7;
        start();
        settle();
        MaxAdHelper.of_show_inter();
        // The stub's showAd drops the ready ad at once, so nothing can show until the reload after
        // close completes.
        assertFalse(MaxAdHelper.of_can_show_inter("level"));
        settle();

        String adjust = logs("Adjust");
        assertTrue(adjust, adjust.contains("ad_revenue source=applovin_max_sdk revenue=0.002 USD network=Liftoff+Monetize"));
        assertTrue(adjust, adjust.contains("ad_adtype=interstitial, ad_adnet=vungle, ad_event=1"));
        assertTrue(logs("YFDataAgent").contains("event_pub {u_ad_value=0.002, u_function=ad_inter, u_level=7}"));
        assertTrue(MaxAdHelper.il_time_inter_shown_last > 0);
        assertTrue(MaxAdHelper.of_can_show_inter("level"));
    }

    @Test
    public void interstitialLoadFailuresReloadAtOnceThreeTimesThenStop() throws Exception {
        MaxAd.fill = false;
        start();
        settle();
        // The first load plus three immediate reloads gives four failures, after which no further
        // reload follows.
        assertEquals(4, count(logs("XXXXX"), "[inter] onAdLoadFailed"));
        assertFalse(MaxAdHelper.of_can_show_inter("level"));

        // A show that fails to display reloads; a load resets the three immediate reloads.
        MaxAd.fill = true;
        // No ad is ready, so the show fails to display, and the reload that follows fills.
        MaxAdHelper.of_show_inter();
        settle();
        assertTrue(MaxAdHelper.of_can_show_inter("level"));
        MaxAd.fill = false;
        MaxAdHelper.of_show_inter();
        settle();
        // After that load resets the count, four more failures make eight in all.
        assertEquals(8, count(logs("XXXXX"), "[inter] onAdLoadFailed"));
    }

    @Test
    public void rewardedWatchedToTheEndTellsTheGameAndReports() throws Exception {
        start();
        settle();
        MaxAdHelper.of_show_video();
        settle();
        assertEquals(1, DreamPub.il_vedio_state);
        assertTrue(logs("XXXXX").contains("buyItemOk()  VIDEO_PLAY_SUCC"));
        assertTrue(logs("Adjust").contains("ad_adtype=video, ad_adnet=AppLovin"));
        assertTrue(logs("YFDataAgent").contains("u_function=ad_video"));
        assertTrue(MaxAdHelper.of_can_show_video());
    }

    @Test
    public void rewardedClosedEarlyOrNotReadyIsCancelled() throws Exception {
        // Without a full watch the stub never calls onUserRewarded.
        MaxAd.watchedToEnd = false;
        start();
        settle();
        MaxAdHelper.of_show_video();
        // Set after the show but before its callbacks run, so the reload after close fails and the
        // next show has no ad.
        MaxAd.fill = false;
        settle();
        assertEquals(2, DreamPub.il_vedio_state);
        assertTrue(logs("XXXXX").contains("[reward] 5 onAdHidden"));

        DreamPub.il_vedio_state = 0;
        MaxAdHelper.of_show_video();
        settle();
        assertEquals(2, DreamPub.il_vedio_state);
        assertTrue(logs("XXXXX").contains("[reward] onAdDisplayFailed"));
        // One cancellation from the early close and one from the failed display.
        assertEquals(2, count(logs("XXXXX"), "VIDEO_PLAY_CANCEL"));
        assertFalse(logs("XXXXX").contains("VIDEO_PLAY_SUCC"));
    }

    @Test
    public void rewardedLoadFailuresBackOffFromTwoToSixtyFourSecondsUntilALoad() throws Exception {
        MaxAd.fill = false;
        start();
        settle();
        assertEquals(1, MaxAdHelper.ad_video_reload_count);
        // The first retry waits 2 seconds, so the count is still 1 after one second and becomes 2
        // after the second.
        advanceSeconds(1);
        assertEquals(1, MaxAdHelper.ad_video_reload_count);
        advanceSeconds(1);
        assertEquals(2, MaxAdHelper.ad_video_reload_count);
        // 4 + 8 + 16 + 32 + 64 seconds later
        advanceSeconds(124);
        assertEquals(7, MaxAdHelper.ad_video_reload_count);
        // The wait stays at 64 seconds, so nothing retries for 63; the load in the 64th second
        // fills and resets the count.
        advanceSeconds(63);
        assertEquals(7, MaxAdHelper.ad_video_reload_count);
        MaxAd.fill = true;
        advanceSeconds(1);
        assertEquals(0, MaxAdHelper.ad_video_reload_count);
        assertTrue(MaxAdHelper.of_can_show_video());
    }

    @Test
    public void bannerShowsOnlyWhileNoAdIsNotBought() throws Exception {
        // With no ads bought the banner stays invisible even when asked to show.
        DreamPub.ib_noad = true;
        start();
        assertEquals(View.INVISIBLE, MaxAdHelper.ad_banner.getVisibility());
        MaxAdHelper.of_banner_show();
        assertEquals(View.INVISIBLE, MaxAdHelper.ad_banner.getVisibility());
        DreamPub.ib_noad = false;
        MaxAdHelper.of_banner_show();
        assertEquals(View.VISIBLE, MaxAdHelper.ad_banner.getVisibility());
        MaxAdHelper.of_banner_hide();
        assertEquals(View.INVISIBLE, MaxAdHelper.ad_banner.getVisibility());
    }

    @Test
    public void nativeShowsTheLoadedAdInItsContainerAndHidesIt() throws Exception {
        // With no fill the native load at start fails, so the show adds nothing to the container.
        MaxAd.fill = false;
        start();
        settle();
        assertFalse(MaxAdHelper.of_native_can_show());
        MaxAdHelper.of_native_show();
        assertEquals(0, MaxAdHelper.ad_native_lay_parent.getChildCount());

        MaxAd.fill = true;
        // Calls the loader directly to load again once fill is back.
        MaxAdHelper.ad_native_loader.loadAd();
        settle();
        assertTrue(MaxAdHelper.of_native_can_show());
        MaxAdHelper.of_native_show();
        assertSame(MaxAdHelper.ad_native_view, MaxAdHelper.ad_native_lay_parent.getChildAt(0));
        assertTrue(MaxAdHelper.ib_native_shown);
        MaxAdHelper.of_native_hide();
        assertEquals(0, MaxAdHelper.ad_native_lay_parent.getChildCount());
        assertFalse(MaxAdHelper.ib_native_shown);
    }
}
