package listeners;

/**
 * Ad events of the chat screen; it has none of its own yet.
 */
public interface AdEventListener {
}
