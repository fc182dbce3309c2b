package listeners;

/**
 * Story list clicks: a locked story by its title, or the opening of an unlocked one.
 */
public interface StoryListener {
    void onLockedStoryClick(String title);

    void onStoryOpen();
}
