package com.huawei.common.business.analytic.model;

/**
 * Payload of the language-switch event: the kind of switch and the language chosen ("en", "cn").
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
