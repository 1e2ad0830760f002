package requests;

import common.request.Request;

/**
 * Told how a request runs: once before its work starts, and its progress in percent.
 */
public interface RequestListener {
    void onProgress(Request request, int progress);

    void onPrepared();
}
