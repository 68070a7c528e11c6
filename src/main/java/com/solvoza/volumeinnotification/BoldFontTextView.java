/*
 * Text view whose three constructors all end by calling applyTypeface. Because of this, the shared
 * bold typeface from MyApplication is set whether the view is built in code or inflated from XML.
 */
package com.solvoza.volumeinnotification;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that sets Caviar Dreams Bold as its typeface.
 */
public class BoldFontTextView extends AppCompatTextView {

    public BoldFontTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public BoldFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public BoldFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        // The layout editor reports edit mode and never runs MyApplication.onCreate, so the
        // typeface is skipped there and the editor keeps its default font.
        if (!isInEditMode()) {
            setTypeface(MyApplication.getBoldTypeface());
        }
    }
}
