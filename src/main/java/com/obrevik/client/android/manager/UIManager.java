/*
 * Holds app-wide UI state as one instance created by init: the screen size, the language and
 * country (saved preferences, else the device locale) and an intent category derived from the
 * package name. Its constructor also installs a default uncaught-exception handler that relaunches
 * the app. Static helpers build intents in that category and show one reference-counted progress
 * dialog keyed by a UI element name. They also route error ids to a pluggable handler or
 * presenter, taking message text from string resources named "E" plus the id. Each helper that
 * reads instance or context needs init first.
 */
package com.obrevik.client.android.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.obrevik.core.common.constant.ITPConstants;

import java.util.List;
import java.util.Locale;

public class UIManager {
	
	public static final String TAG = "errorMsg";
	/**
	 * -1 means the default theme; any value above -1 is passed to ProgressDialog as the theme.
	 */
	public static int progressDialogTheme=-1;
    
    private static UIManager instance;
    public static ProgressDialog progressDialog ;
    private static Context context;
	private String category;
	private String language;
	private String country;
	public interface ErrorHandler {
		/**
		 * Returning true means the error is dealt with, and showErrorMessage shows nothing more.
		 */
		boolean handleError(Activity a,int id, List p);
	}
	
	public interface ErrorMessagePresenter {
		void ShowErrorMessage(Activity activity, String msg);
	}
	
	public static ErrorHandler errorHandler;
	public static ErrorMessagePresenter errorMessagePresenter;
	
	private Point screenSize;
	
