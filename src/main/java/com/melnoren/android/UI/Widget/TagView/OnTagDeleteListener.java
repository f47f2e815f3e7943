/*
 * Callback for tag deletion, given the TagView, tag and position.
 */
package com.melnoren.android.UI.Widget.TagView;

public interface OnTagDeleteListener {
    void onTagDeleted(final TagView view, final Tag tag, final int position);
}
