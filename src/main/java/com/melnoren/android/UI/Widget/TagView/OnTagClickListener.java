/*
 * Callback for a tag click, given the tag and its position.
 */
package com.melnoren.android.UI.Widget.TagView;

public interface OnTagClickListener {

    void onTagClick(Tag tag, int position);
}
