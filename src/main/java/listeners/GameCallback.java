package listeners;

/**
 * Events of the chat screen: the story loaded, input on or off, an answer chosen, an image tapped.
 */
public interface GameCallback {
    void onLoaded(boolean loaded);

    void setInputEnabled(boolean enabled);

    void onAnswerChosen(String answer, int advance, int jump);

    void onImageClick(String imagePath, int position, boolean rewarded);
}
