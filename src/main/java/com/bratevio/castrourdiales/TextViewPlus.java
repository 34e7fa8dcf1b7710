/*
 * Adds nothing to TextView; it has only the two-argument constructor that XML inflation calls.
 */
package com.bratevio.castrourdiales;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPlus extends TextView {

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
