/*
 * Plays an incoming-call scene whose audio lives at a URL. onCreate reads the caller's name, audio
 * URL and cover folder from the "mp3Bundle" extra and creates a MediaPlayer, then setupViews wires
 * the buttons, starts a pulse on the hidden answer button and loads a full-screen cover image.
 * Each onResume checks on a worker thread whether the audio URL exists and shows or hides the
 * answer button to match. Answering streams the audio and closes the screen when it ends;
 * cancelling, onPause and onDestroy release the player and null the shared mediaPlayer field.
 */
package com.tallezo.smsstory_android;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import config.AppConfig;
import image.ImageLoader;
import network.HttpUtils;

public class GamePlayCall extends AppCompatActivity {
    ImageView cancelButton, answerButton, backgroundImage;
    String callersName, mp3Name, mp3Background;
    TextView callerNameText;
    Space spacer;
    Thread audioCheckThread;
    ObjectAnimator pulseAnimator;
    /**
     * Replaced by onResume whenever a release path has nulled it, so the answer button always
     * works on the newest instance.
     */
    MediaPlayer mediaPlayer;
    ImageLoader imageLoader;

    /**
     * Must run after onCreate has read the extras, because it reads callersName and mp3Background.
     */
    private void setupViews() {
        cancelButton = findViewById(R.id.imageViewCancel);
        answerButton = findViewById(R.id.imageViewAnswer);
        backgroundImage = findViewById(R.id.imageViewBackground);
        spacer = findViewById(R.id.space);
        imageLoader = new ImageLoader(getApplicationContext());
        // Both stay hidden until the URL check started in onResume reports that the audio exists.
        answerButton.setVisibility(View.GONE);
        spacer.setVisibility(View.GONE);
        callerNameText = findViewById(R.id.textViewName);
        callerNameText.setText(callersName);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is inside the null check, so once the player has been released this tap
                // leaves the screen open.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    finish();
                }
            }
        });

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while setting the source or preparing is only printed, and the
                // screen stays as it is.
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(mp3Name);
                    // Preparation runs in the background; the prepared listener below starts
                    // playback when it is done.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // When the audio ends, the player is released, the pulse stops and the
                            // screen closes.
                            mediaPlayer.pause();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            pulseAnimator.cancel();
                            pulseAnimator.end();
                            finish();
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            mediaPlayer.start();
                        }
                    });
                    // Hiding the button after the first tap stops a second source being set on the
                    // same player.
                    answerButton.setVisibility(View.GONE);
                    spacer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With one value per property, the animator scales from the current scale of 1.0 up to
        // 1.2; REVERSE with INFINITE repeats gives 1.0 to 1.2 to 1.0 every 600 ms.
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(answerButton,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        pulseAnimator.setDuration(300);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.start();

        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        int width = size.x;
        int height = size.y;
        // With mp3Bgr "ep3" this gives basePath + "/ep3/cover.jpg", loaded at the display's pixel
        // size.
        String url = AppConfig.basePath + "/" + mp3Background + "/cover.jpg";
        imageLoader.loadWithTransform(backgroundImage, url, true, width, height);
    }

    /**
     * Returns the result of HttpUtils.urlExists as it is.
     */
    public boolean isAudioAvailable(String urlPath) {
        if (HttpUtils.urlExists(urlPath)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play_call);
        // getBundleExtra returns null when the extra is missing, so callers must always supply
        // "mp3Bundle".
        Bundle b = getIntent().getBundleExtra("mp3Bundle");
        mp3Name = b.getString("mp3Name");
        callersName = b.getString("callersName");
        mp3Background = b.getString("mp3Bgr");
        mediaPlayer = new MediaPlayer();
        setupViews();
    }


    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // onPause has usually released the player already, so stop the animation regardless
        pulseAnimator.cancel();
        pulseAnimator.end();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onCreate's player is kept; one that onPause released is made again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // A new check thread starts on each resume, and it hands its result to the UI thread
        // because views may only be changed there.
        audioCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isAudioAvailable(mp3Name)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerButton.setVisibility(View.VISIBLE);
                            spacer.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerButton.setVisibility(View.GONE);
                            spacer.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        audioCheckThread.start();
        super.onResume();
    }

}
