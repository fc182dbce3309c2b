package listeners;

/**
 * A tap on a chat's sound button, with the audio URL and the caller's name.
 */
public interface SoundCallback {
    void onSoundClick(boolean granted, String mp3Location, String callersName);
}
