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

        default void onItemMoved(int fromPosition, int toPosition) {
            notifyChanged();
        }

        default void onItemRemoved(int position) {
            notifyChanged();
        }

        default void onItemRangeInserted(int positionStart, int itemCount) {
            notifyChanged();
        }

        default void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyChanged();
        }
    }

    private final List<Layer> layers = new ArrayList<>();
    private ToolListChangeListener listener;
    /** Further listeners (a layer list adapter) told of each change after the host. */
    private final List<ToolListChangeListener> changeListeners = new ArrayList<>();

    public void attach(ToolListChangeListener listener) {
        this.listener = listener;
    }

    public void addChangeListener(ToolListChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) changeListeners.add(listener);
    }

    private List<ToolListChangeListener> listeners() {
        List<ToolListChangeListener> all = new ArrayList<>();
        if (listener != null) all.add(listener);
        all.addAll(changeListeners);
        return all;
    }

    public void add(Layer layer) {
        addLayer(layer);
    }

    /** Adds the layer on top; false if it is null or already in the stack. */
    public boolean addLayer(Layer layer) {
        if (layer == null || layers.contains(layer)) return false;
        layers.add(layer);
        for (ToolListChangeListener l : listeners()) l.onItemRangeInserted(layers.size() - 1, 1);
        return true;
    }

    /** Takes the layer at index out of its place and puts it on top. */
    public void remove(int index) {
        if (index < 0 || index >= layers.size()) return;
        Layer layer = layers.remove(index);
        layers.add(layer);
        for (ToolListChangeListener l : listeners()) l.onItemMoved(index, layers.size() - 1);
    }

    public void selectLayer(int index) {
        remove(index);
    }

    public void select(int index) {
        selectLayer(index);
    }

    /** Makes the layer, if it is in the stack, the selected one. */
    public void setSelectedLayer(Layer layer) {
        int index = layers.indexOf(layer);
        if (index >= 0) selectLayer(index);
    }

    public boolean removeLayer(Layer layer) {
        int index = layers.indexOf(layer);
        if (index < 0) return false;
        layers.remove(index);
        for (ToolListChangeListener l : listeners()) l.onItemRemoved(index);
        return true;
    }

    /** Moves the layer at from to index to, shifting the ones between. */
    public boolean moveLayer(int from, int to) {
        if (from < 0 || to < 0 || from >= layers.size() || to >= layers.size()) return false;
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(layers, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(layers, i, i - 1);
        }
        for (ToolListChangeListener l : listeners()) l.onItemMoved(from, to);
        return true;
    }

    public Layer get(int index) {
        return layers.get(index);
    }

    public Layer getLayer(int index) {
        return get(index);
    }

    public Layer top() {
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    /** The current layer is the selected one, on top. */
    public Layer getCurrentLayer() {
        return top();
    }

    public Layer getSelectedLayer() {
        return top();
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
        int count = layers.size();
        layers.clear();
        for (ToolListChangeListener l : listeners()) l.onItemRangeRemoved(0, count);
    }

    public void refresh() {
        for (ToolListChangeListener l : listeners()) l.notifyChanged();
    }

    @Override
    public Iterator<Layer> iterator() {
        return layers.iterator();
    }
}
