/*
 * Robolectric tests that play story1 forward with playTo and then check two special lines. The
 * rewarded image at index 14 opens only after the ad flow and is remembered in the
 * ImageVideoReward preferences. The call line starts GamePlayCall with the audio details in a
 * bundle.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;
import image.ImageLoader;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageAndCallTest {

    // Job: a rewarded image stays locked until the ad grants it, then opens, closes and stays unlocked.
    @Test
    public void rewardedImageUnlocksAfterAd() throws Exception {
        // Stores a language choice in the Tutorials file before the game opens, so the game finds
        // it there when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Tutorials", 0).edit()
                .putString("choosen_language", "_de").commit();
        GamePlay game = playTo(15);
        assertEquals("![photo.jpg]", game.chatMessages.get(14).text);
        View image = TestSupport.row(game, 14).findViewById(R.id.imageViewReicive);
        assertEquals(View.VISIBLE, image.getVisibility());
        SharedPreferences rewards = game.getSharedPreferences("ImageVideoReward", 0);
        // The reward key is the image URL with basePath cut off, as rewardKeySeparator describes;
        // it is absent before the first tap.
        assertFalse(rewards.contains("/story1/photo.jpg"));

        image.performClick();
        // The big image does not open at once; it shows only after the ad flow, and by then the
        // key holds false.
        assertNotEquals(View.VISIBLE, game.bigImageHolder.getVisibility());
        TestSupport.waitUntil(() -> game.bigImageHolder.getVisibility() == View.VISIBLE);
        assertEquals(false, rewards.getAll().get("/story1/photo.jpg"));

        game.bigImage.performClick();
        assertEquals(View.GONE, game.bigImageHolder.getVisibility());
        assertEquals(View.VISIBLE, game.tapButton.getVisibility());
        assertEquals(View.VISIBLE, game.messageInput.getVisibility());

        // Once the key is stored, a second tap opens the big image with no wait.
        TestSupport.row(game, 14).findViewById(R.id.imageViewReicive).performClick();
        assertEquals(View.VISIBLE, game.bigImageHolder.getVisibility());
        new ImageLoader(game.getApplicationContext()).loadResized(game.bigImage, "", 1, 1);
        // A reopened screen reports one watched video.
        assertEquals(1, TestSupport.reopen(game).videoWatched);
    }

    // Job: the call line opens the call screen, whose answer button shows only when the audio exists.
    @Test
    public void callLineOpensCallScreen() throws Exception {
        GamePlay game = playTo(19);
        // A one-slot array lets the lambda store the intent it found.
        Intent[] started = new Intent[1];
        TestSupport.waitUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(GamePlayCall.class.getName(), started[0].getComponent().getClassName());
        Bundle bundle = started[0].getBundleExtra("mp3Bundle");
        assertEquals(AppConfig.basePath + "/story1/call.wav", bundle.getString("mp3Name"));
        assertEquals("Mia", bundle.getString("callersName"));
        assertEquals("story1", bundle.getString("mp3Bgr"));
        GamePlayCall call = Robolectric.buildActivity(GamePlayCall.class, started[0]).setup().get();
        TestSupport.waitUntil(() -> call.answerButton.getVisibility() == View.VISIBLE);

        bundle.putString("mp3Name", AppConfig.basePath + "/story1/missing.wav");
        GamePlayCall missing = Robolectric.buildActivity(GamePlayCall.class,
                new Intent().putExtra("mp3Bundle", bundle)).setup().get();
        // The audio check runs on its own thread and its result reaches the button through the
        // main looper, so the test waits for the thread and then drains the looper before
        // checking.
        TestSupport.waitUntil(() -> !missing.audioCheckThread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, missing.answerButton.getVisibility());
    }

    /**
     * Taps Sam until count messages exist. At 11 messages the question at index 10 needs two
     * clicks on its left answer, which add the answer and the reply to reach 13.
     */
    private static GamePlay playTo(int count) throws Exception {
        GamePlay game = TestSupport.openGame(TestSupport.story1());
        game.findViewById(R.id.buttonConfirmChapter).performClick();
        while (game.chatMessages.size() < count) {
            if (game.chatMessages.size() == 11) {
                View left = TestSupport.row(game, 10).findViewById(R.id.leftAnswer);
                left.performClick();
                left.performClick();
                TestSupport.waitUntil(() -> game.chatMessages.size() == 13);
            } else {
                TestSupport.tap(game, "Sam");
            }
        }
        return game;
    }
}
