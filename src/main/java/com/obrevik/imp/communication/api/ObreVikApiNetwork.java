/*
 * Turns each API request of the app into one remote call. A public method pairs a fixed remote
 * method name with a request model and a reply class, hands them and the callback to a JSON task,
 * and starts it. download_auditorium instead gives a string task a raw URL. The same instance goes
 * into every task, so each task can reach the shared ApiConfiguration, the network check in
 * isOnline and reloginOnDemand through it. reloginOnDemand runs get_token through call() with the
 * stored user name and password and writes the new token, or an empty one, into that shared
 * configuration. Exceptions thrown while a task is built or started are turned into callback
 * failures by handleException.
 */
package com.obrevik.imp.communication.api;

import android.util.Log;

import com.obrevik.client.common.communication.ICallback;
import com.obrevik.client.common.configuration.ApiConfiguration;
import com.obrevik.client.common.network.ApiCallTaskJson;
import com.obrevik.client.common.network.ApiCallTaskString;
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

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements IObreVikApi over the network. Each public call builds a task around one remote
 * method name, passes this object, the request model and the class the JSON reply is read into,
 * and starts it. Errors thrown while the task is built or started go to handleException, so the
 * callback hears about them instead of the caller.
 */
public class ObreVikApiNetwork implements IObreVikApi {

	/**
	 * Tag under which handleException writes its error-level log entries.
	 */
	private static final String TAG = "ObreVikApiNetwork";

	/**
	 * Set only by the constructor in this class. reloginOnDemand overwrites its user token, and
	 * getApiConfiguration hands out this same object, so every holder of the reference sees a
	 * token change.
	 */
	private ApiConfiguration apiConfiguration;

	/**
	 * Stores the reference without checking it. It must be non-null before reloginOnDemand reaches
	 * setUserToken, because the field is dereferenced there with no null test.
	 */
	public ObreVikApiNetwork(ApiConfiguration apiConfiguration) {
		this.apiConfiguration = apiConfiguration;
	}

	/**
	 * The try block covers only building the task and execute(). The catch is the one path into
	 * handleException from these public calls, and it reports through cb on the caller's own
	 * thread.
	 */
	@Override
	public void search(SearchParamModel request, ICallback<SearchModel> cb) {
		try {
			new ApiCallTaskJson<SearchParamModel, SearchModel>(this, "search", request, SearchModel.class, cb).execute();
		} catch (Exception e) {
			// Because this runs before search returns, cb.onFailed can fire synchronously, before
			// the caller has done anything after the call.
			handleException(e, cb);
		}
	}

