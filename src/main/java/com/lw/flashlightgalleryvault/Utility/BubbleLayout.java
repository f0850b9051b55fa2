package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// The hint bubble of the torch screen; the layout gives its look, TourchActivity shows and animates it.
public class BubbleLayout extends LinearLayout {

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
