/*
 * Shows the note list as two swipeable tabs, public notes first and private notes second. Tab
 * titles come from the sTitle string resources and pair with a matching fragment list, which one
 * adapter gives to the pager and the sliding tab strip. Both back controls close the screen, and
 * the new button opens the add-note screen.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.adapter.MyFragmentAdapter;
import com.lorvatro.lianairiji.fragment.NoteBookPrivateFragment;
import com.lorvatro.lianairiji.fragment.NoteBookPublicFragment;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class NoteBookMainTabActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_new;
    private SharedPreferencesSettings sps; //本地缓存对象

    public List<String> titleLists = new ArrayList<>();
    /**
     * Tab titles by position: index i labels fragment i in the adapter, so this order must match
     * the fragment list built in onCreate.
     */
    public static final int[] sTitle = new int[]{
            R.string.note_tab1,
            R.string.note_tab2,
    };
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private RelativeLayout rl_left_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_main_tab);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this); //本地缓存对象

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        iv_new = (ImageView) findViewById(R.id.iv_new);
        iv_new.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);

        for (int i = 0; i < sTitle.length; i++) {
            titleLists.add(getString(sTitle[i]));
        }
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new NoteBookPublicFragment());
        fragmentList.add(new NoteBookPrivateFragment());

        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList, titleLists);
        mViewPager.setAdapter(myFragmentAdapter);
        // With two pages, a limit equal to the page count keeps the other tab's page alive instead
        // of destroying it on each switch.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        // Binds the strip to the pager after the adapter is set, so tab taps and swipes stay in
        // step.
        mTabLayout.setViewPager(mViewPager);

    }

    @Override
    public void onClick(View v) {
        String token = sps.getPreferenceValue("token", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            // The icon and the layout around it both finish the screen, so either one works as the
            // back target.
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.iv_new:
                // Opens the add screen with a plain intent, so the reuse flags of its start helper
                // are not applied here.
                startActivity(new Intent(this, NoteBookAddActivity.class));
                break;
        }
    }


}
