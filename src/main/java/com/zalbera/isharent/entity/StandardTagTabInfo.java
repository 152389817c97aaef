package com.zalbera.isharent.entity;

import java.util.List;

/**
 * One tab of the tag picker: its name and the standard tags under it.
 */
public class StandardTagTabInfo {
    private String tabName;
    private List<String> standardTags;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public List<String> getStandardTags() {
        return standardTags;
    }

    public void setStandardTags(List<String> standardTags) {
        this.standardTags = standardTags;
    }
}
