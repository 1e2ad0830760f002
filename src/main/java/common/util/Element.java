/*
 * Groups child requests under one uri and parse context, both fixed at construction. Children are
 * kept in insertion order: add appends without checking for null or duplicates, and get, size and
 * iteration read them back in that order, so the adding order is the running order.
 */
package common.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import common.request.Request;

/**
 * A group of requests for one image, run in order.
 */
public class Element<T extends Request> extends Request implements Iterable<T> {
    private final ParseContext context;
    private final Uri uri;
    private final List<T> children = new ArrayList<>();

    public Element(ParseContext context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public void add(T request) {
        children.add(request);
    }

    public Uri getUri() {
        return uri;
    }

    public ParseContext getParseContext() {
        return context;
    }

    public int size() {
        return children.size();
    }

    public T get(int index) {
        return children.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return children.iterator();
    }
}
