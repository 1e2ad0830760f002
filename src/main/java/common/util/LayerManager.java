package common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The editor's layer stack, bottom first. The layer on top (top()) is the current, selected one:
 * selecting a layer (remove(i) / selectLayer(i)) brings it to the top. Every change is reported
 * to the attached host.
 */
public class LayerManager implements Iterable<Layer> {
    /** The host told of each change to the stack. */
    public interface ToolListChangeListener {
        void notifyChanged();
    }

    private final List<Layer> layers = new ArrayList<>();
    private ToolListChangeListener listener;

    public void attach(ToolListChangeListener listener) {
        this.listener = listener;
    }

    public void add(Layer layer) {
        addLayer(layer);
    }

    /** Adds the layer on top; false if it is null or already in the stack. */
    public boolean addLayer(Layer layer) {
        if (layer == null || layers.contains(layer)) return false;
        layers.add(layer);
        refresh();
        return true;
    }

    /** Takes the layer at index out of its place and puts it on top. */
    public void remove(int index) {
        if (index < 0 || index >= layers.size()) return;
        Layer layer = layers.remove(index);
        layers.add(layer);
        refresh();
    }

    public void selectLayer(int index) {
        remove(index);
    }

    public boolean removeLayer(Layer layer) {
        boolean removed = layers.remove(layer);
        if (removed) refresh();
        return removed;
    }

    /** Moves the layer at from to index to, shifting the ones between. */
    public boolean moveLayer(int from, int to) {
        if (from < 0 || to < 0 || from >= layers.size() || to >= layers.size()) return false;
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(layers, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(layers, i, i - 1);
        }
        refresh();
        return true;
    }

    public Layer get(int index) {
        return layers.get(index);
    }

    public Layer top() {
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    public int size() {
        return layers.size();
    }

    public List<Layer> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    public ListIterator<Layer> listIterator() {
        return layers.listIterator();
    }

    public void clear() {
        layers.clear();
        refresh();
    }

    public void refresh() {
        if (listener != null) listener.notifyChanged();
    }

    @Override
    public Iterator<Layer> iterator() {
        return layers.iterator();
    }
}
