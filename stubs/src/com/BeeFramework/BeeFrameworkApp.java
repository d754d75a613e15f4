/*
 * Stand-in for the BeeFramework's Application base: on start it sets up universal-image-loader's
 * ImageLoader with a default configuration, so screens can call ImageLoader.getInstance() at once.
 */
package com.BeeFramework;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BeeFrameworkApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
