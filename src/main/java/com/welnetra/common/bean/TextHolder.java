package com.welnetra.common.bean;

/**
 * Mutable holder; text is public, so the accessors are optional.
 */
public class TextHolder {
    public String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
