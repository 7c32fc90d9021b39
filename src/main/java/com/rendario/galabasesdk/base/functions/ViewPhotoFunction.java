/*
 * Shows an image full screen in a dialog with a black background, which closes when tapped
 * anywhere. A data value beginning with http is first downloaded by ImageDispose and then shown
 * from the returned local path. Any other value is treated as a local file path and decoded on the
 * UI thread.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.image.ImageDispose;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 全屏预览图片，data: 本地路径或 http(s) 地址；点击关闭
 */
public class ViewPhotoFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, final Activity activity) {
        // Any string beginning with http, so both http and https addresses, takes the download
        // path; an empty download result shows nothing.
        if (data.startsWith("http")) {
            ImageDispose.downloadImage(data, new ImageDispose.ImageListener() {
                @Override
                public void onResult(String imagePath) {
                    if (!TextUtils.isEmpty(imagePath)) {
                        show(activity, imagePath);
                    }
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(activity, data);
                }
            });
        }
        return "";
    }

    private static void show(Activity activity, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An image that cannot be decoded, or an activity that is already finishing, is logged,
        // and no dialog is created.
        if (bitmap == null || activity.isFinishing()) {
            GalaLogManager.e("ViewPhotoFunction", "can not show image: " + path);
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }
}
