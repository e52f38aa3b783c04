/*
 * A Button that also remembers whether its letter is shown in lower or upper case;
 * KeyboardWindow.shift writes keyMode directly.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.widget.Button;

public class KeyView extends Button {
    static final int MODE_LOWER = 0;
    static final int MODE_UPPER = 1;
    int keyMode = MODE_LOWER;

    public KeyView(Context context) {
        super(context);
        // All-caps is off so that lowercase letter labels are drawn in lowercase.
        this.setAllCaps(false);
    }

    public int getKeyMode() {
        return this.keyMode;
    }
}
