/*
 * Shows a full-screen settings panel. Its rows open legal pages in WebViewHandlerActivity, the
 * store listing or the configured Facebook page, or pass a language-change request to the
 * AdVisibilityListener. Callers run setup first, then show the dialog directly or through
 * showDialogAsync, which goes through DeferredShowTask and MainThreadShowTask. pendingCount,
 * incremented under lock in DeferredShowTask, lets only the first async request show the dialog;
 * the close button and onDestroyView set it back to -1. AppConfig flags and URLs decide which rows
 * appear.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tallezo.smsstory_android.WebViewHandlerActivity;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import listeners.AdVisibilityListener;
import config.AppConfig;

/**
 * Settings overlay. setup must run before the view is created, because bindViews and onCreateView use
 * hostActivity and bindViews reads multiLanguageEnabled only once.
 */
public class SettingsDialog extends DialogFragment {

    TextView versionView;
    TextView tokenIdView, subscriptionView, copyrightView, privacyView, termsView, titleView, changeLanguageView, rateUsView, fbPageView;
    ImageView closeButton;
    RelativeLayout settingsBgr;
    private String versionName;
    private SharedPreferences prefs;
    private String clientKey;
    private Activity hostActivity;
    private boolean multiLanguageEnabled = false;
    private SharedPreferences.Editor prefsEditor;
    private  AdVisibilityListener listener;
    // -1 while no show request is pending; reset when the dialog is closed
    int pendingCount = -1;
    /**
     * Monitor that DeferredShowTask holds while it increments and tests pendingCount.
     */
    final Object lock = new Object();

