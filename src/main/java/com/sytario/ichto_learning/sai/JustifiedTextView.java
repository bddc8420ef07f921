package com.sytario.ichto_learning.sai;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that justifies its text between both edges (from API 26, where the platform can).
 */
public class JustifiedTextView extends TextView {

    @TargetApi(Build.VERSION_CODES.O)
    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    /**
     * Adds the given pixels between lines.
     */
    public void setLineSpacing(int spacing) {
        setLineSpacing(spacing, 1f);
    }
}
