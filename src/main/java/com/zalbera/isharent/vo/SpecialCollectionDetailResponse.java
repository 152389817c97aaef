/*
 * Pairs one special collection with its reply thread, on top of the code and error from
 * BasicResponse.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.SpecialCollectionInfo;
import com.zalbera.isharent.entity.ThreadInfo;

/**
 * One special collection with its reply thread.
 */
public class SpecialCollectionDetailResponse extends BasicResponse {
    private SpecialCollectionInfo specialCollectionInfo;
    /**
     * Null until set; the type itself does not require a thread, so a caller reading it should
     * allow for null.
     */
    private ThreadInfo thread;

    public SpecialCollectionInfo getSpecialCollectionInfo() {
        return specialCollectionInfo;
    }

    public void setSpecialCollectionInfo(SpecialCollectionInfo specialCollectionInfo) {
        this.specialCollectionInfo = specialCollectionInfo;
    }

    public ThreadInfo getThread() {
        return thread;
    }

    public void setThread(ThreadInfo thread) {
        this.thread = thread;
    }
}
