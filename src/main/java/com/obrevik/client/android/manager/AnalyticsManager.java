/*
 * Keeps one Google Analytics tracker per TrackerName, built on first request and reused after
 * that, and sends event hits through whichever tracker it is given. init must run first, because
 * getTracker reads the stored context and the property id that init loads from resources.
 */
package com.obrevik.client.android.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrevik.imp.R;

import java.util.HashMap;

public class AnalyticsManager {

	public static Context context;
	private static String PROPERTY_ID;

	public static void init(Context c){
		context = c;
		PROPERTY_ID =context. getResources().getString(R.string.analytics_id);
	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Filled only inside getTracker, so each TrackerName gets at most one tracker, with
	 * advertising-id collection turned on.
	 */
	static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public static synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			Tracker t;

			if (trackerId == TrackerName.APP_TRACKER) {
				t =  analytics.newTracker(R.xml.app_tracker);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			}else{
				// ECOMMERCE_TRACKER, the one name without an XML config, is built from the
				// property id that init read.
				t =  analytics.newTracker(PROPERTY_ID);
			}
			t.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	public static void send(Tracker t,String category,String action){
		// With a null label and a zero value, neither field is set on the hit.
		send(t,category,action,null,0);
	}
	public static void send(Tracker t,String category,String action,String label,int value){
		HitBuilders.EventBuilder hb=new HitBuilders.EventBuilder();
		hb.setCategory(category)
		.setAction(action);

		if(label!=null)
			hb.setLabel(label);
		// Zero means "no value", so an event value of exactly 0 is never sent.
		if(value!=0)
			hb.setValue(value);
		t.send(hb.build()
				);
	}
}
