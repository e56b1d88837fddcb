// Stand-in for CarouselView: a ViewPager of ImageViews, each filled by the ImageListener.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {
    private final ViewPager pager;
    private ImageListener imageListener;
    private int pageCount;

    /**
     * The layout's carousel attributes, such as slide interval and indicator settings, are ignored
     * here, and there is no page indicator or automatic sliding, both of which CarouselView
     * provides.
     */
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        refresh();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        refresh();
    }

    private void refresh() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageListener == null ? 0 : pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                imageListener.setImageForPosition(position, image);
                container.addView(image, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
