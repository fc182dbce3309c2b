package listeners;

/**
 * Language choices from the language and settings dialogs.
 */
public interface AdVisibilityListener {
    void onLanguageSelected(boolean selected);

    void onChangeLanguageRequested(boolean requested);
}
