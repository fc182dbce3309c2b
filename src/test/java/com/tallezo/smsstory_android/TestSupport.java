package com.tallezo.smsstory_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import storyserver.StoryServer;

/**
 * Starts the stand-in story server at AppConfig.basePath and runs the main looper until a
 * condition holds.
 */
final class TestSupport {
    private static StoryServer server;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        try {
            server = StoryServer.start(URI.create(AppConfig.basePath).getPort(), "stubs/story-server/content");
        } catch (BindException alreadyServing) {
            // another test class loader has started it in this JVM
        }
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
