/*
 * Shows a full-screen overlay that offers to watch an ad or wait until a set unlock time, with the
 * remaining time printed as a countdown. Callers pass the AdListener through setup and the time
 * through setUnlockTime before the view is created, because bindViews reads both once. The watch
 * button reports true to the listener. The wait button reports false only when no time remains,
 * and both buttons close the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import listeners.AdListener;

public class WaitAdDialog extends DialogFragment {

    private Button watchAdButton, waitButton;
    private RelativeLayout overlayLayout, parentLayout;
    private Activity hostActivity;
    private TextView countdownText;
    private long unlockTime;
    private String countdownPrefix = "Your NEXT GIRLFRIEND will be available in";
    private AdListener listener;

    /**
     * Splits milliseconds into hours, minutes and seconds without zero padding, with hours
     * wrapping at 24; e.g. 3,725,000 ms is 3725 s, which gives "1:2:5 !".
     */
    public static String formatCountdown(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) (millis / (1000 * 60) % 60);
        int hours = (int) (millis / (1000 * 60 * 60) % 24);
        return hours + ":" + minutes + ":" + seconds + " !";
    }

    private void bindViews(View v) {
        watchAdButton = v.findViewById(R.id.buttonWatchAd);
        waitButton = v.findViewById(R.id.buttonWait);
        overlayLayout = v.findViewById(R.id.rlOverlay);
        parentLayout = v.findViewById(R.id.rlParent);
        countdownText = v.findViewById(R.id.textViewTop);

        // showWait stays 0 once the unlock time has passed; otherwise it holds the milliseconds
        // left. At exactly the unlock time the else branch runs and still gives 0, but with the
        // WAIT label.
        long showWait = 0;
        if (System.currentTimeMillis() - unlockTime > 0) {
            waitButton.setText("UNLOCK");
        } else {
            showWait = this.unlockTime - System.currentTimeMillis();
            waitButton.setText("WAIT");
        }

        if (countdownText != null) {
            countdownText.setText(countdownPrefix + " " + formatCountdown(showWait));
        }

        // Fixed when the view is built; the handler never sees a later, smaller remaining time.
        final long remaining = showWait;
        waitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    // The wait button reports false to the listener only when nothing is left to
                    // wait; otherwise it just closes.
                    if (remaining == 0) {
                        listener.onOptionSelected(false);
                    }
                    getDialog().dismiss();
                }
            }
        });

        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDialog() != null) {
                    listener.onOptionSelected(true);
                    getDialog().dismiss();
                }
            }
        });
    }

    public void setup(Activity hostActivity, AdListener listener) {
        this.hostActivity = hostActivity;
        this.listener = listener;
    }

    /**
     * Epoch milliseconds, compared with System.currentTimeMillis in bindViews.
     */
    public void setUnlockTime(long unlockTime) {
        this.unlockTime = unlockTime;
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // A transparent window background leaves only the layout's own views visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.video_info_overlay, container, true);
        bindViews(vv);
        return vv;
    }
}
