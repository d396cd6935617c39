/*
 * Shows one image full screen, taken from the "url" intent extra, inside a ViewPager. onCreate
 * reads the extra into the url field and adds it as the only entry of imageUrls, so the adapter
 * reports a single page. For that page the adapter inflates item_image_list and has Glide load url
 * into its TouchImageView. The close and back icons both finish the activity, and the page
 * listener only records the selected index in currPosition.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.widgets.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class SingleImageActivity extends BaseActivity {
    /**
     * Holds exactly one entry after onCreate, and its size is the page count that ImageAdapter
     * reports.
     */
    List<String> imageUrls = new ArrayList<>();
    ImageAdapter mAdapter = null;
    private int currPosition;
    ImageView iv_close, ivBack;
    MaterialButton btn_set_cover;
    ViewPager vp;
    /**
     * Filled from the intent in onCreate; getStringExtra gives null when the extra is absent, and
     * that null is then logged and added to imageUrls.
     */
    String url = "";

    class ImageAdapter extends PagerAdapter {
        Context mContext;

        public ImageAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page shows the shared url field and ignores position, which gives the same
            // picture as imageUrls while the list holds only that url.
            View imageLayout = View.inflate(mContext, R.layout.item_image_list, null);
            TouchImageView imageView = imageLayout.findViewById(R.id.wallpaper);
            Log.e("xxx", "url===>" + url);
            Glide.with(mContext).load(url).into(imageView);
            // The page view is both added to the container and returned. isViewFromObject matches
            // pages by identity with this returned object, and destroyItem removes it by the same
            // reference.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView wallpaper;

        public ViewHolder(View view) {
            super(view);
            this.wallpaper = view.findViewById(R.id.wallpaper);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        StatusBarCompat.translucentStatusBar(this);

        btn_set_cover = findViewById(R.id.btn_set_cover);
        // The layout's set-cover button is hidden on this screen.
        btn_set_cover.setVisibility(View.GONE);

        url = getIntent().getStringExtra("url");
        Log.e("xxx", "url000===>" + url);
        this.currPosition = 0;
        // Cleared before adding, so imageUrls holds only this url and the pager gets a count of 1.
        imageUrls.clear();
        imageUrls.add(url);

        vp = findViewById(R.id.vp);

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.mAdapter = new ImageAdapter(SingleImageActivity.this);
        this.vp.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();

        // Position 0 is the only valid page, and false jumps there without a scroll animation.
        this.vp.setCurrentItem(this.currPosition, false);
        this.vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                SingleImageActivity.this.currPosition = i;
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
    }
}
