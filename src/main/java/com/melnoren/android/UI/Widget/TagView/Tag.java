/*
 * Holds one tag's text; addTags builds one per given string.
 */
package com.melnoren.android.UI.Widget.TagView;

/**
 * One tag of a TagView: its text.
 */
public class Tag {

    private final String text;

    public Tag(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
