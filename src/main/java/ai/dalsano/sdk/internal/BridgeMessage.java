package ai.dalsano.sdk.internal;

/**
 * Base of the Navigate, Reload, Close, Resize, Scroll and Focus messages; it declares nothing.
 */
public abstract class BridgeMessage {
    /**
     * The messages by the names InterviewStatusRepository answers with. Each is its own
     * instance, so that initializing this class never waits on a subclass; match them by type.
     */
    public static final FocusMessage NetworkError = new FocusMessage();
    public static final ResizeMessage InvalidApiKey = new ResizeMessage();
    public static final ReloadMessage BundleIdNotRegistered = new ReloadMessage();
    public static final ScrollMessage TooManyStudies = new ScrollMessage();
    public static final NavigateMessage BadRequest = new NavigateMessage();
    public static final CloseMessage Other = new CloseMessage();
}
