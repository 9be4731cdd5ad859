package ai.dalsano.sdk.internal;

/**
 * Base of the BadRequest, BundleIdNotRegistered, Other, InvalidApiKey, TooManyStudies and NetworkError outcomes; it declares nothing.
 */
public abstract class BridgeMessage {
    /**
     * The messages by the names InterviewStatusRepository answers with. Each is its own
     * instance, so that initializing this class never waits on a subclass; match them by type.
     */
    public static final FetchNetworkError NetworkError = new FetchNetworkError();
    public static final FetchInvalidApiKey InvalidApiKey = new FetchInvalidApiKey();
    public static final FetchBundleIdNotRegistered BundleIdNotRegistered = new FetchBundleIdNotRegistered();
    public static final FetchTooManyStudies TooManyStudies = new FetchTooManyStudies();
    public static final FetchBadRequest BadRequest = new FetchBadRequest();
    public static final FetchOtherError Other = new FetchOtherError();
}
