/*
 * Replaces Picasso's app-wide instance, at most once per process, with one whose downloader uses
 * ImageLoader's OkHttp client.
 */
package startup;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import image.ImageLoader;

/**
 * Once per process, makes the app-wide Picasso load through ImageLoader's OkHttp client.
 */
public class StartupInitializer {
    private static boolean initialized = false;

    public static synchronized void initialize(Context context) {
        // Picasso refuses a second singleton, so repeat calls stop here; the flag is set last, so
        // a build that throws is tried again next time.
        if (initialized) {
            return;
        }
        Context appContext = context.getApplicationContext();
        OkHttp3Downloader downloader = new OkHttp3Downloader(new ImageLoader(appContext).createHttpClient());
        Picasso.setSingletonInstance(new Picasso.Builder(appContext).downloader(downloader).build());
        initialized = true;
    }
}
