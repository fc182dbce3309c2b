/*
 * Robolectric tests of MainActivity against the local story server that TestSupport starts. They
 * cover the story lists, the ticker, the language and settings dialogs, the wait-or-watch dialog
 * of a locked story, and the no-internet alert. Helpers find the Garden of Whispers row by its
 * title, read its lock icon and open its wait dialog. Lock state lives in the StoryModeVideoReward
 * preferences, which keep an unlock time and a reward flag per story title.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ads.RewardedVideoLoader;
import app.dialog.WaitAdDialog;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;
import config.AppConfig;
import java.util.HashSet;
import java.util.Set;
import model.Story;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String GARDEN = "Garden of Whispers";

    /**
     * Waits until both lists have drawn two children, the point at which each test starts.
     */
    private static ActivityController<MainActivity> start() throws Exception {
        TestSupport.startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        RecyclerView row = a.findViewById(R.id.recycleViewNormal);
        TestSupport.waitUntil(() -> row.getChildCount() == 2 && ((ViewPager) a.findViewById(R.id.viewPagerFeatured)).getChildCount() == 2);
        return controller;
    }

    /**
     * Rows are matched by title; the result is null while the list has no such row, as during a
     * reload, and the callers' waits allow for that.
     */
    private static View garden(MainActivity a) {
        ViewGroup row = a.findViewById(R.id.recycleViewNormal);
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (((TextView) v.findViewById(R.id.textViewNormalText)).getText().toString().equals(GARDEN)) return v;
        }
        return null;
    }

    private static boolean gardenLocked(MainActivity a) {
        return garden(a).findViewById(R.id.imageViewLock).getVisibility() == View.VISIBLE;
    }

    private static void assertGardenOpens(MainActivity a) {
        garden(a).findViewById(R.id.imageViewNormalPicture).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Story_chapter_description.class.getName(), next.getComponent().getClassName());
        Story story = next.getBundleExtra("StoryPass").getParcelable("StoryToPass");
        assertEquals(GARDEN, story.title);
    }

    private static WaitAdDialog openWaitDialog(MainActivity a) throws Exception {
        garden(a).findViewById(R.id.imageViewNormalPicture).performClick();
        // The dialog appears asynchronously, so the wait covers both its being added and its
        // having a view to click into.
        TestSupport.waitUntil(() -> a.waitAdDialog.isAdded() && a.waitAdDialog.getView() != null);
        return a.waitAdDialog;
    }

    private static Dialog noInternetAlert() {
        // The alert is told apart from other shown dialogs by its textViewMsg view; the result is
        // null if none is showing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textViewMsg) != null).findFirst().orElse(null);
    }

    // Job: the story list screen loads its lists and ticker (whose tap opens its link), then the loading screen gives way to the language dialog.
    @Test
    public void startShowsStoriesTickerThenLanguageDialog() throws Exception {
        MainActivity a = start().get();
        // Titles go into sets so the check does not depend on the order in which the children were
        // laid out.
        Set<String> featured = new HashSet<>(), normal = new HashSet<>();
        ViewGroup pager = a.findViewById(R.id.viewPagerFeatured), row = a.findViewById(R.id.recycleViewNormal);
        for (int i = 0; i < 2; i++) {
            featured.add(((TextView) pager.getChildAt(i).findViewById(R.id.textViewTitle)).getText().toString());
            normal.add(((TextView) row.getChildAt(i).findViewById(R.id.textViewNormalText)).getText().toString());
        }
        assertEquals(Set.of("Midnight Messages", "The Lighthouse Keeper"), featured);
        assertEquals(Set.of("Lost in the City", GARDEN), normal);
        assertEquals("New stories every week - tap to read the subscription page",
                ((TextView) a.findViewById(R.id.textViewMarquee)).getText().toString());
        a.findViewById(R.id.textViewMarquee).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:8089/subscription.html", link.getDataString());
        // The language dialog opens only after loading ends, so the test waits for it.
        TestSupport.waitUntil(() -> a.languageDialog.isAdded());
        assertTrue(a.languageDialog.getDialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.loadingScreen).getVisibility());
    }

    // Job: the settings dialog opens the privacy page, the store listing and the language dialog.
    @Test
    public void settingsRowsOpenPagesStoreAndLanguage() throws Exception {
        MainActivity a = start().get();
        TestSupport.waitUntil(() -> a.languageDialog.isAdded());
        // The language dialog is closed first so that the settings dialog is the one on screen.
        a.languageDialog.getView().findViewById(R.id.imageButtonBack).performClick();
        TestSupport.waitUntil(() -> !a.languageDialog.isAdded());
        a.findViewById(R.id.imageViewSettings).performClick();
        TestSupport.waitUntil(() -> a.settingsDialog.isAdded() && a.settingsDialog.getView() != null);
        View settings = a.settingsDialog.getView();
        settings.findViewById(R.id.textViewPrivacyPolicy).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewHandlerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConfig.privacyUrl, page.getBundleExtra("passing url").getString("urlToVisit"));
        assertEquals("PRIVACY", page.getBundleExtra("passing url").getString("titleToShow"));
        settings.findViewById(R.id.textViewRateUs).performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());
        settings.findViewById(R.id.changeLanguage).performClick();
        // Change language dismisses settings and opens the language dialog.
        TestSupport.waitUntil(() -> a.languageDialog.isAdded() && !a.settingsDialog.isAdded());
        assertTrue(a.languageDialog.getDialog().isShowing());
    }

    // Job: a locked story asks to wait or watch an ad; the watched ad unlocks it.
    @Test
    public void watchingAdUnlocksLockedStory() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity a = controller.get();
        assertTrue(gardenLocked(a));
        WaitAdDialog dialog = openWaitDialog(a);
        // A fresh lock lasts 86399999 ms, which formats as 23:59:59, and a few seconds pass before
        // the dialog draws, so the seconds are matched as 5 followed by any digit.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.textViewTop)).getText().toString().matches(".* 23:59:5\\d !"));
        assertEquals("WAIT", ((Button) dialog.getView().findViewById(R.id.buttonWait)).getText().toString());
        dialog.getView().findViewById(R.id.buttonWatchAd).performClick();
        TestSupport.waitUntil(() -> !dialog.isAdded());
        // The test relies on the resume after the ad to refresh the list; the wait allows for the
        // row being briefly missing.
        controller.pause().resume();
        TestSupport.waitUntil(() -> garden(a) != null && !gardenLocked(a));
        assertGardenOpens(a);
    }

    // Rule: the rewarded loader, Unity's fallback, unlocks the story it is given, not one named after the placement.
    @Test
    public void rewardedLoaderUnlocksTheGivenStory() throws Exception {
        MainActivity a = start().get();
        // Only the story title argument is checked here; the callback does nothing.
        new RewardedVideoLoader(a, a).loadRewardedAd(granted -> { }, "", GARDEN, "placement", false, new RelativeLayout(a));
        SharedPreferences prefs = a.getSharedPreferences("StoryModeVideoReward", Context.MODE_PRIVATE);
        // With the default true, the wait ends only once false has been stored under the title
        // plus StoryVideoReward.
        TestSupport.waitUntil(() -> !prefs.getBoolean(GARDEN + "StoryVideoReward", true));
    }

    // Job: with the story server unreachable the screen retries, then shows the no-internet alert.
    @Test
    public void unreachableServerShowsNoInternetAlert() throws Exception {
        // storiesUrl is static and shared by every test, so the old value is put back in finally
        // even if the wait times out.
        String saved = AppConfig.storiesUrl;
        try {
            // A URL the test expects no server to answer.
            AppConfig.storiesUrl = "http://localhost:9/stories.json";
            TestSupport.startServer();
            Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.waitUntil(() -> noInternetAlert() != null);
            Dialog alert = noInternetAlert();
            assertTrue(alert.isShowing());
            assertNotNull(alert.findViewById(R.id.buttonConfirm));
        } finally {
            AppConfig.storiesUrl = saved;
        }
    }

    // Rule: the countdown reads h:m:s with hours wrapping at 24.
    @Test
    public void formatCountdownWrapsHours() {
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, printed without zero padding.
        assertEquals("1:2:5 !", WaitAdDialog.formatCountdown(3725000));
        // 90000000 ms is 25 h, which wraps to 1.
        assertEquals("1:0:0 !", WaitAdDialog.formatCountdown(90000000));
        assertEquals("0:0:0 !", WaitAdDialog.formatCountdown(0));
    }

    // Rule: first sight stores a lock of a day less 1 ms; once it has passed, UNLOCK reloads the list unlocked.
    @Test
    public void storyLockLastsADayThenUnlockReloads() throws Exception {
        long before = System.currentTimeMillis();
        MainActivity a = start().get();
        long after = System.currentTimeMillis();
        SharedPreferences prefs = a.getSharedPreferences("StoryModeVideoReward", Context.MODE_PRIVATE);
        long unlock = prefs.getLong(GARDEN + "lockedStory", 0);
        // The lock is an absolute time, the moment of first sight plus 86399999 ms, so it must
        // fall between the clocks read before and after start.
        assertTrue(unlock >= before + 86399999L && unlock <= after + 86399999L);
        assertTrue(gardenLocked(a));
        // Moving the unlock time one second into the past makes the lock expire without waiting a
        // day.
        prefs.edit().putLong(GARDEN + "lockedStory", System.currentTimeMillis() - 1000).commit();
        WaitAdDialog dialog = openWaitDialog(a);
        Button wait = dialog.getView().findViewById(R.id.buttonWait);
        assertEquals("UNLOCK", wait.getText().toString());
        // UNLOCK reloads the list, after which Garden opens.
        wait.performClick();
        TestSupport.waitUntil(() -> garden(a) != null && !gardenLocked(a));
        assertGardenOpens(a);
    }
}
