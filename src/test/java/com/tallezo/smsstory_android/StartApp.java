/*
 * Starts the story server and builds MainActivity through its full Robolectric setup. It then
 * waits until both the featured pager and the story list hold rows. Finally it prints the ticker
 * text, and for each attached row its title, its author and whether it is locked.
 */
package com.tallezo.smsstory_android;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the story server, then MainActivity as the launcher opens it, and what the
 * story list shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager featured = activity.findViewById(R.id.viewPagerFeatured);
        RecyclerView normal = activity.findViewById(R.id.recycleViewNormal);
        // Rows are bound after setup, so this runs the main looper until both views have at least
        // one child. Only children already attached are printed below.
        TestSupport.waitUntil(() -> featured.getChildCount() > 0 && normal.getChildCount() > 0);
        System.out.println("Ticker: " + ((TextView) activity.findViewById(R.id.textViewMarquee)).getText());
        for (int i = 0; i < featured.getChildCount(); i++) print("Featured", featured.getChildAt(i), R.id.textViewTitle, R.id.textViewBy);
        for (int i = 0; i < normal.getChildCount(); i++) print("Story", normal.getChildAt(i), R.id.textViewNormalText, R.id.textViewNormalBy);
    }

    private static void print(String kind, View item, int title, int by) {
        // An item counts as locked only when its lock image is VISIBLE; INVISIBLE and GONE both
        // print without the suffix.
        boolean locked = item.findViewById(R.id.imageViewLock).getVisibility() == View.VISIBLE;
        System.out.println(kind + ": " + ((TextView) item.findViewById(title)).getText() + " by "
                + ((TextView) item.findViewById(by)).getText() + (locked ? " (locked)" : ""));
    }
}
