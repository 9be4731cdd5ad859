package ai.dalsano.sdk.internal;

/**
 * Base of the Navigate, Reload, Close, Resize, Scroll and Focus messages; it declares nothing.
 */
public abstract class BridgeMessage {
    /**
     * The messages by the names InterviewStatusRepository answers with. Each is its own
     * instance, so that initializing this class never waits on a subclass; match them by type.
     */
    public static final FocusMessage FocusMessage = new FocusMessage();
    public static final ResizeMessage ResizeMessage = new ResizeMessage();
    public static final ReloadMessage ReloadMessage = new ReloadMessage();
    public static final ScrollMessage ScrollMessage = new ScrollMessage();
    public static final NavigateMessage NavigateMessage = new NavigateMessage();
    public static final CloseMessage CloseMessage = new CloseMessage();
}
