/*
 * TextView that reports itself as focused at all times; its three constructors pass straight to
 * AppCompatTextView for creation from code, XML inflation, and inflation with a default style
 * attribute.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyAppCompatTextView extends AppCompatTextView {
    public MyAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAppCompatTextView(Context context) {
        super(context);
    }

    // Always reports focus, so focus-dependent effects such as marquee stay active
    @Override
    public boolean isFocused() {
        return true;
    }
}
