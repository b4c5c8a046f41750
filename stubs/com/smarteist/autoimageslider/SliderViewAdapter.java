// Stand-in for the AutoImageSlider library's adapter, which no registry serves here: supplies the
// pages a SliderView shows through an androidx PagerAdapter that SliderView wraps around it.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    /** One page's view. */
    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private PagerAdapter pagerAdapter;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    /** Refreshes the pages shown; does nothing until a SliderView shows this adapter. */
    public void notifyDataSetChanged() {
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }

    void attach(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    /** Wraps this adapter for a ViewPager. */
    PagerAdapter asPagerAdapter() {
        PagerAdapter wrapper = new PagerAdapter() {
            @Override
            public int getCount() {
                return SliderViewAdapter.this.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                VH holder = onCreateViewHolder(container);
                onBindViewHolder(holder, position);
                container.addView(holder.itemView);
                return holder;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(((ViewHolder) object).itemView);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == ((ViewHolder) object).itemView;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        attach(wrapper);
        return wrapper;
    }
}
