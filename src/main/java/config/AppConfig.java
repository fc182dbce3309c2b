package config;

/**
 * The app's settings. Every server URL is built on basePath, which points at the story server on
 * this machine.
 */
public class AppConfig {
    public static String basePath = "http://localhost:8089";
    public static String storiesUrl = basePath + "/stories.json";
    public static String pingUrl = basePath + "/ping";
    public static String subscriptionUrl = basePath + "/subscription.html";
    public static String copyrightUrl = basePath + "/copyright.html";
    public static String privacyUrl = basePath + "/privacy.html";
    public static String termsUrl = basePath + "/terms.html";
    public static String facebookPageUrl = "https://www.facebook.com/";
    /** Cut out of an image URL, it leaves the key that MessageAdapter reads the image's lock by. */
    public static String rewardKeySeparator = basePath;

    public static String appId = "smsstory";
    public static String textColor = "#FFFFFF";
    public static String titleColor = "#FFFFFF";
    public static String descriptionColor = "#E0E0E0";

    public static boolean tutorialsEnabled = false;
    public static boolean languageSwitchEnabled = true;
    public static boolean storySelected = false;
    public static boolean mainResumed = false;

    public static String primaryInterstitialAdUnitId = "interstitial-primary";
    public static String secondaryInterstitialAdUnitId = "interstitial-secondary";
    public static String interstitialAdUnitId = "interstitial-story";
    public static String interstitialAdId = "interstitial-chapter";
    public static String rewardedAdUnitId = "rewarded-video";

    public static String unityGameId = "1234567";
    public static boolean unityTestMode = true;
    public static String unityPlacementId = "Rewarded_Android";
    public static String unityRewardPlacement = "Rewarded_Android";
    public static String unityRewardedPlacementId = "Rewarded_Android";
    public static String unityInterstitialPlacement = "Interstitial_Android";
}
