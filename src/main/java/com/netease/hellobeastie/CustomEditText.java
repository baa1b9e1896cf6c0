/*
 * Subclasses EditText with only the (Context, AttributeSet) constructor, the one that layout
 * inflation calls, so the field can be declared in XML.
 */
package com.netease.hellobeastie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the edittext1 overlay. CustomActivity calls only EditText's own methods on it.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
