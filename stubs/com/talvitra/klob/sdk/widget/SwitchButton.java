// Stand-in for the klob SDK's SwitchButton: an on/off switch, the framework Switch (a CompoundButton).
package com.talvitra.klob.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
