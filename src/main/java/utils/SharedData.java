/*
 * Holds app-wide static values and sizes an image viewer. The values are a broadcast action name,
 * a notification count kept as text, a view-holder type with one image view and a lazily built
 * image loading configuration. The viewer height is half the display height in portrait and half
 * the width otherwise.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import evvaza.lebanon.com.makhsoomuser.R;

/**
 * This class contain data for ImageViewer Activity
 */
public class SharedData {
    public static String BROADCAST_ACTION = "com.mzadqatar.models.SharedData.TAB_REFRESH";
    public static String notificationCount="0";

    public static class ViewHolder {
        public ImageView imgView;
    }

    private static DisplayImageOptions options;

    public static DisplayImageOptions getOption() {
        // Built on the first call and returned as the same instance afterwards. RGB_565 uses 2
        // bytes per pixel instead of 4, and EXACTLY scales the decoded image down to the target
        // view size.
        if (null == options) {
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
        return options;
    }

    /*Return imageView height*/
    public static int getImageViewerImageHeight(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        double height = 0.0;
        // Example: a portrait display 1920 pixels high gives floor(960.0), so 960. Any other
        // orientation uses the display width instead.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = Math.floor(display.getHeight() * 0.50);
        } else {
            height = Math.floor(display.getWidth() * 0.50);
        }
        return (int) height;
    }

}
