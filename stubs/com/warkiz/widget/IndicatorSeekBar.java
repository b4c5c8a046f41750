// Stand-in for the IndicatorSeekBar library, which no registry serves here: a platform SeekBar
// whose range comes from android:min / android:max in the layout, plus a float setProgress.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the progress rounded to the nearest int; the platform clamps it to [min, max]. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