	private UIManager(Context c){
		context=c;
		initScreenSize();
		// For a package "a.b" this gives "a.b.category". The intents built below carry it, so only
		// activities declaring that category match.
		category = context.getPackageName()+".category";
		// The device locale read at construction is only the default, used when no language was
		// saved.
		language=PrefsManager.getString("language",context.getResources().getConfiguration().locale.getLanguage());
		country=PrefsManager.getString("country",context.getResources().getConfiguration().locale.getCountry());
		
		// On an uncaught exception the app's launch activity is restarted in a new process
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		    @Override
		    public void uncaughtException(final Thread thread, final Throwable ex) {
		    	ex.printStackTrace();
		        Intent i = context.getPackageManager().
		        getLaunchIntentForPackage(context.getPackageName());
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        context.startActivity(i);
		        // The launch activity starts in a new process; this one, whose thread died, ends.
		        android.os.Process.killProcess(android.os.Process.myPid());
		    }
		});
    }
    
    public static void init(Context c) throws Exception {
        // Throws on a second call, so the exception handler is installed only once.
        if (instance != null)
            throw new IllegalStateException("UIManager already initialized!");
        
        instance = new UIManager(c);
    }
    
	public static Intent getIntentForSingleTopActivity(String action){
		
        // SINGLE_TOP hands the intent to an existing instance at the top of the task rather than
        // creating a new one.
        return new Intent(action).addCategory(instance.category).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
	
    public static Intent getIntentForActivity(String action){
        return new Intent(action).addCategory(instance.category);
    }

    public static Intent getIntentForActivity(String action,int flag){
    	Intent intent = new Intent(action).addCategory(instance.category);
    	// A flag of 0 adds no flags.
    	if(flag!=0)
        	intent.addFlags(flag);
        return intent;
    }
    public static String getLanguage(){
    	// Null only after setLanguage(null); the current default locale is then used, while the
    	// null stays in preferences.
    	return instance.language!=null?instance.language:Locale.getDefault().getLanguage();
    }
    public static void setLanguage(String l){
    	instance.language=l;
    	PrefsManager.putString("language", l);
    }
    public static String getCountry(){
    	return instance.country!=null?instance.country:Locale.getDefault().getCountry();
    }
    public static void setCountry(String country){
    	instance.country=country;
    	PrefsManager.putString("country", country);
    }
    
    private static String actualUiElementName;
    private static int progressDialogCount;
    
    public static void showProgressBar(Activity activity,String uiElementName,CharSequence msg,boolean show) {
        // Null and "" count as the same element.
        uiElementName = uiElementName!=null?uiElementName:"";
        if(show){
            // Nested shows for the same name only count up. A different name, or a count of zero
            // or less, opens a new dialog in place of the one shown.
            if(uiElementName.equals(actualUiElementName) && progressDialogCount>0){
                progressDialogCount++;
            }else{
                actualUiElementName = uiElementName;
                progressDialogCount = 1;
                // The dialog of the previous name would get no more hides.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
		progressDialog = progressDialogTheme>-1? new ProgressDialog(activity,progressDialogTheme):new ProgressDialog(activity);
                progressDialog.setIndeterminate(true); 
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        }
	}
	
	public static void hideProgressBar(String uiElementName){
        uiElementName = uiElementName!=null?uiElementName:"";
        if(uiElementName.equals(actualUiElementName)){
            // Only the current name counts down. For example, show "list", show "list", hide, hide
            // takes the count 1, 2, 1, 0, and the dialog closes at 0.
            progressDialogCount--;
            if(progressDialogCount==0)
                progressDialog.dismiss();
        }
	}
	
	
	/**
	 * Counts network errors since start. Only the first opens a dialog, and nothing in this class
	 * resets the count.
	 */
	private static int errordialogs=0;
	
	public static void showErrorMessage(Activity activity, int id, List p) {
		if (errorHandler != null) {
			if (errorHandler.handleError(activity, id, p)) {
				return;
			}
		}
		
		if (errorMessagePresenter != null) {
			String msg;
			String pack=context.getPackageName();
			try {
				Log.e(UIManager.TAG,"Error id: " + id + " params "+( p==null?"null" :p.toString()));
				
				// For id 17 this looks up the string resource "E17"; when there is no such name,
				// "E9999" is used.
				int resID = context.getResources().getIdentifier("E"+id,"string", pack);
				if(resID==0)
					resID=context.getResources().getIdentifier("E9999","string", pack);
				// The list items fill the format's placeholders in order; a null list gives one
				// empty string.
				msg = String.format(context.getResources().getString(resID), p==null?new Object[]{""}:p.toArray());
			}catch(Exception ex){
				// If no resource is found or formatting fails, the exception's message becomes the
				// text.
				msg = ex.getMessage();
			}
			
			// network errors get a dialog, shown only once
			if(id==ITPConstants.NETWORK_ERROR || id==ITPConstants.NETWORK_INVALID){
				
				errordialogs++;
		        if(errordialogs<2)
		        	createNetErrorDialog(activity,msg);
				
			}else{
				errorMessagePresenter.ShowErrorMessage(activity, msg);
			}
			

		}
		
		
	}
	
	protected static void createNetErrorDialog( final Activity activity, String msg){
		
		String pack=context.getPackageName();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg)
		.setTitle(context.getResources().getString(context.getResources().getIdentifier("dialog.title.network_error", "string", pack)))
		.setCancelable(false)
		.setPositiveButton(context.getResources().getString(context.getResources().getIdentifier("alert.button.settings", "string", pack)), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
			activity.startActivity(i);
					}
				})
				.setNegativeButton(context.getResources().getString(context.getResources().getIdentifier("alert.button.cancel", "string", pack)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 
						// Cancel reports to NetworkManager that the app is offline.
						NetworkManager.goneOffline();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public static String getScreenSizeWidth() {
		// A width of 1080 gives "/w1080".
		return "/w"+ instance.screenSize.x;
	}
	
	public static int getScreenWidthInt() {
		return instance.screenSize.x;
	}
	
	private void initScreenSize(){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		screenSize = new Point();
		// Measured once, in pixels, at init, for the orientation at that moment; later rotation
		// doesn't update it.
		display.getSize(screenSize);

	}
	
}
