/*
 * Lets the user pick one video with Matisse and then makes a copy that has a different MD5.
 * onActivityResult checks the pick and resolves it to a readable file path. changeMd5 marks the
 * screen busy, shows a dialog, and starts a worker thread. On that thread, copyWithExtraBytes
 * streams the file into the copy, digests the original during the copy, and appends random bytes;
 * fileMd5 then digests the finished copy. The result is posted back to the UI thread, which clears
 * busy, hides the dialog, and shows both digests and the path, or shows a toast on failure.
 */
package com.lorvatro.lianairiji.activity.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.BaseActivity;
import com.lorvatro.lianairiji.util.MD5;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

/**
 * 修改视频MD5: the user picks a video; a copy of it is written whose bytes are the original's
 * followed by a few random bytes (players ignore trailing bytes), so the copy plays the same but
 * has another MD5. Both digests and the copy's path are shown. The copy goes to the app's
 * external Movies folder, or its cache folder when there is no external storage.
 */
public class MD5Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MD5Activity";
    /**
     * This request code is sent by selectVideo and checked in onActivityResult.
     */
    private static final int REQUEST_VIDEO_CODE = 10;
    /** How many random bytes are appended to the copy. */
    public static final int APPENDED_BYTES = 8;

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private Button btn_select_video;
    private LinearLayout ll_result;
    private TextView tv_old_md5;
    private TextView tv_new_md5;
    private TextView tv_new_path;

    private SharedPreferencesSettings sps;
    /**
     * Set while the worker thread runs and cleared on the UI thread. While it is true, taps on the
     * select button are ignored, so only one copy is made at a time.
     */
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.tools_title_md5);
        rl_left_back.setOnClickListener(this);
        iv_left.setOnClickListener(this);

        btn_select_video = (Button) findViewById(R.id.btn_select_video);
        btn_select_video.setOnClickListener(this);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_old_md5 = (TextView) findViewById(R.id.tv_old_md5);
        tv_new_md5 = (TextView) findViewById(R.id.tv_new_md5);
        tv_new_path = (TextView) findViewById(R.id.tv_new_path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_select_video:
                if (!busy) {
                    selectVideo();
                }
                break;
            default:
                break;
        }
    }

    private void selectVideo() {
        Matisse.from(MD5Activity.this)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showSingleMediaType(true)
                .originalEnable(false)
                .autoHideToolbarOnSingleTap(true)
                .forResult(REQUEST_VIDEO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or missing data leaves the screen unchanged.
        if (requestCode != REQUEST_VIDEO_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = Matisse.obtainResult(data);
        // Only the first picked Uri is used, because maxSelectable is 1. The path must point to an
        // existing regular file, or a toast is shown and nothing is copied.
        String videoPath = uris.isEmpty() ? "" : UriUtils.getPath(this, uris.get(0));
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).isFile()) {
            Toast.makeText(this, R.string.tools_toast_video_unreadable, Toast.LENGTH_SHORT).show();
            return;
        }
        changeMd5(videoPath);
    }

    /** Writes the copy and digests both files off the main thread; the result is shown on it. */
    private void changeMd5(final String videoPath) {
        busy = true;
        // The previous result is hidden so that old digests are not shown next to a new run.
        ll_result.setVisibility(View.GONE);
        DialogMaker.showProgressDialog(this, getString(R.string.tools_loading_md5), false);
        // The output folder is chosen on the UI thread, before the worker thread starts.
        final File outDir = outputDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String oldMd5 = null;
                String newMd5 = null;
                String newPath = null;
                File source = new File(videoPath);
                File copy = new File(outDir, copyName(source.getName()));
                try {
                    oldMd5 = copyWithExtraBytes(source, copy, APPENDED_BYTES);
                    newMd5 = fileMd5(copy);
                    newPath = copy.getAbsolutePath();
                } catch (Exception e) {
                    Log.e(TAG, "changeMd5: " + e);
                    // The copy may succeed while the digest of the copy fails. Clearing both
                    // digests makes that case show the failure toast instead of half a result.
                    oldMd5 = null;
                    newMd5 = null;
                    // A half-written copy is not left behind.
                    copy.delete();
                }
                final String fOld = oldMd5;
                final String fNew = newMd5;
                final String fPath = newPath;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        DialogMaker.dismissProgressDialog();
                        // If the screen is closing, busy is still cleared and the dialog is still
                        // dismissed, but no views are updated.
                        if (isFinishing()) {
                            return;
                        }
                        if (fOld == null || fNew == null) {
                            Toast.makeText(MD5Activity.this, R.string.tools_toast_md5_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tv_old_md5.setText(fOld);
                        tv_new_md5.setText(fNew);
                        tv_new_path.setText(fPath);
                        ll_result.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /** The app's external Movies folder, or its cache folder when that is unavailable. */
    private File outputDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // If the external folder cannot be created, the cache folder is used.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = getCacheDir();
        }
        return dir;
    }

    /** "name_md5_<time>.ext" for "name.ext". */
    static String copyName(String originalName) {
        // For example, "clip.mov" becomes "clip_md5_<millis>.mov" and "video" becomes
        // "video_md5_<millis>.mp4". A name starting with its only dot, such as ".hidden", keeps
        // the whole name as base and gets ".mp4".
        String base = originalName;
        String ext = ".mp4";
        int dot = originalName.lastIndexOf('.');
        if (dot > 0) {
            base = originalName.substring(0, dot);
            ext = originalName.substring(dot);
        }
        return base + "_md5_" + System.currentTimeMillis() + ext;
    }

    /**
     * Streams source into target and appends extraBytes random bytes. Returns the lower-case hex
     * MD5 of the source, computed while copying.
     */
    public static String copyWithExtraBytes(File source, File target, int extraBytes) throws Exception {
        // Only the source bytes are fed to this digest, so the returned value matches
        // fileMd5(source) without reading the file a second time.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int n;
            // The last read may fill less than the 64 KiB buffer, so only the first n bytes are
            // digested and written.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
                out.write(buffer, 0, n);
            }
            byte[] extra = new byte[extraBytes];
            // With extraBytes set to 0, the copy is byte-identical to the source and has the same
            // MD5.
            new SecureRandom().nextBytes(extra);
            out.write(extra);
            out.flush();
        } finally {
            // Both streams are closed even when reading or writing throws, and the exception still
            // reaches the caller.
            closeQuietly(in);
            closeQuietly(out);
        }
        return MD5.hex(digest.digest());
    }

    /** The lower-case hex MD5 of a file's bytes, read in chunks. */
    public static String fileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The stream is opened before the try, so a failed open throws at once and leaves nothing
        // to close.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            closeQuietly(in);
        }
        return MD5.hex(digest.digest());
    }

    /**
     * Null streams are skipped, and an IOException on close is ignored, so it never hides the
     * result or the original exception.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
