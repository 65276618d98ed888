/*
 * Loads the available languages from the API, lists them with the current app language
 * highlighted, and switches the app language when one is tapped. The list is fetched in
 * onCreateView and bound only in the success callback. A tap changes the language, finishes the
 * current activity, sets the "login" flag in ObjectTransferManager and brings the main activity to
 * the front.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.IRefreshCallback;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.language.LanguageModel;
import com.obrevik.imp.datamodels.language.LanguagesModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.CustomListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeLanguageFragment extends Fragment implements AdapterView.OnItemClickListener{

    IObreVikApi api = ApiManager.getObreVikApi();
    ListView languageList;
    CustomListAdapter<LanguageModel> adapter;

    /**
     * Starts empty and is replaced by the server list; it becomes null if the response's
     * getLanguages returns null, which setListView checks.
     */
    List<LanguageModel> languages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_language, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        languageList = (ListView) view.findViewById(R.id.lv_language_list);
        getLanguageList();
        return view;
    }

    public void getLanguageList() {

        EventParamModel param = new EventParamModel();

        // The refresh callback does nothing with the value it receives.
        api.get_language_list(param, new CallbackBase<LanguagesModel>(getActivity(), getTargetFragment(), new IRefreshCallback() {
            @Override
            public void setRefreshing(boolean b) {

            }
        }) {
            @Override
            public void onSuccess(LanguagesModel o) {
                languages = o.getLanguages();
                setListView();
            }

        });


    }

    public void setListView() {
        if(languages != null) {

            adapter = new CustomListAdapter<LanguageModel>(getActivity(), languages, R.layout.listitem_information) {
                @Override
                protected Object initViewHolder(View convertView) {
                    ViewHolder vh = new ViewHolder();
                    vh.ivImage = (ImageView) convertView.findViewById(R.id.iv_logo);
                    vh.tvLanguage = (TextView) convertView.findViewById(R.id.tv_listitem_information);
                    // The text colours of a fresh row are saved so a recycled row that once showed
                    // the current language can be reset to them.
                    vh.defaultColors = vh.tvLanguage.getTextColors();
                    return vh;
                }

                @Override
                protected void setupViewsInViewHolder(Object viewHolder, int position, View convertView) {
                    ViewHolder vh = (ViewHolder) viewHolder;
                    vh.ivImage.setVisibility(View.GONE);

                    vh.tvLanguage.setText(languages.get(position).getLanguageDisplayName());

                    // Codes are compared case-insensitively; for example "EN" and "en" match, and
                    // that row is drawn in the dark brand colour.
                    if(UIManager.getLanguage().toLowerCase().equals(languages.get(position).getLanguageCode().toLowerCase())){
                        vh.tvLanguage.setTextColor(getResources().getColor(R.color.brand_color_dark));

                    } else {
                        vh.tvLanguage.setTextColor(vh.defaultColors);
                    }

                }
            };

            languageList.setAdapter(adapter);
            languageList.setOnItemClickListener(this);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen code is applied first, then the "login" entry is put in ObjectTransferManager
        // for whichever screen reads it. The main activity is reordered to the front rather than
        // created anew when an instance of it already exists.
        IMPApplication.changeLanguage(languages.get(position).getLanguageCode());
        getActivity().finish();
        ObjectTransferManager.putObject("login",true);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }


    private static class ViewHolder {
        public ImageView ivImage;
        public TextView tvLanguage;
        public ColorStateList defaultColors;
    }
	
}
