/*
 * Converts a downloaded JSON config into repository rows. check walks each top-level array through
 * collect, which recurses into any entry that holds an array; such an entry is treated as a group
 * and passes its name down to its items. changed turns each entry into a PosterItem and drops it
 * when the stored row has the same versionCode. Groups and items are then saved in one call per
 * kind, so only new or changed entries are written.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import poster.PosterItem;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;
import update.UpdateChecker;

/**
 * Takes a downloaded material config into the repository. Every array of the config lists
 * entries; an entry holding an array of its own is a group whose array lists its items. An entry
 * whose versionCode is unchanged keeps its stored row (and download state); a changed or new one
 * is stored afresh, to be downloaded again.
 */
class MaterialConfigParser implements UpdateChecker {
    private final String itemKind;
    private final Class<? extends PosterItem> itemClass;
    private final String groupKind;
    private final Class<? extends PosterItem> groupClass;

    MaterialConfigParser(String itemKind, Class<? extends PosterItem> itemClass,
                         String groupKind, Class<? extends PosterItem> groupClass) {
        this.itemKind = itemKind;
        this.itemClass = itemClass;
        this.groupKind = groupKind;
        this.groupClass = groupClass;
    }

    @Override
    public boolean check(JSONObject json, Context context) {
        CutoutRepository repository = CutoutRepositoryProvider.getInstance(context).getRepository();
        if (json == null || repository == null) {
            return false;
        }
        List<PosterItem> groups = new ArrayList<>();
        List<PosterItem> items = new ArrayList<>();
        // Top-level values that are not arrays are ignored, so the keys' names do not matter.
        for (Object value : json.values()) {
            if (value instanceof JSONArray) {
                collect((JSONArray) value, null, repository, groups, items);
            }
        }
        if (groupKind != null) {
            // Group rows are saved only for configs that name a group kind. Otherwise group
            // entries just supply names to their items.
            repository.save(groupKind, groups);
        }
        repository.save(itemKind, items);
        // Returns true even when nothing changed. It returns false only for a missing config or
        // repository.
        return true;
    }

    private void collect(JSONArray array, String groupName, CutoutRepository repository,
                         List<PosterItem> groups, List<PosterItem> items) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject entry = array.getJSONObject(i);
            if (entry == null) {
                continue;
            }
            JSONArray children = null;
            // If an entry has several array values, the last one iterated becomes its children.
            for (Object value : entry.values()) {
                if (value instanceof JSONArray) {
                    children = (JSONArray) value;
                }
            }
            if (children != null) {
                // A group without a name passes null down, so its items get no group name set.
                String name = entry.getString("name");
                if (groupKind != null) {
                    PosterItem group = changed(repository, groupKind, groupClass, entry, null);
                    if (group != null) {
                        groups.add(group);
                    }
                }
                // Nested groups recurse with their own name, so an item takes the name of its
                // nearest enclosing group.
                collect(children, name, repository, groups, items);
            } else {
                PosterItem item = changed(repository, itemKind, itemClass, entry, groupName);
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }

    /** The entry as a new row, or null when the stored row has the same version. */
    private PosterItem changed(CutoutRepository repository, String kind,
                               Class<? extends PosterItem> cls, JSONObject entry, String groupName) {
        PosterItem item = entry.toJavaObject(cls);
        // Looked up by the id the entry carries. A stored row with a null versionCode always
        // counts as changed.
        PosterItem stored = repository.find(kind, cls, item.getId());
        if (stored != null && stored.getVersionCode() != null
                && stored.getVersionCode().equals(item.getVersionCode())) {
            return null;
        }
        item.setType(itemKind);
        if (groupName != null) {
            item.setGroupName(groupName);
        }
        if (entry.containsKey("isHot")) {
            // Flags arrive as integers and any non-zero value is true. A missing key leaves the
            // converted value untouched.
            item.setHot(entry.getIntValue("isHot") != 0);
        }
        if (entry.containsKey("isSvg")) {
            item.setSvg(entry.getIntValue("isSvg") != 0);
        }
        item.setEnabled(true);
        // A changed entry starts enabled and not downloaded, replacing whatever state the stored
        // row had.
        item.setDownloaded(false);
        return item;
    }
}