	/**
	 * Replies with the same EventContainerModel as get_event_list, so one callback type serves
	 * both calls.
	 */
	@Override
	public void get_nearby(NearbyParamModel request, ICallback<EventContainerModel> cb) {
		try {
			new ApiCallTaskJson<NearbyParamModel, EventContainerModel>(this, "get_nearby", request, EventContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Reuses EventParamModel from the event calls as its request, although the reply is a
	 * LanguagesModel.
	 */
	@Override
	public void get_language_list(EventParamModel request, ICallback<LanguagesModel> cb) {
		try {
			new ApiCallTaskJson<EventParamModel, LanguagesModel>(this, "get_language_list", request, LanguagesModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The Java name matches the remote name here. getToplist, getFavorites, getBasket and
	 * getShortlinkData use camelCase Java names over snake_case remote names.
	 */
	@Override
	public void get_client_tickets(ClientTicketParamModel request, ICallback<ClientTicketModel> cb) {
		try {
			new ApiCallTaskJson<ClientTicketParamModel, ClientTicketModel>(this, "get_client_tickets", request, ClientTicketModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * cb must not be null, because a failure before execute() returns makes handleException call
	 * cb.onFailed without a check.
	 */
	@Override
	public void get_promotion(PromotionParamModel request, ICallback<PromotionModel> cb) {
		try {
			new ApiCallTaskJson<PromotionParamModel, PromotionModel>(this, "get_promotion", request, PromotionModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search; only the remote name and the two model types differ.
	 */
	@Override
	public void get_categories(CategoryParamModel request, ICallback<CategoryContainerModel> cb) {
		try {
			new ApiCallTaskJson<CategoryParamModel, CategoryContainerModel>(this, "get_categories", request, CategoryContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * List form for venues. The single-venue call get_venue uses VenueDetailParamModel and
	 * VenueDetailModel instead.
	 */
	@Override
	public void get_venue_list(VenueParamModel request, ICallback<VenueContainerModel> cb) {
		try {
			new ApiCallTaskJson<VenueParamModel, VenueContainerModel>(this, "get_venue_list", request, VenueContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search, with the city request and reply models.
	 */
	@Override
	public void get_city_list(CityParamModel request, ICallback<CityContainerModel> cb) {
		try {
			new ApiCallTaskJson<CityParamModel, CityContainerModel>(this, "get_city_list", request, CityContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Shares both request and reply types with get_event_list_count, so only the remote name tells
	 * the server which of the two to run.
	 */
	@Override
	public void get_event_list(EventParamModel request, ICallback<EventContainerModel> cb) {
		try {
			new ApiCallTaskJson<EventParamModel, EventContainerModel>(this, "get_event_list", request, EventContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The reply is parsed into EventContainerModel like get_event_list, so a caller reads the
	 * result from that model rather than from a number type.
	 */
	@Override
	public void get_event_list_count(EventParamModel request, ICallback<EventContainerModel> cb) {
		try {
			new ApiCallTaskJson<EventParamModel, EventContainerModel>(this, "get_event_list_count", request, EventContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Separate from get_event. That call also takes its models from the program package but uses
	 * ProgramEventParamModel and ProgramEventModel.
	 */
	@Override
	public void get_program(ProgramParamModel request, ICallback<ProgramModel> cb) {
		try {
			new ApiCallTaskJson<ProgramParamModel, ProgramModel>(this, "get_program", request, ProgramModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Single-venue detail call; see get_venue_list for the list form.
	 */
	@Override
	public void get_venue(VenueDetailParamModel request, ICallback<VenueDetailModel> cb) {
		try {
			new ApiCallTaskJson<VenueDetailParamModel, VenueDetailModel>(this, "get_venue", request, VenueDetailModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search with the person models.
	 */
	@Override
	public void get_person(PersonParamModel request, ICallback<PersonModel> cb) {
		try {
			new ApiCallTaskJson<PersonParamModel, PersonModel>(this, "get_person", request, PersonModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The Java name says event, yet both models come from the program package. get_event_list is
	 * the call that sends EventParamModel.
	 */
	@Override
	public void get_event(ProgramEventParamModel request, ICallback<ProgramEventModel> cb) {
		try {
			new ApiCallTaskJson<ProgramEventParamModel, ProgramEventModel>(this, "get_event", request, ProgramEventModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The three news calls share NewsParamModel and NewsContainerModel and differ only in the
	 * remote name: get_capital_news, get_slider_news and get_normal_news.
	 */
	@Override
	public void get_capital_news(NewsParamModel request, ICallback<NewsContainerModel> cb) {
		try {
			new ApiCallTaskJson<NewsParamModel, NewsContainerModel>(this, "get_capital_news", request, NewsContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Second of the three news calls, with the same request and reply types as get_capital_news.
	 */
	@Override
	public void get_slider_news(NewsParamModel request, ICallback<NewsContainerModel> cb) {
		try {

			new ApiCallTaskJson<NewsParamModel, NewsContainerModel>(this, "get_slider_news", request, NewsContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Third news call. The remote name string is the only thing that tells the three apart, so a
	 * typo here silently reaches a different server method or none.
	 */
	@Override
	public void get_normal_news(NewsParamModel request, ICallback<NewsContainerModel> cb) {
		try {
			new ApiCallTaskJson<NewsParamModel, NewsContainerModel>(this, "get_normal_news", request, NewsContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The Java name is camelCase while the remote name is get_toplist. Like get_event_list, it
	 * sends an EventParamModel.
	 */
	@Override
	public void getToplist(EventParamModel request, ICallback<ToplistContainerModel> cb) {
		try {
			new ApiCallTaskJson<EventParamModel, ToplistContainerModel>(this, "get_toplist", request, ToplistContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Reads through the remote get_favorites. add_favorite and delete_favorite reply with the same
	 * FavoriteContainerModel.
	 */
	@Override
	public void getFavorites(GetFavoriteParamModel request, ICallback<FavoriteContainerModel> cb) {
		try {
			new ApiCallTaskJson<GetFavoriteParamModel, FavoriteContainerModel>(this, "get_favorites", request, FavoriteContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Both add_favorite overloads call the remote add_favorite. Java picks this one for a
	 * ModifyFavoriteParamModel and the next one for a ModifyFavoriteParamModelForGame; the server
	 * sees only the serialized request.
	 */
	@Override
	public void add_favorite(ModifyFavoriteParamModel request, ICallback<FavoriteContainerModel> cb) {
		try {
			new ApiCallTaskJson<ModifyFavoriteParamModel, FavoriteContainerModel>(this, "add_favorite", request, FavoriteContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Game variant of add_favorite: same remote name and reply class, different request model.
	 * There is no game overload of delete_favorite in this class.
	 */
	@Override
	public void add_favorite(ModifyFavoriteParamModelForGame request, ICallback<FavoriteContainerModel> cb) {
		try {
			new ApiCallTaskJson<ModifyFavoriteParamModelForGame, FavoriteContainerModel>(this, "add_favorite", request, FavoriteContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Takes the same ModifyFavoriteParamModel as the first add_favorite overload; only the remote
	 * name differs.
	 */
	@Override
	public void delete_favorite(ModifyFavoriteParamModel request, ICallback<FavoriteContainerModel> cb) {
		try {
			new ApiCallTaskJson<ModifyFavoriteParamModel, FavoriteContainerModel>(this, "delete_favorite", request, FavoriteContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The watched calls mirror the favorites ones: one read, plus an add and delete pair that
	 * share ModifyWatchedParamModel. All three reply with WatchedContainerModel.
	 */
	@Override
	public void get_watched_items(GetWatchedParamModel request, ICallback<WatchedContainerModel> cb) {
		try {
			new ApiCallTaskJson<GetWatchedParamModel, WatchedContainerModel>(this, "get_watched_items", request, WatchedContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Uses the same request model as delete_watched_item.
	 */
	@Override
	public void add_watched_item(ModifyWatchedParamModel request, ICallback<WatchedContainerModel> cb) {
		try {
			new ApiCallTaskJson<ModifyWatchedParamModel, WatchedContainerModel>(this, "add_watched_item", request, WatchedContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Differs from add_watched_item only in the remote name.
	 */
	@Override
	public void delete_watched_item(ModifyWatchedParamModel request, ICallback<WatchedContainerModel> cb) {
		try {
			new ApiCallTaskJson<ModifyWatchedParamModel, WatchedContainerModel>(this, "delete_watched_item", request, WatchedContainerModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Game favorites are read through GameParamModel and GameModel, not through getFavorites and
	 * FavoriteContainerModel.
	 */
	@Override
	public void get_favorites_game(GameParamModel request, ICallback<GameModel> cb) {
		try {
			new ApiCallTaskJson<GameParamModel, GameModel>(this, "get_favorites_game", request, GameModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * This is the same remote get_token that reloginOnDemand uses. Here it is started with
	 * execute() and reported to cb, while reloginOnDemand runs call() with a null callback.
	 */
	@Override
	public void get_token(ClientTokenParamModel request, ICallback<ClientTokenModel> cb) {
		try {
			new ApiCallTaskJson<ClientTokenParamModel, ClientTokenModel>(this, "get_token", request, ClientTokenModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Shares ClientTokenParamModel with get_token and RegisterModel with forgotten_password.
	 */
	@Override
	public void register_client(ClientTokenParamModel request, ICallback<RegisterModel> cb) {
		try {
			new ApiCallTaskJson<ClientTokenParamModel, RegisterModel>(this, "register_client", request, RegisterModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same request and reply types as register_client; only the remote name differs.
	 */
	@Override
	public void forgotten_password(ClientTokenParamModel request, ICallback<RegisterModel> cb) {
		try {
			new ApiCallTaskJson<ClientTokenParamModel, RegisterModel>(this, "forgotten_password", request, RegisterModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * get_client_profile, edit_client_profile and get_client_data all send ClientProfileParamModel
	 * and parse ClientProfileModel, so the remote name alone selects the server action.
	 */
	@Override
	public void get_client_profile(ClientProfileParamModel request, ICallback<ClientProfileModel> cb) {
		try {
			new ApiCallTaskJson<ClientProfileParamModel, ClientProfileModel>(this, "get_client_profile", request, ClientProfileModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same models as get_client_profile; see the note there.
	 */
	@Override
	public void edit_client_profile(ClientProfileParamModel request, ICallback<ClientProfileModel> cb) {
		try {
			new ApiCallTaskJson<ClientProfileParamModel, ClientProfileModel>(this, "edit_client_profile", request, ClientProfileModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Third of the calls that share the client profile models.
	 */
	@Override
	public void get_client_data(ClientProfileParamModel request, ICallback<ClientProfileModel> cb) {
		try {
			new ApiCallTaskJson<ClientProfileParamModel, ClientProfileModel>(this, "get_client_data", request, ClientProfileModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Replies with RatingModel. get_client_ratings_by_client takes a ClientRatingParamModel and
	 * replies with GetClientRatingsModel instead.
	 */
	@Override
	public void get_client_ratings(RatingParamModel request, ICallback<RatingModel> cb) {
		try {
			new ApiCallTaskJson<RatingParamModel, RatingModel>(this, "get_client_ratings", request, RatingModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Its reply class AddRatingModel is reused by report_comment.
	 */
	@Override
	public void add_client_rating(AddRatingParamModel request, ICallback<AddRatingModel> cb) {
		try {
			new ApiCallTaskJson<AddRatingParamModel, AddRatingModel>(this, "add_client_rating", request, AddRatingModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Shares ClientRatingParamModel with is_client_commenting_banned.
	 */
	@Override
	public void get_client_ratings_by_client(ClientRatingParamModel request, ICallback<GetClientRatingsModel> cb) {
		try {
			new ApiCallTaskJson<ClientRatingParamModel, GetClientRatingsModel>(this, "get_client_ratings_by_client", request, GetClientRatingsModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same request model as get_client_ratings_by_client, with its own reply class.
	 */
	@Override
	public void is_client_commenting_banned(ClientRatingParamModel request, ICallback<IsClientCommentingBannedModel> cb) {
		try {
			new ApiCallTaskJson<ClientRatingParamModel, IsClientCommentingBannedModel>(this, "is_client_commenting_banned", request, IsClientCommentingBannedModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The reply is parsed as AddRatingModel, the same class add_client_rating uses.
	 */
	@Override
	public void report_comment(ReportCommentParamModel request, ICallback<AddRatingModel> cb) {
		try {
			new ApiCallTaskJson<ReportCommentParamModel, AddRatingModel>(this, "report_comment", request, AddRatingModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The request model comes from the audit package, while the reply CurrencyInfo comes from the
	 * ticket package.
	 */
	@Override
	public void get_currency_info(CurrencyParamModel request, ICallback<CurrencyInfo> cb) {
		try {
			new ApiCallTaskJson<CurrencyParamModel, CurrencyInfo>(this, "get_currency_info", request, CurrencyInfo.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search with the free-tickets models from the audit package.
	 */
	@Override
	public void get_audit_free_tickets(FreeTicketsParamModel request, ICallback<FreeTicketsModel> cb) {
		try {
			new ApiCallTaskJson<FreeTicketsParamModel, FreeTicketsModel>(this, "get_audit_free_tickets", request, FreeTicketsModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Uses AuditParamModel and AuditModel from the purchase package.
	 */
	@Override
	public void get_audit_opengl(AuditParamModel request, ICallback<AuditModel> cb) {
		try {
			new ApiCallTaskJson<AuditParamModel, AuditModel>(this, "get_audit_opengl", request, AuditModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search with the sector price models.
	 */
	@Override
	public void get_sector_prices(SectorPricesParamModel request, ICallback<SectorPricesModel> cb) {
		try {
			new ApiCallTaskJson<SectorPricesParamModel, SectorPricesModel>(this, "get_sector_prices", request, SectorPricesModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The basket calls are add_ticket_to_basket, audit_ticket_in_basket, get_basket,
	 * insert_rate_to_basket and delete_basket_item. Each has its own request and reply model.
	 */
	@Override
	public void add_ticket_to_basket(TicketToBasketParamModel request, ICallback<TicketToBasketModel> cb) {
		try {
			new ApiCallTaskJson<TicketToBasketParamModel, TicketToBasketModel>(this, "add_ticket_to_basket", request, TicketToBasketModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search with its own basket audit models.
	 */
	@Override
	public void audit_ticket_in_basket(AuditTicketInBasketParamModel request, ICallback<AuditTicketInBasketModel> cb) {
		try {
			new ApiCallTaskJson<AuditTicketInBasketParamModel, AuditTicketInBasketModel>(this, "audit_ticket_in_basket", request, AuditTicketInBasketModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The Java name is getBasket while the remote name is get_basket.
	 */
	@Override
	public void getBasket(GetBasketParamModel request, ICallback<GetBasketModel> cb) {
		try {
			new ApiCallTaskJson<GetBasketParamModel, GetBasketModel>(this, "get_basket", request, GetBasketModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Its models come from the rate package, not from the purchase package used by the other
	 * basket calls.
	 */
	@Override
	public void insert_rate_to_basket(InsertRateToBasketParamModel request, ICallback<InsertRateModel> cb) {
		try {
			new ApiCallTaskJson<InsertRateToBasketParamModel, InsertRateModel>(this, "insert_rate_to_basket", request, InsertRateModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search with the basket item deletion models.
	 */
	@Override
	public void delete_basket_item(DeleteBasketItemParamModel request, ICallback<DeleteBasketItemModel> cb) {
		try {
			new ApiCallTaskJson<DeleteBasketItemParamModel, DeleteBasketItemModel>(this, "delete_basket_item", request, DeleteBasketItemModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Related by name to get_transaction_in_progress; each has its own models.
	 */
	@Override
	public void start_transaction(StartTransactionParamModel request, ICallback<StartTransactionModel> cb) {
		try {
			new ApiCallTaskJson<StartTransactionParamModel, StartTransactionModel>(this, "start_transaction", request, StartTransactionModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same flow as search; the arguments are only split over two lines.
	 */
	@Override
	public void get_transaction_in_progress(GetTransactionInProgressParamModel request,
			ICallback<TransactionInProgressModel> cb) {
		try {
			new ApiCallTaskJson<GetTransactionInProgressParamModel, TransactionInProgressModel>(this, "get_transaction_in_progress",
					request, TransactionInProgressModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * add_coupon_code and delete_coupon_code send the same CouponParamModel but parse different
	 * result classes.
	 */
	@Override
	public void add_coupon_code(CouponParamModel request, ICallback<AddCouponResultModel> cb) {
		try {
			new ApiCallTaskJson<CouponParamModel, AddCouponResultModel>(this, "add_coupon_code", request, AddCouponResultModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Differs from add_coupon_code in the remote name and the reply class DeleteCouponResultModel.
	 */
	@Override
	public void delete_coupon_code(CouponParamModel request, ICallback<DeleteCouponResultModel> cb) {
		try {
			new ApiCallTaskJson<CouponParamModel, DeleteCouponResultModel>(this, "delete_coupon_code", request, DeleteCouponResultModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Of the push target and notification calls below, the three reads reply with
	 * GetPushTargetsModel, GetNotificationsModel or NotificationModel. The other three reply with
	 * SimpleModel.
	 */
	@Override
	public void get_client_push_targets(GetPushTargetsParamModel request,
			ICallback<GetPushTargetsModel> cb) {
		try {
			new ApiCallTaskJson<GetPushTargetsParamModel, GetPushTargetsModel>(this, "get_client_push_targets",
					request, GetPushTargetsModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Replies with SimpleModel, like delete_client_push_target.
	 */
	@Override
	public void add_client_push_target(AddPushTargetParamModel request, ICallback<SimpleModel> cb) {
		try {
			new ApiCallTaskJson<AddPushTargetParamModel, SimpleModel>(this, "add_client_push_target", request,
					SimpleModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same reply class as add_client_push_target, with its own request model.
	 */
	@Override
	public void delete_client_push_target(DeletePushTargetParamModel request, ICallback<SimpleModel> cb) {
		try {
			new ApiCallTaskJson<DeletePushTargetParamModel, SimpleModel>(this, "delete_client_push_target", request,
					SimpleModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * List read for notifications. The single read below takes a SingleNotificationParamModel.
	 */
	@Override public void get_client_notifications(GetNotificationsParamModel request,
			ICallback<GetNotificationsModel> cb) {
		try {
			new ApiCallTaskJson<GetNotificationsParamModel, GetNotificationsModel>(
					this, "get_client_notifications", request, GetNotificationsModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Shares SingleNotificationParamModel with delete_client_notification.
	 */
	@Override public void get_client_notification_by_id(SingleNotificationParamModel request,
			ICallback<NotificationModel> cb) {
		try {
			new ApiCallTaskJson<SingleNotificationParamModel, NotificationModel>(
					this, "get_client_notification_by_id", request, NotificationModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Same request model as get_client_notification_by_id, but the reply is parsed as SimpleModel.
	 */
	@Override public void delete_client_notification(SingleNotificationParamModel request, ICallback<SimpleModel> cb) {
		try {
			new ApiCallTaskJson<SingleNotificationParamModel, SimpleModel>(this, "delete_client_notification",
					request, SimpleModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Unlike every other call, it passes a URL instead of a remote method name and a model.
	 * ApiCallTaskString gets no reply class, and cb is typed for a String.
	 */
	@Override
	public void download_auditorium(String url, ICallback<String> cb) {
		try {
			new ApiCallTaskString(this, url, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * The Java name is camelCase while the remote name is get_shortlink_data.
	 */
	@Override
	public void getShortlinkData(ShortlinkParamModel request, ICallback<ShortlinkDataModel> cb) {
		try {
			new ApiCallTaskJson<ShortlinkParamModel, ShortlinkDataModel>(this, "get_shortlink_data",
					request, ShortlinkDataModel.class, cb).execute();
		} catch (Exception e) {
			handleException(e, cb);
		}
	}

	/**
	 * Turns an exception from building or starting a task into a call to cb.onFailed with one of
	 * two error codes.
	 */
	private <T> void handleException(Exception e, ICallback<T> cb) {
		// Falls back to toString when the message is null, so Log.e always gets some text to log.
		Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
		// Only UnknownHostException counts as a network failure. It is reported with NETWORK_ERROR
		// and an empty message list.
		if (e instanceof UnknownHostException) {
			cb.onFailed(ITPConstants.NETWORK_ERROR, new ArrayList<String>());
		} else {
			// Any other exception becomes INTERNAL_ERROR with a one-element list. If getMessage()
			// is null, that element is null, because Arrays.asList wraps the single argument.
			cb.onFailed(ITPConstants.INTERNAL_ERROR, Arrays.asList(e.getMessage()));
		}
	}

	/**
	 * Delegates to the static ApiManager.checkNetwork; this class keeps no connectivity state of
	 * its own.
	 */
	@Override
	public boolean isOnline() {
		return ApiManager.checkNetwork();
	}

	/**
	 * Returns true only when a new token was obtained and written into the shared configuration.
	 * Every other path returns false.
	 */
	@Override
	public boolean reloginOnDemand(ApiCallResult<Object> callResult) {
		// Log in again with the stored credentials to obtain a fresh user token
		if (callResult.error_code == ApiErrorCodes.TOKEN_EXPIRED || callResult.error_code == ApiErrorCodes.MISSING_TOKEN && ApiManager.getUserName() != null) {
				// && binds tighter than ||. So TOKEN_EXPIRED reaches this point even when no user
				// name is stored, while MISSING_TOKEN needs a non-null user name. The request is
				// built from whatever getUserName and getPassword return.
				ClientTokenParamModel logonParam  = new ClientTokenParamModel(ApiManager.getUserName(), ApiManager.getPassword());
				try {
					// call() returns the ApiCallResult directly, so the outcome is known before
					// this method returns. The callback passed to the task is null here.
					ApiCallResult<ClientTokenModel> logonResult =
							new ApiCallTaskJson<ClientTokenParamModel, ClientTokenModel>(this, "get_token", logonParam, ClientTokenModel.class, null).call();
					// On NO_ERRORS the stored token is replaced with the payload's token. Example:
					// a call answered with TOKEN_EXPIRED leads here, and a successful get_token
					// makes this method return true.
					if (logonResult.error_code == ITPConstants.NO_ERRORS) {
						apiConfiguration.setUserToken(logonResult.payload.getToken());
						return true;
					} else {
						// Any other error code clears the stored token to an empty string and
						// falls through to return false.
						apiConfiguration.setUserToken("");
					}
			}
			catch (UnknownHostException ex) {
				// An UnknownHostException leaves the stored token unchanged and also ends in
				// false. No other exception type is caught here.
				ex.printStackTrace();
			}
		}
		// Reached for any other error code, for MISSING_TOKEN without a stored user name, after a
		// failed re-login and after UnknownHostException.
		return false;
	}

	/**
	 * Returns the shared instance itself, so token changes made by reloginOnDemand are visible
	 * through it.
	 */
	@Override
	public ApiConfiguration getApiConfiguration() {
		return this.apiConfiguration;
	}
}
