/*
 * Runs one story as a chat. The script, stored as JSON in shared preferences, is parsed into
 * storyMessages, and each tap or chosen answer appends the next script entry to chatMessages,
 * which the MessageAdapter shows. The static chapterIndex is the read position in the script and
 * is shared with StoryEventListener, while skipIndex marks one entry to pass over after a branch.
 * Startup runs onCreate and then loadStory, whose callback in StoryLoadListener calls
 * restoreProgress, builds the adapter and wires the tap button. Progress is saved under title plus
 * language after each shown message and on destroy, and chapter ends request an interstitial ad.
 */
package com.tallezo.smsstory_android;

import listeners.AdEventListener;
import listeners.GameCallback;
import listeners.RewardListener;
import listeners.SoundCallback;

import app.ads.RewardAdCallback;
import app.ads.RewardedVideoLoader;
import app.ads.UnityRewardListener;
import app.ads.UnityShowCallbackAdapter;
import app.chat.MessageAdapter;
import app.dialog.SettingsDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.ChatMessage;
import model.Story;
import model.Ticker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;
import com.unity3d.ads.UnityAds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import image.ImageLoader;

import config.AppConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class GamePlay extends AppCompatActivity {

    /**
     * Set by StoryLoadListener.onLoaded to a StoryEventListener and passed to every MessageAdapter
     * built here; it is null until loading finishes.
     */
    GameCallback storyListener;
    RewardListener bigImageListener;
    SoundCallback soundListener;
    RewardedVideoLoader rewardedVideoLoader;
    /**
     * Index of the next storyMessages entry to show. Because it is static, it outlives this
     * activity and is shared with StoryEventListener, so until restoreProgress runs it may still
     * hold a value from an earlier story.
     */
    public static int chapterIndex;
    private ChatMessage lastMessage;
    private MediaPlayer notificationPlayer;
    LayoutInflater inflater;
    MessageAdapter chatAdapter;
    Story story;

    /**
     * Messages shown so far. restoreProgress replaces this list object, so any adapter must be
     * built after it runs; saveProgress stores the list as JSON.
     */
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    /**
     * The whole script, parsed in onCreate. Entries named "$" end a chapter, and showNextMessage
     * passes over an entry named "@".
     */
    ArrayList<ChatMessage> storyMessages = new ArrayList<>();

    RecyclerView chatList;
    Button tapButton;
    RelativeLayout bigImageHolder;
    ImageView bigImage;
    ImageView backButton;
    TextView topTitle;
    RelativeLayout mainBackground;
    RelativeLayout overlayHolder;
    RelativeLayout bottomHolder;
    RelativeLayout topBanner;
    RelativeLayout answerHolder;
    RelativeLayout loadAdHolder;
    TextView descriptionText;
    TextView chapterNumberText;
    TextView byText;
    TextView titleText;
    TextView confirmChapterButton;
    TextView marqueeText;
    ImageView coverImage;
    ImageView settingsButton;
    EditText messageInput;

    boolean isWaitingForTap = false;
    /**
     * "third" makes onResume skip creating the notification player while one exists; onPause sets
     * it from adShown.
     */
    private String lastState = "";

    private SettingsDialog dialogFragment;
    /*Variable for Storing data in shared Preferences*/
    SharedPreferences storyPrefs;
    SharedPreferences.Editor storyEditor;
    ImageLoader imageLoader;
    private Ticker ticker;
    /**
     * currentChapter starts at 1, and showNextMessage and StoryEventListener clamp it to
     * totalChapters, which onCreate reads with a default of 1.
     */
    int currentChapter = 1;
    int totalChapters = 1;
    private boolean adShown = false;
    private boolean isRunning = true;

    private InterstitialAd interstitialAd;

    int tutorialStage=0;
    private int savedTutorialStage = 0;
    SharedPreferences.Editor tutorialEditor;
    SharedPreferences tutorialPrefs;
    UnityRewardListener adManager;
    SharedPreferences namePrefs;
    SharedPreferences.Editor nameEditor;
    /**
     * Script index to pass over once. onAnswerChosen sets it, and showNextMessage resets it to 0
     * after passing that entry; the initial 999 only matters for a script that reaches that index.
     */
    int skipIndex = 999;
    /**
     * True only between onDestroy and the next showNextMessage; it tells saveProgress to drop an
     * unanswered trailing question.
     */
    private boolean isFinishing=false;

    AdEventListener adEventListener;
    String currentImagePath = "";
    int imageWidth = 0;
    int imageHeight = 0;

    /*Video*/
    int videoWatched = 0; /*if not watched then it will be 0*/
    SharedPreferences imagePrefs;
    SharedPreferences.Editor imageEditor;
    /**
     * Stored under "interstitialCounter" in the Tutorials preferences; restoreProgress reads it
     * and showInterstitialAd writes it.
     */
    private int interstitialCounter = 1;
    /*Pending Ad*/
    private boolean pendingAd = false;
    /**
     * Built while the activity is created on the main thread, so the worker thread in
     * showNextMessage can post its UI work through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_game_play);
        // onPause releases this player and onResume creates it again; playNotificationSound relies
        // on it being set.
        if (notificationPlayer == null) {
            notificationPlayer = MediaPlayer.create(this, R.raw.notification);
        }
        // initViews needs the layout set above, and the fields it fills are used by everything
        // that follows.
        initViews();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogFragment = new SettingsDialog();
        dialogFragment.setup(this, false, null);

        // The starting intent must carry the bundle "StoryPass2" with a Story in it; the Ticker in
        // that bundle may be absent.
        Bundle args = getIntent().getBundleExtra("StoryPass2");
        story = args.getParcelable("StoryToPass2");
        ticker = args.getParcelable("TickerToPass2");

        // With a ticker, the banner shows its text in its colors and opens its url in a browser
        // when tapped; without one, the whole banner is hidden.
        if (ticker != null) {
            marqueeText.setText(ticker.text);
            marqueeText.setTextColor(Color.parseColor(ticker.textColor));
            marqueeText.setBackgroundColor(Color.parseColor(ticker.backgroundColor));

            marqueeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(ticker.url));
                    startActivity(browserIntent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }
        tutorialPrefs = getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        // The language is part of every key below, so each language keeps its own script and
        // progress.
        String language = tutorialPrefs.getString("choosen_language", "");

        // Preferences named title + language + author; sendPlayerMessage reads saveName and writes
        // playerName here.
        namePrefs = getSharedPreferences(
                story.title + language + story.author,
                Context.MODE_PRIVATE
        );
        Gson gson = new Gson();
        // Example: title "7", language "en" and author "Ann" give "7enAnn", and the script is
        // read from "7enAnnmainArray".
        String storyKey = story.title+language+story.author;
        imagePrefs = getSharedPreferences(storyKey,Context.MODE_PRIVATE );
        String scriptJson = imagePrefs.getString(storyKey + "mainArray", "");
        totalChapters = imagePrefs.getInt(storyKey+"totalNumberOfChapters", 1);
        // imagePrefs is switched to a separate file, which stores the story folder under "path for
        // image".
        imagePrefs = getSharedPreferences("path for image", Context.MODE_PRIVATE);
        imageEditor = imagePrefs.edit();
        imageEditor.putString("path for image", story.folder);
        imageEditor.apply();
        imageEditor.commit();
        Type listType = new TypeToken<ArrayList<ChatMessage>>() {
        }.getType();
        // A JSON error shows a toast and closes the activity. Gson returns null for an empty
        // string, so a missing script reaches the null branch below instead.
        try {
            storyMessages = gson.fromJson(scriptJson, listType);
        }
        catch(Exception e){
            e.printStackTrace();
            Toast.makeText(GamePlay.this,"An error has been occurred",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // With no script, the stored script is removed, the title + language version string is
        // emptied and all title + language progress is cleared. MainActivity is then brought
        // forward with CLEAR_TOP and SINGLE_TOP.
        if(storyMessages==null){
            imageEditor = getSharedPreferences(storyKey, Context.MODE_PRIVATE).edit();
            imageEditor.remove(storyKey + "mainArray");
            imageEditor.apply();

            String keyVersion = story.title+language + "version";
            imagePrefs = getSharedPreferences(keyVersion, Context.MODE_PRIVATE);
            imageEditor = imagePrefs.edit();
            imageEditor.putString(keyVersion, "");
            imageEditor.apply();

                imagePrefs = getSharedPreferences(story.title + language, Context.MODE_PRIVATE);
                imageEditor = imagePrefs.edit();
                imageEditor.clear();
                imageEditor.apply();

            Intent startActivity = new Intent(getApplicationContext(), MainActivity.class);
            startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(startActivity);
            return;
        }
        if (story == null) {
            finish();
        }

        // Screen size in pixels, later used as the bounds for full-screen images and as the
        // adapter's width.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenWidth = size.x;
        int screenHeight = size.y;

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chatList.setLayoutManager(mLayoutManager);
        lastState = "third";
        String coverImagePath = AppConfig.basePath + "/" + story.folder + "/cover.jpg";
        imageLoader = new ImageLoader(getApplicationContext());
        // The cover is cover.jpg in the story's folder under AppConfig.basePath.
        imageLoader.loadSimple(coverImage, coverImagePath);

        // The script must have at least one entry; the first entry's name becomes the chat title.
        topTitle.setText(storyMessages.get(0).name);

        // Runs after a rewarded ad for an image. It shows the full image and stores videoWatched =
        // 1 under title + "Videokey". It then rebuilds the adapter so the adapter gets the new
        // value.
        bigImageListener = new RewardListener() {
            @Override
            public void onRewardGranted(boolean rewarded) {
                if (rewarded) {

                    bigImageHolder.setVisibility(View.VISIBLE);
                    // imageWidth, imageHeight and currentImagePath were set by onImageClick before
                    // the ad ran.
                    imageLoader.loadResized(bigImage, currentImagePath, imageWidth, imageHeight);
                    tapButton.setVisibility(View.INVISIBLE);
                    messageInput.setVisibility(View.INVISIBLE);
                    videoWatched = 1;
                    String videoKey = story.title+language+"Videokey";
                    storyPrefs = getSharedPreferences(story.title+language, Context.MODE_PRIVATE);
                    storyEditor = storyPrefs.edit();
                    storyEditor.putInt(videoKey, videoWatched);
                    storyEditor.apply();

                    chatAdapter = new MessageAdapter(GamePlay.this,
                            chatMessages,
                            imageWidth,
                            storyListener,
                            videoWatched,
                            soundListener,
                            story.title,
                            language,
                            story.author);

                    chatList.setAdapter(chatAdapter);
                    chatList.smoothScrollToPosition(chatAdapter.getItemCount());
                }
            }
        };

        // The adapter calls this for a sound message; only a granted click opens the call screen.
        soundListener = new SoundCallback() {
            @Override
            public void onSoundClick(boolean granted, String mp3Location, String callersName) {
                if (granted) {
                    openCallScreen(mp3Location, callersName);
                }
            }
        };

        // loadStory only posts to the UI thread, so restoreProgress and the adapter setup run
        // after onCreate returns. The check below therefore sees chapterIndex as an earlier
        // session left it.
        loadStory(new StoryLoadListener(this, screenWidth, screenHeight, language));

        if (chapterIndex >= storyMessages.size()) {
            answerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the saved history, or null for an empty string or broken JSON. On broken JSON it
     * also wipes the title + language file and stores the current chapterIndex with chapter 1, so
     * restoreProgress starts over.
     */
    private ArrayList<ChatMessage> parseMessages(String data) {

        ArrayList<ChatMessage> messages = new ArrayList<>();

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<ChatMessage>>() {
        }.getType();

        try {
            messages = gson.fromJson(data, listType);
        } catch (Exception e) {
            /*if the saved messages are broken, the saved progress is reset*/

            tutorialPrefs = getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
            String language = tutorialPrefs.getString("choosen_language", "");
            String key = story.title + language;
            String keyIndex = key + "key";
            String keyCurrentChapter = key + "currentChapter";

            messages = null;
            currentChapter = 1;


            storyPrefs = getSharedPreferences(key, Context.MODE_PRIVATE);
            storyEditor = storyPrefs.edit();
            storyEditor.clear();
            storyEditor.apply();
            storyEditor.remove(key).apply();
            storyEditor.putInt(keyIndex, chapterIndex);
            storyEditor.putInt(keyCurrentChapter, currentChapter);
            storyEditor.apply();
        }

        return messages;
    }

    /**
     * Runs on a worker thread but only posts to the UI thread. It sets FINISHED first when the
     * script is already done, then calls listener.onLoaded(true) to continue startup.
     */
    private void loadStory(GameCallback listener) {

        new Thread() {
            @Override
            public void run() {
                if (chapterIndex >= storyMessages.size()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tapButton.setText("FINISHED");
                        }
                    });
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(true);
                    }
                });
            }
        }.start();
    }

    final void onMessageAdded() {
    }

    /*Shows an interstitial ad when a chapter ends; Unity Ads is used if loading fails*/
    final void showInterstitialAd() {

        // Stage 0 means the tutorial has not been confirmed yet, and no ad is requested then.
        if (tutorialStage == 0)
            return;

        // The counter rises before the check, so any restored value of 0 or more passes it and an
        // ad is requested on every call. Example: 1 becomes 2, an ad shows and it resets to 0; on
        // the next call 0 becomes 1 and an ad shows again.
        interstitialCounter++;

        if (interstitialCounter >= 1) {
            interstitialCounter = 0;
            // The loading overlay covers the screen, and each load, show and failure path below
            // hides it again.
            if (loadAdHolder != null)
                loadAdHolder.setVisibility(View.VISIBLE);

            hideKeyboard(GamePlay.this);
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, AppConfig.interstitialAdId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    // Loading failed: adManager grants are turned off, then the Unity interstitial
                    // placement is shown, and both of its outcomes hide the overlay.
                    adManager.setGrantEnabled(false);
                    UnityAds.show(
                            GamePlay.this,
                            AppConfig.unityInterstitialPlacement,
                            new UnityShowCallbackAdapter(new RewardAdCallback() {
                                @Override
                                public void onShowFailed() {
                                    if (loadAdHolder != null) loadAdHolder.setVisibility(View.GONE);
                                    hideKeyboard(GamePlay.this);
                                }

                                @Override
                                public void onShowCompleted() {
                                    if (loadAdHolder != null) loadAdHolder.setVisibility(View.GONE);
                                }
                            })
                    );                }

                // On success the ad is kept and each of its callbacks hides the overlay. The
                // callback that clears interstitialAd drops the finished ad.
                @Override
                public void onAdLoaded(InterstitialAd ad) {

                    interstitialAd = ad;

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (loadAdHolder != null) loadAdHolder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            if (loadAdHolder != null) loadAdHolder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;
                            if (loadAdHolder != null) loadAdHolder.setVisibility(View.GONE);
                        }
                    });

                    // Only show while the activity is in the foreground
                    if (GamePlay.this.getLifecycle().getCurrentState()
                            .isAtLeast(Lifecycle.State.RESUMED)
                            && interstitialAd != null) {

                        interstitialAd.show(GamePlay.this);
                    }

                    // The overlay is hidden after the show attempt even when the activity was not
                    // resumed and no ad appeared.
                    if (loadAdHolder != null) loadAdHolder.setVisibility(View.GONE);
                }
            });

            // Set as soon as a load is requested, whether or not an ad shows; onPause turns it
            // into lastState.
            adShown = true;
            }

            // The early return during the tutorial skips this save.
            tutorialPrefs = getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
            tutorialEditor = tutorialPrefs.edit();
            tutorialEditor.putInt("interstitialCounter", interstitialCounter);
            tutorialEditor.apply();
        }

    /**
     * Shows the next script entry after 250 ms. The wait and the sound run on a worker thread, and
     * the list work is posted through handler to the UI thread. The steps run in this order: pass
     * an "@" entry, pass skipIndex once, append, handle a chapter end, clamp the chapter, open a
     * call for "%[" text, refresh, then advance chapterIndex and save.
     */
    final void showNextMessage() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                playNotificationSound();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only one "@" entry is passed per call, and chapterIndex must stay below
                        // storyMessages.size() for these get calls.
                        if (storyMessages.get(chapterIndex).name.equals("@")) {
                            chapterIndex++;
                        }

                        // The entry at skipIndex is never appended; skipIndex then drops to 0, so
                        // it takes effect only once.
                        if (chapterIndex == skipIndex) {
                            chapterIndex++;
                            skipIndex = 0;
                        }

                        chatMessages.add(storyMessages.get(chapterIndex));

                        // A "$" entry is appended and ends the chapter. Its text labels the
                        // confirm button, and the overlay replaces the input row until the player
                        // confirms.
                        if (storyMessages.get(chapterIndex).name.equals("$")) {
                            currentChapter++;
                            showInterstitialAd();
                            confirmChapterButton.setText(storyMessages.get(chapterIndex).text);
                            overlayHolder.setVisibility(View.VISIBLE);
                            bottomHolder.setVisibility(View.GONE);
                        }

                        // Example: with totalChapters 3, a fourth "$" makes currentChapter 4,
                        // which is set back to 3; the button then reads FINISHED and tutorialStage
                        // rises by one.
                        if (currentChapter > totalChapters) {
                            currentChapter = totalChapters;
                            tapButton.setText("FINISHED");
                            tutorialStage = tutorialStage + 1;
                        }

                        // Example: text "x%[ring.mp3]" plays
                        // AppConfig.basePath/folder/ring.mp3, with the speaker as the caller
                        // name. If nothing follows "%[", the file name is empty.
                        if (storyMessages.get(chapterIndex)
                                .text
                                .contains("%[")) {
                            String[] parts =
                                    storyMessages.get(chapterIndex)
                                            .text
                                            .split(Pattern.quote("%["));

                            String callersName = "";
                            if (parts.length > 1) {
                                String rightSide = parts[1];
                                String[] secondParts =
                                        rightSide.split(Pattern.quote("]"));
                                callersName = secondParts[0];
                            }

                            String mp3Location =
                                    AppConfig.basePath
                                            + "/" + story.folder
                                            + "/" + callersName;

                            openCallScreen(
                                    mp3Location,
                                    storyMessages.get(chapterIndex).name
                            );
                        }

                        chapterNumberText.setText(
                                "Chapter " + currentChapter
                                        + " of " + totalChapters
                        );

                        // The insert position is the new last index, so the append above must
                        // happen first.
                        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
                        chatList.smoothScrollToPosition(chatAdapter.getItemCount());

                        // chapterIndex advances before saving, so the stored index points at the
                        // next entry to show.
                        chapterIndex++;
                        isFinishing = false;
                        saveProgress();
                        onMessageAdded();
                    }
                });
            }
        }).start();
    }

    /**
     * A sound that is still playing is stopped and prepared again, because a stopped MediaPlayer
     * must be prepared before start. Any error, including a player already released and nulled by
     * onPause, is only logged.
     */
    private void playNotificationSound() {
        try {
            if (notificationPlayer.isPlaying()) {
                notificationPlayer.stop();
                notificationPlayer.prepare();
            }
            notificationPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens GamePlayCall with the sound path, the caller name and the story folder packed into the
     * "mp3Bundle" extra.
     */
    private void openCallScreen(String mp3Location, String callersName) {
        Intent intent = new Intent(GamePlay.this, GamePlayCall.class);
        Bundle bundle1 = new Bundle();
        bundle1.putString("mp3Name", mp3Location);
        bundle1.putString("callersName", callersName);
        bundle1.putString("mp3Bgr", story.folder);
        intent.putExtra("mp3Bundle", bundle1);
        startActivity(intent);
    }

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout. It also
     * creates adManager in image-video mode and rewardedVideoLoader.
     */
    private void initViews() {

        adManager = new UnityRewardListener(this);
        adManager.setImageVideoMode(true);

        chatList = findViewById(R.id.listViewChatHolder);
        tapButton = findViewById(R.id.mainButtonTap);
        bigImageHolder = findViewById(R.id.bigImageHolderRelativeLayout);
        bigImage = findViewById(R.id.bigImage);
        backButton = findViewById(R.id.imageButtonBack);
        topTitle = findViewById(R.id.textViewTopHolderTitle);
        mainBackground = findViewById(R.id.mainBackground);
        overlayHolder = findViewById(R.id.overlayHolder);
        bottomHolder = findViewById(R.id.bottomHolder);
        descriptionText = findViewById(R.id.textViewDescription);
        chapterNumberText = findViewById(R.id.textViewChapterNumber);
        byText = findViewById(R.id.textViewBy);
        titleText = findViewById(R.id.textViewTitle);
        confirmChapterButton = findViewById(R.id.buttonConfirmChapter);
        coverImage = findViewById(R.id.imageViewAllScreen);
        settingsButton = findViewById(R.id.imageViewSettings);
        messageInput = findViewById(R.id.editTextSendMessage);
        topBanner = findViewById(R.id.relativeLayoutTopBanner);
        answerHolder = findViewById(R.id.relativeLayoutAnswerHolder);
        loadAdHolder = findViewById(R.id.relativeLayoutLoadAd);

        ProgressBar spinner = findViewById(R.id.progressBarLoadingAd);
        Drawable drawable2 = spinner.getIndeterminateDrawable();
        drawable2.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);

        marqueeText = findViewById(R.id.textViewMarquee);
        // A marquee TextView only scrolls while it is selected.
        marqueeText.setSelected(true);


        adEventListener = new AdEventListener() {};

        chapterNumberText.setBackgroundResource(R.drawable.text_view_rounded_edge_story_chapter);
        confirmChapterButton.setBackgroundResource(R.drawable.tap_to_play_button);

        rewardedVideoLoader = new RewardedVideoLoader(this, this);
    }

        /**
         * Called from StoryLoadListener.onLoaded. It reads the ad counter, history, index, video
         * flag and chapter for title + language, sets tutorialStage, and wires the confirm and
         * settings buttons. With no history, it shows the first entry at once.
         */
        final void restoreProgress() {

        tutorialPrefs = getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        String language = tutorialPrefs.getString("choosen_language", "");
            interstitialCounter = tutorialPrefs.getInt("interstitialCounter", 1);

            String key = this.story.title + language;

        String keyIndex = key + "key";
        String keyVideoWatched = key + "Videokey";
        storyPrefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        String savedArray = storyPrefs.getString(key, "");
        videoWatched = storyPrefs.getInt(keyVideoWatched, 0);
        currentChapter = storyPrefs.getInt(key + "currentChapter", 1);

        if(AppConfig.tutorialsEnabled) {
            // With tutorials off the stage is always 1; otherwise it is the stored stage, 0 by
            // default. savedTutorialStage keeps this load-time value for the confirm button.
            tutorialStage =  tutorialPrefs.getInt("Tutorials",0) ;
        } else {
            tutorialStage = 1;
        }
        savedTutorialStage = tutorialStage;
        chatMessages = this.parseMessages(savedArray);

            /*if the messages are not null, We are setting chapterIndex to show it which turn to play*/
        if (chatMessages != null) {
            // The stored index is used; if none is stored, the current static value is kept.
            chapterIndex = storyPrefs.getInt(keyIndex, chapterIndex);

            // A history ending in a question was saved before the player answered. The input row
            // is shown, then the question is removed and chapterIndex stepped back, so the next
            // showNextMessage shows it again.
            if (this.chatMessages.get((this.chatMessages.size() - 1)).question != null) {

                this.overlayHolder.setVisibility(View.INVISIBLE);
                this.bottomHolder.setVisibility(View.VISIBLE);
                this.confirmChapterButton.setText(this.chatMessages.get(this.chatMessages.size() - 1).text);
            }

                if (this.chatMessages.get(this.chatMessages.size()-1).question!=null){
                     this.chatMessages.remove(this.chatMessages.size()-1);
                     chapterIndex--;
                }

        } else {
            chatMessages = new ArrayList<ChatMessage>();
            chapterIndex = 0;
        }


        if (tutorialStage == 0) {
                /*the back button is hidden while the tutorial is running*/
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        confirmChapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Still in the tutorial: confirming stores stage 1 and returns to MainActivity.
                if (savedTutorialStage == 0) {
                    tutorialStage = 1;
                    tutorialPrefs = getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
                    tutorialEditor = tutorialPrefs.edit();
                    tutorialEditor.putInt("Tutorials", tutorialStage);
                    tutorialEditor.apply();
                    Intent my_intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(my_intent);
                    finish();
                } else {

                    // Past the last entry, the button leads to MainActivity; otherwise it closes
                    // the chapter overlay and shows the input row.
                    if (chapterIndex >= storyMessages.size()) {
                        tapButton.setText("FINISHED");
                        Intent startActivity = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(startActivity);
                    } else {
                        overlayHolder.setVisibility(View.GONE);
                        bottomHolder.setVisibility(View.VISIBLE);
                        chatList.smoothScrollToPosition(chatAdapter.getItemCount());
                    }
                }
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFragment.showDialogAsync(getSupportFragmentManager(), "Fragment");
                isWaitingForTap = false;
            }
        });
        /*if the chapterIndex is smaller than the array length, the button shows TAP,
          otherwise it shows FINISHED
        */
        if (chapterIndex < storyMessages.size()) {
            tapButton.setText("TAP");
            // onCreate may have hidden it on a stale index left by another story.
            answerHolder.setVisibility(View.VISIBLE);
        } else if (chapterIndex >= storyMessages.size()) {
            tapButton.setText("FINISHED");
        }

        // An empty history, whether new or reset, starts the chat with the first entry.
        if (chatMessages.size() == 0) {
            this.showNextMessage();
        }
    }

    /**
     * Fills the chapter overlay. It runs after restoreProgress, so currentChapter holds the saved
     * value.
     */
    final void showStoryHeader() {
        descriptionText.setText(story.description);
        chapterNumberText.setText("Chapter " + currentChapter + " of " + totalChapters);
        byText.setText(story.author);
        titleText.setText(storyMessages.get(0).name);
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    private static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View currentView = activity.getCurrentFocus();
            if (currentView != null) {
                imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sends the typed text on tap, and an empty field does nothing. The button is disabled for 300
     * ms after each send, so taps in that window are ignored.
     */
    final void setupTapButton() {
        tapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageInput.getText().toString().equals("")) {
                    return;
                }
                if (tapButton.getText() == "FINISHED") {
                    overlayHolder.setVisibility(View.VISIBLE);
                    bottomHolder.setVisibility(View.GONE);
                }

                v.startAnimation(AnimationUtils.loadAnimation(GamePlay.this, R.anim.button_click_animation));
                tapButton.setEnabled(false);
                sendPlayerMessage();
                tapButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tapButton.setEnabled(true);
                    }
                }, 300);
            }
        });
    }

    /**
     * Adds the typed text as a "Me" message aligned "r", clears the field and shows the next
     * script entry. At the end of the script it only sets FINISHED.
     */
    private void sendPlayerMessage() {
        if (chapterIndex >= storyMessages.size()) {
            tapButton.setText("FINISHED");
            return;
        }

        if (this.messageInput.getText().toString().equals("")) {
            return;
        }

        lastMessage = new ChatMessage("Me", "#1bab2c", this.messageInput.getText().toString(), "r", null, -1);
        this.chatMessages.add(lastMessage);

        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        chatAdapter.notifyDataSetChanged();
        chatList.smoothScrollToPosition(chatAdapter.getItemCount());

        // When saveName is set, this reply is stored once as playerName and the flag is cleared.
        if (namePrefs.getBoolean("saveName", false)) {
            nameEditor = namePrefs.edit();
            nameEditor.putBoolean("saveName", false);
            nameEditor.putString("playerName", messageInput.getText().toString());
            nameEditor.apply();
            nameEditor.commit();
        }
        messageInput.setText("");

        this.showNextMessage();
    }

    /*releases the notification sound player*/
    private void releaseMediaPlayer() {
        if (notificationPlayer != null) {
            notificationPlayer.release();
            // Nulling the field lets onResume create a new player.
            notificationPlayer = null;
        }
    }

    /*saves the chat history, position and chapter of the current story*/
    private void saveProgress() {

        // An empty history is not saved, so a wiped store stays empty until a message is shown.
        if (chatMessages.size() < 1) {
            return;
        }

        tutorialPrefs = getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        String language = tutorialPrefs.getString("choosen_language", "");

        String key = story.title + language;

        String keyIndex = key + "key";
        String keyCurrentChapter = key + "currentChapter";
        storyPrefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        /*on destroy, a pending choice message is dropped so it is shown again*/
        if (isFinishing) {
            if (this.chatMessages.get(this.chatMessages.size()-1).question!=null){
                chatMessages.remove(chatMessages.size()-1);
                chapterIndex--;
            }
        }
        String array = gson.toJson(this.chatMessages);
        storyEditor = storyPrefs.edit();
        // The old history is removed and applied first; the new history, index and chapter go into
        // the final apply.
        storyEditor.remove(key).apply();
        storyEditor.putString(key, array);
        // Everything is keyed by title + language. For key "7en": history under "7en", index
        // under "7enkey", chapter under "7encurrentChapter".
        storyEditor.putInt(keyIndex, chapterIndex);
        storyEditor.putInt(keyCurrentChapter, currentChapter);
        storyEditor.apply();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseMediaPlayer();
        if (rewardedVideoLoader != null) {
            rewardedVideoLoader.setAutoShow(false);
        }
        isWaitingForTap = false;
        if (adShown) {
            lastState = "third";
        } else {
            lastState = "notThird";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Turns automatic rewarded ad showing back on, matching onPause.
        if (rewardedVideoLoader != null) {
            rewardedVideoLoader.setAutoShow(true);
        }

        // After an interstitial request the player is not created again here, unless onPause
        // released it.
        if (lastState.equals("third") && notificationPlayer != null) {
            return;
        }

            if (notificationPlayer == null) {
                notificationPlayer = MediaPlayer.create(this, R.raw.notification);
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
            isFinishing = true;
            saveProgress();
    }
}
