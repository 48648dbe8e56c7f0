/*
 * Pages through the images of Constant.ImageArrayList (their "image" URLs), starting at the
 * "current" extra, with back.
 */
package com.sn.SAP;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Reads Constant.ImageArrayList live, so the list must be filled before this screen starts and
 * left alone while it shows.
 */
public class ImageViewer extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Constant.ImageArrayList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so the key object is the view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageViewer.this);
                // Picasso loads each page's URL asynchronously; a failed load shows the waterfalll
                // drawable.
                Picasso.with(getApplicationContext()).load(Constant.ImageArrayList.get(position).get("image"))
                        .error(R.drawable.waterfalll).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed, so the container holds only the pages the
                // pager keeps.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so that the position is valid; without the extra, paging starts at
        // the first image.
        pager.setCurrentItem(getIntent().getIntExtra("current", 0));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
