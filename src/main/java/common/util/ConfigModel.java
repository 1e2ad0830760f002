package common.util;

import java.util.List;

import request.RequestListener;

import common.request.Request;

/**
 * A group of requests for several images (one result per image), submitted together.
 */
public class ConfigModel<T extends Request> extends Element<T> {
    private RequestListener requestListener;

    public ConfigModel(ParseContext context) {
        super(context, null);
    }

    public void addResult(T result) {
        add(result);
    }

    public void setItems(List<? extends T> items) {
        if (items == null) return;
        for (T item : items) {
            add(item);
        }
    }

    /** Told once every request of the group has run. */
    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }
}
