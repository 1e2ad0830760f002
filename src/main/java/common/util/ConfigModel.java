package common.util;

import common.request.Request;

/**
 * A group of requests for several images (one result per image), submitted together.
 */
public class ConfigModel<T extends Request> extends Element<T> {
    public ConfigModel(ParseContext context) {
        super(context, null);
    }

    public void addResult(T result) {
        add(result);
    }
}
