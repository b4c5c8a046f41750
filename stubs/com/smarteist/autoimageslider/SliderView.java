// Stand-in for the AutoImageSlider library's SliderView, which no registry serves here: a
// FrameLayout holding an androidx ViewPager that swipes through a SliderViewAdapter's pages.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the adapter's pages in a plain ViewPager, without the auto-cycling and page indicator that
 * the library's SliderView adds.
 */
public class SliderView extends FrameLayout {

    private final ViewPager pager;
    private SliderViewAdapter<?> sliderAdapter;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (sliderAdapter != null) sliderAdapter.attach(null);
        sliderAdapter = adapter;
        pager.setAdapter(adapter == null ? null : adapter.asPagerAdapter());
    }
}
