/*
 * Stores one context through a one-time init and creates a fragment by reflection from a class
 * name under a fixed package prefix, returning it as a plain Fragment.
 */
package com.obrevik.imp.managers;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;

public class UIFragmentManager {

    private static UIFragmentManager instance;

    Context context;

    private static final String FRAGMENTS_PACKAGE = "com.obrevik.imp.ui.fragments.";


    private UIFragmentManager(Context context) {
        this.context = context;
    }

    /**
     * Must be called only once; a second call throws IllegalStateException and keeps the first
     * context.
     */
    public static void init(Context context) throws Exception {
        if (instance != null) {
            throw new IllegalStateException("PrefsManager already initialized!");
        }

        instance = new UIFragmentManager(context);

    }

    //factory metódus - android fragmenteket kezeli
    public static Fragment getFragment() {
        try {
            String fragmentClassName = FRAGMENTS_PACKAGE + "WebViewFragment";
            // The class needs a public no-argument constructor; any of the three caught exceptions
            // is logged and null is returned, so callers must check for null.
            return (Fragment) Class.forName(fragmentClassName).newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("loading level", "level class not found", e);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


}
