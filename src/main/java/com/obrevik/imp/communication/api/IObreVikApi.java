/*
 * Declares the ObreVik API calls, one method per request, in a single pattern. Each method takes
 * one argument, in almost every case a parameter model, plus an ICallback typed with the reply,
 * and returns nothing, so results reach the caller only through that callback. Most method names
 * equal a value in ApiConstants, while getFavorites, getShortlinkData, getToplist and getBasket
 * use camel case. Several calls share a parameter type, so one model describes both reading and
 * changing the same data, as with client profiles, watched items, favorites and coupons.
 */
package com.obrevik.imp.communication.api;

import com.obrevik.client.common.communication.IApiBase;
import com.obrevik.client.common.communication.ICallback;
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

/**
 * The interface of the ObreVik API.
 *
 */
public interface IObreVikApi extends IApiBase {

  /**
   * Venue listing takes VenueParamModel and replies with a container, while get_venue takes a
   * detail parameter and replies with a single VenueDetailModel.
   */
  public void get_venue_list(VenueParamModel param, ICallback<VenueContainerModel> callback);

  /**
   * Adding and deleting a watched item share ModifyWatchedParamModel, and both reply with the same
   * WatchedContainerModel type as get_watched_items.
   */
  public void add_watched_item(ModifyWatchedParamModel param, ICallback<WatchedContainerModel> callback);

  public void delete_watched_item(ModifyWatchedParamModel param, ICallback<WatchedContainerModel> callback);

  public void get_watched_items(GetWatchedParamModel param, ICallback<WatchedContainerModel> callback);

  /**
   * get_client_data, edit_client_profile and get_client_profile all take ClientProfileParamModel
   * and reply with ClientProfileModel, so their signatures differ only in name.
   */
  public void get_client_data(ClientProfileParamModel param, ICallback<ClientProfileModel> callback);

  /**
   * register_client, forgotten_password and get_token share ClientTokenParamModel; the first two
   * reply with RegisterModel and get_token with ClientTokenModel.
   */
  public void register_client(ClientTokenParamModel param, ICallback<RegisterModel> callback);

  public void forgotten_password(ClientTokenParamModel param, ICallback<RegisterModel> callback);

  public void get_token(ClientTokenParamModel param, ICallback<ClientTokenModel> callback);

  /**
   * Deleting and fetching a single notification both take SingleNotificationParamModel, and
   * deletion replies only with the generic SimpleModel.
   */
  public void delete_client_notification(SingleNotificationParamModel param, ICallback<SimpleModel> callback);

  public void get_client_notification_by_id(SingleNotificationParamModel param, ICallback<NotificationModel> callback);

  public void get_client_notifications(GetNotificationsParamModel param, ICallback<GetNotificationsModel> callback);

  /**
   * Removing and adding a push target both reply with SimpleModel, while listing push targets
   * returns GetPushTargetsModel.
   */
  public void delete_client_push_target(DeletePushTargetParamModel param, ICallback<SimpleModel> callback);

  public void get_client_push_targets(GetPushTargetsParamModel param, ICallback<GetPushTargetsModel> callback);

  public void add_client_push_target(AddPushTargetParamModel param, ICallback<SimpleModel> callback);

  public void edit_client_profile(ClientProfileParamModel param, ICallback<ClientProfileModel> callback);

  public void get_client_profile(ClientProfileParamModel param, ICallback<ClientProfileModel> callback);

  /**
   * The camel-case name differs from the get_favorites request name in ApiConstants; it replies
   * with the same FavoriteContainerModel as add_favorite and delete_favorite.
   */
  public void getFavorites(GetFavoriteParamModel param, ICallback<FavoriteContainerModel> callback);

  /**
   * Adding and removing a coupon code share CouponParamModel but reply with different result
   * models.
   */
  public void add_coupon_code(CouponParamModel param, ICallback<AddCouponResultModel> callback);

  public void delete_coupon_code(CouponParamModel param, ICallback<DeleteCouponResultModel> callback);

  public void add_favorite(ModifyFavoriteParamModel param, ICallback<FavoriteContainerModel> callback);

  public void delete_favorite(ModifyFavoriteParamModel param, ICallback<FavoriteContainerModel> callback);

  /**
   * The compiler picks this add_favorite overload by parameter type: a
   * ModifyFavoriteParamModelForGame selects it, and a ModifyFavoriteParamModel selects the earlier
   * one.
   */
  public void add_favorite(ModifyFavoriteParamModelForGame param, ICallback<FavoriteContainerModel> callback);

  /**
   * Game favorites are read with GameParamModel and come back as GameModel rather than
   * FavoriteContainerModel.
   */
  public void get_favorites_game(GameParamModel param, ICallback<GameModel> callback);

