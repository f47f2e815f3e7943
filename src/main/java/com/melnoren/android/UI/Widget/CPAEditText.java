/*
 * Composite input field made of a FormEditText, three background strips and an optional static
 * label group, set up from custom XML attributes. Typing resets strips and text to the faint blue
 * color through afterTextChanged. isValid and requestInvalidity paint them red when the field is
 * empty. Listener, text and focus calls on this layout are forwarded to the inner EditText. When
 * attributes are given, losing focus trims the text, and focus on the outer layout passes to the
 * inner field.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;

public class CPAEditText extends LinearLayout implements TextWatcher, CPAAPIConstants {

    /**
     * Used both as the strip background and as the text color whenever the text changes.
     */
    int DEFAULT_COLOR_RESOURCE = R.color.cpa_faint_blue;
    float sizeFactor = 1.5f;

    protected View bcg1;
    protected View bcg2;
    protected View bcg3;
    protected TextView staticTextView;
    protected View staticGroup;


    protected EditText editText;

    public CPAEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public CPAEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    /**
     * With null attributes, initialize skips the whole attribute block. That means no
     * trim-on-blur, no drawable resizing and no focus forwarding, and staticGroup keeps its layout
     * visibility.
     */
    public CPAEditText(final Context context) {
        super(context);
        initialize(null);
    }

    /**
     * The listener goes to the inner EditText, not to this layout.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        editText.setOnClickListener(onClickListener);
    }

    protected void initialize(AttributeSet attrs) {
        inflate(getContext(), R.layout.cpa_edit_text, this);

        staticGroup = findViewById(R.id.staticGroup);
        bcg1 = findViewById(R.id.background1);
        bcg2 = findViewById(R.id.background2);
        bcg3 = findViewById(R.id.background3);
        staticTextView = (TextView) findViewById(R.id.staticTextView);

        // The view with id text in cpa_edit_text must be a FormEditText, or this cast throws
        // ClassCastException.
        editText = (FormEditText) findViewById(R.id.text);
        // Registering itself as a watcher lets any edit clear the red invalid state.
        editText.addTextChangedListener(this);

        // get the attributes
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CPAEditText, 0, 0);

            try {
                // The static group is shown only when the attribute is true; otherwise it is GONE
                // and takes no space.
                if (a.getBoolean(R.styleable.CPAEditText_cet07ShowStaticGroup, false)) {
                    staticGroup.setVisibility(VISIBLE);
                } else {
                    staticGroup.setVisibility(GONE);
                }

                String text = a.getString(R.styleable.CPAEditText_cet00Text);

                String hint = a.getString(R.styleable.CPAEditText_cet01Hint);

                String imeTitle = a.getString(R.styleable.CPAEditText_cet16ImeActionLabel);

                // -1 marks an unset size; getDimension returns pixels, which is why setTextSize
                // below uses COMPLEX_UNIT_PX.
                float textSize = a.getDimension(R.styleable.CPAEditText_cet03TextSize, -1);

                // For ems, maxLength, maxLines and nextFocusId, 0 means not set, and the matching
                // call below is skipped.
                int ems = a.getInteger(R.styleable.CPAEditText_cet08Ems, 0);

                int maxLength = a.getInteger(R.styleable.CPAEditText_cet09MaxLength, 0);

                int maxLines = a.getInteger(R.styleable.CPAEditText_cet02MaxLines, 0);

                sizeFactor = a.getFloat(R.styleable.CPAEditText_cet19DrawableSizeFactor, sizeFactor);

                Drawable drLeft = a.getDrawable(R.styleable.CPAEditText_cet04DrawableLeft);

                Drawable drRight = a.getDrawable(R.styleable.CPAEditText_cet05DrawableRight);

                int drPadding = a.getDimensionPixelSize(R.styleable.CPAEditText_cet06DrawablePadding, 0);


                int nextFocusId = a.getResourceId(R.styleable.CPAEditText_cet17NextFocus, 0);

                if (text != null) {
                    editText.setText(text);
                }
                if (hint != null) {
                    editText.setHint(hint);
                }

                if (ems > 0) {
                    editText.setEms(ems);
                }
                if (maxLength > 0) {
                    // setFilters replaces any filters already on the field with the single length
                    // filter.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
                if (nextFocusId > 0) {
                    editText.setNextFocusDownId(nextFocusId);
                    editText.setNextFocusForwardId(nextFocusId);
                    editText.setNextFocusRightId(nextFocusId);
                }


                if (maxLines > 0) {
                    editText.setMaxLines(maxLines);
                }

                if (imeTitle != null) {
                    // The custom label is tied to IME_ACTION_NEXT.
                    editText.setImeActionLabel(imeTitle, EditorInfo.IME_ACTION_NEXT);
                }

                // Each setInputType replaces the previous one, so when several flags are true the
                // last one wins. The order is password over person name over date over email over
                // number; with number and email both true, the field gets email input.
                if (a.getBoolean(R.styleable.CPAEditText_cet11Number, false)) {
                    editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                }

                if (a.getBoolean(R.styleable.CPAEditText_cet12Email, false)) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                }

                if (a.getBoolean(R.styleable.CPAEditText_cet13Date, false)) {
                    editText.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_CLASS_DATETIME);
                }


                if (a.getBoolean(R.styleable.CPAEditText_cet14PersonName, false)) {
                    editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);
                }

                if (a.getBoolean(R.styleable.CPAEditText_cet15Password, false)) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // The transformation masks the characters as they are shown.
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }

                // This calls the inner EditText's setFocusable, not the override of this class, so
                // touch-mode focusability is left as it was.
                editText.setFocusable(a.getBoolean(R.styleable.CPAEditText_cet18Focusable, true));

                editText.setSingleLine(a.getBoolean(R.styleable.CPAEditText_cet10SingleLine, false));

                // Top and bottom drawables are always cleared here; left and right are resized
                // after the attributes are read.
                editText.setCompoundDrawablesWithIntrinsicBounds(drLeft, null, drRight, null);
                editText.setCompoundDrawablePadding(drPadding);


                // setText fires afterTextChanged, so leaving the field also clears a red invalid
                // state even when trimming changes nothing.
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            editText.setText(editText.getText().toString().trim());
                        }
                    }
                });

                if (textSize > 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

            } finally {
                a.recycle();
            }

            // This runs after setTextSize so the size uses the final text size, e.g. 20 px text ×
            // 1.5 gives 30 px drawables.
            Drawable[] drs = CPAUtils.resizeDrawables(getContext(), editText.getCompoundDrawables(), editText.getTextSize() * sizeFactor);
            editText.setCompoundDrawablesWithIntrinsicBounds(drs[0], drs[1], drs[2], drs[3]);
            editText.requestLayout();

            // Focus on the outer layout is handed to the inner EditText.
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editText.requestFocus();
                    }
                }
            });
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setText(@StringRes int resId) {
        editText.setText(resId);
    }

    /**
     * Only an empty string fails: "  " passes until a blur trims it to "".
     */
    public boolean isValid() {
        boolean result = !editText.getText().toString().isEmpty();

        if (!result) {
            requestInvalidity();
        }

        return result;
    }

    /**
     * The red state stays until the next text change resets it through afterTextChanged.
     */
    public void requestInvalidity() {
        bcg1.setBackgroundResource(R.color.cpa_red);
        bcg2.setBackgroundResource(R.color.cpa_red);
        bcg3.setBackgroundResource(R.color.cpa_red);
        editText.setTextColor(getResources().getColor(R.color.cpa_red));
    }

    public void addTextChangedListener(TextWatcher txt) {
        editText.addTextChangedListener(txt);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        editText.setOnKeyListener(onKeyListener);
    }

    /**
     * Any change, including setText from code or the blur trim, restores the default color.
     */
    @Override
    public void afterTextChanged(Editable s) {


        bcg1.setBackgroundResource(DEFAULT_COLOR_RESOURCE);
        bcg2.setBackgroundResource(DEFAULT_COLOR_RESOURCE);
        bcg3.setBackgroundResource(DEFAULT_COLOR_RESOURCE);
        editText.setTextColor(getResources().getColor(DEFAULT_COLOR_RESOURCE));
    }

    /**
     * Inner field and outer layout get the same focusable and focusable-in-touch-mode values, so
     * they cannot disagree.
     */
    @Override
    public void setFocusable(boolean focusabled) {
        editText.setFocusableInTouchMode(focusabled);
        super.setFocusableInTouchMode(focusabled);

        editText.setFocusable(focusabled);
        super.setFocusable(focusabled);
    }
}
