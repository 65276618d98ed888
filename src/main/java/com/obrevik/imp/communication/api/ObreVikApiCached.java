/*
 * Decides for each api call whether to answer from a disk cache or from the network, and keeps
 * that cache filled. Cache-backed reads build a key from the call name, the request's class and
 * toString() and the current user name. They look that key up unless the CacheConfiguration asks
 * for a forced refresh, and on a miss they check connectivity before forwarding to the wrapped api
 * with a CallbackInterceptor. The interceptor writes each successful response back under the same
 * key with a per-call expiry, so a later identical call is served without the network. Calls that
 * hand the caller's own callback straight to the wrapped api, such as writes, purchases and
 * account calls, leave the cache untouched.
 */
package com.obrevik.imp.communication.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.iainconnor.objectcache.CacheManager;
import com.iainconnor.objectcache.DiskCache;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.client.common.configuration.ApiConfiguration;
import com.obrevik.core.common.constant.ITPConstants;
import com.obrevik.core.common.model.ApiCallResult;
import com.obrevik.imp.datamodels.audit.CurrencyParamModel;
import com.obrevik.imp.datamodels.audit.FreeTicketsModel;
import com.obrevik.imp.datamodels.audit.FreeTicketsParamModel;
import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryParamModel;
import com.obrevik.imp.datamodels.city.CityContainerModel;
import com.obrevik.imp.datamodels.city.CityParamModel;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.datamodels.coupon.AddCouponResultModel;
import com.obrevik.imp.datamodels.coupon.CouponParamModel;
import com.obrevik.imp.datamodels.coupon.DeleteCouponResultModel;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.event.ToplistContainerModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.GetFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModelForGame;
import com.obrevik.imp.datamodels.game.GameModel;
import com.obrevik.imp.datamodels.game.GameParamModel;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsParamModel;
import com.obrevik.imp.datamodels.gcm.query.NotificationModel;
import com.obrevik.imp.datamodels.gcm.query.SingleNotificationParamModel;
import com.obrevik.imp.datamodels.gcm.register.AddPushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.DeletePushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsParamModel;
import com.obrevik.imp.datamodels.language.LanguagesModel;
import com.obrevik.imp.datamodels.nearby.NearbyParamModel;
import com.obrevik.imp.datamodels.news.NewsContainerModel;
import com.obrevik.imp.datamodels.news.NewsParamModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.person.PersonParamModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramEventParamModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.program.ProgramParamModel;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.datamodels.promotion.PromotionParamModel;
import com.obrevik.imp.datamodels.purchase.AuditModel;
import com.obrevik.imp.datamodels.purchase.AuditParamModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketParamModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesParamModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.rate.InsertRateModel;
import com.obrevik.imp.datamodels.rate.InsertRateToBasketParamModel;
import com.obrevik.imp.datamodels.rating.AddRatingModel;
import com.obrevik.imp.datamodels.rating.AddRatingParamModel;
import com.obrevik.imp.datamodels.rating.ClientRatingParamModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.datamodels.rating.IsClientCommentingBannedModel;
import com.obrevik.imp.datamodels.rating.RatingModel;
import com.obrevik.imp.datamodels.rating.RatingParamModel;
import com.obrevik.imp.datamodels.rating.ReportCommentParamModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.datamodels.shortlink.ShortlinkDataModel;
import com.obrevik.imp.datamodels.shortlink.ShortlinkParamModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;
import com.obrevik.imp.datamodels.transaction.GetTransactionInProgressParamModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionParamModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;
import com.obrevik.imp.datamodels.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.venue.VenueDetailModel;
import com.obrevik.imp.datamodels.venue.VenueDetailParamModel;
import com.obrevik.imp.datamodels.venue.VenueParamModel;
import com.obrevik.imp.datamodels.watched.GetWatchedParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.ApiManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Caching wrapper around another IObreVikApi. Cached read calls try the disk cache first, fall
 * back to the wrapped api when there is no hit, and store successful results through
 * CallbackInterceptor. All other calls pass straight through to the wrapped api.
 */
public class ObreVikApiCached implements IObreVikApi {

