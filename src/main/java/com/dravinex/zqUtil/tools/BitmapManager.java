/*
 * Shows images from URLs through universal-image-loader, using one set of display options built at
 * construction. The given default bitmap stands in while loading, on failure and for an empty URL,
 * and results are cached in memory and on disk.
 */
package com.dravinex.zqUtil.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dravinex.zqWeatherEn.AdManager;
import com.dravinex.zqWeatherEn.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载：先显示默认图，再由universal-image-loader在后台下载（带内存和磁盘缓存）后显示
 */
public class BitmapManager {

	private final DisplayImageOptions options;

	public BitmapManager(Bitmap defaultBitmap) {
		// A null default bitmap leaves all three placeholders empty.
		Drawable defaultDrawable = defaultBitmap == null ? null
				: new BitmapDrawable(App.getContext().getResources(), defaultBitmap);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultDrawable)
				.showImageOnFail(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public void loadBitmap(String url, ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Starts the shared loader through AdManager on first use, so displayImage never runs on
		// an uninitialised loader.
		if (!imageLoader.isInited()) {
			AdManager.initImageLoader(App.getContext());
		}
		imageLoader.displayImage(url, imageView, options);
	}
}
