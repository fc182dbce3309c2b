package com.tallezo.smsstory_android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import model.Story;
import model.Ticker;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import startup.StartupInitializer;
import storyserver.StoryServer;

/**
 * Starts the stand-in story server at AppConfig.basePath and runs the main looper until a
 * condition holds.
 */
final class TestSupport {
    private static StoryServer server;

    /** The story server, and what MainActivity sets up first whenever the app starts. */
    static synchronized void startServer() throws Exception {
        StartupInitializer.initialize(RuntimeEnvironment.getApplication());
        if (server != null) return;
        try {
            server = StoryServer.start(URI.create(AppConfig.basePath).getPort(), "stubs/story-server/content");
        } catch (BindException alreadyServing) {
            // another test class loader has started it in this JVM
        }
    }

    /** The first sample story, as the story list hands it on. */
    static Story story1() {
        return new Story("story1.json", "story1", "1", "Midnight Messages", "Ana Reyes",
                "Mia cannot sleep and texts you late at night.", "true", "false");
    }

    static Ticker ticker() {
        return new Ticker("News", "#FFFFFF", "#3F51B5", AppConfig.basePath + "/subscription.html", 10);
    }

    /** The description screen of a story, as the story list opens it. */
    static Story_chapter_description describe(Story story) throws Exception {
        startServer();
        Bundle bundle = new Bundle();
        bundle.putParcelable("StoryToPass", story);
        bundle.putParcelable("TickerToPass", ticker());
        Intent intent = new Intent().putExtra("StoryPass", bundle);
        return Robolectric.buildActivity(Story_chapter_description.class, intent).setup().get();
    }

    /** The description screen once its chapters are downloaded and cached (the heading shows). */
    static Story_chapter_description openDescription(Story story) throws Exception {
        Story_chapter_description screen = describe(story);
        TextView heading = screen.findViewById(R.id.textViewTopHolderTitle);
        waitUntil(() -> !heading.getText().toString().equals(story.title.toUpperCase()));
        return screen;
    }

    /** GamePlay as the description screen's play button opens it, once its first message shows. */
    static GamePlay openGame(Story story) throws Exception {
        Story_chapter_description screen = openDescription(story);
        screen.findViewById(R.id.buttonConfirmChapter).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        GamePlay game = Robolectric.buildActivity(GamePlay.class, started[0]).setup().get();
        waitUntil(() -> game.chatMessages.size() > 0);
        return game;
    }

    /** Destroys the game through its controller and opens it again as a fresh process would. */
    static GamePlay reopen(GamePlay game) throws InterruptedException {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(game), "controller");
        controller.pause().stop().destroy();
        GamePlay.chapterIndex = 0;
        GamePlay again = Robolectric.buildActivity(GamePlay.class, game.getIntent()).setup().get();
        waitUntil(() -> again.chatAdapter != null);
        return again;
    }

    /** Types a reply and taps TAP, until the player's message and the next script line are in. */
    static void tap(GamePlay game, String typed) throws InterruptedException {
        int size = game.chatMessages.size();
        waitUntil(game.tapButton::isEnabled);
        game.messageInput.setText(typed);
        game.tapButton.performClick();
        waitUntil(() -> game.chatMessages.size() == size + 2);
    }

    /** The chat row at a position, once it is bound. */
    static View row(GamePlay game, int position) throws InterruptedException {
        game.chatList.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitUntil(() -> !game.chatList.hasPendingAdapterUpdates()
                && (holder[0] = game.chatList.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
