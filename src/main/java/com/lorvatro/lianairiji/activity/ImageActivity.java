/*
 * Shows a swipeable full-screen gallery of images passed in through the intent, and lets the user
 * make the current image the cover of the album given by "cat_id". onCreate reads the list under
 * "obj" and opens on the entry whose img equals the "url" extra. It keeps currPosition in step
 * with the pager, and the cover button hides when that image is already the cover. Pressing the
 * button shows a progress dialog and calls request. doInBackground then sends the current image's
 * id with cat_id, and onSuccess or onFailure closes the dialog and reports the result.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.PicassoImageBean;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageActivity extends BaseActivity {

    ViewPager vp;
    ImageView iv_close, ivBack;
    ImageAdapter mAdapter = null;
    /**
     * Replaced in onCreate by the list from the intent; the pager adapter reads it directly for
     * its count and image URLs.
     */
    List<PicassoImageBean> mPicassoImageBeanList = new ArrayList<PicassoImageBean>();
    /**
     * Index of the image on screen: set from the url match, updated on each page change, and read
     * by doInBackground to pick the image that becomes the cover.
     */
    private int currPosition;
    MaterialButton btn_set_cover;
    private String cat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);
        StatusBarCompat.translucentStatusBar(this);
        btn_set_cover = findViewById(R.id.btn_set_cover);
        btn_set_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMaker.showProgressDialog(ImageActivity.this, getString(R.string.text_loading),false);
                request(SealHttpAction.REQUEST_CODE_set_XiangCe_Cover);
            }
        });
        String url= getIntent().getStringExtra("url");
        cat_id= getIntent().getStringExtra("cat_id");
        mPicassoImageBeanList = (List<PicassoImageBean>)getIntent().getSerializableExtra("obj");
        // Finds the matching index; if several match, the last one wins, and if none match,
        // currPosition stays 0. Example: a url equal to entry 2's img gives currPosition 2.
        for (int i = 0; i < mPicassoImageBeanList.size(); i++) {
            if(url.equals(mPicassoImageBeanList.get(i).getImg())){
                currPosition=i;
            }
        }
        vp=findViewById(R.id.vp);
        iv_close=findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBack=findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new ImageAdapter(this);
        vp.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // false jumps straight to the page without a scroll animation.
        vp.setCurrentItem(currPosition, false);
        // Registered after setCurrentItem, so the cover check below runs only on later page
        // changes; the first page is checked here.
        if(mPicassoImageBeanList.get(currPosition).getIs_cover()==1){
            btn_set_cover.setVisibility(View.GONE);
        }
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currPosition = position;
                // Visibility is set both ways here, since the previous page may have hidden the
                // button.
                if(mPicassoImageBeanList.get(currPosition).getIs_cover()==1){
                    btn_set_cover.setVisibility(View.GONE);
                }else{
                    btn_set_cover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_set_XiangCe_Cover:
                // Uses the image at currPosition at the moment the background call runs, together
                // with the album id from the intent.
                return action.setXiangCeCover(mPicassoImageBeanList.get(currPosition).getId(),cat_id);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if(result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_set_XiangCe_Cover:
                    try {
                        // The result is parsed as a JSON string; a body that fails to parse or
                        // lacks status_code lands in the catch and only prints a stack trace, with
                        // no message to the user.
                        JSONObject obj = new JSONObject((String) result);
                        String status_code=obj.getString("status_code");
                        // The status code is compared as a string; only "200" counts as success,
                        // and any other code shows the server's message.
                        if(status_code.equals("200")){
                            // The screen closes on success; the toast still uses this activity as
                            // its context just after finish.
                            finish();
                            Toast.makeText(this,getString(R.string.set_cover_success),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(this,obj.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception xe) {
                        xe.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Only closes the progress dialog; no message is shown on failure.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * One page per entry in mPicassoImageBeanList; the root view of each page is also the key the
     * pager tracks.
     */
    class ImageAdapter extends PagerAdapter {

        Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mPicassoImageBeanList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and added to the container by hand below.
            View view = View.inflate(mContext, R.layout.item_image_list, null);
            TouchImageView wallpaper = (TouchImageView) view.findViewById(R.id.wallpaper);
            // Glide loads the entry's img URL into the zoomable view asynchronously.
            Glide.with(mContext).load(mPicassoImageBeanList.get(position).getImg()).into(wallpaper);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned, which the pager passes back
            // here as object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, since instantiateItem returns the view itself as the
            // key.
            return view == object;
        }
    }

    /**
     * Holds the wallpaper ImageView found in an item view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView wallpaper;

        public ViewHolder(View itemView) {
            super(itemView);
            wallpaper = (ImageView) itemView.findViewById(R.id.wallpaper);
        }
    }
}
