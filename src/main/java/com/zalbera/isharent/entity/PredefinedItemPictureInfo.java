/*
 * Plain data holder for one picture record: an id, a URL, a creation date and the id of the
 * predefined item it belongs to, each with a matching getter and setter that do no checks.
 */
package com.zalbera.isharent.entity;

import java.util.Date;

public class PredefinedItemPictureInfo {
    private int picId;                //图片Id
    private String itemPictureUrl;    //图片url
    /**
     * The setter and getter pass the same Date object along, so a caller that changes it
     * afterwards changes this record too.
     */
    private Date createTime;//创建日期
    private int predItemId; //预定义物品类型ID的外键

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getItemPictureUrl() {
        return itemPictureUrl;
    }

    public void setItemPictureUrl(String itemPictureUrl) {
        this.itemPictureUrl = itemPictureUrl;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getPredItemId() {
        return predItemId;
    }

    public void setPredItemId(int predItemId) {
        this.predItemId = predItemId;
    }
}
