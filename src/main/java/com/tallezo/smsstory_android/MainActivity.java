/*
 * Runs the story launcher screen. onCreate plays a timed loading bar that ends by opening the
 * language dialog, and it starts a worker thread that downloads the story list and the ticker
 * JSON. loadStoryList retries until both downloads succeed, splits the stories into a featured
 * pager and a horizontal row, and applies the ticker to the scrolling text. Locked stories keep an
 * unlock time in SharedPreferences; tapping one opens a wait dialog whose callback either reloads
 * the list or shows a UnityAds rewarded video, falling back to RewardedVideoLoader. Lifecycle
 * methods keep isVisible and the ad loader's auto-show in line with whether the screen is in
 * front.
 */
package com.tallezo.smsstory_android;

import listeners.AdListener;
import listeners.AdVisibilityListener;
import listeners.RewardListener;
import listeners.StoryListener;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ads.InterstitialAdLoader;
import app.ads.RewardAdCallback;
import app.ads.RewardedVideoLoader;
import app.ads.UnityRewardListener;
import app.ads.UnityShowCallbackAdapter;
import app.chat.FeaturedPagerAdapter;
import app.chat.StoryRowAdapter;
import app.dialog.MultiLanguageDialog;
import app.dialog.SettingsDialog;
import app.dialog.WaitAdDialog;

import model.Story;
import model.Ticker;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;
import com.unity3d.ads.UnityAds;

import network.HttpUtils;

import startup.StartupInitializer;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

public class MainActivity extends AppCompatActivity {
    /**
     * Set from the display size in onCreate and left public for other classes to read.
     */
    public static int screenWidth = 0, screenHeight = 0;
    /**
     * Static, so it keeps its value across instances of this activity; "first" stops onResume from
     * starting another load.
     */
    public static String loadState = "";
    ImageView settingsButton;
    InterstitialAdLoader interstitialAdLoader;
    RecyclerView normalRecycler;
    ViewPager featuredPager;
    CircleIndicator pageIndicator;
    LinearLayoutManager normalLayoutManager;
    StoryRowAdapter normalAdapter;
    FeaturedPagerAdapter featuredAdapter;
    SharedPreferences tutorialPrefs;
    SharedPreferences rewardPrefs;
    RelativeLayout mainLayout, adLayout, loadingScreen;
    /**
     * Each load swaps in new lists, and the adapters built afterwards receive those new lists.
     */
    private ArrayList<Story> featuredStories = new ArrayList<Story>();
    private ArrayList<Story> normalStories = new ArrayList<Story>();
    ProgressBar progressBar;
    private int tutorialState = 0;
    private boolean isVisible = false;
    private boolean tutorialsEnabled = false;
    private TextView marqueeText;
    private Ticker tickerInfo;
    /**
     * Never reset on success, so failed downloads add up over the life of this instance.
     */
    private int retryCount = 0;
    private boolean firstLoad = true, adInitialized = false;
    SettingsDialog settingsDialog;
    MultiLanguageDialog languageDialog;
    WaitAdDialog waitAdDialog;
    AdVisibilityListener languageListener;
    RewardListener rewardListener;

    AdListener rewardCallback;
    private String selectedStory;
    private StoryListener storyLockListener;
    /**
     * 86,399,999 ms, one millisecond short of a day, added to the current time to give a story's
     * unlock time.
     */
    private long lockDurationMillis = 24 * 60 * 60 * 1000 - 1;
    SharedPreferences.Editor prefsEditor;

    RewardedVideoLoader rewardedVideoLoader;

    private UnityRewardListener unityAdsManager;

    private void initNetwork() {
        HttpUtils.get(AppConfig.pingUrl);
    }

