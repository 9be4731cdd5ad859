package ai.dalsano.sdk.internal;

import java.util.List;

/**
 * Reads interview statuses for a list of study ids.
 */
public interface StatusSource {
	FetchResult fetchStatuses(List<String> studyIds, DeviceFacts facts, DalsanoConfig config);
}
