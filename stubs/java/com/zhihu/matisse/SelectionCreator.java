/*
 * Stand-in for the Matisse image picker's SelectionCreator (com.zhihu.matisse), which no registry
 * serves: only the members this app calls. forResult starts the system picker for the chosen MIME
 * types; the options that only shape Matisse's own gallery are accepted and have no effect there.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        return this;
    }

    /**
     * One image or one video: ACTION_PICK on the MediaStore collection (the Uri that comes back
     * is a MediaStore one). Several items, or images and videos mixed: ACTION_GET_CONTENT.
     */
    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        String kind = commonKind();
        boolean multiple = maxSelectable > 1;
        Intent intent;
        if (kind != null && !multiple) {
            Uri collection = "image".equals(kind)
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(collection, kind + "/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(kind != null ? kind + "/*" : "*/*");
            if (kind == null) {
                String[] types = new String[mimeTypes.size()];
                int i = 0;
                for (MimeType type : mimeTypes) {
                    types[i++] = type.toString();
                }
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** "image" or "video" when every chosen type is of that kind, else null. */
    private String commonKind() {
        String kind = null;
        for (MimeType type : mimeTypes) {
            String top = type.toString().substring(0, type.toString().indexOf('/'));
            if (kind == null) {
                kind = top;
            } else if (!kind.equals(top)) {
                return null;
            }
        }
        return kind;
    }
}
