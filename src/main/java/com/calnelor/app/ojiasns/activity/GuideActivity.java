/*
 * Shows a three-image swipe guide on the first launch and opens SplashActivity afterwards. A
 * stored "secondOpen" preference, read with a default of true, decides between the two paths;
 * enterApp and onPause both store false, so a later launch goes straight to SplashActivity. The
 * pager builds one full-size ImageView per image and registers it with setViewForPosition. A
 * page-scroll listener shows the enter button only while the last image is the current page.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.common.widget.MyJazzyViewPager;

public class GuideActivity extends Activity {
    private ImageView enterView;
    private MyJazzyViewPager viewPager;
    /**
     * Drawable ids for the pages, in display order; getCount and instantiateItem both index into
     * this array.
     */
    private int[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断是不是第一次打开
        boolean secondOpen = (Boolean) PrefUtil.get(getApplicationContext(),
                "secondOpen", true);
        // false means the guide has been shown before, so the screen forwards to SplashActivity
        // and never inflates the guide layout.
        if (!secondOpen) {
            enterApp();
        } else {
            PrefUtil.remove(getApplicationContext(), "firstOpen");
            setContentView(R.layout.activity_guide);

            enterView = (ImageView) findViewById(R.id.enter);
            images = new int[]{R.drawable.guide_f, R.drawable.guide_s, R.drawable.guide_t};

            viewPager = (MyJazzyViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public int getCount() {
                    return images.length;
                }

                @Override
                public void destroyItem(ViewGroup group, int position, Object object) {
                    group.removeView((View) object);
                }

                // Adds a new ImageView that stretches the image to fill the page, and registers it
                // with setViewForPosition so the pager can find it by position.
                @Override
                public Object instantiateItem(ViewGroup group, int position) {
                    ImageView iv = new ImageView(GuideActivity.this);
                    iv.setImageResource(images[position]);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    group.addView(iv);
                    viewPager.setViewForPosition(iv, position);
                    return iv;
                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {
                    // position is the leftmost visible page, and 2 is the last of the three
                    // images, so the enter button shows only while that page is current.
                    if (position == 2) {
                        // 开始体验
                        enterView.setVisibility(View.VISIBLE);
                    } else {
                        enterView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageSelected(int position) {

                }
            });
            enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterApp();
                }
            });
        }
    }

    /**
     * SplashActivity is started before the flag is stored and this screen finishes, so back cannot
     * return to the guide.
     */
    private void enterApp() {
        startActivity(new Intent(this, SplashActivity.class));
        PrefUtil.put(getApplicationContext(), "secondOpen", false);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrefUtil.put(getApplicationContext(), "secondOpen", false);
        finish();
    }

}
