/*
 * Static helpers for the UI: parsing and building date strings in the "yyyy-MM-dd HH:mm:ss" form,
 * taking an id from a deep link or from intent extras, filtering menu labels and icons by
 * application settings, shortening large numbers with unit suffixes, reading and writing
 * app-private files, and adapting a SwipeRefreshLayout to a refresh callback. The date parsers
 * print parse errors instead of throwing them. The only state the methods share is the constant
 * suffix table.
 */
package com.obrevik.imp.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.common.communication.IRefreshCallback;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Util class that contains a lot of different help methods
 */
public class Utils {
  /**
   * Returns null if the string does not match the pattern, after printing the stack trace. The
   * default time zone applies.
   */
  public static Date stringToDate(String dateString) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date result = null;
    try {
      result = sdf.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Gives the abbreviated weekday name in the default locale followed by a dot. Unlike
   * stringToDate, a string that cannot be parsed ends in an exception from format.
   */
  public static String stringToDay(String dateString) {
    SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat outFormat = new SimpleDateFormat("EEE");
    Date result = null;
    try {
      result = inFormat.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return outFormat.format(result) + ".";
  }

  /**
   * If parsing fails, the calendar is returned still holding the current time.
   */
  public static Calendar stringToCalendar(String event) {
    DateFormat formatter;
    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(formatter.parse(event));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return calendar;
  }

  public static String getCurrentDateInString() {
    Calendar c = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    return df.format(c.getTime());

  }

  public static String getDateAfterDaysInString(int daysToAdd) {
    Calendar c = Calendar.getInstance();
    // Adds whole calendar days, so the month and year roll over as needed; a negative count goes
    // back in time. The time part is then fixed at the day's last second.
    c.add(Calendar.DATE, daysToAdd);
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    return df.format(c.getTime()) + " 23:59:59";

  }

  /**
   * Gets string format of current monts ending date
   * 
   * @return day date of ending day of month
   */
  public static String getMonthEndDateInString() {
    Calendar c = Calendar.getInstance();
    // getActualMaximum gives the real length of the current month, for example 29 for February in
    // a leap year.
    c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    return df.format(c.getTime()) + " 23:59:59";
  }

  /**
   * Gets string format of current months beginning date
   * 
   * @return day dater of beginning day of month
   */
  public static String getMonthStartDateInString() {
    Calendar c = Calendar.getInstance();
    // In the Gregorian calendar this minimum is day 1.
    c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    return df.format(c.getTime()) + " 00:00:00";
  }

  public static void redirectToFragment(Activity activity, Bundle savedInstanceState,
      Fragment fragment) {
    // Only replaces the content frame on a fresh start. When there is saved state, the fragment
    // manager restores the previous fragment itself, and adding another would duplicate it.
    if (savedInstanceState == null) {
      activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
          .commit();
    }
  }

  public static String getDeeplinkId(Intent intent) {
    String action = intent.getAction();
    Uri data = intent.getData();
    if (Intent.ACTION_VIEW.equals(action) && data != null) {
      //URL format: scheme://<host>/<service area>/<main content>?params=params
      //the id is the last '-' separated part of the main content
      String uri = data.toString();
      String[] separate = uri.split("/");
      String idAndParams = separate.length > 4 ? separate[4] : "";
      // Venue links, and links without main content or without '-' in it, fall through to the
      // intent extras below.
      if(separate.length > 4 && separate[3].equals("venue") == false && idAndParams.contains("-") == true) {
          String[] address = idAndParams.split("-");
          return address[address.length - 1].split("\\?")[0];
      }
    }
    // Fallback order is the program extra, then the actor extra, then the venue extra; null if
    // none of them is present.
    if (intent.getStringExtra("programId") != null) {
      return intent.getStringExtra("programId");
    }
    else if(intent.getStringExtra("actorId") != null){
      return intent.getStringExtra("actorId");
    }
    else if(intent.getStringExtra("venueId") != null){
      return intent.getStringExtra("venueId");
    }

    return null;
  }

  public static Point getScreenRes(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    // Filled with the default display's width and height in pixels.
    Point res = new Point();
    display.getSize(res);
    return res;
  }

  public static void showAuditorium(EventModel event, Intent intent, Context context) {
    // The event is passed through ObjectTransferManager under a fixed key rather than as an intent
    // extra. The extra under key "1" carries "audit" for the started activity.
    ObjectTransferManager.putObject("programGetEvent", event);
    intent.putExtra("1", "audit");
    context.startActivity(intent);
  }

  public static void startTicketChooser(EventModel event, Intent intent, Context context) {
    // Same hand-off as showAuditorium, but the extra under key "1" carries "arrival".
    ObjectTransferManager.putObject("programGetEvent", event);
    intent.putExtra("1", "arrival");
    context.startActivity(intent);
  }

  /**
   * Keeps the order of arr and skips null entries. In the sandwich menu, an item is dropped only
   * for the watched-and-favorites rule or for a missing promotion. On the main screen, login,
   * logout and the other fixed items are always dropped, and configurable items are dropped unless
   * set for the main screen.
   */
  public static List<String> filterStringArray(Context context, String arr[], boolean forSandwichMenu) {
    List<String> filtered = new ArrayList<String>();

    for (String str : arr) {
      if (str != null) {
        boolean addItem = true;

        // Don't show set webview items on main screen unless they are placed there
        if(!forSandwichMenu) {
          // A webview item is hidden when its webview is set but not placed on the main screen.
          // Its label comes from a string resource named "menuitem.webview" plus the key, and one
          // match is enough to stop the loop.
          for(Integer i : IMPApplication.getWebviewKeys()) {
            if (IMPApplication.isWebviewSet(i)) {
              if (!IMPApplication.isWebviewOnMainScreen(i)) {
                if (str.equals(context.getString(context.getResources()
                    .getIdentifier(String.format("menuitem.webview%d", i), "string", context.getPackageName())))) {
                  addItem = false;
                  break;
                }
              }
            }
          }
        }

        // An item failing this test is never added, whatever addItem says. The
        // watched-and-favorites label therefore appears only when favorites and watched are both
        // allowed.
        if ((IMPApplication.isFavoriteAllowed() && IMPApplication.isWatchedAllowed()) || !str.equals(context.getResources().getString(R.string.submenuitem_watched_and_favorites))) {
          
          // Don't show login option on main screen!
          if(!forSandwichMenu) {
            if (str.equals(context.getResources().getString(R.string.menuitem_login)))
              addItem = false;
          }
          
          // Don't show facebook option on main screen!
          if (!forSandwichMenu) {
            if (str.equals(context.getResources().getString(R.string.menuitem_facebook)))
              addItem = false;
          }
          
          // Don't show logout option on main screen!
          if(!forSandwichMenu) {
            if (str.equals(context.getResources().getString(R.string.menuitem_logout)))
              addItem = false;
          }

          // Don't show nearby option on main screen!
          if(!forSandwichMenu) {
            if (str.equals(context.getResources().getString(R.string.menuitem_nearby)))
              addItem = false;
          }
          // Don't show code reader option on main screen!
          if(!forSandwichMenu) {
            if (str.equals(context.getResources().getString(R.string.menuitem_code_reader)))
              addItem = false;
          }
          // Don't show my profile option on main screen!
          if (!forSandwichMenu) {
            if (str.equals(context.getResources().getString(R.string.menuitem_my_profile)))
              addItem = false;
          }
          //Don't show information option on main screen!
          if(!forSandwichMenu) {
            if(str.equals(context.getResources().getString(R.string.menuitem_information)))
              addItem = false;
          }
          // Show favorites on main screen only if it is set there
          if (!forSandwichMenu) {
            if(!IMPApplication.isFavoriteOnMainScreen()) {
              if (str.equals(context.getResources().getString(R.string.menuitem_favorites)))
                addItem = false;
            }
          }
          // Show toplist on main screen only if it is set there
          if (!forSandwichMenu) {
            if(!IMPApplication.isToplistOnMainScreen()) {
              if (str.equals(context.getResources().getString(R.string.menuitem_toplist)))
                addItem = false;
            }
          }
          // Show searching on main screen only if it is set there
          if (!forSandwichMenu) {
            if(!IMPApplication.isFindOnMainScreen()) {
              if (str.equals(context.getResources().getString(R.string.menuitem_find)))
                addItem = false;
            }
          }
          // Show promotion on main screen only if it is set there or a promotion is available
          if (!forSandwichMenu) {
            if(!IMPApplication.hasPromotion() && !IMPApplication.isPromotionOnMainScreen()) {
              if (str.equals(context.getResources().getString(R.string.menuitem_promotion)))
                addItem = false;
            }
          }
          // Show featured on main screen only if it is set there
          if (!forSandwichMenu) {
            if(!IMPApplication.isFeaturedOnMainScreen()) {
              if (str.equals(context.getResources().getString(R.string.menuitem_featured)))
                addItem = false;
            }
          }
          
          //Show find list menu items on main screen only if they are set there
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList1OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list1)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList2OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list2)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList3OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list3)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList4OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list4)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList5OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list5)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList6OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list6)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList7OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list7)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList8OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list8)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList9OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list9)))
                addItem = false;
            }
          }
          
          if(!forSandwichMenu) {
            if(!IMPApplication.isFindList10OnMainScreen()) {
              if(str.equals(context.getResources().getString(R.string.menuitem_get_event_list10)))
                addItem = false;
            }
          }
          
          if (addItem) {
            // The promotion label is replaced by the promotion's display name, and it is left out
            // in either menu when there is no promotion model.
            if (str.equals(context.getResources().getString(R.string.menuitem_promotion))) {
              if (IMPApplication.getPromotionModel() != null) {
                filtered.add(IMPApplication.getPromotionModel().getDisplayName());
              }
            } else {
              filtered.add(str);
            }
          }
        }
      }
    }

    return filtered;
  }

  /**
   * Builds parallel lists of icons and their resource entry names, so index i refers to the same
   * item in both. The promotion entry is swapped for the application's promotion icon, and is left
   * out together with its name when no promotion exists.
   */
  public static class FilterIcons {
    public Context context;
    public List<String> iconNames = new ArrayList<String>();
    public List<Drawable> filteredIcons = new ArrayList<Drawable>();

    public FilterIcons(Context context, TypedArray array) {
      this.context = context;

      for (int i = 0; i < array.length(); i++) {
        // The promotion icon is only shown when a promotion is available
        if (array.getResourceId(i, -1) == R.drawable.list_icon_promotion) {
          if (IMPApplication.getPromotionModel() != null) {
            filteredIcons.add(IMPApplication.getPromotionIcon());
            iconNames.add(context.getResources().getResourceEntryName(array.getResourceId(i, -1)));
          }
        } else {
          filteredIcons.add(context.getResources().getDrawable(array.getResourceId(i, -1)));
          iconNames.add(context.getResources().getResourceEntryName(array.getResourceId(i, -1)));
        }
      }
    }
  }

  /**
   * Sorted by threshold so that floorEntry returns the largest unit not above a given value.
   */
  private static final NavigableMap<Long, String> suffixes = new TreeMap<Long, String>();
  static {
    suffixes.put(1_000L, "k");
    suffixes.put(1_000_000L, "M");
    suffixes.put(1_000_000_000L, "G");
    suffixes.put(1_000_000_000_000L, "T");
    suffixes.put(1_000_000_000_000_000L, "P");
    suffixes.put(1_000_000_000_000_000_000L, "E");
  }

  public static String format(long value) {
    // Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
    if (value == Long.MIN_VALUE) {
      // The smallest long is therefore formatted as "-9.2E", the same as Long.MIN_VALUE + 1.
      return format(Long.MIN_VALUE + 1);
    }

    if (value < 0) {
      return "-" + format(-value);
    }

    if (value < 1000) {
      // deal with easy case
      return Long.toString(value);
    }

    // Values of 1000 and more always find an entry here, because 1000 is the smallest key.
    Map.Entry<Long, String> e = suffixes.floorEntry(value);
    Long divideBy = e.getKey();
    String suffix = e.getValue();

    // For 1550, divideBy is 1000 and truncated is 1550 / 100 = 15. For 123456, truncated is 1234.
    long truncated = value / (divideBy / 10); // the number part of the output
                                              // times 10
    boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
    return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
  }

  /**
   * Every line gets a trailing "\n", so a final line without one gains it, and "\r\n" endings
   * become "\n". The default charset is used, and the reader is closed once the end of the stream
   * is reached.
   */
  public static String convertStreamToString(InputStream is) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line = null;
    while ((line = reader.readLine()) != null) {
      sb.append(line).append("\n");
    }
    reader.close();
    return sb.toString();
  }

  public static String readFromInternalStorage(Context context, String fileName) {
    // Stays empty when the file cannot be opened or read, so a missing file reads the same as an
    // empty one.
    String content = "";

    try {
      FileInputStream fis = context.openFileInput(fileName);
      content = convertStreamToString(fis);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return content;
  }

  public static void writeToInternalStorage(Context context, String fileName, String content,
      String errorMessage) {
    try {
      // MODE_PRIVATE replaces any earlier content. The content is written as the whole file in the
      // default charset.
      FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      fOut.write(content.getBytes());
      fOut.close();
    } catch (IOException e) {
      // The toast is shown only for an IOException and only when a message is given; otherwise the
      // failure is silent.
      if (errorMessage != null)
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }
  }
  
  public static IRefreshCallback getRefreshCallback(final SwipeRefreshLayout swipeRefreshLayout) {
    // Lets any code that takes an IRefreshCallback switch the layout's refreshing indicator on and
    // off.
    return new IRefreshCallback() {
      @Override
      public void setRefreshing(boolean refreshing) {
       swipeRefreshLayout.setRefreshing(refreshing);
      }      
    };
  }
}
