/*
 * Base for screens that share a toolbar with a scaled logo, a custom title font, a side drawer and
 * analytics start and stop reporting. Subclasses call initViews after setContentView, because it
 * looks up R.id.toolbar in the inflated layout. onCreateOptionsMenu uses the toolbar field, so
 * initViews must have run before the menu is created. The search item opens the search screen
 * through an intent action.
 */
package com.obrevik.imp.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.ui.navigation.SandwichMenu;
import com.obrevik.imp.ui.view.Utils;

import java.util.List;

public class BaseActivity extends AppCompatActivity {


    protected Toolbar toolbar;
    protected SandwichMenu menu;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops repeated calls from stacking duplicate items in the toolbar menu.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_search:
                        // The search screen is opened by intent action, not by class, as a
                        // single-top activity built by UIManager.
                        Intent i = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.SEARCH");
                        startActivity(i);
                        return true;
                    default:
                        return false;
                }
            }
        });

        // Return true to display menu
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart, so analytics records each period the
        // activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    public void initViews() {
        // Init Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar();

        // Init drawer and decorView
        menu = new SandwichMenu(this, this, getWindow().getDecorView().findViewById(android.R.id.content), toolbar);

        // syncState matches the toggle icon to the drawer state, and the drawer is then closed so
        // every screen starts with it shut.
        menu.getActionBarDrawerToggle().syncState();
        menu.close();
    }

    void initToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Toolbar logo
            Drawable logo = getResources().getDrawable(R.drawable.logo);
            int logoWidth = 0;
            int logoHeight = 0;

            // Check for valid logo
            if (logo != null && logo.getIntrinsicWidth() > 10) {
                ImageView toolbarLogo = (ImageView) findViewById(R.id.action_bar_logo);

                TypedValue tv = new TypedValue();
                // The logo height is set to the theme's action bar height; if that attribute does
                // not resolve, both sizes stay 0.
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    logoHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    logoWidth = getLogoWidth(logoHeight, logo.getIntrinsicHeight(), logo.getIntrinsicWidth());
                }

                // The cast needs the logo resource to be a bitmap image, not a vector or shape
                // drawable.
                Bitmap bitmap = ((BitmapDrawable) logo).getBitmap();
                Drawable logoImage = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, logoWidth, logoHeight, true));

                toolbarLogo.setVisibility(View.VISIBLE);
                toolbarLogo.setImageDrawable(logoImage);
            }
            formatActionBarTitle();
            // The check uses the runtime class, so subclasses of SearchActivity also hide the
            // title block.
            if (this instanceof SearchActivity) {
                LinearLayout layout = (LinearLayout) toolbar.findViewById(R.id.ll_app_title);
                layout.setVisibility(View.GONE);
            }
        }
    }

    public void formatActionBarTitle() {
        TextView titleFirstPart = (TextView) toolbar.findViewById(R.id.action_bar_first_title);
        TextView titleSecondPart = (TextView) toolbar.findViewById(R.id.action_bar_second_title);

        // The font is loaded from assets on each call, and the file must be present in assets.
        Typeface obreVikFont = Typeface.createFromAsset(getAssets(), "NeuronBold.otf");

        titleFirstPart.setTypeface(obreVikFont);
        titleSecondPart.setTypeface(obreVikFont);
    }

    /**
     * Scales the width by the same factor as the height to keep the aspect ratio; for example, a
     * 56 px toolbar and a logo 112 px high and 300 px wide give rate 0.5 and width 150.
     */
    int getLogoWidth(float toolbarHeight, float logoHeight, int logoWidth) {
        // Calculate ratio which must be the same for width and height both
        float rate = toolbarHeight / logoHeight;
        return Math.round(logoWidth * rate);
    }


    /**
     * Passes this activity with the flag false on to Utils.filterStringArray.
     */
    protected List<String> filterStringArray(String[] array) {
        return Utils.filterStringArray(this, array, false);
    }


}
