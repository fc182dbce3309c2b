/*
 * Shows one story's description screen and starts the GamePlay screen from it, with an
 * interstitial ad shown first. onCreate reads the Story and Ticker from the intent and builds the
 * chapter URL. It then binds the views and either downloads the chapters or restores the cached
 * chat list from SharedPreferences. fetchChapters runs on a worker thread and flattens every
 * chapter's chats into one list. It saves that list, the chapter count and the story version under
 * names made from title, language and author. The play button calls loadAdThenOpenGame, whose ad
 * callbacks and onResume share gamePlayPending to decide which of them opens GamePlay.
 */
package com.tallezo.smsstory_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;
import com.unity3d.ads.UnityAds;

import app.ads.RewardAdCallback;
import app.ads.UnityShowCallbackAdapter;
import config.AppConfig;
import image.ImageLoader;
import model.ChatAnswers;
import model.ChatMessage;
import model.Story;
import model.Ticker;
import network.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Story_chapter_description extends AppCompatActivity {

    TextView marqueeView;
    /**
     * story and ticker arrive as parcelables in onCreate and are handed on to GamePlay under the
     * "StoryToPass2"/"TickerToPass2" keys.
     */
    Ticker ticker;
    Story story;
    TextView titleView,descriptionView,chapterLabel,topTitleView,authorView;

    ImageView backgroundImage,backButton,clearCacheButton;

    TextView confirmButton;
    /**
     * prefs and prefsEditor are reassigned to several different preference files (progress,
     * version tracker, chat cache, Tutorials), so their target depends on which code ran last; use
     * them only right after assigning.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences tutorialPrefs;
    /**
     * Raw body of the most recent download, written by the worker thread in fetchChapters.
     */
    private String chapterJson;

    private ImageLoader imageLoader;
/**
 * Set to "second" while this screen is showing and to "notSecond" whenever it is left for GamePlay
 * or closed.
 */
private String returnState = "";
private String language = "";
private ArrayList<ChatMessage> chats = new ArrayList<>();
/**
 * totalChapters stays 1 until onCreate reads a cached count or a download counts the chapters
 * array; currentChapter comes from the saved progress.
 */
private int totalChapters = 1, currentChapter = 1;
/**
 * Static, so it is rebuilt with a fresh timestamp in every onCreate before fetchChapters can run.
 */
private static  String chapterUrl;
    SharedPreferences storyPrefs;
    SharedPreferences.Editor storyPrefsEditor;
    private InterstitialAd interstitialAd;
    /**
     * Set only when the interstitial fails and the Unity ad is shown instead; whichever of
     * onShowCompleted or onResume sees it true first clears it and opens GamePlay, so the game
     * starts once.
     */
    private boolean gamePlayPending = false;
    private RelativeLayout loadingLayout;
    /**
     * Downloads the chapter file off the main thread and expects {"chapters":[{"chats":[...]}]};
     * each chat needs "name", while color, message and position default to an empty string. Chats
     * of all chapters are appended in order to one list, and the index j restarts for each
     * chapter, e.g. chapters of 3 and 2 chats give five messages indexed 0,1,2,0,1. Any JSON error
     * is printed, saves nothing and leaves the chats added before it in the list.
     */
    private void fetchChapters() {
        // Each fetch fills the list it started with, so a fetch still running keeps out of the
        // list a later fetch fills.
        final ArrayList<ChatMessage> chats = this.chats;
        Thread t = new Thread() {
            public void run() {


                chapterJson = HttpUtils.get(chapterUrl);

                try {
                    // A null body is treated as a failed download.
                    if (chapterJson == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be changed on the main thread, hence
                                // runOnUiThread; with no data the play button is hidden.
                                confirmButton.setVisibility(View.INVISIBLE);
                            }
                        });

                        return;
                    }

                    JSONObject root = new JSONObject(chapterJson);
                    JSONArray chapterArray = root.getJSONArray("chapters");
                    // The label's "of N" is the number of entries in the chapters array.
                    totalChapters = chapterArray.length();

                    for (int i=0; i<chapterArray.length(); i++) {
                        JSONObject chapterObject = chapterArray.getJSONObject(i);
                        JSONArray chatArray = chapterObject.getJSONArray("chats");

                        for (int j = 0; j < chatArray.length(); j++) {
                            ChatAnswers answersJumps = null;


                            JSONObject chatObject = (JSONObject) chatArray.get(j);

                            String name = chatObject.getString("name");
                            String color = chatObject.has("color") ? chatObject.getString("color") : "";
                            String message = chatObject.has("message") ? chatObject.getString("message") : "";
                            String position = chatObject.has("position") ? chatObject.getString("position") : "";
                                    // A chat with "answers" must also carry "jumps", or
                                    // getJSONArray throws and the whole parse stops; answers[k]
                                    // pairs with jumps[k].
                                    if (chatObject.has("answers")) {
                                        JSONArray answersArray = chatObject.getJSONArray("answers");
                                        JSONArray jumpsArray = chatObject.getJSONArray("jumps");
                                        String[] answers = new String[answersArray.length()];
                                        int[] jumps = new int[jumpsArray.length()];

                                        for (int k = 0; k < answersArray.length(); k++) {
                                            answers[k] = answersArray.getString(k);
                                        }

                                        for (int k = 0; k < jumpsArray.length(); k++) {
                                            jumps[k] = jumpsArray.getInt(k);
                                        }

                                        answersJumps = new ChatAnswers(answers, jumps);
                                        System.out.println(Arrays.toString(answersJumps.answers) + "   " + Arrays.toString(answersJumps.jumps));
                                    }

                                    chats.add(new ChatMessage(name, color, message, position, answersJumps, j));

                        }
                    }



                    Gson gson = new Gson();


                    // The same string names both the preference file and the key; onCreate
                    // compares its value with story.version to decide whether to download again.
                    String versionTracker = story.title + language + "version";
                    prefs = getSharedPreferences(versionTracker, MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString(versionTracker, story.version);
                    prefsEditor.apply();

                    // E.g. title "Tale", language "en", author "Ann" gives file "TaleenAnn" with
                    // keys "TaleenAnnmainArray" and "TaleenAnntotalNumberOfChapters", which
                    // onCreate reads back.
                    String storyKey = story.title + language + story.author;
                    storyPrefs = getSharedPreferences(storyKey, MODE_PRIVATE);
                    String mainArrayJson = gson.toJson(chats);
                    storyPrefsEditor = storyPrefs.edit();
                    storyPrefsEditor.putString(storyKey+"mainArray", mainArrayJson);
                    storyPrefsEditor.putInt(storyKey+"totalNumberOfChapters", totalChapters);
                    storyPrefsEditor.apply();
                    // commit writes synchronously on this worker thread after apply has queued the
                    // same edits.
                    storyPrefsEditor.commit();



                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chapterLabel.setText("Chapter "+currentChapter+" of "+totalChapters);
                            confirmButton.setVisibility(View.VISIBLE);

                            // The title views show the first chat's name, replacing the story
                            // title that bindViews set.
                            if (chats != null) {
                                if (chats.size() > 0) {
                                    topTitleView.setText(chats.get(0).name);
                                    titleView.setText(chats.get(0).name);
                                }
                            }
                        }
                    });


                } catch (Exception e) {
                    // On failure the UI is not updated and the play button keeps whatever
                    // visibility it had.
                    e.printStackTrace();
                }

            }
        };
        t.start();
    }


    /**
     * Shows the loading overlay and loads an interstitial. If it loads while this screen is
     * resumed it is shown, and dismissing it opens GamePlay. If the screen is not resumed, the
     * overlay is hidden and nothing starts until the next tap. If loading fails, a Unity ad is
     * shown and gamePlayPending lets its completion or the next onResume open GamePlay.
     */
    private void loadAdThenOpenGame(){


        loadingLayout.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                AppConfig.interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        // Set before UnityAds.show so onResume can still start the game if the
                        // Unity callback never fires; onShowFailed leaves it true for exactly that
                        // case.
                        gamePlayPending = true;

                        UnityAds.show(
                                Story_chapter_description.this,
                                AppConfig.unityPlacementId,
                                new UnityShowCallbackAdapter(new RewardAdCallback() {
                                    @Override
                                    public void onShowCompleted() {
                                        if (gamePlayPending) {
                                            gamePlayPending = false;
                                            loadingLayout.setVisibility(View.GONE);
                                            returnState = "notSecond";
                                            Intent intent = new Intent(Story_chapter_description.this, GamePlay.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("StoryToPass2", story);
                                            bundle.putParcelable("TickerToPass2", ticker);
                                            intent.putExtra("StoryPass2", bundle);
                                            startActivity(intent);
                                        }
                                        // Cleared either way, so a later onResume does not open
                                        // GamePlay a second time.
                                        gamePlayPending = false;
                                    }

                                    @Override
                                    public void onShowFailed() {
                                    }
                                })
                        );
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        // Callbacks must be attached before show so the dismissal is seen.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        loadingLayout.setVisibility(View.GONE);
                                        returnState = "notSecond";
                                        gamePlayPending = false;
                                        Intent intent = new Intent(Story_chapter_description.this, GamePlay.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("StoryToPass2",story);
                                        bundle.putParcelable("TickerToPass2",ticker);
                                        intent.putExtra("StoryPass2",bundle);
                                        startActivity(intent);

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {}

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The ad object is dropped once shown, since it is not
                                        // kept for another show.
                                        interstitialAd = null;
                                    }
                                });

                        // A full-screen ad is shown only while this screen is in the foreground;
                        // otherwise the overlay is hidden and the player has to tap play again.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            if (interstitialAd != null) {
                                interstitialAd.show(Story_chapter_description.this);
                            } else {
                            loadingLayout.setVisibility(View.GONE);

                            }
                        } else {
                            loadingLayout.setVisibility(View.GONE);

                        }
                    }
                });

    }

    /**
     * Needs story set, so onCreate calls it after reading the intent. Binds views, applies the
     * AppConfig colors, loads the cover, reads the saved chapter for the current language and
     * wires the back and clear-cache buttons.
     */
    private void bindViews() {


        descriptionView = findViewById(R.id.textViewDescription);
        chapterLabel = findViewById(R.id.textViewChapterNumber);
        authorView = findViewById(R.id.textViewBy);
        titleView = findViewById(R.id.textViewTitle);
        topTitleView = findViewById(R.id.textViewTopHolderTitle);
        loadingLayout = findViewById(R.id.rlLoading);
        ProgressBar pb = findViewById(R.id.progressBar);
        // MULTIPLY with white tints the spinner drawable.
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);

        backgroundImage = findViewById(R.id.imageViewChapterBgr);
        backButton = findViewById(R.id.imageButtonBack);
        confirmButton = findViewById(R.id.buttonConfirmChapter);

        // Color.parseColor throws IllegalArgumentException on a string it can't parse, so these
        // AppConfig colors must be valid, e.g. "#ffffff".
        descriptionView.setTextColor(Color.parseColor(AppConfig.descriptionColor));
        authorView.setTextColor(Color.parseColor(AppConfig.titleColor));
        titleView.setTextColor(Color.parseColor(AppConfig.titleColor));

        // e.g. basePath + "/" + folder + "/cover.jpg".
        String imgUrl = AppConfig.basePath + "/" + story.folder + "/cover.jpg";
        imageLoader = new ImageLoader(getApplicationContext());
        imageLoader.loadSimple(backgroundImage, imgUrl);

        descriptionView.setText(story.description);
        authorView.setText(story.author);
        titleView.setText(story.title);
        confirmButton.setBackgroundResource(R.drawable.tap_to_play_button);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnState = "notSecond";
                finish();
            }
        });

        topTitleView.setText(story.title.toUpperCase());
        tutorialPrefs = getSharedPreferences("Tutorials", MODE_PRIVATE);
        // The language is part of every preference name, so each language keeps its own progress
        // and cache.
        language = tutorialPrefs.getString("choosen_language","");

        String storyNameWithLanguage = story.title+language;
        prefs = getSharedPreferences(storyNameWithLanguage, MODE_PRIVATE);
        // Progress lives in the file named title+language; when the key is absent the chapter is
        // 1.
        if (prefs.contains(storyNameWithLanguage+"currentChapter")) {
            currentChapter = prefs.getInt(storyNameWithLanguage+"currentChapter", 1);
        } else {
            currentChapter = 1;
        }

        // totalChapters here is the cached count onCreate read before calling bindViews, or 1.
        chapterLabel.setText("Chapter "+currentChapter+" of "+totalChapters);



        chapterLabel.setBackgroundResource(R.drawable.text_view_rounded_edge_story_chapter);

        clearCacheButton = findViewById(R.id.clearCache);
        clearCacheButton.setBackgroundResource(R.drawable.tap_to_play_button);
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Wipes the three files for this story and language (progress, version tracker,
                // chat cache), resets the chapter and downloads again; the chapter label updates
                // only when that download finishes.
                prefsEditor = getSharedPreferences(story.title + language, MODE_PRIVATE).edit();
                prefsEditor.clear();
                prefsEditor.apply();




                Animation animation = AnimationUtils.loadAnimation(Story_chapter_description.this,R.anim.button_click_animation);
                view.startAnimation(animation);

                String versionTracker = story.title + language + "version";
                prefs = getSharedPreferences(versionTracker, MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.clear();
                prefsEditor.apply();

                String storyKey = story.title + language + story.author;
                prefs = getSharedPreferences(storyKey, MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.clear();
                prefsEditor.apply();

                // Replaced before fetchChapters, which captures this.chats when it starts, so the
                // new download fills an empty list instead of appending to the old one.
                chats  = new ArrayList<>();
                currentChapter = 1;

                fetchChapters();

            }
        });


    }

    @Override
    public void onBackPressed() {
        returnState = "notSecond";
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super .onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_story_chapter_description);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // The caller must put a bundle under "StoryPass" holding "StoryToPass" and "TickerToPass";
        // getBundleExtra gives null without it, and the next line would then throw.
        Bundle bundle = intent.getBundleExtra("StoryPass");
        story = bundle.getParcelable("StoryToPass");
        ticker = bundle.getParcelable("TickerToPass");


        tutorialPrefs = getSharedPreferences("Tutorials", MODE_PRIVATE);
        language = tutorialPrefs.getString("choosen_language","");

        String storyNameWithLanguageExtension = story.title+language+story.author;
        storyPrefs = getSharedPreferences(storyNameWithLanguageExtension, MODE_PRIVATE);

        // The cached chapter count from an earlier download, or 1 when there is none.
        totalChapters = storyPrefs.getInt(storyNameWithLanguageExtension+"totalNumberOfChapters", 1);

        // Pattern.quote makes ".json" match literally rather than as a regex where "." matches any
        // character. E.g. id "story1.json" with language "en" gives "story1en.json".
        String[] arr = story.id.split(Pattern.quote(".json"));

        String chapterJsonFile = arr[0]+language+".json";
        // The timestamp query makes every launch request a different URL.
        chapterUrl = AppConfig.basePath + "/" + story.folder + "/" + chapterJsonFile + "?date=" + System.currentTimeMillis();
        bindViews();

        returnState = "second";

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdThenOpenGame();


            }
        });

        //////////////////////////////////////SharedPreferences mechanism ///////////////////////

        Gson gson = new Gson();

        // Downloads when no version is stored or story.version differs. Otherwise it checks the
        // Tutorials flag title+language+"v1.9": when it is unset, it downloads once and sets the
        // flag to "updated version". Only when the flag is already set is the cached chat list
        // used.
        String versionTracker = story.title + language + "version";
        prefs = getSharedPreferences(versionTracker, MODE_PRIVATE);
        String previousVersion = prefs.getString(versionTracker,"");
        prefs = getSharedPreferences("Tutorials", MODE_PRIVATE);
        String fontChange = prefs.getString(story.title + language + "v1.9","defaultVer");

        // Download the chapters again unless a cached copy of the current story version exists
        if (previousVersion.equals("")) {
            fetchChapters();
        } else {
            if (!story.version.equals(previousVersion)) {
                fetchChapters();
            } else {
                if (fontChange.equals("defaultVer")) {

                    fetchChapters();
                    prefs = getSharedPreferences("Tutorials",MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString( story.title + language + "v1.9", "updated version");
                    prefsEditor.apply();
                    prefsEditor.commit();

                } else {
                    // An empty stored string makes Gson return null. The return then also skips
                    // the ticker setup below, so the marquee is left unconfigured.
                    String mainArrayJson = storyPrefs.getString(storyNameWithLanguageExtension + "mainArray", "");
                    try {
                        Type type = new TypeToken<ArrayList<ChatMessage>>() {
                        }.getType();
                        chats = gson.fromJson(mainArrayJson, type);
                        if (chats == null || chats.size() <= 0) {
                            return;
                        }
                        topTitleView.setText(chats.get(0).name);
                        titleView.setText(chats.get(0).name);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // finish does not end onCreate, so the ticker code below still runs before
                        // the screen closes.
                        Toast.makeText(this, "An error has been occurred", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }
        }

        ///////////////////////////////////////// Handling ticker menu of the app ///////////////////////////////////

        marqueeView =  findViewById(R.id.textViewMarquee);
        // A TextView marquee scrolls only while the view is selected.
        marqueeView.setSelected(true);
        marqueeView.setText(ticker.text);
        // Ticker colors go through Color.parseColor, which throws on an unparseable string.
        marqueeView.setTextColor(Color.parseColor(ticker.textColor));
        marqueeView.setBackgroundColor(Color.parseColor(ticker.backgroundColor));

        marqueeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the link in whatever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if none does.
                intent.setData(Uri.parse(ticker.url));
                startActivity(intent);
            }
        });

        // An empty ticker text hides the banner, though the click handler stays attached.
        if (ticker.text.equals("")) {
            marqueeView.setVisibility(View.GONE);

        }




    }



    @Override
    protected void onDestroy() {
        super .onDestroy();
    }

    @Override
    protected void onPause() {
        super .onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super .onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Runs on every return from GamePlay or an ad, so progress saved meanwhile is reread for the
     * current language before the label is redrawn.
     */
    @Override
    protected void onResume() {
        super .onResume();
        returnState = "second";

        // update current chapter
        tutorialPrefs = getSharedPreferences("Tutorials", MODE_PRIVATE);
        language = tutorialPrefs.getString("choosen_language","");

        String storyNameWithLanguage = story.title+language;
        prefs = getSharedPreferences(storyNameWithLanguage, MODE_PRIVATE);
        if (prefs.contains(storyNameWithLanguage+"currentChapter")) {
            currentChapter = prefs.getInt(storyNameWithLanguage+"currentChapter", 1);
        } else {
            currentChapter = 1;
        }
        chapterLabel.setText("Chapter "+currentChapter+" of "+totalChapters);

        // Covers the Unity fallback when its completion callback did not open GamePlay first.
        if (gamePlayPending) {
            gamePlayPending = false;
            loadingLayout.setVisibility(View.GONE);
            returnState = "notSecond";
            Intent intent = new Intent(Story_chapter_description.this, GamePlay.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("StoryToPass2",story);
            bundle.putParcelable("TickerToPass2",ticker);
            intent.putExtra("StoryPass2",bundle);
            startActivity(intent);
        }
        gamePlayPending = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super .onSaveInstanceState(outState);
    }





}
