package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.NoticeInfo;

import java.util.List;

/**
 * One page of notices; the list may be null when there are none.
 */
public class NoticeResponse extends BasicResponse {
    private List<NoticeInfo> noticeInfoList;

    public List<NoticeInfo> getNoticeInfoList() {
        return noticeInfoList;
    }

    public void setNoticeInfoList(List<NoticeInfo> noticeInfoList) {
        this.noticeInfoList = noticeInfoList;
    }
}
