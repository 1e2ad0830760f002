package device.navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Values by int id, kept in ascending id order (like SparseArray); iterating gives the values in
 * that order.
 */
public class IdMap<T> implements Iterable<T> {
    private final List<Integer> ids = new ArrayList<>();
    private final List<T> values = new ArrayList<>();

    private int find(int id) {
        int lo = 0, hi = ids.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int v = ids.get(mid);
            if (v < id) lo = mid + 1;
            else if (v > id) hi = mid - 1;
            else return mid;
        }
        return -(lo + 1);
    }

    public void put(int id, T value) {
        int i = find(id);
        if (i >= 0) {
            values.set(i, value);
        } else {
            ids.add(-i - 1, id);
            values.add(-i - 1, value);
        }
    }

    /** The value with the id, or null. */
    public T get(int id) {
        int i = find(id);
        return i >= 0 ? values.get(i) : null;
    }

    /** Appends the other map's values after the last id here, keeping their order. */
    public void addAll(IdMap<? extends T> other) {
        int next = ids.isEmpty() ? 0 : ids.get(ids.size() - 1) + 1;
        for (int i = 0; i < other.size(); i++) {
            ids.add(next + i);
            values.add(other.valueAt(i));
        }
    }

    public int size() {
        return ids.size();
    }

    public T valueAt(int index) {
        return values.get(index);
    }

    /** The value at the index, or null past the end. */
    public T getItem(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public int keyAt(int index) {
        return ids.get(index);
    }

    /** The index of the value (by identity), or -1. */
    public int indexOf(T value) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == value) return i;
        }
        return -1;
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }
}
