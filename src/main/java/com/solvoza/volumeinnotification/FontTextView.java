/*
 * Text view whose three constructors all end by calling applyTypeface. Because of this, the shared
 * regular typeface loaded in MyApplication.onCreate is set for views made in code and for views
 * inflated from XML.
 */
package com.solvoza.volumeinnotification;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that sets Caviar Dreams as its typeface.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTypeface();
    }

    private void applyTypeface() {
        // Skipped in the layout editor, which never runs MyApplication.onCreate, so the preview
        // keeps its default font.
        if (!isInEditMode()) {
            setTypeface(MyApplication.getRegularTypeface());
        }
    }
}
