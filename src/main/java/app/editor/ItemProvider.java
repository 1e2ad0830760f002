/*
 * Supplies editor lists: the template EditItems, EditResults filtered from SketchFilterItems under
 * ProcessFlags, and EditResults built from HistorySteps with changed and enabled flags.
 */
package app.editor;

import editor.history.EditItem;
import editor.history.HistoryStep;

import common.util.EditResult;

import app.filter.SketchFilterItem;

import editor.ProcessFlags;

import java.util.List;

public interface ItemProvider {
    List<EditItem> getTemplates();

    List<EditResult> filterItems(List<SketchFilterItem> backgroundItems, ProcessFlags importState);

    List<EditResult> buildItems(List<HistoryStep> editModes, boolean changed, boolean enabled);
}