    /**
     * Log tag shared by the cache hit, miss, store and expiry messages below.
     */
    private static final String TAG = "ObreVikApiCached";

    /**
     * Supplies the per-call force-refresh flag, the per-call expiry, the default expiry and the
     * cache size; it is read on every cache-backed call, so it must be set before any method runs.
     */
    private CacheConfiguration cacheConfiguration;

    /**
     * Disk-backed store for every cached response; keys come from getRequestCacheKey and entries
     * are written only through storeToCache.
     */
    private CacheManager cacheManager;

    /**
     * The real api that handles every cache miss and every call this class does not cache; it
     * receives either the caller's callback or a CallbackInterceptor wrapping it.
     */
    private IObreVikApi api;

    /**
     * Separates the call name, request class, request text and user name inside a cache key.
     */
    private static final String KEY_DELIMITER = "#";


    /**
     * Places the disk cache in a subdirectory named after the package inside the app's cache dir,
     * and gives DiskCache the app's versionCode and the configured size. getPackageInfo can throw
     * PackageManager.NameNotFoundException, and that checked exception, along with any failure
     * from the cache setup, passes to the caller through the throws clause.
     */
    public ObreVikApiCached(Context context, CacheConfiguration cacheConfiguration, IObreVikApi api) throws Exception {
        this.cacheConfiguration = cacheConfiguration;
        this.api = api;
        String cachePath = context.getCacheDir().getPath();

        // Example: for package pkg the cache lives in <cacheDir>/pkg.
        File cacheDir = new File(cachePath + File.separator + context.getPackageName());
        // Only versionCode is read from this PackageInfo, and it goes to DiskCache below together
        // with the configured cache size.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        DiskCache cache = new DiskCache(cacheDir, packageInfo.versionCode, cacheConfiguration.getCacheSize());

        // The manager comes from CacheManager.getInstance rather than a constructor, and whatever
        // that factory returns is what every lookup and store in this object uses.
        cacheManager = CacheManager.getInstance(cache);
    }

