/*
 * Robolectric tests that drive the app's screens against served test data and check likes, watched
 * marks, favourites, ratings and the favourites game, both on screen and through direct calls to
 * ApiManager's API. Most tests begin with logIn, which signs in through the login screen and waits
 * until ApiManager holds the nickname. Replies arrive asynchronously, so each UI step is followed
 * by waitFor on a Condition. Server state is then read back through favorites() or watched(),
 * which force a cache refresh first, or through the Reply holder, whose code stays 0 unless
 * onFailed ran.
 */
package com.obrevik.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.FavoriteModel;
import com.obrevik.imp.datamodels.favorite.GetFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.rating.AddRatingModel;
import com.obrevik.imp.datamodels.rating.AddRatingParamModel;
import com.obrevik.imp.datamodels.watched.GetWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.activities.LoginActivity;
import com.obrevik.imp.ui.activities.MultiActivity;
import com.obrevik.imp.ui.activities.ProgramActivity;
import com.obrevik.imp.ui.activities.SearchActivity;
import com.obrevik.imp.ui.activities.VenueActivity;
import com.obrevik.imp.ui.activities.WatchedAndFavoritesActivity;
import com.obrevik.imp.ui.fragments.FavoritesFragment;
import com.obrevik.imp.ui.fragments.WatchedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-19: likes, watched items, favourites, ratings and the favourites game, as anna@example.org. */
public class LikesTest extends AppTestBase {

