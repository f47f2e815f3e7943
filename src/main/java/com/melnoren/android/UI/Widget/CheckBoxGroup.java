/*
 * Looks up each box by id in the activity and sends all their change events through onBoxChanged.
 * onBoxChanged enforces exclusivity and then forwards the event to one shared listener. isChecked
 * and setChecked treat the boxes as a unit. Every id must name a CheckBox already in the
 * activity's layout, because the constructor calls a method on each found view.
 */
package com.melnoren.android.UI.Widget;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Treats several check boxes of an activity as one unit. An exclusive group works like radio
 * buttons: checking one box unchecks the others, but all of them may be unchecked.
 */
public class CheckBoxGroup {

    CheckBox[] checkBoxes;
    boolean exclusive;
    CompoundButton.OnCheckedChangeListener listener;

    /**
     * An exclusive group of the boxes with these ids.
     */
    public CheckBoxGroup(Activity activity, int... checkBoxIds) {
        this(activity, true, checkBoxIds);
    }

    public CheckBoxGroup(Activity activity, boolean exclusive, int... checkBoxIds) {
        this.exclusive = exclusive;
        checkBoxes = new CheckBox[checkBoxIds.length];
        for (int i = 0; i < checkBoxIds.length; i++) {
            checkBoxes[i] = (CheckBox) activity.findViewById(checkBoxIds[i]);
            // This replaces any listener the box already had, so callers listen through
            // setOnCheckedChangeListener instead.
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onBoxChanged(buttonView, isChecked);
                }
            });
        }
    }

    /**
     * In an exclusive group the other boxes are unchecked before the listener hears of the newly
     * checked one, so the listener never sees two checked boxes.
     */
    void onBoxChanged(CompoundButton buttonView, boolean isChecked) {
        if (exclusive && isChecked) {
            for (CheckBox checkBox : checkBoxes) {
                if (checkBox != buttonView) {
                    // Unchecking a checked box re-enters onBoxChanged with isChecked false. The
                    // listener therefore also hears of each box that was switched off, and hears
                    // of them before the newly checked one.
                    checkBox.setChecked(false);
                }
            }
        }
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    /**
     * The listener hears every box of the group.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * True only when every box of the group is checked.
     */
    public boolean isChecked() {
        for (CheckBox checkBox : checkBoxes) {
            if (!checkBox.isChecked()) {
                return false;
            }
        }
        // An empty group returns true.
        return true;
    }

    /**
     * Checks or unchecks every box of the group.
     */
    public void setChecked(boolean checked) {
        for (CheckBox checkBox : checkBoxes) {
            // In an exclusive group, checking every box leaves only the last one checked, because
            // each check unchecks the others.
            checkBox.setChecked(checked);
        }
    }
}
