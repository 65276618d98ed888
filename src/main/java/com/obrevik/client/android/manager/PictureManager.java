/*
 * Sets up the shared Universal Image Loader once, with memory and disk caches, and builds the
 * display options to use with it, both returned by static getters. init must run once before
 * getUIL or getDIO, which return null until then. placeholder must be assigned before init, since
 * the options take its value at that moment; assigning it later doesn't change them.
 */
package com.obrevik.client.android.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PictureManager {
    
    private static PictureManager instance;
    public static Drawable placeholder;
    
    @SuppressWarnings("deprecation")
	private PictureManager(Context c){
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
        .memoryCache(new  WeakMemoryCache ())
        .diskCacheSize(50 * 1024 * 1024) // 50 MiB
        .memoryCacheSize(4 * 1024 * 1024)
        .threadPoolSize(3)
        .build();
        
        UIL = ImageLoader.getInstance();
        UIL.init(config);
        
        dio = new DisplayImageOptions.Builder()
        .showImageOnLoading(placeholder)
        .showImageOnFail(placeholder)
        .delayBeforeLoading(0)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        
        
    }
    
    public static void init(Context c) throws Exception {
        // A second call throws, so the loader and options are set up only once.
        if (instance != null)
            throw new Exception("BasketManager already initialized!");
        
        instance = new PictureManager(c);
    }
    
    private static ImageLoader UIL;
    private static DisplayImageOptions dio;
    
    
    public static ImageLoader getUIL(){
        return UIL;
    }
    
    public static DisplayImageOptions getDIO(){
        return dio;
    }
}
