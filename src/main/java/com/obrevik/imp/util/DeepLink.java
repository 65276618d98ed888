/*
 * Turns an incoming link URI into a screen launch: resolveDeepLink takes the shortlink id from the
 * URL, asks the API which item it names, then starts the program, actor or venue screen with the
 * item in an extra. Venue links need a second API call, so that screen starts only after both
 * calls succeed. The context starts the screens; the activity goes to each callback.
 */
package com.obrevik.imp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.datamodels.shortlink.ShortlinkDataModel;
import com.obrevik.imp.datamodels.shortlink.ShortlinkParamModel;
import com.obrevik.imp.datamodels.venue.VenueDetailModel;
import com.obrevik.imp.datamodels.venue.VenueDetailParamModel;
import com.obrevik.imp.managers.ApiManager;

public class DeepLink {

    private Activity activity;
    private Context context;

    public DeepLink(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
    }

    public void resolveDeepLink(Uri appLinkData) {
        try {
            String shortlink = appLinkData.toString();
            // the shortlink id is the fifth '/'-separated part of the URL
            String[] shortlinkArr = shortlink.split("/");
            shortlink = shortlinkArr[4];

            ApiManager.getObreVikApi().getShortlinkData(new ShortlinkParamModel(shortlink), new CallbackBase<ShortlinkDataModel>(activity, "", false) {

                @Override
                public void onSuccess(ShortlinkDataModel shortlinkDataModel) {
                    // An item type matching none of the cases starts nothing.
                    switch (shortlinkDataModel.getItemType()) {
                        case "NetProgram_Id":
                            Intent programIntent = UIManager.getIntentForSingleTopActivity(ActivityName.PROGRAM_ACTIVITY);
                            // Ids go into extras as strings, so item id 42 becomes "42".
                            programIntent.putExtra("programId", Integer.toString(shortlinkDataModel.getItemId()));
                            context.startActivity(programIntent);
                            break;
                        case "Venue_Id":
                            // The venue screen takes the venue's server name, so the id is looked up first.
                            ApiManager.getObreVikApi().get_venue(new VenueDetailParamModel(Integer.toString(shortlinkDataModel.getItemId())), new CallbackBase<VenueDetailModel>(activity, "", false) {
                                @Override
                                public void onSuccess(VenueDetailModel venueDetailModel) {
                                    Intent venueIntent = UIManager.getIntentForSingleTopActivity(ActivityName.VENUE_ACTIVITY);
                                    // Despite the key, this extra holds the server name from the
                                    // venue reply, not the numeric id.
                                    venueIntent.putExtra("venueId", venueDetailModel.getServerName());
                                    context.startActivity(venueIntent);
                                }
                            });
                            break;
                        case "Actor_Id":
                            Intent actorIntent = UIManager.getIntentForSingleTopActivity(ActivityName.ACTOR_ACTIVITY);
                            actorIntent.putExtra("actorId", Integer.toString(shortlinkDataModel.getItemId()));
                            context.startActivity(actorIntent);
                            break;
                    }

                }
            });

        } catch (Exception e) {
            // Failures thrown inside the try are only printed, so a malformed link starts no
            // screen and shows no message.
            e.printStackTrace();
        }
    }


}
