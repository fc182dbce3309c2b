/*
 * Robolectric tests that drive GamePlay through TestSupport with the story1 script, checking
 * chatMessages, the rows the adapter draws, and what lands in SharedPreferences. Most steps are a
 * player tap followed by a check of the newest message. Two-button answers take a first click that
 * only marks the answer and a second that adds the answer and its reply, which the test waits for.
 * Reopening through TestSupport checks what a fresh screen restores.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import java.util.List;

import model.ChatAnswers;
import model.ChatMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private static final String LINE7 = "Great, here it comes!";
    private static final String LINE8 = "Too late, I'm sending it anyway!";

    // Job: the chat plays line by line, answers branch, the name is kept, chapters break, progress restores.
    @Test
    public void playsTheStoryAsAChatAndRestoresProgress() throws Exception {
        GamePlay.chapterIndex = 99; // left by a longer story
        // Every media source gets a 100 ms duration and no preparation delay, so any sound the
        // game plays can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        GamePlay game = TestSupport.openGame(TestSupport.story1());
        assertEquals(View.VISIBLE, game.answerHolder.getVisibility());
        assertEquals("Hey, it's Mia. Are you still awake?", text(TestSupport.row(game, 0), R.id.text_message_reicived));
        // The overlay stays up until its confirm button is clicked; only then does the bottom
        // input area show.
        game.confirmChapterButton.performClick();
        assertEquals(View.GONE, game.overlayHolder.getVisibility());
        assertEquals(View.VISIBLE, game.bottomHolder.getVisibility());

        // An empty input adds nothing: the list still holds only the opening line.
        game.messageInput.setText("");
        game.tapButton.performClick();
        assertEquals(1, game.chatMessages.size());
        TestSupport.tap(game, "hi");
        // The player's line is stored under the name Me, and the script's next line follows it.
        assertEquals("Me", game.chatMessages.get(1).name);
        assertEquals("hi", game.chatMessages.get(1).text);
        assertEquals("11:42 PM", last(game));
        TestSupport.tap(game, "yes");
        TestSupport.tap(game, "tell me");
        TestSupport.tap(game, "Sam");
        // The preference file name is the two strings joined with no space between them.
        assertEquals("Sam", game.getSharedPreferences("Midnight MessagesAna Reyes", Context.MODE_PRIVATE)
                .getString("playerName", null));
        assertEquals("Nice to meet you, Sam!", text(TestSupport.row(game, game.chatMessages.size() - 1), R.id.text_message_reicived));

        TestSupport.tap(game, "ok");
        TextView left = TestSupport.row(game, game.chatMessages.size() - 1).findViewById(R.id.leftAnswer);
        // The first click only marks the answer, shown by its black text; the size is read after
        // it so the wait below counts only the second click's effect.
        left.performClick();
        assertEquals(Color.BLACK, left.getCurrentTextColor());
        int size = game.chatMessages.size();
        left.performClick();
        // Two messages arrive: the chosen answer at index size, then the script's reply.
        TestSupport.waitUntil(() -> game.chatMessages.size() == size + 2);
        assertEquals("Yes, show me!", game.chatMessages.get(size).text);
        assertEquals(LINE7, last(game));
        TestSupport.tap(game, "show");
        assertEquals("![photo.jpg]", last(game));
        assertTrue(game.chatMessages.stream().noneMatch(m -> LINE8.equals(m.text)));

        TestSupport.tap(game, "ok");
        TestSupport.tap(game, "sure");
        TestSupport.tap(game, "bye");
        assertEquals(View.VISIBLE, game.overlayHolder.getVisibility());
        assertEquals("Continue to chapter 2", game.confirmChapterButton.getText().toString());
        assertEquals("Chapter 2 of 2", game.chapterNumberText.getText().toString());
        // The shadow keeps the ActivityController that built the activity; pausing and resuming
        // through it runs onPause and onResume, after which notificationPlayer must be set.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(game), "controller");
        controller.pause().resume();
        assertNotNull(ReflectionHelpers.getField(game, "notificationPlayer"));

        String history = new Gson().toJson(game.chatMessages);
        // The reopened screen must rebuild the same history, compared as Gson JSON, and the static
        // chapterIndex must end at 13 rather than the 99 set at the start.
        GamePlay again = TestSupport.reopen(game);
        assertEquals(history, new Gson().toJson(again.chatMessages));
        assertEquals(13, GamePlay.chapterIndex);
    }

    // Rules: an "@" line is never shown, and the right answer skips the left answer's reply.
    @Test
    public void skipsAtLineAndRightAnswerSkipsLeftReply() throws Exception {
        GamePlay game = TestSupport.openGame(TestSupport.story1());
        game.confirmChapterButton.performClick();
        // These taps matter only as player lines; the checks are on the script lines that follow
        // them.
        TestSupport.tap(game, "a");
        TestSupport.tap(game, "b");
        assertEquals("I'm here. What's up?", last(game));
        TestSupport.tap(game, "c");
        assertEquals("I just realised I don't know your name. What is it? [*]", last(game));
        TestSupport.tap(game, "d");
        TestSupport.tap(game, "e");
        TextView right = TestSupport.row(game, game.chatMessages.size() - 1).findViewById(R.id.rightAnswer);
        // The right answer follows the same two-click rule; its text Maybe later is followed
        // directly by LINE8, so the left branch's LINE7 is skipped.
        right.performClick();
        int size = game.chatMessages.size();
        right.performClick();
        TestSupport.waitUntil(() -> game.chatMessages.size() == size + 2);
        assertEquals("Maybe later", game.chatMessages.get(size).text);
        assertEquals(LINE8, last(game));
        TestSupport.tap(game, "f");
        assertEquals("![photo.jpg]", last(game));
        assertTrue(game.chatMessages.stream().noneMatch(m -> "@".equals(m.name) || LINE7.equals(m.text)));
    }

    // Rule: leaving while a choice is pending saves the history without it, and the choice returns.
    @Test
    public void leavingDropsPendingChoiceAndShowsItAgain() throws Exception {
        GamePlay game = TestSupport.openGame(TestSupport.story1());
        game.confirmChapterButton.performClick();
        // After five taps the eleventh message, at index 10, is a question still waiting for a
        // choice.
        for (String s : new String[] {"a", "b", "c", "d", "e"}) TestSupport.tap(game, s);
        assertTrue(game.chatMessages.get(10).question != null);

        GamePlay again = TestSupport.reopen(game);
        android.content.SharedPreferences prefs =
                again.getSharedPreferences("Midnight Messages", Context.MODE_PRIVATE);
        // The history is saved as Gson JSON under a key equal to the file name; it holds ten
        // messages ending with the last tap, and the pending question is not among them.
        List<ChatMessage> saved = new Gson().fromJson(prefs.getString("Midnight Messages", ""),
                new TypeToken<List<ChatMessage>>() {}.getType());
        assertEquals(10, saved.size());
        assertEquals("e", saved.get(9).text);
        assertTrue(saved.stream().allMatch(m -> m.question == null));
        assertEquals(6, prefs.getInt("Midnight Messageskey", -1));
        assertEquals(10, again.chatMessages.size());

        // After one more tap the question comes back at index 11 with its answers, and its row
        // shows the first answer on the left.
        again.confirmChapterButton.performClick();
        TestSupport.tap(again, "back");
        ChatMessage question = again.chatMessages.get(11);
        assertEquals("Do you want to see where I am right now?", question.text);
        assertEquals("Maybe later", question.question.answers[1]);
        assertEquals("Yes, show me!", text(TestSupport.row(again, 11), R.id.leftAnswer));
    }

    // Rules: a question line without a colour still shows its answers; a broken cached script closes the game.
    @Test
    public void colourlessQuestionShowsAndBrokenScriptCloses() throws Exception {
        GamePlay game = TestSupport.openGame(TestSupport.story1());
        // A question line with an empty colour, appended after the single opening line, so its row
        // is position 1.
        game.chatMessages.add(new ChatMessage("Mia", "", "Pick one", "l",
                new ChatAnswers(new String[] {"A", "B"}, new int[] {0, 0}), 0));
        game.chatAdapter.notifyItemInserted(1);
        assertEquals("A", text(TestSupport.row(game, 1), R.id.leftAnswer));

        String key = "Midnight MessagesAna Reyes";
        // commit writes synchronously, so the broken JSON is in place before a second activity
        // with the same intent starts and reads it.
        game.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key + "mainArray", "[{").commit();
        assertTrue(Robolectric.buildActivity(GamePlay.class, game.getIntent()).setup().get().isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String last(GamePlay game) {
        return game.chatMessages.get(game.chatMessages.size() - 1).text;
    }
}
