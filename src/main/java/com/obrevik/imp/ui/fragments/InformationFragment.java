/*
 * Builds a two-section information list whose groups are always expanded, and acts on taps on its
 * items. onCreateView calls prepareList to load headers and items from string arrays, then
 * setExpandListView to build the adapter and expand every group. onChildClick identifies the
 * tapped item by comparing its displayed title with localized string resources. Three of the items
 * open a WebViewFragment with a URL, one opens the store page for this app, and one opens an email
 * chooser.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.ui.list.ExpListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class InformationFragment extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {


    private static final String EMAIL_INTENT_TYPE = "application/octet-stream";
    private ExpListAdapter listAdapter;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    /**
     * The instance is a LinkedHashMap, so iteration follows insertion order: the contact section
     * comes first and the help section second. The adapter receives this map.
     */
    private HashMap<String, List<String>> listDataChild;
    /**
     * Scheme used as the data of the feedback email intent.
     */
    private static final String MAILTO = "mailto:";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_information, container, false);

        IMPApplication.changeLanguage(UIManager.getLanguage());
        expListView = (ExpandableListView) v.findViewById(R.id.expandable);

        prepareList();
        setExpandListView();

        return v;
    }

    /**
     * The header array needs at least two entries, or get(1) throws IndexOutOfBoundsException.
     * Header 0 receives the contact items and header 1 the help items. Any further headers get no
     * entry in the map.
     */
    private void prepareList() {

        listDataHeader = new ArrayList<String>();
        listDataChild = new LinkedHashMap<String, List<String>>();

        listDataHeader = Arrays.asList(getResources().getStringArray(R.array.information_headers));

        // Copied into ArrayList, so unlike the header list these item lists can be resized.
        List<String> contactMenu = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.information_contact)));
        List<String> helpMenu = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.information_help)));

        listDataChild.put(listDataHeader.get(0), contactMenu);
        listDataChild.put(listDataHeader.get(1), helpMenu);

    }

    /**
     * Subclasses ExpListAdapter with holder creation and binding for groups and items. The adapter
     * keeps holders as Object, and the setup methods cast them back to Group or Child. After the
     * adapter is set, every header index is expanded.
     */
    private void setExpandListView() {

        listAdapter = new ExpListAdapter<String, String>(getActivity(), listDataChild, R.layout.listgroup_information, R.layout.listitem_information) {

            @Override
            protected Object initChildViewHolder(View view) {

                // Child is an inner class, so an enclosing ViewHolder instance is needed to create
                // it.
                ViewHolder vholder = new ViewHolder();
                ViewHolder.Child viewHolderChild = vholder.new Child();
                viewHolderChild.tvTitle = (TextView) view.findViewById(R.id.tv_listitem_information);
                viewHolderChild.ivIcon = (ImageView) view.findViewById(R.id.iv_logo);
                return viewHolderChild;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object viewHolder, String group, int groupPosition) {

                ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
                vhGroup.tvGroupTitle.setText(group.toUpperCase());

            }

            @Override
            protected void setupChildViewsInViewHolder(Object viewHolder, String child, int groupPosition, int childPosition) {

                ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;

                // Titles are shown upper-cased. onChildClick reads the title from the adapter
                // rather than from this view, so the case change does not affect matching.
                vhChild.tvTitle.setText(child.toUpperCase());
                // The icon view exists in the item layout but is hidden for every item.
                vhChild.ivIcon.setVisibility(View.GONE);

            }

            @Override
            protected Object initGroupViewHolder(View view) {

                ViewHolder vholder = new ViewHolder();
                ViewHolder.Group viewHolderGroup = vholder.new Group();
                viewHolderGroup.tvGroupTitle = (TextView) view.findViewById(R.id.tv_listgroup_information);
                return viewHolderGroup;

            }

        };

        expListView.setOnChildClickListener(this);
        expListView.setAdapter(listAdapter);

        for (int i = 0; i < listDataHeader.size(); i++) {
            expListView.expandGroup(i);
        }

        // Groups stay expanded: re-expand any group that gets collapsed
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expListView.expandGroup(groupPosition);
            }
        });

        // Removes the expand/collapse arrow, since the groups can never stay collapsed.
        expListView.setGroupIndicator(null);


    }

    /**
     * Returning false leaves the click to the list's default handling.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

        return false;
    }

    /**
     * Matches the tapped item's title against localized strings taken from the same resources as
     * the list, so the match holds in any language. A title that matches none of the branches does
     * nothing. Returning false leaves default handling in place.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        String menu = listAdapter.getChildTitle(groupPosition, childPosition);
        if (menu.equals(getResources().getString(R.string.submenuitem_costumer_service))) {
            Bundle args = new Bundle();
            // WebViewFragment receives the page address under the key "information".
            args.putString("information", getResources().getString(R.string.info_url_contact));
            FragmentManager fm = getFragmentManager();
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(args);
            // The animation arguments are enter, exit, pop-enter and pop-exit. The back-stack
            // entry means Back returns to this list.
            fm.beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
                    .replace(R.id.content_frame, webViewFragment).addToBackStack(webViewFragment.getClass().getName()).commit();
        } else if (menu.equals(getResources().getString(R.string.submenuitem_rating_store_android))) {
            final String appPackageName = getActivity().getPackageName();
            // Opens the store page for this app's own package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } else if (menu.equals(getResources().getString(R.string.submenuitem_feedback))) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse(MAILTO));
            emailIntent.setType("message/rfc822");
            // Recipient and subject come from resources, and the chooser lets the user pick which
            // mail app sends the message.
            emailIntent.putExtra(Intent.EXTRA_EMAIL,new String []{getResources().getString(R.string.info_email_email_address_android)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.info_email_email_subject));
            startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.info_email_chooser_title)));
        } else if (menu.equals(getResources().getString(R.string.submenuitem_customer_info))) {
            Bundle args = new Bundle();
            args.putString("information", getResources().getString(R.string.info_url_help));
            FragmentManager fm = getFragmentManager();
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(args);
            fm.beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
                    .replace(R.id.content_frame, webViewFragment).addToBackStack(webViewFragment.getClass().getName()).commit();
        } else if (menu.equals(getResources().getString(R.string.submenuitem_term))) {
            Bundle args = new Bundle();
            args.putString("information", getResources().getString(R.string.info_url_terms));
            FragmentManager fm = getFragmentManager();
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(args);
            fm.beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
                    .replace(R.id.content_frame, webViewFragment).addToBackStack(webViewFragment.getClass().getName()).commit();
        } else if (menu.equals(getResources().getString(R.string.submenuitem_privacy_policy))) {
            Bundle args = new Bundle();
            args.putString("information", getResources().getString(R.string.info_url_privacy_policy));
            FragmentManager fm = getFragmentManager();
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(args);
            fm.beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
                    .replace(R.id.content_frame, webViewFragment).addToBackStack(webViewFragment.getClass().getName()).commit();
        }

        return false;
    }

    /**
     * Group and Child are non-static inner subclasses, so each needs an enclosing ViewHolder when
     * created.
     */
    private static class ViewHolder {

        class Group extends ViewHolder {
            public TextView tvGroupTitle;
        }

        class Child extends ViewHolder {

            public TextView tvTitle; // Title
            public ImageView ivIcon;
        }
    }
}