    /**
     * Finds the views, hides rows according to config, wires each click handler and fills the
     * version label.
     */
    private void bindViews(View view) {
        subscriptionView = view.findViewById(R.id.textViewSubscription);
        copyrightView = view.findViewById(R.id.textViewCopyright);
        privacyView = view.findViewById(R.id.textViewPrivacyPolicy);
        termsView = view.findViewById(R.id.textViewTermsOfService);
        tokenIdView = view.findViewById(R.id.textViewTokenId);
        versionView = view.findViewById(R.id.textViewVersion);
        titleView = view.findViewById(R.id.textViewTopHolderTitle);
        changeLanguageView = view.findViewById(R.id.changeLanguage);
        rateUsView = view.findViewById(R.id.textViewRateUs);
        fbPageView = view.findViewById(R.id.textViewFbPage);
        closeButton = view.findViewById(R.id.imageButtonBack);
        settingsBgr = view.findViewById(R.id.settingsBgr);

        // The language row stays visible only when both the global switch and the flag passed to
        // setup are on; if either is false, the row is hidden.
        if (!AppConfig.languageSwitchEnabled) {
            changeLanguageView.setVisibility(View.GONE);
        }
            if(!multiLanguageEnabled){
                changeLanguageView.setVisibility(View.GONE);
            }


        if (AppConfig.appId.equals("abiblequotes")) {
            copyrightView.setVisibility(View.INVISIBLE);
            tokenIdView.setTextColor(Color.parseColor("#ffffff"));
            privacyView.setTextColor(Color.parseColor("#ffffff"));
            termsView.setTextColor(Color.parseColor("#ffffff"));
            versionView.setTextColor(Color.parseColor("#ffffff"));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the counter back to -1 so the next showDialogAsync call shows the dialog
                // again.
                pendingCount = -1;
                getDialog().dismiss();
            }
        });

        subscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppConfig.subscriptionUrl, "SUBSCRIPTION");
            }
        });

        copyrightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppConfig.copyrightUrl, "COPYRIGHT");
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppConfig.privacyUrl, "PRIVACY");
            }
        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppConfig.termsUrl, "TERMS");
            }
        });

        changeLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the language switch to the listener and closes; it needs a non-null
                // listener from setup.
                listener.onChangeLanguageRequested(true);
                getDialog().dismiss();
             }
        });

        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's store listing, built from the host's package name with the
                // market: scheme.
                Uri uri = Uri.parse("market://details?id=" + hostActivity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // An empty page URL in config hides the Facebook row.
        if(AppConfig.facebookPageUrl.equals("")){
            fbPageView.setVisibility(View.GONE);
        }

        fbPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the Facebook app first, which needs the app installed and enabled and
                // buildFacebookUrl not returning "error"; every other case, including a failed
                // launch, opens the page URL through openFallbackUrl.
                if (isPackageInstalled("com.facebook.katana")) {
                    boolean enabled = false;
                    try {
                        // If this lookup throws, enabled stays false and the fallback runs.
                        enabled = hostActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (enabled) {
                        String facebookUrl = buildFacebookUrl(hostActivity);
                        if (facebookUrl.equals("error")) {
                            openFallbackUrl();
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(facebookUrl));
                                startActivity(intent);
                            } catch (Exception e2) {
                                openFallbackUrl();
                                e2.printStackTrace();
                            }
                        }
                    } else {
                        openFallbackUrl();
                    }
                } else {
                    openFallbackUrl();
                }
            }
        });

        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);



        // If the lookup fails, versionName stays null and the label reads "vnull".
        try {
            versionName = hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionView.setText("v" + versionName);
    }


    /**
     * Returns false only when the package manager reports the package as not found.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = hostActivity.getPackageManager();
        Boolean isInstalled;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * At or above version code 3002850 it wraps the page URL in the fb facewebmodal link; below
     * that it returns the "error" marker, which sends the caller to the fallback. If the package
     * is not found, it returns the plain page URL, which the caller then launches as is.
     */
    private String buildFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + AppConfig.facebookPageUrl;
            }
            return "error";
        } catch (PackageManager.NameNotFoundException e) {
            return AppConfig.facebookPageUrl;
        }
    }

    /**
     * Starts WebViewHandlerActivity with a Bundle holding the URL and title under the "passing
     * url" extra; with no hostActivity it does nothing, and launch errors are printed and
     * swallowed.
     */
    private void openWebPage(String urlToVisit, String titleToShow) {
        try {
            if (hostActivity != null) {
                Intent intent = new Intent(hostActivity, WebViewHandlerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("urlToVisit", urlToVisit);
                bundle.putString("titleToShow", titleToShow);
                intent.putExtra("passing url", bundle);
               startActivity(intent);
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the host, the language-row flag and the listener that bindViews and the click
     * handlers read later.
     */
    public void setup(Activity hostactivity, boolean multiLanguageEnabled, AdVisibilityListener listener) {
        this.hostActivity = hostactivity;
        this.multiLanguageEnabled = multiLanguageEnabled;
        this.listener=  listener;
    }

    /**
     * Can be called off the main thread: a new thread counts the request under lock, and only the
     * first request since the last reset is posted to show.
     */
    public void showDialogAsync(FragmentManager manager, String tag) {
        new Thread(new DeferredShowTask(this, manager, tag)).start();
    }

    /**
     * Sets the window animation; it reads getDialog() without a null check.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Opens the configured Facebook page URL with ACTION_VIEW in whichever app handles it.
     */
    public void openFallbackUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppConfig.facebookPageUrl));
        startActivity(intent);
    }

    /**
     * Inflates and binds the overlay, then loads clientKey from "MyPrefs", using placeholder text
     * when no key has been stored.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.settings_overlay, container, false);
        bindViews(vv);
        prefs = hostActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (prefs.contains("clientKey")) {
            clientKey = prefs.getString("clientKey", "");
        } else {
            clientKey = "No key, register";
        }
        // The id label shows the app id from config, not clientKey.
        tokenIdView.setText("id:" + AppConfig.appId);
        return vv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs on every teardown of the view, so dismissals other than the close button, such
        // as the language row, also re-arm showDialogAsync.
        pendingCount = -1;
    }
}
