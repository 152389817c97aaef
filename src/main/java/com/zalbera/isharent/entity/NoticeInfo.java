package com.zalbera.isharent.entity;

import java.util.Date;
import java.util.Map;

/**
 * A notice for the user (follow, discussion, comment, post, item, order...). type names the
 * kind, and content.data holds its untyped payload: nested JSON objects arrive as Gson maps and
 * numbers as Double.
 */
public class NoticeInfo {
    private String type;
    private Date createTime;
    private Content content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Payload of a notice, keyed by "user", "item", "comment", "thread", "order", "text" and so on.
     */
    public static class Content {
        private Map<String, Object> data;

        public Map<String, Object> getData() {
            return data;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }
    }
}
