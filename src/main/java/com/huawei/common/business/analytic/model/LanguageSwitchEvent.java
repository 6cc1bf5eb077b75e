package com.huawei.common.business.analytic.model;

/**
 * The "event" part of a language switch: its type and the language chosen.
 */
public class LanguageSwitchEvent {

    private String type;

    private String text;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
