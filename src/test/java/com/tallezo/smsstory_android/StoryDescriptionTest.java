/*
 * Drives the story description screen under Robolectric against local HTTP servers, checking what
 * it shows, what it caches in SharedPreferences and when it starts GamePlay. Most tests rely on
 * TestSupport serving the sample content at AppConfig.basePath; two start their own server, point
 * AppConfig.basePath at it and restore it in finally. Chapters are cached as a JSON array in the
 * preference file named title plus author, under that name plus "mainArray", and awaitFetch joins
 * the screen's nested threads before cache assertions.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import model.Story;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storyserver.StoryServer;

@RunWith(RobolectricTestRunner.class)
public class StoryDescriptionTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    // Job: choosing German in the language dialog makes the description screen cache story1_de.json.
    @Test
    public void chosenLanguageDownloadsTranslatedChapters() throws Exception {
        TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog shows by itself after setup; item position 4 is clicked, which the assertion
        // below ties to the "_de" suffix.
        TestSupport.waitUntil(() -> main.languageDialog.getDialog() != null && main.languageDialog.getDialog().isShowing());
        ListView list = main.languageDialog.getView().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        // The stored language is read only once the dialog has been removed from the activity.
        TestSupport.waitUntil(() -> !main.languageDialog.isAdded());
        assertEquals("_de", prefs("Tutorials").getString("choosen_language", null));
        Story story = TestSupport.story1();
        TestSupport.openDescription(story);
        // With a language chosen, the suffix sits between title and author in the cache file name,
        // e.g. "Midnight Messages_deAna Reyes".
        String name = story.title + "_de" + story.author;
        assertTrue(prefs(name).getString(name + "mainArray", "").contains("Weiter zu Kapitel 2"));
    }

    // Job: the description screen shows the story, clear cache downloads again, play opens GamePlay.
    @Test
    public void descriptionShowsStoryClearsCacheAndPlays() throws Exception {
        Story story = TestSupport.story1();
        Story_chapter_description screen = TestSupport.openDescription(story);
        assertEquals("Mia", text(screen, R.id.textViewTopHolderTitle));
        assertEquals("Ana Reyes", text(screen, R.id.textViewBy));
        assertEquals(story.description, text(screen, R.id.textViewDescription));
        assertEquals("Chapter 1 of 2", text(screen, R.id.textViewChapterNumber));
        // With no language suffix the file is title plus author, and the sample chapter file
        // yields 16 cached chats.
        String name = story.title + story.author, key = name + "mainArray";
        SharedPreferences cache = prefs(name);
        assertEquals(16, cachedChats(cache, key));
        // Emptying the array, adding a stray key and setting currentChapter to 2 in the title's
        // file lets the clear-cache tap be seen wiping both files and downloading again.
        cache.edit().putString(key, "[]").putString("stale", "x").commit();
        prefs(story.title).edit().putInt(story.title + "currentChapter", 2).commit();
        screen.findViewById(R.id.clearCache).performClick();
        assertFalse(cache.contains("stale") || prefs(story.title).contains(story.title + "currentChapter"));
        // The download after clearing runs off the main thread, so the count is polled until it is
        // back to 16.
        TestSupport.waitUntil(() -> cachedChats(cache, key) == 16);
        assertEquals("Chapter 1 of 2", text(screen, R.id.textViewChapterNumber));
        screen.findViewById(R.id.buttonConfirmChapter).performClick();
        // The loading overlay shows at once, but the GamePlay intent appears only after the looper
        // runs, so it is polled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlLoading).getVisibility());
        Intent[] started = new Intent[1];
        TestSupport.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(GamePlay.class.getName(), started[0].getComponent().getClassName());
        // The story travels as parcelable "StoryToPass2" inside bundle extra "StoryPass2".
        // Concatenating title, folder and id checks all three in one assertion.
        Story passed = started[0].getBundleExtra("StoryPass2").getParcelable("StoryToPass2");
        assertEquals(story.title + story.folder + story.id, passed.title + passed.folder + passed.id);
    }

    // Rule: a chat without a name aborts the parse (nothing cached); a missing chapter file hides play.
    @Test
    public void brokenOrMissingChapterFileCachesNothing() throws Exception {
        File folder = temp.newFolder("broken");
        Files.copy(Paths.get("stubs/story-server/content/story1/cover.jpg"), new File(folder, "cover.jpg").toPath());
        // The second chat of chapter two has no name, so the whole parse is abandoned: neither the
        // chats nor the version key are cached.
        Files.write(new File(folder, "broken.json").toPath(), ("{\"chapters\":[{\"chats\":[{\"name\":\"Ann\",\"message\":\"Hi\"}]},"
                + "{\"chats\":[{\"name\":\"Ann\",\"message\":\"Hi\"},{\"message\":\"no name\"}]}]}").getBytes("UTF-8"));
        int port;
        // Binding port 0 lets the system pick a free port, which is then handed to StoryServer.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        StoryServer server = StoryServer.start(port, temp.getRoot().getPath());
        String base = AppConfig.basePath;
        try {
            // AppConfig.basePath is static and shared by every test in the JVM, so it is swapped
            // only for this block.
            AppConfig.basePath = "http://localhost:" + port;
            Story story = new Story("broken.json", "broken", "1", "Broken", "Nobody", "d", "false", "false");
            Story_chapter_description screen = TestSupport.describe(story);
            awaitFetch();
            assertFalse(prefs(story.title + story.author).contains(story.title + story.author + "mainArray"));
            assertFalse(prefs(story.title + "version").contains(story.title + "version"));
            // A broken file still leaves play visible and the title shown. A missing file answers
            // 404, after which play turns INVISIBLE.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonConfirmChapter).getVisibility());
            assertEquals("Broken", text(screen, R.id.textViewTitle));
            Story_chapter_description missing = TestSupport.describe(new Story("absent.json", "broken", "1", "Absent", "Nobody", "d", "false", "false"));
            TestSupport.waitUntil(() -> missing.findViewById(R.id.buttonConfirmChapter).getVisibility() == View.INVISIBLE);
        } finally {
            AppConfig.basePath = base;
            server.stop();
        }
    }

    // Rule: clear cache tapped twice while the first download still runs caches each chat once.
    @Test
    public void overlappingDownloadsCacheEachChatOnce() throws Exception {
        byte[] json = Files.readAllBytes(Paths.get("stubs/story-server/content/story1/story1.json"));
        // Each request for a .json path counts the latch down. Every request then blocks until
        // three such requests have arrived or 20 seconds pass, so the first download and both
        // clear-cache downloads are in flight together. Other paths get 404 with no body (-1).
        CountDownLatch downloads = new CountDownLatch(3);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean chapters = exchange.getRequestURI().getPath().endsWith(".json");
            if (chapters) downloads.countDown();
            try { downloads.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(chapters ? 200 : 404, chapters ? json.length : -1);
            if (chapters) exchange.getResponseBody().write(json);
            exchange.close();
        });
        // A cached pool is needed: with a single handler thread, the first request would block and
        // the other two could never reach the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = AppConfig.basePath;
        try {
            AppConfig.basePath = "http://127.0.0.1:" + server.getAddress().getPort();
            Story story = TestSupport.story1();
            Story_chapter_description screen = TestSupport.describe(story);
            screen.findViewById(R.id.clearCache).performClick();
            screen.findViewById(R.id.clearCache).performClick();
            awaitFetch();
            // Three overlapping downloads must still leave 16 chats, not 32 or 48.
            assertEquals(16, cachedChats(prefs(story.title + story.author), story.title + story.author + "mainArray"));
        } finally {
            AppConfig.basePath = base;
            server.stop(0);
        }
    }

    // Rule: with the version cached and the v1.9 flag set, the screen reads the cached chats and does not download.
    @Test
    public void cachedVersionIsReadWithoutDownload() throws Exception {
        Story story = TestSupport.story1();
        TestSupport.openDescription(story);
        String name = story.title + story.author, key = name + "mainArray";
        SharedPreferences cache = prefs(name);
        // Renaming "Mia" to "Cached Mia" marks the cached copy, so the title shows which source
        // the screen used.
        cache.edit().putString(key, cache.getString(key, "").replaceFirst("\"Mia\"", "\"Cached Mia\"")).commit();
        // This flag, together with the version cached by the first open, makes the second screen
        // skip the download. After awaitFetch the marker must still be there.
        prefs("Tutorials").edit().putString(story.title + "v1.9", "updated version").commit();
        Story_chapter_description screen = TestSupport.describe(story);
        assertEquals("Cached Mia", text(screen, R.id.textViewTitle));
        awaitFetch();
        assertTrue(cache.getString(key, "").contains("Cached Mia"));
    }

    private static void awaitFetch() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Classes nested in Story_chapter_description have names with a '$' after the outer
            // name. Each matching thread is joined for up to 20 seconds, then the main looper runs
            // the UI updates they posted.
            if (t.getClass().getName().startsWith(Story_chapter_description.class.getName() + "$")) t.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int cachedChats(SharedPreferences cache, String key) {
        String json = cache.getString(key, "");
        // An absent or empty entry counts as 0 chats; any other value must parse as a JSON array.
        return json.isEmpty() ? 0 : JsonParser.parseString(json).getAsJsonArray().size();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(Story_chapter_description screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
