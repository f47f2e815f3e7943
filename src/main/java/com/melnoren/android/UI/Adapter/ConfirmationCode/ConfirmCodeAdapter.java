/*
 * Ties a row of EditText boxes, each with an indicator view, into one code entry. Each addElement
 * wraps the pair in a CodeElement and attaches a ConfirmCodeTextWatcherV14_19 whose events go to
 * processStatusV14_19. That method moves focus between neighbours, shows or hides indicators, and
 * passes the joined code to the listener once the last box gets text. build must run after the
 * last addElement, because only build sets the neighbour links; until then every element has a
 * null next and counts as the last one.
 */
package com.melnoren.android.UI.Adapter.ConfirmationCode;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class ConfirmCodeAdapter {
    static final String LOG_TAG = "ConfirmCodeAdapter";
    List<CodeElement> codeElements = new ArrayList<>();
    OnCodeCompleteListener codeCompleteListener;

    public ConfirmCodeAdapter(@NonNull OnCodeCompleteListener listener){
        Log.i(LOG_TAG,"Sdk version - " + Build.VERSION.SDK_INT);
        this.codeCompleteListener = listener;
    }

    /**
     * Returns this so calls can be chained; the order of calls is the order of the code's
     * characters and of focus movement.
     */
    public ConfirmCodeAdapter addElement(EditText editText,View indicator){
        final CodeElement codeElement = new CodeElement(editText,indicator);
        codeElement.text.addTextChangedListener(new ConfirmCodeTextWatcherV14_19(codeElement.text, new ConfirmCodeTextWatcher.OnStatusChangListener() {
            @Override
            public void onStatusChanged(ConfirmCodeTextWatcher.Status status, Character keyText) {
                processStatusV14_19(codeElement,status,keyText);
            }
        }));

        codeElements.add(codeElement);
        return this;
    }

    /**
     * Joins the boxes in add order; empty boxes add nothing, so with four boxes where the third is
     * empty the result has three characters.
     */
    public String getCode(){
        String code = "";
        for (CodeElement c : codeElements){
            code += c.text.getText().toString();
        }
        return code;
    }

    /**
     * NEXT on the last element reports the code, otherwise it focuses the next box; PREVIOUS shows
     * this element's indicator only when a previous element exists.
     */
    public void processStatusDefault(CodeElement codeElement, ConfirmCodeTextWatcher.Status status, Character keyText){
        switch (status){
            case NEXT:
                if (codeElement.next == null){
                    codeCompleteListener.onCodeComplete(getCode());
                } else {
                    codeElement.next.text.requestFocus();
                }
                break;
            case PREVIOUS:
                if (codeElement.previous != null){
                    codeElement.previous.text.requestFocus();
                    codeElement.previous.text.setSelection(codeElement.previous.text.length());
                    codeElement.indicator.setVisibility(View.VISIBLE);
                }
                break;
            case TEXT_APPEND:
                codeElement.indicator.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void processStatusV14_19(CodeElement codeElement, ConfirmCodeTextWatcher.Status status, Character keyText){
        switch (status){
            case NEXT:
                // NEXT comes from the key listener when a key is pressed in a box that already
                // holds text. The typed label replaces the next box's text, and that setText fires
                // the next box's watcher: a length going from 0 to 1 gives TEXT_APPEND there,
                // hiding its indicator and, if it is last, completing the code; a length going
                // from 1 to 1 sends nothing.
                if (codeElement.next != null){
                    codeElement.next.text.requestFocus();
                    if (keyText != null){
                        codeElement.next.text.setText(keyText.toString());
                    }
                    codeElement.next.text.setSelection(codeElement.next.text.length());
                }
                break;
            case PREVIOUS:
                // Shown even for the first element, which has no previous box to focus.
                codeElement.indicator.setVisibility(View.VISIBLE);
                if (codeElement.previous != null){
                    codeElement.previous.text.requestFocus();
                    codeElement.previous.text.setSelection(codeElement.previous.text.length());
                }
                break;
            case TEXT_APPEND:
                codeElement.indicator.setVisibility(View.INVISIBLE);
                // Completion is tied to text arriving in the last box, so the code passed on can
                // still be short if earlier boxes are empty.
                if (codeElement.next == null){
                    codeCompleteListener.onCodeComplete(getCode());
                }
                break;
        }
    }

    public class CodeElement{
        EditText text;
        View indicator;
        CodeElement previous;
        CodeElement next;

        public CodeElement(EditText text,View indicator){
            this.text = text;
            this.indicator = indicator;
        }

        public void setPrevious(CodeElement previous) {
            this.previous = previous;
        }

        public void setNext(CodeElement next) {
            this.next = next;
        }
    }

    public void build(){
        // Example with three elements: index 0 gets next 1 only, index 1 gets both neighbours, and
        // index 2 gets previous 1 only. Running it again just reassigns the same links.
        for (int i=0; i < codeElements.size(); i++){
            int previous = i - 1;
            int next = i + 1;
            CodeElement codeElement = codeElements.get(i);
            if (previous >= 0 && previous < codeElements.size()){
                codeElement.setPrevious(codeElements.get(previous));
            }
            if (next > 0 && next < codeElements.size()){
                codeElement.setNext(codeElements.get(next));
            }
        }
    }

    public interface OnCodeCompleteListener {
        void onCodeComplete(String code);
    }
}