  /**
   * The camel-case name differs from the request name in ApiConstants, which is
   * get_shortlink_data.
   */
  public void getShortlinkData(ShortlinkParamModel param, ICallback<ShortlinkDataModel> callback);

  public void search(SearchParamModel param, ICallback<SearchModel> callback);

  public void get_categories(CategoryParamModel param, ICallback<CategoryContainerModel> callback);

  /**
   * The three news calls share NewsParamModel and NewsContainerModel, so only the method name
   * tells capital, slider and normal news apart.
   */
  public void get_capital_news(NewsParamModel param, ICallback<NewsContainerModel> callback);

  public void get_slider_news(NewsParamModel param, ICallback<NewsContainerModel> callback);

  public void get_normal_news(NewsParamModel param, ICallback<NewsContainerModel> callback);

  /**
   * Takes the same EventParamModel as get_event_list, get_event_list_count and get_language_list,
   * but replies with ToplistContainerModel.
   */
  public void getToplist(EventParamModel param, ICallback<ToplistContainerModel> callback);

  public void get_program(ProgramParamModel param, ICallback<ProgramModel> callback);

  public void get_event(ProgramEventParamModel param, ICallback<ProgramEventModel> callback);

  public void get_venue(VenueDetailParamModel param, ICallback<VenueDetailModel> callback);

  /**
   * Named get_person here; ApiConstants holds the same request name under GET_ACTOR.
   */
  public void get_person(PersonParamModel param, ICallback<PersonModel> callback);

  public void get_promotion(PromotionParamModel param, ICallback<PromotionModel> callback);

  public void get_city_list(CityParamModel param, ICallback<CityContainerModel> callback);

  public void get_sector_prices(SectorPricesParamModel param, ICallback<SectorPricesModel> callback);

  public void get_audit_opengl(AuditParamModel param, ICallback<AuditModel> callback);

  /**
   * Unlike the other calls, this takes a plain URL string instead of a parameter model, and its
   * callback receives a String rather than a data model.
   */
  public void download_auditorium(String url, ICallback<String> callback);

  public void get_event_list(EventParamModel param, ICallback<EventContainerModel> callback);

  /**
   * The count call replies with the same EventContainerModel type as get_event_list rather than
   * with a model of its own.
   */
  public void get_event_list_count(EventParamModel param, ICallback<EventContainerModel> callback);

  public void start_transaction(StartTransactionParamModel param, ICallback<StartTransactionModel> callback);

  public void get_transaction_in_progress(GetTransactionInProgressParamModel param, ICallback<TransactionInProgressModel> callback);

  public void add_ticket_to_basket(TicketToBasketParamModel param, ICallback<TicketToBasketModel> callback);

  /**
   * The camel-case name differs from the request name in ApiConstants, which is get_basket.
   */
  public void getBasket(GetBasketParamModel param, ICallback<GetBasketModel> callback);

  public void delete_basket_item(DeleteBasketItemParamModel param, ICallback<DeleteBasketItemModel> callback);

  public void audit_ticket_in_basket(AuditTicketInBasketParamModel param, ICallback<AuditTicketInBasketModel> callback);

  public void get_client_tickets(ClientTicketParamModel param, ICallback<ClientTicketModel> callback);

  public void get_client_ratings(RatingParamModel param, ICallback<RatingModel> callback);

  public void insert_rate_to_basket(InsertRateToBasketParamModel param, ICallback<InsertRateModel> callback);

  public void get_audit_free_tickets(FreeTicketsParamModel param, ICallback<FreeTicketsModel> callback);

  /**
   * Fetching ratings by client and checking the commenting ban take the same
   * ClientRatingParamModel and differ only in their reply models.
   */
  public void get_client_ratings_by_client(ClientRatingParamModel param, ICallback<GetClientRatingsModel> callback);

  public void is_client_commenting_banned(ClientRatingParamModel param, ICallback<IsClientCommentingBannedModel> callback);

  public void add_client_rating(AddRatingParamModel param, ICallback<AddRatingModel> callback);
  
  /**
   * Reporting a comment replies with AddRatingModel, the same type as add_client_rating.
   */
  public void report_comment(ReportCommentParamModel param, ICallback<AddRatingModel> callback);

  public void get_currency_info(CurrencyParamModel param, ICallback<CurrencyInfo> callback);

  /**
   * The nearby lookup takes its own NearbyParamModel but replies with EventContainerModel, the
   * type used by the event list calls.
   */
  public void get_nearby(NearbyParamModel param, ICallback<EventContainerModel> callback);

  /**
   * The language list is requested with EventParamModel, the event query parameter type, and the
   * reply is LanguagesModel.
   */
  public void get_language_list(EventParamModel param, ICallback<LanguagesModel> callback);

}