    @Test
    public void likeAndUnlikeAProgram() {
        logIn();
        // open waits until the like counter is drawn, so the parse below always sees a number.
        Activity page = open(ProgramActivity.class, "PROGRAM", "programId", "12");
        final TextView likes = (TextView) page.findViewById(R.id.tvLike);
        // The count is read from the screen rather than assumed, so the test holds for any
        // starting number of likes: with 3 before, the test waits for 4 after this tap and for 3
        // again after the second tap.
        final int before = Integer.parseInt(likes.getText().toString());
        // The counter changes only once the server's reply arrives, hence the wait instead of an
        // immediate assert.
        page.findViewById(R.id.llLike).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return likes.getText().toString().equals(String.valueOf(before + 1));
            }
        });
        // the server counts the like: a fresh page shows it, and it is among my favourites
        TextView again = (TextView) open(ProgramActivity.class, "PROGRAM", "programId", "12").findViewById(R.id.tvLike);
        // A second activity is built for the same program, so this count comes from a new fetch
        // and not from the first page's local update.
        assertEquals(String.valueOf(before + 1), again.getText().toString());
        assertTrue(names(favorites()).contains("The Comedy of Errors"));

        // The same control on the first page toggles the like off, so its counter must fall back
        // to the original value.
        page.findViewById(R.id.llLike).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return likes.getText().toString().equals(String.valueOf(before));
            }
        });
        assertFalse(names(favorites()).contains("The Comedy of Errors"));
    }

    @Test
    public void watchAndUnwatchAProgram() {
        logIn();
        Activity page = open(ProgramActivity.class, "PROGRAM", "programId", "12");
        final TextView watchers = (TextView) page.findViewById(R.id.tvWatched);
        final int before = Integer.parseInt(watchers.getText().toString());
        // This follows the same toggle pattern as the like test, on the watched counter and its
        // llWatched control.
        page.findViewById(R.id.llWatched).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return watchers.getText().toString().equals(String.valueOf(before + 1));
            }
        });
        TextView again = (TextView) open(ProgramActivity.class, "PROGRAM", "programId", "12").findViewById(R.id.tvWatched);
        assertEquals(String.valueOf(before + 1), again.getText().toString());

        page.findViewById(R.id.llWatched).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return watchers.getText().toString().equals(String.valueOf(before));
            }
        });
        // The server's count is also checked after unwatching; the like test checks the favourites
        // list at this point instead.
        again = (TextView) open(ProgramActivity.class, "PROGRAM", "programId", "12").findViewById(R.id.tvWatched);
        assertEquals(String.valueOf(before), again.getText().toString());
    }

    @Test
    public void likingOrWatchingLoggedOutAsksForLogin() {
        // There is no logIn here, so the page opens with no token.
        Activity page = open(ProgramActivity.class, "PROGRAM", "programId", "12");
        String likes = ((TextView) page.findViewById(R.id.tvLike)).getText().toString();
        page.findViewById(R.id.llLike).performClick();
        // A like tap without a login must raise the login-required alert instead of counting the
        // like.
        assertNotNull(dialogSaying(page.getString(R.string.alert_message_login_required)));
        // Clearing Robolectric's record of shown dialogs keeps the first alert from satisfying the
        // second lookup, so the watched tap must raise its own alert.
        ShadowDialog.reset();
        page.findViewById(R.id.llWatched).performClick();
        AlertDialog dialog = dialogSaying(page.getString(R.string.alert_message_login_required));
        settle(300);
        // After a pause the like counter is unchanged, which shows the refused tap counted
        // nothing.
        assertEquals(likes, ((TextView) page.findViewById(R.id.tvLike)).getText().toString());
        // "log in" opens the login screen
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        // getNextStartedActivity returns the intent that the positive button started, and its
        // action must be the login screen's.
        assertEquals("com.obrevik.intent.action.LOGIN", shadowOf(page).getNextStartedActivity().getAction());

        // the server itself refuses a token function without a token
        Reply<FavoriteContainerModel> reply = new Reply<>();
        ApiManager.getObreVikApi().getFavorites(new GetFavoriteParamModel(1), reply);
        // Reply's code is set only by onFailed, so 5001 shows that the call failed rather than
        // succeeded with the default 0.
        assertEquals(5001, reply.await().code);
    }

    /** From the full list of people found: like, unlike, watch and unwatch a person by tapping the same row again. */
    @Test
    public void likeAndWatchAPersonFromSearchResults() throws Exception {
        serveBergFamily();
        logIn();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.SEARCH")).setup();
        ListView all = allSearchResults(c.get(), "berg");
        // The loop keeps the last row whose first name matches; row stays -1 only if no row
        // matches.
        int row = -1;
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            if (((PersonModel) all.getAdapter().getItem(i)).getFirstName().equals("Lars")) {
                row = i;
            }
        }
        // The adapter's own item is kept, so isFavorite and isWatched are read from the object
        // that the row's replies update.
        final PersonModel lars = (PersonModel) all.getAdapter().getItem(row);
        // Each tap goes through tap(), which lets the list settle first so the row's child view
        // exists at its current position.
        tap(all, row, R.id.iv_favorite_button);
        waitFor(new Condition() {
            public boolean holds() {
                return lars.isFavorite();
            }
        });
        assertTrue(names(favorites()).contains("Lars Berg"));
        tap(all, row, R.id.iv_favorite_button);
        waitFor(new Condition() {
            public boolean holds() {
                return !lars.isFavorite();
            }
        });
        assertFalse(names(favorites()).contains("Lars Berg"));

        tap(all, row, R.id.iv_watched_button);
        waitFor(new Condition() {
            public boolean holds() {
                return lars.isWatched();
            }
        });
        // Only one watched person is expected, so the first actor entry must be the one just
        // marked.
        assertEquals("Lars Berg", watched().getActorIds().get(0).getName());
        tap(all, row, R.id.iv_watched_button);
        waitFor(new Condition() {
            public boolean holds() {
                return !lars.isWatched();
            }
        });
        assertTrue(watched().getActorIds().isEmpty());

        // liked again, and the search left before the server answers
        tap(all, row, R.id.iv_favorite_button);
        // The search screen is finished and destroyed right after the tap, before the reply
        // arrives; the wait below checks that the late reply still marks the person as a
        // favourite.
        c.get().finish();
        c.pause().stop().destroy();
        waitFor(new Condition() {
            public boolean holds() {
                return lars.isFavorite();
            }
        });
    }

    /** Taps a button of a row on screen, once the screen is drawn again, as before any tap of a user. */
    private static void tap(ListView list, int row, int button) {
        // settle lets pending layout run, so getChildAt sees the rows as they are currently drawn.
        settle(50);
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible one: row 7 with first visible position 5 is child 2.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(button).performClick();
    }

    @Test
    public void seeAndRemoveMyFavourites() {
        logIn();
        // a second liked program: the programs group stays after one removal and goes after the second
        Reply<FavoriteContainerModel> liked = new Reply<>();
        // Program 14 is liked through the API before the screen opens, so the programs group holds
        // two entries; code 0 means onFailed never ran.
        ApiManager.getObreVikApi().add_favorite(new ModifyFavoriteParamModel("program", "14"), liked);
        assertEquals(0, liked.await().code);
        WatchedAndFavoritesActivity a = Robolectric.buildActivity(WatchedAndFavoritesActivity.class,
                UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.FAVORITE")).setup().get();
        // list() picks the favourites fragment's expandable list, and the wait covers the
        // fragment's asynchronous load.
        final ExpandableListView list = list(a, FavoritesFragment.class);
        waitFor(new Condition() {
            public boolean holds() {
                return rows(list).contains("Peer Gynt Suite");
            }
        });
        assertTrue(rows(list).contains("Ingrid Solberg"));
        // row() builds a fresh child view from the adapter, so the click reaches the button's
        // listener as the adapter sets it.
        row(list, "Peer Gynt Suite").findViewById(R.id.iv_favorite_button).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return !rows(list).contains("Peer Gynt Suite");
            }
        });
        // The people group must survive the removal of one program.
        assertTrue(rows(list).contains("Ingrid Solberg"));
        assertFalse(names(favorites()).contains("Peer Gynt Suite"));

        // Removing the second program empties the programs group, which must disappear, leaving
        // exactly one group.
        row(list, "Northern Lights Tour").findViewById(R.id.iv_favorite_button).performClick();
        waitFor(groups(list, 1));
        assertEquals("[Ingrid Solberg]", rows(list).toString());
        row(list, "Ingrid Solberg").findViewById(R.id.iv_favorite_button).performClick();
        // Removing the last favourite leaves no groups at all.
        waitFor(groups(list, 0));
    }

    @Test
    public void seeAndRemoveMyWatchedItems() {
        logIn();
        // The FAVORITE action opens the activity that hosts both fragments, and the watched one is
        // picked by its type.
        WatchedAndFavoritesActivity a = Robolectric.buildActivity(WatchedAndFavoritesActivity.class,
                UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.FAVORITE")).setup().get();
        final ExpandableListView list = list(a, WatchedFragment.class);
        waitFor(new Condition() {
            public boolean holds() {
                return rows(list).contains("Hamlet") && rows(list).contains("Grieg Concert Hall");
            }
        });
        // Unwatching one program must leave the watched venue in the list.
        row(list, "Hamlet").findViewById(R.id.iv_watched_button).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return !rows(list).contains("Hamlet");
            }
        });
        assertTrue(rows(list).contains("Grieg Concert Hall"));

        // a watched list read once is served from the cache while offline
        GetWatchedParamModel request = new GetWatchedParamModel();
        // The same request object is used online and offline, so both calls ask for the same
        // cached entry.
        Reply<WatchedContainerModel> online = new Reply<>();
        ApiManager.getObreVikApi().get_watched_items(request, online);
        assertEquals(0, online.await().code);
        // At this point exactly one venue is watched.
        assertEquals(1, online.value.getVenueIds().size());
        // Robolectric's ConnectivityManager shadow is given no active network.
        shadowOf((ConnectivityManager) a.getSystemService(a.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The connectivity broadcast is delivered to the receiver directly, so that ApiManager
        // reads the network state again and checkNetwork turns false.
        new ApiManager.ConnectionChangeReceiver().onReceive(a, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(ApiManager.checkNetwork());
        Reply<WatchedContainerModel> offline = new Reply<>();
        ApiManager.getObreVikApi().get_watched_items(request, offline);
        // With no network the reply still carries the venue, read from the cache that the online
        // call filled.
        assertEquals("Grieg Concert Hall", offline.await().value.getVenueIds().get(0).getName());
    }

    @Test
    public void rateAVenueAfterARestartThenTryAgain() throws Exception {
        logIn();
        // The restart after logIn discards the in-memory ApiManager, so the signature shown later
        // must come from what the login saved.
        restartApiManager();
        // Here the venueId extra is the venue's name string.
        Activity page = open(VenueActivity.class, "VENUE", "venueId", "Harbour Theatre");
        // The star control opens the venue's ratings list, and settle lets the list appear before
        // it is looked up.
        page.findViewById(R.id.llstar).performClick();
        settle(300);
        final ListView list = (ListView) page.findViewById(R.id.lv_ratings);
        assertNotNull("the venue's ratings stay open", list);
        waitFor(new Condition() {
            public boolean holds() {
                // The adapter stays null until the ratings arrive, so it is checked before texts
                // reads it.
                return list.getAdapter() != null && texts(list).contains("Nice old house.");
            }
        });

        // The comment button raises the rating dialog, and dialogSaying(null) finds that dialog by
        // its rating bar.
        page.findViewById(R.id.add_comment_button).performClick();
        final AlertDialog rate = dialogSaying(null);
        ((RatingBar) rate.findViewById(R.id.rbRatingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.etRatingComment)).setText("Cosy seats.");
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return texts(list).contains("Cosy seats.");
            }
        });
        // The print goes to the test log only, and nothing asserts on it.
        System.out.println("venue ratings: " + texts(list));
        // signed with the nickname the login stored, though the app was restarted since
        assertTrue(texts(list).contains("Anna"));

        // rating the same venue again: the app finds my rating and says so
        ShadowDialog.reset();
        // This user's rating is now listed, so the button shows the E1002 message instead of the
        // rating dialog.
        page.findViewById(R.id.add_comment_button).performClick();
        assertNotNull(dialogSaying(page.getString(R.string.E1002)));
        // and the server refuses a second rating too
        Reply<AddRatingModel> twice = new Reply<>();
        // The rating is sent straight to the server, past the screen's own check, and the refusal
        // code must match the E1002 resource name.
        ApiManager.getObreVikApi().add_client_rating(new AddRatingParamModel("Venue_Id", 1, 2, "Again", "Anna", 0), twice);
        assertEquals(1002, twice.await().code);
    }

    @Test
    public void rateAfterARatingWithNeitherScoreNorComment() throws Exception {
        // Before the app starts, the served data gains a rating by client 1 on program 12 with
        // score 0 and an empty comment.
        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                ((ArrayNode) data.path("ratings")).addObject().put("type", "NetProgram_Id").put("item", 12).put("client", 1)
                        .put("signature", "Anna").put("score", 0).put("comment", "").put("day", -1);
            }
        });
        logIn();
        Activity page = open(ProgramActivity.class, "PROGRAM", "programId", "12");
        page.findViewById(R.id.llstar).performClick();
        settle(300);
        page.findViewById(R.id.add_comment_button).performClick();
        // The test asserts that the rating dialog still opens, which the venue test shows an
        // existing rating otherwise prevents.
        assertNotNull(dialogSaying(null));
    }

    @Test
    public void myRatingsOpenTheRatedProgram() {
        logIn();
        Reply<AddRatingModel> rated = new Reply<>();
        // Program 11 is rated through the API so that my ratings have an entry to show; code 0
        // means no failure.
        ApiManager.getObreVikApi().add_client_rating(new AddRatingParamModel("NetProgram_Id", 11, 5, "", "Anna", 0), rated);
        assertEquals(0, rated.await().code);

        // my profile left before my ratings come
        ActivityController<MultiActivity> left = myProfile();
        // The ratings row is tapped and the activity destroyed at once, before the ratings reply;
        // settle gives that late reply time to reach the destroyed screen before a new profile
        // opens.
        tapRow(left.get(), R.string.submenuitem_ratings);
        left.get().finish();
        left.pause().stop().destroy();
        settle(500);

        // A fresh profile screen is opened, and this time clickRow pauses after the tap.
        MultiActivity profile = myProfile().get();
        clickRow(profile, R.string.submenuitem_ratings);
        final ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.expandable_ratings);
        waitFor(new Condition() {
            public boolean holds() {
                // hamlet returns -1 until a group showing the title exists.
                return hamlet(list) >= 0;
            }
        });
        int g = hamlet(list);
        // The group is expanded and a child view is built from the adapter, because
        // performItemClick needs a real view and a flat position.
        list.expandGroup(g);
        View child = list.getExpandableListAdapter().getChildView(g, 0, true, null, list);
        // getPackedPositionForChild packs group g and child 0, and getFlatListPosition turns that
        // into the expanded list's row position.
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.obrevik.intent.action.PROGRAM", next.getAction());
        // The started intent is built into a real ProgramActivity to check that it loads the rated
        // program.
        Activity program = Robolectric.buildActivity(ProgramActivity.class, next).setup().get();
        waitFor(loaded(program));
        assertTrue(screenTexts(program).contains("Hamlet"));
    }

    @Test
    public void favouritesGameFromMyProfile() {
        logIn();
        MultiActivity profile = myProfile().get();
        // No wait follows the tap, so the card tap below lands before the first pair of cards has
        // arrived.
        tapRow(profile, R.string.submenuitem_game);
        // a card tapped before the first pair has come picks nothing
        profile.findViewById(R.id.ll_first_card).performClick();
        final TextView first = (TextView) profile.findViewById(R.id.tv_first_card_name);
        final TextView second = (TextView) profile.findViewById(R.id.tv_second_card_name);
        waitFor(new Condition() {
            public boolean holds() {
                return first.getText().length() > 0;
            }
        });
        assertTrue(second.getText().length() > 0);
        String instruction = ((TextView) profile.findViewById(R.id.tv_instruciton)).getText().toString();
        // The instruction's opening words are fixed, and the full text is passed as the failure
        // message.
        assertTrue(instruction, instruction.startsWith("Pick the "));
        String picked = first.getText().toString();
        System.out.println("game: " + screenTexts(profile));
        // The first card's name is not a favourite before the pick, so finding it afterwards shows
        // that the pick added it.
        assertFalse(names(favorites()).contains(picked));

        profile.findViewById(R.id.ll_first_card).performClick();
        // A fixed pause gives the pick's reply time to arrive before the favourites are read.
        settle(1500);
        FavoriteContainerModel mine = favorites();
        assertTrue(names(mine).contains(picked));

        // the other jobs' tests expect the data's favourites: take the pick back
        String[] kinds = {"program", "actor", "venue"};
        // kinds and groups are parallel, so index k pairs the kind name sent to the server with
        // the list of that kind.
        List[] groups = {mine.getNetProgramIds(), mine.getActorIds(), mine.getVenueIds()};
        for (int k = 0; k < kinds.length; k++) {
            for (Object f : groups[k]) {
                if (((FavoriteModel) f).getName().equals(picked)) {
                    Reply<FavoriteContainerModel> undone = new Reply<>();
                    // The id is turned into a string by concatenation before it goes into
                    // ModifyFavoriteParamModel, and code 0 confirms the delete.
                    ApiManager.getObreVikApi().delete_favorite(new ModifyFavoriteParamModel(kinds[k], "" + ((FavoriteModel) f).getId()), undone);
                    assertEquals(0, undone.await().code);
                }
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The group of my ratings that shows the program Hamlet, or -1. */
    private static int hamlet(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            // Group views are built from the adapter and their texts searched for the upper-case
            // title; a null adapter counts as not yet loaded and gives -1.
            if (texts(adapter.getGroupView(g, false, null, list)).contains("HAMLET")) {
                return g;
            }
        }
        return -1;
    }

    /** Logs in as the data's user through the login screen. */
    private static void logIn() {
        // The login screen is filled in and submitted as a user would, and the wait ends once
        // ApiManager reports the nickname.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.LOGIN")).setup().get();
        ((EditText) a.findViewById(R.id.etEmail)).setText("anna@example.org");
        ((EditText) a.findViewById(R.id.etPassword)).setText("secret1");
        a.findViewById(R.id.btnSignin).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return "Anna".equals(ApiManager.getNickName());
            }
        });
    }

    /** What a restart does to ApiManager: a new one reads the saved user data from the preferences. */
    private static void restartApiManager() throws Exception {
        // The private static instance field is cleared by reflection, so init builds a new
        // ApiManager from the saved preferences.
        Field f = ApiManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ApiManager.init(RuntimeEnvironment.getApplication());
        // PORT from the base class is set on the new instance's configuration.
        ApiManager.getApiConfiguration().setApiPort(PORT);
    }

    private static Activity open(Class<? extends Activity> type, String action, String extra, String value) {
        // The action is the app's prefix plus the short name, and one string extra names the item
        // to show.
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action." + action).putExtra(extra, value);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        // The wait uses loaded(), so every caller receives a page whose like counter and control
        // are ready.
        waitFor(loaded(a));
        return a;
    }

    private static Condition loaded(final Activity a) {
        return new Condition() {
            public boolean holds() {
                TextView likes = (TextView) a.findViewById(R.id.tvLike);
                View like = a.findViewById(R.id.llLike);
                // Loaded means the like counter has text and the like control has a listener; both
                // must hold before a test reads the count or taps, and venue pages are checked the
                // same way.
                return likes != null && likes.getText().length() > 0 && like.hasOnClickListeners();
            }
        };
    }

    private static ActivityController<MultiActivity> myProfile() {
        // Unlike open(), this uses a non-single-top intent, and its fragment extra is the
        // my-profile menu title.
        Intent intent = UIManager.getIntentForActivity("com.obrevik.intent.action.MULTI")
                .putExtra("fragment", RuntimeEnvironment.getApplication().getString(R.string.menuitem_my_profile));
        // The controller is returned so that a test can pause, stop and destroy the activity
        // itself.
        return Robolectric.buildActivity(MultiActivity.class, intent).setup();
    }

    private static void clickRow(Activity a, int title) {
        tapRow(a, title);
        // clickRow adds a pause after the tap so that replies can begin to arrive.
        settle(200);
    }

    /** Taps a row of my profile and shows the screen it opens, before any reply has come. */
    private static void tapRow(Activity a, int title) {
        ListView menu = (ListView) a.findViewById(R.id.lv_myprofile);
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row is matched when its adapter item equals the title string.
            if (adapter.getItem(i).equals(a.getString(title))) {
                menu.performItemClick(adapter.getView(i, null, menu), i, i);
                // Pending fragment transactions run at once, so the opened screen's views exist
                // when tapRow returns.
                a.getFragmentManager().executePendingTransactions();
                return;
            }
        }
        throw new AssertionError("no row " + a.getString(title));
    }

    private static ExpandableListView list(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            // Among fragments of the type, the first whose view is not a direct child of
            // content_frame is taken; both fragment types are read through the same
            // expandable_favorites id.
            if (type.isInstance(f) && f.getView() != null && f.getView().getParent() != a.findViewById(R.id.content_frame)) {
                return (ExpandableListView) f.getView().findViewById(R.id.expandable_favorites);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Condition groups(final ExpandableListView list, final int count) {
        return new Condition() {
            public boolean holds() {
                // groups() turns a group count into a condition that a test can wait for.
                return list.getExpandableListAdapter().getGroupCount() == count;
            }
        };
    }

    /** The rows of all groups, as a user sees them after opening each group. */
    private static List<String> rows(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group is expanded on the way, as a user would open it, before its children are
            // read.
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.add(((TextView) row(list, g, c).findViewById(R.id.tvListItemTitle)).getText().toString());
            }
        }
        return out;
    }

    private static View row(ExpandableListView list, int g, int c) {
        // Passing a null convertView makes the adapter produce a new view on each call.
        return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
    }

    private static View row(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View v = row(list, g, c);
                // The first child whose title text equals the given title is returned.
                if (((TextView) v.findViewById(R.id.tvListItemTitle)).getText().toString().equals(title)) {
                    return v;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A shown alert dialog with this message (null: the rating dialog). */
    private static AlertDialog dialogSaying(String message) {
        // settle runs first so that a dialog raised by the last click is already shown.
        settle(300);
        List<String> seen = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only alert dialogs that are still showing are considered, and their messages are
            // kept for the failure text.
            if (d instanceof AlertDialog && d.isShowing()) {
                CharSequence m = shadowOf((AlertDialog) d).getMessage();
                seen.add(String.valueOf(m));
                // With null, the rating dialog is recognised by its rating bar; otherwise the
                // message must equal the given text exactly.
                if (message == null ? d.findViewById(R.id.rbRatingBar) != null : m != null && message.equals(m.toString())) {
                    return (AlertDialog) d;
                }
            }
        }
        throw new AssertionError("no dialog saying " + message + " among " + seen);
    }

    private static FavoriteContainerModel favorites() {
        // Forcing a refresh of get_favorites makes this read come from the server rather than from
        // an earlier cached reply.
        ApiManager.getCacheConfiguration().setForceRefresh("get_favorites");
        Reply<FavoriteContainerModel> reply = new Reply<>();
        ApiManager.getObreVikApi().getFavorites(new GetFavoriteParamModel(1), reply);
        return reply.await().value;
    }

    private static WatchedContainerModel watched() {
        ApiManager.getCacheConfiguration().setForceRefresh("get_watched_items");
        Reply<WatchedContainerModel> reply = new Reply<>();
        ApiManager.getObreVikApi().get_watched_items(new GetWatchedParamModel(), reply);
        return reply.await().value;
    }

    private static List<String> names(FavoriteContainerModel m) {
        List<String> out = new ArrayList<>();
        // Program, people and venue favourites are joined into one list of names, and callers test
        // only whether a name is contained.
        for (List<FavoriteModel> l : new List[]{m.getNetProgramIds(), m.getActorIds(), m.getVenueIds()}) {
            for (FavoriteModel f : l) {
                out.add(f.getName());
            }
        }
        return out;
    }

    /** Keeps the outcome of one call made through the app's own API. */
    private static class Reply<T> implements ICallback<T> {
        /**
         * done is volatile because a callback sets it while await's condition reads it.
         */
        volatile boolean done;
        T value;
        /**
         * code stays 0 on success, so tests read 0 as success and any other value as the failure
         * code.
         */
        int code;

        public void onPreExecute() {
        }

        public void onPostExecute() {
        }

        public void onSuccess(T response) {
            // value is written before the volatile done, so a reader that sees done also sees
            // value.
            value = response;
            done = true;
        }

        public void onFailed(int errorCode, List params) {
            // On failure value stays null and only code records the outcome.
            code = errorCode;
            done = true;
        }

        /**
         * await returns the holder once either callback has run, so a call can be chained straight
         * to .code or .value.
         */
        Reply<T> await() {
            waitFor(new Condition() {
                public boolean holds() {
                    return done;
                }
            });
            return this;
        }
    }
}
