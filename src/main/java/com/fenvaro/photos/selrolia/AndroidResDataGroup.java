/*
 * Holds an ordered, lazily created list of child items of type T, so a group can itself be a node
 * in a tree of resource data. The list stays null until the first addChild or setChildren call,
 * and size, iteration and removal treat null as empty, while get returns null instead of throwing.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AndroidResDataGroup<T extends AndroidResData> extends AndroidResData implements Iterable<T> {

    private List<T> children;

    public AndroidResDataGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final T get(int index) {
        return children == null ? null : children.get(index);
    }

    protected void addChild(T child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public List<T> getChildren() {
        return children;
    }

    @Override
    public Iterator<T> iterator() {
        // With no list yet, an iterator that yields nothing is returned, so for-each loops over an
        // empty group just skip.
        if (children != null) return children.iterator();
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public T next() {
                return null;
            }
        };
    }

    public final void remove(int index) {
        if (children != null) children.remove(index);
    }

    public final void remove(T child) {
        if (children != null) children.remove(child);
    }

    /**
     * The given list is stored as is, so later changes to it show up in this group and getChildren
     * returns that same list.
     */
    public void setChildren(List<T> children) {
        this.children = children;
    }

    public final int size() {
        return children == null ? 0 : children.size();
    }
}
