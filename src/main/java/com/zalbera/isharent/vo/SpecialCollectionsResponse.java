/*
 * Carries one page of special collections with a total count, added to the code and error from
 * BasicResponse.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.SpecialCollectionInfo;

import java.util.List;

/**
 * One page of special collections, with the total count.
 */
public class SpecialCollectionsResponse extends BasicResponse {
    private List<SpecialCollectionInfo> specialCollectionInfoList;
    private int total;

    public List<SpecialCollectionInfo> getSpecialCollectionInfoList() {
        return specialCollectionInfoList;
    }

    /**
     * Keeps the given list reference rather than a copy, so later edits to that list show through
     * the getter.
     */
    public void setSpecialCollectionInfoList(List<SpecialCollectionInfo> specialCollectionInfoList) {
        this.specialCollectionInfoList = specialCollectionInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