    /**
     * Runs on a worker thread, since it calls HttpUtils.get directly and returns to the UI thread
     * only to change views.
     */
    private void loadStoryList(String url) {
        String data = HttpUtils.get(url);
        // The timestamp query gives each ticker request a distinct URL.
        String path = AppConfig.basePath + "/vgf-ticker.json?" + System.currentTimeMillis();
        String tickerData = HttpUtils.get(path);
        // Retries at once with no delay. After the 201st failure (retryCount goes from 200 to 201)
        // a blocking dialog appears, and its button recreates the activity.
        if (data == null || tickerData == null) {
            retryCount++;
            if (retryCount > 200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed during the retries, and a dialog cannot be
                        // shown on a finishing activity.
                        if (isFinishing())
                            return;
                        Rect rectangle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogMyTheme);
                        View viewInflated = getLayoutInflater().inflate(R.layout.no_internet_connection_alert, null);
                        TextView msg = viewInflated.findViewById(R.id.textViewMsg);
                        Button btnConfirm = viewInflated.findViewById(R.id.buttonConfirm);
                        // The dialog takes at least the full visible frame.
                        viewInflated.setMinimumWidth(rectangle.width());
                        viewInflated.setMinimumHeight(rectangle.height());
                        builder.setView(viewInflated);
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                recreate();
                            }
                        });
                    }
                });
                return;
            } else {
                // Each retry is a nested call, so the call stack grows by one frame per failed
                // attempt.
                loadStoryList(url);
                return;
            }
        }
        try {
            featuredStories = new ArrayList<Story>();
            normalStories = new ArrayList<Story>();
            // A missing key or malformed JSON throws a JSONException, which is printed and leaves
            // the old adapters in place.
            JSONArray jsonArray = new JSONArray(data),
                    tickerArray = new JSONArray(tickerData);
            // Only the first ticker entry is used.
            JSONObject tickerObject = (JSONObject) tickerArray.get(0);
            String text = tickerObject.getString("text"),
                    textColor = tickerObject.getString("textColor");
            String backgroundColor = tickerObject.getString("backgroundColor"),
                    action = tickerObject.getString("action");
            int speed = tickerObject.getInt("speed");
            tickerInfo = new Ticker(text, textColor, backgroundColor,
                    action, speed);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject storyObject = (JSONObject) jsonArray.get(i);
                String id = storyObject.getString("id"), folder = storyObject.getString("path");
                String version = storyObject.getString("version");
                String title = storyObject.getString("title"), by = storyObject.getString("by");
                String description = storyObject.getString("description");
                String isFeatured = storyObject.getString("isFeatured");
                // Stories without "isLocked" count as unlocked.
                String isLocked = "false";
                if (storyObject.has("isLocked"))
                    isLocked = storyObject.getString("isLocked");
                if (isFeatured.equals("true")) {
                    String rewardLocked = "false";
                    // Because && short-circuits, only stories marked locked ever get an unlock
                    // time written by isStoryLocked.
                    if (isLocked.equals("true") && isStoryLocked(title)) {
                        rewardLocked = "true";
                    }
                    featuredStories.add(new Story(id, folder,
                            version, title, by, description, isFeatured, rewardLocked));
                } else {
                    String rewardLocked = "false";
                    if (isLocked.equals("true") && isStoryLocked(title)) {
                        rewardLocked = "true";
                    }
                    normalStories.add(new Story(id, folder,
                            version, title, by, description, isFeatured, rewardLocked));
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindAdapters();
                    marqueeText.setText(text);
                    marqueeText.setTextColor(Color.parseColor(textColor));
                    marqueeText.setBackgroundColor(Color.parseColor(backgroundColor));
                    marqueeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the ticker's action string as a URI with the system VIEW
                            // intent.
                            Intent i = new Intent("android.intent.action.VIEW");
                            i.setData(Uri.parse(action));
                            startActivity(i);
                        }
                    });
                    // An empty ticker text hides the bar altogether.
                    if (text.equals("")) {
                        marqueeText.setVisibility(View.GONE);
                    }
                }
            });
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindFeaturedAdapter() {
        featuredAdapter = new FeaturedPagerAdapter(this, featuredStories, MainActivity.this,
                storyLockListener, tickerInfo);
        // Registering the indicator's observer lets its dots follow later changes to the adapter.
        featuredPager.setAdapter(featuredAdapter);
        pageIndicator.setViewPager(featuredPager);
        featuredAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());
        // INVISIBLE hides the dots but keeps their space in the layout.
        if (featuredStories.size() <= 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void bindNormalAdapter() {
        // Horizontal list, in normal order.
        normalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        normalRecycler.setLayoutManager(normalLayoutManager);
        normalAdapter = new StoryRowAdapter(normalStories, MainActivity.this, this,
                storyLockListener, tickerInfo);
        normalRecycler.setAdapter(normalAdapter);
    }

    /**
     * Keyed by story title plus "lockedStory". The stored value is an unlock time, so the story
     * stays locked while now is earlier than it. Example: first seen at time T it stores
     * T+86,399,999 and returns true; a call at T+86,400,000 finds the lock over and returns false.
     */
    private boolean isStoryLocked(String title) {
        if (rewardPrefs.contains(title + "lockedStory")) {
            long t = rewardPrefs.getLong(title + "lockedStory", lockDurationMillis);
            if (System.currentTimeMillis() - t < 0) {
                return true;
            }
            return false;
        } else {
            // first sight of a locked story starts its lock period
            prefsEditor = rewardPrefs.edit();
            long t = System.currentTimeMillis() + lockDurationMillis;
            prefsEditor.putLong(title + "lockedStory", t);
            prefsEditor.apply();
            prefsEditor.commit();
        }
        return true;
    }

    /**
     * With tutorials turned off the state is forced to 1; otherwise a stored value of 0, also the
     * default, makes the onCreate worker ping the server and close the activity.
     */
    private void loadTutorialState() {
        tutorialPrefs = getSharedPreferences("Tutorials", MODE_PRIVATE);
        if (!tutorialsEnabled) {
            tutorialState = 1;
        } else {
            tutorialState = tutorialPrefs.getInt("Tutorials", 0);
        }
    }

    /**
     * Creates interstitialAdLoader, which onLanguageSelected later uses. The bar stays at 0 for 1
     * s, then fills linearly to 100 over 2.5 s; at 100 the loading screen is hidden and the
     * language dialog is requested.
     */
    private void startLoadingAnimation() {
        adInitialized = true;
        interstitialAdLoader = new InterstitialAdLoader(getApplicationContext(), true, false);
        progressBar.setMax(100);
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(1000);
        animator.setDuration(2500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = ((Integer) animation.getAnimatedValue()).intValue();
                progressBar.setProgress(animProgress);
                if (animProgress >= 100) {
                    loadingScreen.setVisibility(View.GONE);
                    showLanguageDialog();
                }
            }
        });
        animator.start();
    }

    private void bindAdapters() {
        bindNormalAdapter();
        bindFeaturedAdapter();
    }

    private void showLanguageDialog() {
        // Skipped if the dialog is already added, or while the activity is paused, because
        // isVisible is false from onPause until onResume.
        if (!languageDialog.isAdded() && isVisible) {
            languageDialog.show(getSupportFragmentManager(), "FragmentMulti");
            languageDialog.setCancelable(false);
        }
    }

    /**
     * One listener is shared by the settings and language dialogs. A change request reopens the
     * language dialog, and a choice hides the loading screen, then shows an interstitial when the
     * flag passed in is true.
     */
    public void initLanguageListener() {
        languageListener = new AdVisibilityListener() {
            @Override
            public void onChangeLanguageRequested(boolean isVisible) {
                if (isVisible) {
                    showLanguageDialog();
                }
            }

            @Override
            public void onLanguageSelected(boolean isInitialized) {
                loadingScreen.setVisibility(View.GONE);
                if (isInitialized) {
                    interstitialAdLoader.showAd(MainActivity.this);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // Full screen, fixed to portrait by the call above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StartupInitializer.initialize(this);

        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        tutorialsEnabled = AppConfig.tutorialsEnabled;
        settingsDialog = new SettingsDialog();
        languageDialog = new MultiLanguageDialog();
        waitAdDialog = new WaitAdDialog();
        marqueeText = findViewById(R.id.textViewMarquee);
        // The listener must exist before setup and setListener hand it to the two dialogs.
        initLanguageListener();
        settingsDialog.setup(this, true, languageListener);
        languageDialog.setListener(languageListener);
        featuredPager = findViewById(R.id.viewPagerFeatured);
        pageIndicator = findViewById(R.id.indicator);
        normalRecycler = findViewById(R.id.recycleViewNormal);
        settingsButton = findViewById(R.id.imageViewSettings);
        mainLayout = findViewById(R.id.mainLinear);
        loadingScreen = findViewById(R.id.loadingScreen);
        progressBar = findViewById(R.id.progressBar);
        adLayout = findViewById(R.id.relativeLayoutAd);
        ProgressBar bar = findViewById(R.id.bar);
        // MULTIPLY with white keeps the spinner drawable's own colours.
        bar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#ffffff"),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        mainLayout.setVisibility(View.GONE);
        isVisible = true;
        // Leaves firstLoad false, so the first onResume starts no second load; onResume then sets
        // it to true.
        firstLoad = false;
        rewardPrefs = getSharedPreferences("StoryModeVideoReward", MODE_PRIVATE);
        rewardListener = new RewardListener() {
            @Override
            public void onRewardGranted(boolean isAvailable) {
            }
        };
        rewardCallback = new AdListener() {
            @Override
            public void onOptionSelected(boolean isAvailable) {
                // false reloads the story list on a worker thread so lock states are checked
                // again; true plays a rewarded video for selectedStory.
                if (!isAvailable) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = AppConfig.storiesUrl + "?date=" + System.currentTimeMillis();
                            loadStoryList(url);
                        }
                    }).start();
                    return;
                }
                unityAdsManager.configureStory(selectedStory, rewardListener);
                UnityAds.show(MainActivity.this, AppConfig.unityPlacementId,
                        new UnityShowCallbackAdapter(new RewardAdCallback() {
                            @Override
                            public void onShowFailed() {
                                // If UnityAds cannot show the video, the other rewarded loader is
                                // tried for the same story.
                                rewardedVideoLoader.loadRewardedAd(rewardListener, "", selectedStory,
                                        selectedStory, false, adLayout);
                            }

                            @Override
                            public void onShowCompleted() {
                                if (unityAdsManager != null)
                                    unityAdsManager.grantStoryReward();
                            }
                        }));
            }
        };
        startLoadingAnimation();
        waitAdDialog.setup(this, rewardCallback);
        storyLockListener = new StoryListener() {
            @Override
            public void onLockedStoryClick(String tag) {
                // Passes the stored unlock time to the wait dialog; lockDurationMillis is used
                // only when no time is stored.
                long lockedTime = rewardPrefs.getLong(tag + "lockedStory", lockDurationMillis);
                waitAdDialog.setUnlockTime(lockedTime);
                waitAdDialog.show(getSupportFragmentManager(), "FragmentInfo");
                // Records the story whose reward the dialog's callback will later use.
                selectedStory = tag;
            }

            @Override
            public void onStoryOpen() {
            }
        };

        // Must come before the worker starts, because the worker reads tutorialState.
        loadTutorialState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tutorialState == 0) {
                    initNetwork();
                    finish();
                    return;
                }
                String url = AppConfig.storiesUrl + "?date=" + System.currentTimeMillis();
                loadStoryList(url);
            }
        }).start();
        // Setting loadState here stops onResume from starting a second load alongside this one.
        if (tutorialState != 0) {
            mainLayout.setVisibility(View.VISIBLE);
            loadState = "first";
        }
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.showDialogAsync(getSupportFragmentManager(), "Fragment");
            }
        });

        unityAdsManager = new UnityRewardListener(this);
        unityAdsManager.setImageVideoMode(false);
        // UnityAds initialisation is process-wide, so a recreated activity skips it and its
        // listener is not passed in again.
        if (!UnityAds.isInitialized())
            UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.unityTestMode, unityAdsManager);

        rewardedVideoLoader = new RewardedVideoLoader(this, this);

        // A marquee TextView scrolls only while it is selected.
        marqueeText.setSelected(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // Stops the rewarded loader from showing an ad while this screen is in the background.
        if (rewardedVideoLoader != null) {
            rewardedVideoLoader.setAutoShow(false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.mainResumed = true;
        isVisible = true;
        if (rewardedVideoLoader != null) {
            rewardedVideoLoader.setAutoShow(true);
        }
        // Both adapters exist only after a load succeeds. Setting the pager's adapter again
        // rebuilds its pages so lock states refresh on return.
        if (normalAdapter != null && featuredAdapter != null) {
            normalAdapter.notifyDataSetChanged();
            featuredPager.setAdapter(featuredAdapter);
        }
        // A reload runs here only when loadState is not "first" and firstLoad is already true; in
        // every case both flags are then set so later resumes do not reload.
        if (!loadState.equals("first")) {
            if (firstLoad) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = AppConfig.storiesUrl + "?date=" + System.currentTimeMillis();
                        loadStoryList(url);
                    }
                }).start();
            }
            firstLoad = true;
            loadState = "first";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
