/*
 * Shows a placeholder image over a newly created web view until the page asks to hide it or five
 * seconds pass. The image is chosen from the URL: host, the fragment after "#/", and an optional
 * "webtype=" value. These are joined into one name and looked up first as a PNG under the app's
 * external "webview_placeholder" folder, then as a drawable resource. onViewCreate must run before
 * hidePlaceholder can find the view, and onClosed cancels all pending work on the main-thread
 * handler.
 */
package com.rendario.galabasesdk.base.ui.commonWeb;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.utils.io.HandlerExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

public class WebViewPlaceholderHelper {
    /**
     * Set in onViewCreate and held weakly so a closed container can be collected; hidePlaceholder
     * does nothing while it is null or cleared.
     */
    private WeakReference<ViewGroup> viewGroupWeakReference;

    /**
     * Bound to the main looper because hidePlaceholder is called from the JS bridge thread, and
     * view changes must run on the main thread.
     */
    private final HandlerExecutor mainHandlerExecutor = new HandlerExecutor(Looper.getMainLooper());

    public void onViewCreate(ViewGroup viewGroup, String url) {
        this.viewGroupWeakReference = new WeakReference<>(viewGroup);
        final ImageView placeholderView = viewGroup.findViewById(R.id.placeholderView);
        if (placeholderView != null) {
            Drawable drawable = getWebViewPlaceholder(viewGroup.getContext(), url);
            if (drawable == null) {
                // With no matching image the placeholder is hidden at once and no timeout is
                // posted.
                placeholderView.setVisibility(View.GONE);
            } else {
                placeholderView.setVisibility(View.VISIBLE);
                placeholderView.setImageDrawable(drawable);
                // Safety timeout: if the page has not hidden the placeholder within 5000 ms, it is
                // hidden here and the drawable is released.
                mainHandlerExecutor.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (placeholderView.getVisibility() != View.GONE) {
                            placeholderView.setVisibility(View.GONE);
                            placeholderView.setImageDrawable(null);
                        }
                    }
                }, 5000L);
            }
        }
    }

    public void onClosed() {
        // Passing null removes every pending task on this handler, including the timeout and any
        // hide posted by hidePlaceholder.
        mainHandlerExecutor.getHandler().removeCallbacksAndMessages(null);
    }

    public void hidePlaceholder() {
        if (viewGroupWeakReference == null) {
            return;
        }
        final ViewGroup viewGroup = viewGroupWeakReference.get();
        if (viewGroup != null) {
            mainHandlerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageView placeholderView = viewGroup.findViewById(R.id.placeholderView);
                    if (placeholderView != null && placeholderView.getVisibility() != View.GONE) {
                        placeholderView.setVisibility(View.GONE);
                        placeholderView.setImageDrawable(null);
                    }
                }
            });
        }
    }

    @Nullable
    private Drawable getWebViewPlaceholder(@Nullable Context context, @Nullable String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        String fragmentName = null;
        final String fragmentNameKeyword = "#/";
        int startIndex = url.indexOf(fragmentNameKeyword);
        if (startIndex != -1) {
            // The fragment name runs from after "#/" to the next '?', or to the end of the URL if
            // there is none.
            int endIndex = url.indexOf('?', startIndex);
            if (endIndex != -1) {
                fragmentName = url.substring(startIndex + fragmentNameKeyword.length(), endIndex);
            } else {
                fragmentName = url.substring(startIndex + fragmentNameKeyword.length());
            }
        }
        String webType;
        final String webTypeKeyword = "webtype=";
        // "webtype=" is searched anywhere in the URL, and its value ends at the next '&' or at the
        // end of the URL.
        int webTypeStartIndex = url.indexOf(webTypeKeyword);
        if (webTypeStartIndex != -1) {
            int endIndex = url.indexOf('&', webTypeStartIndex);
            if (endIndex == -1) {
                webType = url.substring(webTypeStartIndex + webTypeKeyword.length());
            } else {
                webType = url.substring(webTypeStartIndex + webTypeKeyword.length(), endIndex);
            }
        } else {
            webType = null;
        }

        if (host != null && fragmentName != null) {
            StringBuilder drawableFileName = new StringBuilder();
            drawableFileName.append(host);
            drawableFileName.append('_');
            drawableFileName.append(fragmentName);
            if (!TextUtils.isEmpty(webType)) {
                // 加webType 区分不同类型的 web 页面
                drawableFileName.append('_');
                drawableFileName.append(webType);
            }
            // Dots and hyphens become underscores and everything is lowercased, since drawable
            // resource names only allow lowercase letters, digits and underscores.
            String drawableFileNameStr = drawableFileName.toString()
                    .replaceAll("\\.", "_")
                    .replaceAll("-", "_")
                    .toLowerCase();
            // 外部存储中的文件优先
            File file = new File(context.getExternalFilesDir("webview_placeholder"), drawableFileNameStr + ".png");
            if (file.exists()) {
                // If the file cannot be decoded this returns null, and onViewCreate then hides the
                // placeholder.
                return BitmapDrawable.createFromPath(file.getAbsolutePath());
            }
            // 本地资源
            int id = context.getResources().getIdentifier(drawableFileNameStr, "drawable", context.getPackageName());
            if (id != 0) {
                return ActivityCompat.getDrawable(context, id);
            }
        }
        return null;
    }
}
