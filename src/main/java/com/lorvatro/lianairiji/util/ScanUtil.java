/*
 * Searches a file or directory tree on a new thread for files whose lower-cased names end in the
 * extensions for a type code. Each match is sent to the Handler while the scan runs, and one
 * finish message always follows, even after an error or for an unknown type. The walk is
 * depth-first with an explicit stack rather than recursion. Canonical paths are remembered, so a
 * directory reached twice, for example through a symbolic link, is listed once.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvatro.lianairiji.util.entity.FileEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 在后台线程遍历目录，查找指定类型的文件，通过 Handler 逐个上报：
 * what 1 = 找到一个文件，FileEntity 放在 data 的 "obj" 中；what 3 = 扫描结束。
 * 类型："3" Word(.doc/.docx)，"4" PDF(.pdf)，"9" 文本(.txt)；其他类型不查找，直接结束。
 * 隐藏目录（以 "." 开头）不进入。
 */
public class ScanUtil {

    private static final String TAG = "ScanUtil";

    public static final int MSG_FILE_FOUND = 1;
    public static final int MSG_SCAN_FINISHED = 3;

    private final Handler mHandler;
    private final Context mContext;

    public ScanUtil(Handler handler, Context context) {
        this.mHandler = handler;
        // Stores the application context rather than the one passed in, so a long scan does not
        // keep an Activity alive.
        this.mContext = context == null ? null : context.getApplicationContext();
    }

    /** 各类型对应的扩展名（小写，含点） */
    public static String[] getSuffixes(String type) {
        if (type == null) {
            return new String[0];
        }
        switch (type) {
            case "3":
                return new String[]{".doc", ".docx"};
            case "4":
                return new String[]{".pdf"};
            case "9":
                return new String[]{".txt"};
            default:
                return new String[0];
        }
    }

    /**
     * 在后台线程扫描 root 下所有 type 类型的文件
     */
    public void getFiles(final File root, final String type) {
        final String[] suffixes = getSuffixes(type);
        // Every call starts its own thread, so overlapping scans send interleaved messages to the
        // same Handler with nothing that tells them apart.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (suffixes.length > 0) {
                        scan(root, suffixes);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "scan failed: " + e);
                } finally {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                    }
                }
            }
        }, "ScanUtil");
        thread.start();
    }

    private void scan(File root, String[] suffixes) {
        if (root == null || !root.exists()) {
            return;
        }
        Deque<File> dirs = new ArrayDeque<>();
        Set<String> visited = new HashSet<>();
        // A root that is itself a file is checked directly instead of being listed.
        if (root.isFile()) {
            checkFile(root, suffixes);
            return;
        }
        dirs.push(root);
        while (!dirs.isEmpty()) {
            File dir = dirs.pop();
            // 防止符号链接造成循环
            String key;
            try {
                // Canonical paths resolve links, so two routes to one directory share a key. If
                // resolving fails, the absolute path is used instead.
                key = dir.getCanonicalPath();
            } catch (IOException e) {
                key = dir.getAbsolutePath();
            }
            if (!visited.add(key)) {
                continue;
            }
            // listFiles returns null for an unreadable directory or an I/O error, and such a
            // directory is skipped without any report.
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    // Hidden directories are not entered, but hidden files in a visited directory
                    // are still checked.
                    if (!f.getName().startsWith(".")) {
                        // The stack is last-in first-out, so the last subdirectory pushed is
                        // scanned first. Result order also depends on listFiles, which guarantees
                        // no order.
                        dirs.push(f);
                    }
                } else {
                    checkFile(f, suffixes);
                }
            }
        }
    }

    private void checkFile(File f, String[] suffixes) {
        String name = f.getName();
        // Locale.ROOT keeps case folding independent of the device language, so "REPORT.PDF"
        // becomes "report.pdf" and matches ".pdf".
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) {
                FileEntity entity = new FileEntity();
                entity.setFileName(name);
                entity.setFilePath(f.getAbsolutePath());
                sendFile(entity);
                // Stopping at the first match sends each file once. "a.docx" fails ".doc" and then
                // matches ".docx".
                return;
            }
        }
    }

    private void sendFile(FileEntity entity) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_FILE_FOUND);
        Bundle bundle = new Bundle();
        // Receivers read the entity from the message's data bundle under "obj", not from msg.obj.
        bundle.putSerializable("obj", entity);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
