/*
 * Data access contract for LUT filters and filter groups: bulk insert, update and delete of entity
 * lists, plus lookups by id, by group id, by group name and by the remove-later flag.
 */
package com.fenvaro.photos.selrolia;

import java.util.List;

public interface LutFilterDao {

    List<LutFilterGroup> getAllGroups();

    void deleteGroups(List<LutFilterGroup> group);

    List<LutFilter> getRemoveLaterFilters();

    void deleteFilters(List<LutFilter> group);

    String getGroupName(int id);

    void updateFilters(List<LutFilter> filters);

    void insertGroups(List<LutFilterGroup> groups);

    void insertFilters(List<LutFilter> filters);

    List<LutFilterGroup> getRemoveLaterGroups();

    void updateFilters(LutFilter... filters);

    LutFilter getFilterById(int id);

    void updateGroups(List<LutFilterGroup> groups);

    List<LutFilter> getFiltersByGroupId(int groupId);

}
