// Stand-in for the Pinview library (com.goodiebag:pinview), which is not served here: a row of
// single-digit boxes that reports to its listener once every box holds a digit.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    // The callers do not say how long the OTP is, so the library's default length is kept.
    private static final int PIN_LENGTH = 4;

    private final EditText[] boxes = new EditText[PIN_LENGTH];
    private PinViewEventListener listener;

    /**
     * The length is fixed at four: attrs go only to LinearLayout, so a pinLength attribute in the
     * layout is ignored here, unlike the library, which reads it.
     */
    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < PIN_LENGTH; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setEms(1);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        return;
                    }
                    if (index < PIN_LENGTH - 1) {
                        boxes[index + 1].requestFocus();
                    }
                    if (getValue().length() == PIN_LENGTH && listener != null) {
                        listener.onDataEntered(Pinview.this, true);
                    }
                }
            });
            boxes[i] = box;
            addView(box);
        }
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText box : boxes) {
            value.append(box.getText());
        }
        return value.toString();
    }
}