    /**
     * Asks the cache manager to clear its entries; an IOException is printed and swallowed, so
     * callers get no signal when clearing fails.
     */
    public void clearCache(){
        try {
            cacheManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a response under the key getRequestCacheKey derives from the same call name and
     * request, so loadFromCache with those arguments finds it. Called only from
     * CallbackInterceptor.onSuccess, and only while ApiManager reports the network as available.
     */
    protected void storeToCache(String functionName, Object request, Object response)
    {

        String cacheKey = getRequestCacheKey(functionName, request);
        Log.d(TAG, "Store " + functionName + " with hash " + cacheKey);

        // The expiry is resolved per call name on every store, so a change to the configuration
        // applies to the next stored entry.
        cacheManager.put(cacheKey, response, overrideExpiration(functionName), true);
    }

    /**
     * Builds the cache key from the call name, the request and the user name ApiManager currently
     * reports, so users with different names never share an entry. Example: call search, a
     * SearchParamModel whose toString() gives q=abc, and user u1 give
     * search#com.obrevik.imp.datamodels.search.SearchParamModel#q=abc#u1. Because
     * request.toString() is part of the key, two requests reach the same entry only when their
     * toString() results are equal.
     */
    protected String getRequestCacheKey(String apiCall, Object request)
    {

        StringBuilder key = new StringBuilder();

        key.append(apiCall);
        key.append(KEY_DELIMITER);

        // A null request adds nothing here, giving keys like search#u1, so every null-request call
        // of one name shares a single entry per user.
        if (request != null)
        {
            key.append(request.getClass().getName());
            key.append(KEY_DELIMITER);
            key.append(request.toString());
            key.append(KEY_DELIMITER);
        }

        // Appended last on every key, so the same request made after a change of user misses the
        // cache instead of returning the previous user's data; a null user name is appended by
        // StringBuilder as the text null.
        key.append(ApiManager.getUserName());


        return key.toString();
    }

    /**
     * Picks the expiry passed to cacheManager.put. It uses the per-call value from
     * getExpiryForElement, or the global getExpirationTime when that lookup throws any exception,
     * which is how calls without their own setting get the default.
     */
    private int overrideExpiration(String functionName) {
        int overriddenValue;

        try {
            overriddenValue = cacheConfiguration.getExpiryForElement(functionName);
        } catch (Exception e) {
            overriddenValue = cacheConfiguration.getExpirationTime();
        }

        Log.i(TAG, "overrideExpiration " + functionName + " felülírva: " + overriddenValue);

        return overriddenValue;
    }

    /**
     * Returns the cached response for this call and request, or null on a miss, on a stored null,
     * or when the stored object is not a responseClass instance. Callers treat every null as a
     * miss and go to the network. Both responseClass and typeOfT are handed to cacheManager.get,
     * and responseClass.cast then checks the result.
     */
    protected <T> T loadFromCache(String functionName, Object request, Class<T> responseClass, Type typeOfT)
    {


        // Must be built exactly as in storeToCache, which is why both go through
        // getRequestCacheKey.
        String cacheKey = getRequestCacheKey(functionName, request);
        T response = null;

        // A missing key only logs and leaves response null, so get runs only for keys the manager
        // reports as present.
        if( !cacheManager.exists(cacheKey)) {
            Log.i(TAG, "loadFromCache " + cacheKey + " kulccsal nem létezik bejegyzés");
        }else {
            Object cachedObject = cacheManager.get(cacheKey, responseClass, typeOfT);
            Log.d(TAG,"Betöltés: " + functionName + ((cachedObject != null) ? " OK" : " sikerleten") + " kulcs: " + cacheKey);
            Log.i(TAG, "loadFromCache betöltött objektum típusa: " + ((cachedObject != null)? cachedObject.getClass().toString() : "null" ));
                try {
                    // cast lets a null through unchanged; a ClassCastException is logged and also
                    // leaves response null.
                    response = responseClass.cast(cachedObject);
                } catch (ClassCastException e) {
                    Log.e(TAG, e.toString());
            }
        }
        return response;
    }

    /**
     * Delivers a cache hit by calling only onSuccess, synchronously on the caller's thread, so
     * onPreExecute and onPostExecute do not run for cached answers. The cast to T is unchecked and
     * relies on each caller passing a response loaded with the class that matches its callback.
     */
    protected <T> void invokeCallback(ICallback<T> callback, Object response)
    {
        callback.onSuccess((T) response);
    }


    /**
     * Ids whose cached entity must not be served. get_venue checks a cached venue's id against it
     * and get_person a cached person's actor id, and on a match they fetch the entity again.
     */
    private List<String> mModifiedEntity = new ArrayList<String>();

    /**
     * Pattern for the cache-backed reads below. Unless isForceRefreshNeed says otherwise,
     * loadFromCache is tried first and a hit is answered at once. On a miss the call fails with
     * NETWORK_ERROR when offline, or goes to the wrapped api through a CallbackInterceptor that
     * stores the answer. The function name is the key prefix and also the name looked up for force
     * refresh and expiry, so renaming it leaves old entries and settings unreachable.
     */
    @Override
    public void search(SearchParamModel request, ICallback<SearchModel> callback) {

        String functionName = "search";

        // The anonymous TypeToken subclass captures SearchModel as a reflective Type for the
        // cache's deserialiser; for a non-generic model this Type is SearchModel.class itself.
        Type typeOfT = new TypeToken<SearchModel>() {
        }.getType();

        // Null means a miss, and stays null when a forced refresh skips the cache.
        SearchModel response = null;

        // When a forced refresh is requested the cache is not read, so the call goes to the
        // network and its result is stored again under the same key.
        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, SearchModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            // Offline with no cached answer: the failure carries a null list and the wrapped api
            // is not called.
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                // The diamond infers CallbackInterceptor<SearchParamModel, SearchModel>, so the
                // interceptor keeps the request it needs to rebuild the same key when storing.
                api.search(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Same flow as search, keyed by get_nearby; it shares the EventContainerModel type with
     * get_event_list and get_event_list_count but never their entries, since the call name starts
     * every key.
     */
    @Override
    public void get_nearby(NearbyParamModel request, ICallback<EventContainerModel> callback) {

        String functionName = "get_nearby";

        Type typeOfT = new TypeToken<EventContainerModel>() {
        }.getType();

        EventContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, EventContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_nearby(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }

    }

    /**
     * Not cached: forwarded with the caller's own callback, so language lists are fetched on every
     * call and never stored, whatever the CacheConfiguration says.
     */
    @Override
    public void get_language_list(EventParamModel request, ICallback<LanguagesModel> callback) {
       api.get_language_list(request, callback);
    }

    /**
     * Goes to the wrapped api without reading the cache or checking the network first. Because the
     * callback is still wrapped, successful ticket lists are written under get_client_tickets, and
     * a success that arrives while offline becomes a NETWORK_ERROR failure.
     */
    @Override
    public void get_client_tickets(ClientTicketParamModel request, ICallback<ClientTicketModel> callback) {
        api.get_client_tickets(request, new CallbackInterceptor<>("get_client_tickets", request, callback));
    }

    /**
     * Cache-backed under get_promotion; a stored promotion answers repeat requests for as long as
     * the cache reports the entry and no forced refresh is set.
     */
    @Override
    public void get_promotion(PromotionParamModel request, ICallback<PromotionModel> callback) {
        String functionName = "get_promotion";

        Type typeOfT = new TypeToken<PromotionModel>() {
        }.getType();

        PromotionModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, PromotionModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_promotion(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_categories; the categories for one request and user come from the
     * network only on a miss or a forced refresh.
     */
    @Override
    public void get_categories(CategoryParamModel request, ICallback<CategoryContainerModel> callback) {

        String functionName = "get_categories";

        Type typeOfT = new TypeToken<CategoryContainerModel>() {
        }.getType();

        CategoryContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, CategoryContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_categories(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_venue_list, with the same hit, offline and store steps as search.
     */
    @Override
    public void get_venue_list(VenueParamModel request, ICallback<VenueContainerModel> callback) {

        String functionName = "get_venue_list";

        Type typeOfT = new TypeToken<VenueContainerModel>() {
        }.getType();

        VenueContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, VenueContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_venue_list(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_city_list, with the same hit, offline and store steps as search.
     */
    @Override
    public void get_city_list(CityParamModel request, ICallback<CityContainerModel> callback) {

        String functionName = "get_city_list";

        Type typeOfT = new TypeToken<CityContainerModel>() {
        }.getType();

        CityContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, CityContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_city_list(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_event_list; filter or paging fields change the key only through
     * EventParamModel.toString(), so requests that differ only in fields left out of it share one
     * entry.
     */
    @Override
    public void get_event_list(EventParamModel request, ICallback<EventContainerModel> callback) {

        String functionName = "get_event_list";

        Type typeOfT = new TypeToken<EventContainerModel>() {
        }.getType();

        EventContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, EventContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_event_list(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Takes the same EventParamModel and returns the same type as get_event_list, but its own name
     * gives it separate entries and its own expiry and force-refresh setting.
     */
    @Override
    public void get_event_list_count(EventParamModel request, ICallback<EventContainerModel> callback) {

        String functionName = "get_event_list_count";

        Type typeOfT = new TypeToken<EventContainerModel>() {
        }.getType();

        EventContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, EventContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_event_list_count(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Like get_client_tickets: no cache read and no prior network check, but the wrapped callback
     * stores each successful program under get_program.
     */
    @Override
    public void get_program(ProgramParamModel request, ICallback<ProgramModel> callback) {
        api.get_program(request, new CallbackInterceptor<>("get_program", request, callback));
    }

    /**
     * Like search, except that a cached venue is served only while its venue id is absent from
     * mModifiedEntity. Otherwise the venue is fetched again and the fresh copy is stored under the
     * same key.
     */
    @Override
    public void get_venue(VenueDetailParamModel request, ICallback<VenueDetailModel> callback) {

        String functionName = "get_venue";

        Type typeOfT = new TypeToken<VenueDetailModel>() {
        }.getType();

        VenueDetailModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, VenueDetailModel.class, typeOfT);
        }

        // Evaluated left to right, so getVenue_Id runs only on a non-null cached venue.
        if (response != null && !mModifiedEntity.contains(response.getVenue_Id()) ) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_venue(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Like get_venue, but the cached person is checked by actor id against mModifiedEntity before
     * it is served.
     */
    @Override
    public void get_person(PersonParamModel request, ICallback<PersonModel> callback) {

        String functionName = "get_person";

        Type typeOfT = new TypeToken<PersonModel>() {
        }.getType();

        PersonModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, PersonModel.class, typeOfT);
        }

        // The null test comes first, so getActorId is never called on a miss.
        if (response != null && !mModifiedEntity.contains(response.getActorId())) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_person(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_event; unlike get_venue and get_person it does not consult
     * mModifiedEntity, so any cached event is served.
     */
    @Override
    public void get_event(ProgramEventParamModel request, ICallback<ProgramEventModel> callback) {

        String functionName = "get_event";

        Type typeOfT = new TypeToken<ProgramEventModel>() {
        }.getType();

        ProgramEventModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, ProgramEventModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_event(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_capital_news; the three news calls take the same request and response
     * types but keep apart through their call names.
     */
    @Override
    public void get_capital_news(NewsParamModel request, ICallback<NewsContainerModel> callback) {

        String functionName = "get_capital_news";

        Type typeOfT = new TypeToken<NewsContainerModel>() {
        }.getType();

        NewsContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, NewsContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_capital_news(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_slider_news, separate from the capital and normal news entries.
     */
    @Override
    public void get_slider_news(NewsParamModel request, ICallback<NewsContainerModel> callback) {

        String functionName = "get_slider_news";

        Type typeOfT = new TypeToken<NewsContainerModel>() {
        }.getType();

        NewsContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, NewsContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_slider_news(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cache-backed under get_normal_news, separate from the capital and slider news entries.
     */
    @Override
    public void get_normal_news(NewsParamModel request, ICallback<NewsContainerModel> callback) {

        String functionName = "get_normal_news";

        Type typeOfT = new TypeToken<NewsContainerModel>() {
        }.getType();

        NewsContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, NewsContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.get_normal_news(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Stored and configured under get_toplist rather than the method name, so CacheConfiguration
     * entries for this call must use that spelling.
     */
    @Override
    public void getToplist(EventParamModel request, ICallback<ToplistContainerModel> callback) {

        String functionName = "get_toplist";

        Type typeOfT = new TypeToken<ToplistContainerModel>() {
        }.getType();

        ToplistContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, ToplistContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                api.getToplist(request, new CallbackInterceptor<>(functionName, request, callback));
            }
        }
    }

    /**
     * Cached under get_favorites. add_favorite and delete_favorite do not touch this entry, so a
     * list read after them comes from the cache unless it has lapsed or a forced refresh is set.
     */
    @Override
    public void getFavorites(GetFavoriteParamModel request, ICallback<FavoriteContainerModel> callback) {
        String functionName = "get_favorites";

        Type typeOfT = new TypeToken<FavoriteContainerModel>() {
        }.getType();

        FavoriteContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, FavoriteContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                if (ApiManager.checkNetwork()) {
                    api.getFavorites(request, new CallbackInterceptor<>(functionName, request, callback));
                }
            }
        }
    }

    /**
     * Forwarded with the caller's callback; the returned FavoriteContainerModel is not written to
     * the get_favorites entry.
     */
    @Override
    public void add_favorite(ModifyFavoriteParamModel request, ICallback<FavoriteContainerModel> callback) {
        api.add_favorite(request,callback);
    }

    /**
     * Overload for game favourites, forwarded the same way and likewise not cached.
     */
    @Override
    public void add_favorite(ModifyFavoriteParamModelForGame request, ICallback<FavoriteContainerModel> callback) {
        api.add_favorite(request,callback);
    }

    /**
     * Forwarded uncached; the stored get_favorites entry is left as it was.
     */
    @Override
    public void delete_favorite(ModifyFavoriteParamModel request, ICallback<FavoriteContainerModel> callback) {
        api.delete_favorite(request,callback);
    }

    /**
     * Cached under get_watched_items. The interceptor below repeats that literal instead of using
     * functionName, so both must change together to keep reads and writes on one key.
     */
    @Override
    public void get_watched_items(GetWatchedParamModel requestModel, ICallback<WatchedContainerModel> callback) {
        String functionName = "get_watched_items";

        Type typeOfT = new TypeToken<WatchedContainerModel>() {
        }.getType();

        WatchedContainerModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, requestModel, WatchedContainerModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                if (ApiManager.checkNetwork()) {
                    api.get_watched_items(requestModel, new CallbackInterceptor<>("get_watched_items", requestModel, callback));
                }
            }
        }
    }

    /**
     * Forwarded uncached; the stored get_watched_items entry is not updated.
     */
    @Override
    public void add_watched_item(ModifyWatchedParamModel requestModel, ICallback<WatchedContainerModel> callback) {
        api.add_watched_item(requestModel,callback);
    }

    /**
     * Forwarded uncached, like add_watched_item.
     */
    @Override
    public void delete_watched_item(ModifyWatchedParamModel requestModel, ICallback<WatchedContainerModel> callback) {
        api.delete_watched_item(requestModel,callback);
    }

    /**
     * Game favourites are fetched on every call; nothing is read from or written to the cache.
     */
    @Override
    public void get_favorites_game(GameParamModel requestModel, ICallback<GameModel> callback) {
        api.get_favorites_game(requestModel, callback);
    }

    /**
     * Token, registration, password reset and profile calls pass through with the caller's
     * callback, so this class never writes credentials or profile data to disk.
     */
    @Override
    public void get_token(ClientTokenParamModel request, ICallback<ClientTokenModel> callback) {
        api.get_token(request,callback);
    }

    /**
     * Forwarded with the caller's callback, like get_token.
     */
    @Override
    public void register_client(ClientTokenParamModel request, ICallback<RegisterModel> callback) {
        api.register_client(request, callback);
    }

    /**
     * Forwarded with the caller's callback, like get_token.
     */
    @Override
    public void forgotten_password(ClientTokenParamModel request, ICallback<RegisterModel> callback) {
        api.forgotten_password(request, callback);
    }

    /**
     * Profile reads are not cached, so each call reaches the wrapped api.
     */
    @Override
    public void get_client_profile(ClientProfileParamModel request, ICallback<ClientProfileModel> callback) {
        api.get_client_profile(request,callback);
    }

    @Override
    public void edit_client_profile(ClientProfileParamModel request, ICallback<ClientProfileModel> callback) {
        // Forwarded uncached; no stored profile exists here that could go stale.
        api.edit_client_profile(request, callback);
    }

    @Override
    public void get_client_data(ClientProfileParamModel request, ICallback<ClientProfileModel> callback) {
        // Forwarded uncached, like get_client_profile.
        api.get_client_data(request, callback);
    }

    /**
     * Cache-backed under get_client_ratings, with the same hit, offline and store steps as search.
     */
    @Override
    public void get_client_ratings(RatingParamModel request, ICallback<RatingModel> callback) {
        String functionName = "get_client_ratings";

        Type typeOfT = new TypeToken<RatingModel>() {
        }.getType();

        RatingModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, RatingModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                if (ApiManager.checkNetwork()) {
                    api.get_client_ratings(request, new CallbackInterceptor<>(functionName, request, callback));
                }
            }
        }
    }

    /**
     * Forwarded uncached; a rating added here does not update cached get_client_ratings or
     * get_client_ratings_by_client answers.
     */
    @Override
    public void add_client_rating(AddRatingParamModel request, ICallback<AddRatingModel> callback) {
        api.add_client_rating(request,callback);
    }

    /**
     * Cache-backed under get_client_ratings_by_client, with the same hit, offline and store steps
     * as search.
     */
    @Override
    public void get_client_ratings_by_client(ClientRatingParamModel request, ICallback<GetClientRatingsModel> callback) {
        String functionName = "get_client_ratings_by_client";

        Type typeOfT = new TypeToken<GetClientRatingsModel>() {
        }.getType();

        GetClientRatingsModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, GetClientRatingsModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                if (ApiManager.checkNetwork()) {
                    api.get_client_ratings_by_client(request, new CallbackInterceptor<>(functionName, request, callback));
                }
            }
        }
    }

    /**
     * Cached under is_client_commenting_banned, so a ban state read once is reused for the same
     * request and user until the entry lapses or a forced refresh is set.
     */
    @Override
    public void is_client_commenting_banned(ClientRatingParamModel request, ICallback<IsClientCommentingBannedModel> callback) {
        String functionName = "is_client_commenting_banned";

        Type typeOfT = new TypeToken<IsClientCommentingBannedModel>() {
        }.getType();

        IsClientCommentingBannedModel response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, IsClientCommentingBannedModel.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                if (ApiManager.checkNetwork()) {
                    api.is_client_commenting_banned(request, new CallbackInterceptor<>(functionName, request, callback));
                }
            }
        }
    }

    /**
     * Forwarded with the caller's callback; nothing is cached.
     */
    @Override
    public void report_comment(ReportCommentParamModel request, ICallback<AddRatingModel> callback) {
        api.report_comment(request,callback);
    }

    /**
     * Cache-backed under get_currency_info; currency data for one request and user is reused until
     * the entry lapses or a forced refresh is set.
     */
    @Override
    public void get_currency_info(CurrencyParamModel request, ICallback<CurrencyInfo> callback) {

        String functionName = "get_currency_info";

        Type typeOfT = new TypeToken<CurrencyInfo>() {
        }.getType();

        CurrencyInfo response = null;

        if (cacheConfiguration.isForceRefreshNeed(functionName) == false) {
            response = loadFromCache(functionName, request, CurrencyInfo.class, typeOfT);
        }

        if (response != null) {
            invokeCallback(callback, response);
        } else {
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ITPConstants.NETWORK_ERROR,null);
            } else {
                if (ApiManager.checkNetwork()) {
                    api.get_currency_info(request, new CallbackInterceptor<>(functionName, request, callback));
                }
            }
        }
    }

    /**
     * Audit, basket, transaction and coupon calls from here to delete_coupon_code are forwarded
     * with the caller's callback, with no cache access and no network check in this class.
     */
    @Override
    public void get_audit_free_tickets(FreeTicketsParamModel request, ICallback<FreeTicketsModel> callback) {
        api.get_audit_free_tickets(request,callback);
    }

    @Override
    public void get_audit_opengl(AuditParamModel request, ICallback<AuditModel> callback) {
        api.get_audit_opengl(request,callback);
    }

    /**
     * Sector prices are fetched on every call and never stored.
     */
    @Override
    public void get_sector_prices(SectorPricesParamModel request, ICallback<SectorPricesModel> callback) {
        api.get_sector_prices(request,callback);
    }

    @Override
    public void add_ticket_to_basket(TicketToBasketParamModel request, ICallback<TicketToBasketModel> callback) {
        api.add_ticket_to_basket(request, callback);
    }

    @Override
    public void audit_ticket_in_basket(AuditTicketInBasketParamModel request, ICallback<AuditTicketInBasketModel> callback) {
        api.audit_ticket_in_basket(request,callback);
    }

    /**
     * The basket is fetched on every call, so it reflects the latest add and delete calls made
     * through the wrapped api.
     */
    @Override
    public void getBasket(GetBasketParamModel request, ICallback<GetBasketModel> callback) {
        api.getBasket(request,callback);
    }

    @Override
    public void insert_rate_to_basket(InsertRateToBasketParamModel request, ICallback<InsertRateModel> callback) {
        api.insert_rate_to_basket(request,callback);
    }

    @Override
    public void delete_basket_item(DeleteBasketItemParamModel request, ICallback<DeleteBasketItemModel> callback) {
        api.delete_basket_item(request,callback);
    }

    /**
     * Forwarded uncached, like the other transaction and basket calls.
     */
    @Override
    public void start_transaction(StartTransactionParamModel request, ICallback<StartTransactionModel> callback) {
        api.start_transaction(request,callback);
    }

    @Override
    public void get_transaction_in_progress(GetTransactionInProgressParamModel request, ICallback<TransactionInProgressModel> callback) {
        api.get_transaction_in_progress(request,callback);
    }

    @Override
    public void add_coupon_code(CouponParamModel request, ICallback<AddCouponResultModel> callback) {
        api.add_coupon_code(request,callback);
    }

    @Override
    public void delete_coupon_code(CouponParamModel request, ICallback<DeleteCouponResultModel> callback) {
        api.delete_coupon_code(request,callback);
    }

    /**
     * Push target and notification calls are forwarded with the caller's callback and are never
     * cached.
     */
    @Override
    public void get_client_push_targets(GetPushTargetsParamModel request, ICallback<GetPushTargetsModel> callback) {
        api.get_client_push_targets(request,callback);
    }

    @Override
    public void add_client_push_target(AddPushTargetParamModel request, ICallback<SimpleModel> callback) {
        api.add_client_push_target(request,callback);
    }

    @Override
    public void delete_client_push_target(DeletePushTargetParamModel request, ICallback<SimpleModel> callback) {
        api.delete_client_push_target(request,callback);
    }

    /**
     * Notification lists are fetched on every call, so a deletion through
     * delete_client_notification shows up on the next read.
     */
    @Override
    public void get_client_notifications(GetNotificationsParamModel request, ICallback<GetNotificationsModel> callback) {
        api.get_client_notifications(request,callback);
    }

    @Override
    public void get_client_notification_by_id(SingleNotificationParamModel request, ICallback<NotificationModel> callback) {
        api.get_client_notification_by_id(request,callback);
    }

    @Override
    public void delete_client_notification(SingleNotificationParamModel request, ICallback<SimpleModel> callback) {
        api.delete_client_notification(request,callback);
    }

    /**
     * The String request and response pass through untouched; nothing is cached.
     */
    @Override
    public void download_auditorium(String request, ICallback<String> callback) {
        api.download_auditorium(request,callback);
    }

    /**
     * Forwarded uncached with the caller's callback.
     */
    @Override
    public void getShortlinkData(ShortlinkParamModel request, ICallback<ShortlinkDataModel> callback) {
        api.getShortlinkData(request,callback);
    }


    /**
     * Sits between the wrapped api and the caller's callback for cache-backed calls, remembering
     * the call name and request so that a success can be stored under the key loadFromCache
     * builds. It is an inner class so that it can reach the outer storeToCache; S is the request
     * type and T the response type.
     */
    public class CallbackInterceptor<S, T> implements ICallback<T> {

        private String functionName;

        private S request;

        private ICallback<T> callback;

        public CallbackInterceptor(String functionName, S request, ICallback<T> callback) {
            this.functionName = functionName;
            this.request = request;
            this.callback = callback;
        }

        /**
         * Lifecycle callbacks are forwarded unchanged, including any exception they throw.
         */
        @Override
        public void onPreExecute() throws Exception {
            callback.onPreExecute();
        }

        @Override
        public void onPostExecute() throws Exception {
            callback.onPostExecute();
        }

        /**
         * Re-checks connectivity when the answer arrives. Online, the response is stored first and
         * then delivered, so code in the caller's onSuccess that repeats the call already finds
         * the entry. Offline, the response is neither stored nor passed to onSuccess. It is
         * wrapped in a one-element list and reported as a NETWORK_ERROR failure.
         */
        @Override
        public void onSuccess(T response) {
            if (ApiManager.checkNetwork()) {
                storeToCache(functionName, request, response);
                callback.onSuccess(response);
            } else {

                List<T> erroneousResponse = new ArrayList<>();
                erroneousResponse.add(response);

                callback.onFailed(ITPConstants.NETWORK_ERROR, erroneousResponse);

            }
        }

        /**
         * Failures pass on with their code and list untouched and nothing is cached, so the next
         * call tries the network again.
         */
        @Override
        public void onFailed(int errorCode, List response) {
            callback.onFailed(errorCode, response);
        }
    }


    /**
     * Reports whatever the wrapped api says; the cache-backed reads here use
     * ApiManager.checkNetwork instead.
     */
    @Override
    public boolean isOnline() {
        return api.isOnline();
    }

    /**
     * Re-login handling belongs entirely to the wrapped api.
     */
    @Override
    public boolean reloginOnDemand(ApiCallResult<Object> callResult) {
        return api.reloginOnDemand(callResult);
    }

    /**
     * Returns the wrapped api's configuration, not the CacheConfiguration held here.
     */
    @Override
    public ApiConfiguration getApiConfiguration() {
        return api.getApiConfiguration();
    }



}
