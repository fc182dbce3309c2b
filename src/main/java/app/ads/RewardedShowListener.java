/*
 * Grants the reward when the user earns it from a rewarded ad, by writing false to a flag in
 * shared preferences. Image mode clears a flag named inside the reward keys string in the
 * "ImageVideoReward" file and then notifies the listener. Story mode clears a flag built from the
 * story key in the "StoryModeVideoReward" file and notifies no one.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import config.AppConfig;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.regex.Pattern;

class RewardedShowListener  implements OnUserEarnedRewardListener {
    final RewardedLoadCallback loadCallback;

    RewardedShowListener(RewardedLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        loadCallback.loader.adContainer.setVisibility(View.GONE);
        if (loadCallback.imageMode) {
            // The preferences and editor are kept in the loader's fields, and each reward replaces
            // the ones from the previous reward.
            loadCallback.loader.prefs = loadCallback.loader.context
                    .getSharedPreferences("ImageVideoReward", Context.MODE_PRIVATE);
            loadCallback.loader.prefsEditor = loadCallback.loader.prefs.edit();
            // The second part of the separated keys names the reward flag
            String[] content = new String[2];
            if (loadCallback.rewardKeys.contains(AppConfig.rewardKeySeparator)) {
                content = loadCallback.rewardKeys.split(Pattern
                        .quote(AppConfig.rewardKeySeparator));
            }
            // For keys "a" + separator + "b", the split gives ["a", "b"] and the flag "b" is set
            // to false.
            loadCallback.loader.prefsEditor.putBoolean(content[1],false);
            loadCallback.loader.prefsEditor.apply();
            loadCallback.loader.prefsEditor.commit();
            // Only image mode reports back to the listener, always with true.
            loadCallback.callback.onRewardGranted(true);
        } else {
            loadCallback.loader.prefs = loadCallback.loader.context
                    .getSharedPreferences("StoryModeVideoReward", Context.MODE_PRIVATE);
            loadCallback.loader.prefsEditor = loadCallback.loader.prefs.edit();
            // Story mode keys by storyKey, as the story lists read it; for example, story "s1"
            // clears "s1StoryVideoReward".
            loadCallback.loader.prefsEditor.putBoolean(loadCallback.storyKey+"StoryVideoReward",false);
            loadCallback.loader.prefsEditor.apply();
            loadCallback.loader.prefsEditor.commit();
        }
    }
}
