/*
 * Builds a form field from an inflated layout that holds an icon and an editable text field,
 * taking its hint and icon from XML attributes when they are present. Each text change is
 * forwarded as the whole current string to one registered listener. The validity flag is set only
 * through setValidInput and is never derived from the text. Password mode swaps the field's
 * transformation method, and setInputIconListener turns the icon into a toggle between hidden and
 * visible text.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evravik.noralighting.R;

public class OnBoardingFieldView extends RelativeLayout {

    public ImageView inputIcon;
    public CustomEditText inputField;
    private OnBoardingInputListener mListener;

    private String hint;
    private Drawable icon;

    private String input;
    /**
     * Tracks the current mode so the icon toggle knows which way to switch; only
     * enablePasswordMode changes how the field actually displays its text.
     */
    public boolean passwordModeEnabled = false;
    private boolean isValidInput = false;

    public interface OnBoardingInputListener {
        void onInputChanged(String input);
    }

    /**
     * Without attributes, hint and icon stay null, so setUp keeps whatever the layout itself
     * defines.
     */
    public OnBoardingFieldView(Context context) {
        super(context);
        setUp();
    }

    public OnBoardingFieldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        setUp();
    }

    public OnBoardingFieldView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
        setUp();
    }

    /**
     * Reads indexes 0 and 1 of the OnBoardingFieldView styleable, so the attribute order there
     * decides which value is the hint and which is the icon; it must run before setUp, which
     * applies them, and recycle sits in finally so the TypedArray is returned even if a read
     * throws.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OnBoardingFieldView,
                0, 0
        );

        try {
            hint = a.getString(0);
            icon = a.getDrawable(1);
        } finally {
            a.recycle();
        }
    }

    private void setUp() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added explicitly, so the layout root becomes a child
        // of this view and the findViewById calls below can reach its children.
        this.addView(inflater.inflate(R.layout.view_onboarding_field, this, false));

        inputIcon = (ImageView) findViewById(R.id.input_icon);
        inputField = (CustomEditText) findViewById(R.id.input_text);

        if (hint != null) {
            inputField.setHint(hint);
        }

        if (icon != null) {
            inputIcon.setImageDrawable(icon);
        }

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Sends the full text after each edit, not just the changed range, e.g. typing b
                // after a delivers ab; with no listener set the change is dropped.
                if(mListener != null) {
                    mListener.onInputChanged(String.valueOf(charSequence));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void setInputListener(OnBoardingInputListener listener) {
        this.mListener = listener;
    }

    public String getInputValue() {
        return String.valueOf(inputField.getText());
    }

    public void setInputIcon(int drawable) {
        // Zero clears the icon instead of looking up a resource with id 0.
        if(drawable == 0) {
            inputIcon.setImageDrawable(null);
        } else {
            inputIcon.setImageDrawable(getResources().getDrawable(drawable));
        }
    }

    public void setValidInput(boolean isValid) {
        this.isValidInput = isValid;
    }

    public boolean isValidInput() {
        return isValidInput;
    }

    public void setError(String error) {
        inputField.setError(error);
    }

    public void enablePasswordMode(Boolean enabled) {
        passwordModeEnabled = enabled;
        // HideReturnsTransformationMethod shows the text as typed, so false means the text is
        // visible.
        inputField.setTransformationMethod(passwordModeEnabled ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Must be called for the icon to act as a toggle; each tap flips the mode and shows eye_open
     * while the text is visible and eye_closed while it is hidden, replacing any icon set from
     * attributes.
     */
    public void setInputIconListener() {
        inputIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordModeEnabled) {
                    enablePasswordMode(false);
                    inputIcon.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
                } else {
                    enablePasswordMode(true);
                    inputIcon.setImageDrawable(getResources().getDrawable(R.mipmap.eye_closed));
                }
            }
        });
    }
}
