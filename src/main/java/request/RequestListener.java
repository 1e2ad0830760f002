package request;

import common.request.Request;

/**
 * Told how a submitted request ends: its result, a change of one of its items, or that it failed
 * (nothing could be made or written).
 */
public interface RequestListener {
    default void onResult(Request request, int code) {
    }

    default void onRequestItemChanged(Request request, int index) {
    }

    default void onRequestFailed() {
    }
}
