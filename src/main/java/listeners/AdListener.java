package listeners;

/**
 * The wait dialog's answer: true to watch an ad, false once the wait is over.
 */
public interface AdListener {
    void onOptionSelected(boolean watchAd);
}
