/*
 * UriUtils turns a picked Uri into a file path through three helpers. getRealFilePath and getPath
 * are the two entry points, and both call resolve, which branches on the Uri scheme. For content
 * Uris, resolve uses getDocumentPath when the Uri is a document Uri and getDataColumn otherwise.
 * getDocumentPath chooses a lookup by authority and most of its branches end in getDataColumn,
 * which reads the _data column. The class holds no state except the log tag, so calls need no
 * order.
 */
package com.lorvatro.lianairiji.activity.video;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lorvatro.lianairiji.util.WordPdfTxtUtil;

import java.io.File;

/**
 * Uri 转文件路径。file:// 直接取路径；content:// 先查 MediaStore 的 _data 列（文档 Uri 经
 * DocumentsContract 解析）；查不到或文件不可读时，把内容复制到外部缓存目录再返回该文件路径。
 * 完全无法读取时返回空字符串（不返回 null，调用方可直接 new File(path)）。
 */
public class UriUtils {

    private static final String TAG = "UriUtils";

    /** 选图等场景：Uri 转成可读文件的路径 */
    public static String getRealFilePath(Context context, Uri uri) {
        // getPath returns the same result; both delegate to resolve, so either can be used for any
        // media type.
        return resolve(context, uri);
    }

    /** 选视频等场景：Uri 转成可读文件的路径 */
    public static String getPath(Context context, Uri uri) {
        return resolve(context, uri);
    }

    private static String resolve(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path == null ? "" : path;
        }
        // Other schemes such as http, and a null context, give "" at once without trying the copy.
        if (context == null || !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return "";
        }
        String path = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                path = getDocumentPath(context, uri);
            } else {
                path = getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "resolve: " + e);
        }
        // A path from the lookup is kept only if canRead() is true. On scoped storage _data can
        // name a file the app cannot open, and that case falls through to the copy.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        // 查不到路径或无权直接读取（分区存储）时复制到外部缓存目录
        // 按 MIME 类型取扩展名（上传时用它作后缀），取不到时沿用 Uri 的文件名
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // If the MIME type is image/jpeg, the name becomes "<millis>.jpg". If no extension is
        // found and the last segment is 42, it becomes "<millis>_42". The leading millis keep
        // names from repeated calls apart.
        String copied = WordPdfTxtUtil.getPathFromInputStreamUri(context, uri, System.currentTimeMillis()
                + (TextUtils.isEmpty(ext) ? "_" + uri.getLastPathSegment() : "." + ext));
        if (!TextUtils.isEmpty(copied)) {
            return copied;
        }
        // If the copy fails, any lookup path is returned even though it could not be read; only a
        // failed lookup gives "".
        return path == null ? "" : path;
    }

    /** DocumentsContract 文档 Uri */
    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        // getDocumentId throws for a non-document Uri, so this method relies on resolve's
        // isDocumentUri check.
        String docId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(authority)) {
            // primary:DCIM/a.jpg
            String[] split = docId.split(":", 2);
            String rel = split.length > 1 ? split[1] : "";
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + rel;
            }
            return "/storage/" + split[0] + "/" + rel;
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                // Strips the four-character "raw:" prefix, so
                // "raw:/storage/emulated/0/Download/a.pdf" becomes
                // "/storage/emulated/0/Download/a.pdf".
                return docId.substring(4);
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (Exception e) {
                // msf:123 等新格式无法换算，交给复制
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // image:123
            String[] split = docId.split(":", 2);
            // An id without a "type:" prefix cannot be looked up, so it returns null and resolve
            // falls back to the copy.
            if (split.length < 2) {
                return null;
            }
            Uri contentUri;
            // "image:123" queries the Images table with _id 123. Any type besides image, video and
            // audio uses the external Files table.
            switch (split[0]) {
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    contentUri = MediaStore.Files.getContentUri("external");
                    break;
            }
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                    new String[]{split[1]});
        }
        // Document Uris from any other authority are queried directly for _data.
        return getDataColumn(context, uri, null, null);
    }

    /** 查询 _data 列 */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.MediaColumns.DATA;
        try {
            // The query may return a null cursor or throw, for example when the provider lacks the
            // column; both cases end in null.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 when the column is missing from the result, and this
                // check turns that into null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDataColumn: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
