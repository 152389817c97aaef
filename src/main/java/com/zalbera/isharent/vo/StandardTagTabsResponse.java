/*
 * Carries the list of standard tag tabs with the code and error from BasicResponse; the list is
 * null until set and is stored as given, not copied.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.StandardTagTabInfo;

import java.util.List;

/**
 * The tag tabs offered when adding an item.
 */
public class StandardTagTabsResponse extends BasicResponse {
    private List<StandardTagTabInfo> standardTagTabList;

    public List<StandardTagTabInfo> getStandardTagTabList() {
        return standardTagTabList;
    }

    public void setStandardTagTabList(List<StandardTagTabInfo> standardTagTabList) {
        this.standardTagTabList = standardTagTabList;
    }
}
