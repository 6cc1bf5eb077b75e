package com.ralmeren.msubportal.model;

import java.io.Serializable;

/**
 * One notice of a subportal (an entry of noticebody). Read by Gson from the page and passed on
 * as fastjson text, so both keep plain bean accessors and no-arg constructors.
 */
public class NoticeBodyBean implements Serializable {
    private int id;
    private String type;
    private Value value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * created is "yyyy-MM-dd..." and summary is HTML that may hold embed image tags.
     */
    public static class Value implements Serializable {
        private String created;
        private String summary;
        private String title;

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
