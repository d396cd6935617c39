/*
 * Scans external storage for one file category and shows each match as a tile in a four-column
 * grid. The "type" extra picks the category and title ("3" Word, "4" PDF, "9" text) and is passed
 * to ScanUtil with mhandler. Each found file arrives as a MSG_FILE_FOUND message, is appended to
 * fileList and inserted into the adapter. MSG_SCAN_FINISHED ends the progress state and shows the
 * empty view if nothing was added. Tapping a tile opens ResultWordActivity with the type and path,
 * or for non-VIP users, when ads are on, login or payment instead.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.ScanUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference store read for "token", "userPhone" and "vipState" when a tile is tapped.
     */
    private SharedPreferencesSettings sps;
    /**
     * Backs the grid; items are appended one at a time by the handler, and the adapter reads it
     * directly by position.
     */
    private List<FileEntity> fileList = new ArrayList<>();
    private RecyclerViewGridAdapter recyclerViewGridAdapter;
    private RecyclerView id_recyclerview;
    /**
     * type selects the scan category, the title and the tile icon, and is forwarded to
     * ResultWordActivity; name is read from the intent but not used by the code here.
     */
    private String type, name;
    private TextView tv_title;
    /**
     * Shown only after the scan finishes with an empty list, so it stays hidden while the scan is
     * running.
     */
    private View v_empty;

    //扫描文件状态引导
    private TextView tv_tips;
    private ProgressBar pb_tips;

    private ImageView return_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarCompat.cancelLightStatusBar(this);

        sps = new SharedPreferencesSettings(this);

        id_recyclerview = findViewById(R.id.id_recyclerview);
        v_empty = findViewById(R.id.v_empty);
        // Four tiles per row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        id_recyclerview.setLayoutManager(layoutManager);
        recyclerViewGridAdapter = new RecyclerViewGridAdapter(this);
        id_recyclerview.setAdapter(recyclerViewGridAdapter);

        tv_tips = findViewById(R.id.tv_tips);
        pb_tips = findViewById(R.id.pb_tips);

        // The grid stays hidden until the handler adds the first file.
        id_recyclerview.setVisibility(View.GONE);

        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");

        sps = new SharedPreferencesSettings(this);
        return_index = findViewById(R.id.return_index);
        return_index.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        // mhandler is a field initializer, so it already exists when onCreate passes it here.
        ScanUtil scanUtil = new ScanUtil(mhandler, this);
        // The scan starts at the root of shared external storage.
        File externalStorageDir = Environment.getExternalStorageDirectory();
        // Only "3", "4" and "9" start a scan; any other type leaves the title unset, nothing is
        // scanned, and the screen stays in its initial state.
        switch (type) {
            case "3":
                tv_title.setText("Word文件");
                //扫描内部存储引导
                fileList.clear();
                scanUtil.getFiles(externalStorageDir, type);
                break;
            case "4":
                tv_title.setText("PDF文件");
                //扫描内部存储引导
                fileList.clear();
                scanUtil.getFiles(externalStorageDir, type);
                break;
            case "9":
                tv_title.setText("文本文件");
                //扫描内部存储引导
                fileList.clear();
                scanUtil.getFiles(externalStorageDir, type);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_index:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, and the UI updates below run there.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ScanUtil.MSG_FILE_FOUND:
                    //更新添加数据，刷新列表
                    FileEntity fileEntity = (FileEntity) msg.getData().getSerializable("obj");
                    // The file is re-checked here so that files the size check sees as empty are
                    // left out.
                    File file = new File(fileEntity.getFilePath());
                    try {
                        // getFileSize returns 0 for a file that is missing or unreadable, so those
                        // are skipped as well; for example, a found 0-byte file is never added.
                        long dataSize = getFileSize(file);
                        if (dataSize > 0) {
                            fileList.add(fileEntity);
                            recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                        }
                    } catch (Exception e) {
                        // If the size check throws, the file is kept rather than dropped.
                        fileList.add(fileEntity);
                        recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                    }

                    // As soon as one file is added the grid becomes visible; it is not hidden
                    // again afterwards.
                    if (fileList.size() > 0) {
                        id_recyclerview.setVisibility(View.VISIBLE);
                    } else {
                        id_recyclerview.setVisibility(View.GONE);
                    }
                    break;
                // The empty view is decided only here, once scanning has ended.
                case ScanUtil.MSG_SCAN_FINISHED:
                    if (fileList.size() > 0) {
                        v_empty.setVisibility(View.GONE);
                    } else {
                        v_empty.setVisibility(View.VISIBLE);
                    }
                    tv_tips.setText("深度检索完成");
                    tv_tips.setTextColor(Color.parseColor("#01d169"));
                    pb_tips.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 取得文件大小
     */
    public long getFileSize(File f) {
        // Stays 0 when the file does not exist or opening it fails.
        long size = 0;
        if (f.exists()) {
            try {
                FileInputStream fis = null;
                fis = new FileInputStream(f);
                // available() gives the bytes readable without blocking, as an int, and this is
                // used as the size.
                size = fis.available();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * RecyclerView的Grid适配器
     */
    class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> {

        private Context mContext;

        public RecyclerViewGridAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item's root layout params come from the
            // RecyclerView rather than the XML.
            View view = View.inflate(mContext, R.layout.item_files, null);
            return new GridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, final int position) {
            // Positions map straight onto fileList, matching the notifyItemInserted calls made in
            // the handler.
            holder.setData(fileList.get(position));
        }

        @Override
        public int getItemCount() {
            // The null check only guards the count; fileList is initialised when declared.
            return fileList != null ? fileList.size() : 0;
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_icon;
            private TextView tv_name;
            private CardView cv_root;

            public GridViewHolder(View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_name = itemView.findViewById(R.id.tv_name);
                cv_root = itemView.findViewById(R.id.cv_root);
            }

            public void setData(final FileEntity item) {
                tv_name.setText(item.getFileName());

                // The icon depends on the activity's type, not the file itself, so every tile in
                // one screen shows the same icon.
                if ("3".equals(type)) {
                    Glide.with(FileScanActivity.this)
                            .load(R.mipmap.file_docx).into(iv_icon);
                } else if ("4".equals(type)) {
                    Glide.with(FileScanActivity.this)
                            .load(R.mipmap.file_pdf).into(iv_icon);
                } else if ("9".equals(type)) {
                    Glide.with(FileScanActivity.this)
                            .load(R.mipmap.sobot_icon_file_txt).into(iv_icon);
                }

                cv_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When isShowAd is false, anyone may open a file. Otherwise a non-VIP user
                        // goes to login if either "token" or "userPhone" is empty, and to the
                        // VIP payment screen if both are set.
                        if (ZZApplication.isShowAd) {
                            if (isVip()) {
                                doClick(item);
                            } else {
                                String tokenid = sps.getPreferenceValue("token", "");
                                String userPhone = sps.getPreferenceValue("userPhone", "");
                                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                                    Intent intent = new Intent(FileScanActivity.this, LoginMainActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(FileScanActivity.this, VipPayActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            doClick(item);
                        }
                    }
                });
            }

            /**
             * Opens the result screen only for the three scanned types, passing the type and the
             * file's absolute path taken from the entity.
             */
            public void doClick(FileEntity item) {
                if ("3".equals(type) || "4".equals(type) || "9".equals(type)) {
                    Intent intent = new Intent(FileScanActivity.this, ResultWordActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("path", item.getFilePath());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reads "vipState" from preferences: a missing or empty value counts as "0" and means not a
     * member, and any other string, such as "1" or "2", counts as VIP.
     */
    public boolean isVip() {
        String isMember = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(isMember)) isMember = "0";
        //0是非会员，其余是会员
        if (!"0".equals(isMember)) {
            //是会员
            return true;
        } else {
            //非会员
            return false;
        }
    }
}
