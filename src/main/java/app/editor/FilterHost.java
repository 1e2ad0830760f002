/*
 * Keeps filters in an IdMap of SplicingLayout: add one by effect id and position, clear them,
 * toggle visibility.
 */
package app.editor;

import device.navigation.IdMap;

import editor.splicing.SplicingLayout;

public interface FilterHost {
    void addFilter(SplicingLayout selected, String effectId, int pos, boolean mode);

    void clearFilters();

    void setVisible(boolean selected);

    IdMap<SplicingLayout> getFilters();
}
