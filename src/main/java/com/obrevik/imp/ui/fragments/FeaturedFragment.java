/*
 * Shows a news screen: a header slider that cycles through slider news on a timer, above a list of
 * featured news built from two separate requests. onCreateView builds the header, the adapter and
 * the swipe-refresh view, then starts three API requests whose callbacks fill sliderNewsList and
 * featuredList and notify the adapter. A java.util.Timer started in onStart, or when slider news
 * arrives while resumed, posts ticks to the UI thread that advance imagePosition and redraw the
 * header; onStop and onDestroyView cancel it. Clicks on the header, the arrow buttons and list
 * rows all end in sliderNewsClick, which picks an intent by the news type. A swipe refresh clears
 * the list and repeats all three requests with the cache bypass flag set.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.news.NewsContainerModel;
import com.obrevik.imp.datamodels.news.NewsModel;
import com.obrevik.imp.datamodels.news.NewsParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.IAction;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturedFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = FeaturedFragment.class.getSimpleName();
    /**
     * Timer period in milliseconds, so the slider advances every 7 seconds; the first tick of each
     * timer runs at once because the delay is 0.
     */
    private static final int SLIDING_TIME = 7000;
    /**
     * Key into each slider item's image map; it matches the 640/505 target ratio set on the slider
     * view in setSliderViews.
     */
    private static final String RETINA_RESOLUTION = "640x505";
    /**
     * Values compared against NewsModel.getType() in sliderNewsClick; an item whose type matches
     * none of them does nothing when clicked.
     */
    private static final String SLIDER_NEWS_TYPE_PROGRAM = "program";
    private static final String SLIDER_NEWS_TYPE_OTHER = "other";
    private static final String SLIDER_NEWS_TYPE_VENUE = "venue";
    private static final String SLIDER_NEWS_TYPE_SEARCH = "search";
    /**
     * Replaced wholesale on each slider response and read on the UI thread by timer ticks, arrow
     * clicks and header clicks.
     */
    private final List<NewsModel> sliderNewsList = new ArrayList<NewsModel>();
    /**
     * Backs listAdapter. Capital news is inserted at the front and normal news appended, so
     * capital items come first whichever response arrives first: normal [N1,N2] then capital [C1]
     * gives [C1,N1,N2], as does the reverse order.
     */
    private final List<NewsModel> featuredList = new ArrayList<NewsModel>();
    /**
     * Makes the very first tick show the current image without advancing. Once false it stays
     * false for the fragment's life, so later timers started in onStart advance on their first
     * tick.
     */
    boolean firstTime = true;
    private View layoutHeader;
    private FixedRatioImageView ivSlider;
    /**
     * Index into sliderNewsList. The slider callback clamps it, which leaves it at -1 when the
     * list is empty; updateSliderImages and the arrow handlers test for >= 0 before using it.
     */
    private int imagePosition;
    private IAction imageViewSizeListener;
    private TextView tvSliderTitle;
    private TextView tvSliderText;
    private ImageView ivNextButton;
    private ImageView ivPrevButton;
    private View imagePresenter;
    private LinearLayout llSliderDescription;
    /**
     * Stays -1 until the size listener reports a height.
     */
    private int sliderImageViewHeight;
    private CustomListAdapter<NewsModel> listAdapter;
    private Timer timer;
    /**
     * Shared by the slider and every list row and overwritten on each use, so it only holds the
     * key for the item just drawn.
     */
    private String translationKey;
    /**
     * Set by the arrow buttons so the immediate first tick of the restarted timer does not move
     * the slider a second time.
     */
    private boolean isButtonClicked = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The swipe-refresh view must be found and the adapter created before loadNews, because
        // the request calls read mSwipeRefreshLayout and the callbacks use listAdapter.
        final View v = inflater.inflate(R.layout.fragment_featured, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initSliderViews(inflater);
        setSliderViews();
        initSwipeRefresh(v);
        setListAdapterWithViewHolder();
        loadNews();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops ticks before the views go away; a tick itself only checks that an activity is
        // attached.
        this.cancelTimedSlider();
        this.sliderNewsList.clear();
        this.listAdapter.clear();
        super.onDestroyView();
    }

    /**
     * Nulling the field is what lets initSliderNewsTimedSlider create a new timer later, since it
     * only does so while timer is null.
     */
    private void cancelTimedSlider() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The three requests run independently and may complete in any order; none of them waits for
     * another.
     */
    private void loadNews() {
        this.getSliderNews(false);
        this.getCapitalNews(false);
        this.getNormalNews(false);
    }

    /**
     * Initialize components of swipe refresh
     *
     * @param v
     */
    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_featured_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initSliderViews(LayoutInflater inflater) {
        // The header is inflated only once per fragment instance and reused when the view is
        // created again.
        if (layoutHeader == null)
            layoutHeader = inflater.inflate(R.layout.layout_featured_image_slider, null);
        layoutHeader.setPadding(0, 0, 0, 0);

        ivSlider = (FixedRatioImageView) layoutHeader.findViewById(R.id.ivSliderImage);
        llSliderDescription = (LinearLayout) layoutHeader.findViewById(R.id.llSliderContent);
        tvSliderTitle = (TextView) layoutHeader.findViewById(R.id.tvSliderTitle);
        tvSliderText = (TextView) layoutHeader.findViewById(R.id.tvSliderText);
        imagePresenter = layoutHeader.findViewById(R.id.imagePresenter);
        ivNextButton = (ImageView) layoutHeader.findViewById(R.id.buttonNext);
        ivPrevButton = (ImageView) layoutHeader.findViewById(R.id.buttonPrev);
        // Header clicks are routed by view id in onClick.
        layoutHeader.setOnClickListener(this);
    }

    private void setSliderViews() {
        // 640/505 is about 1.267, the shape of the RETINA_RESOLUTION images shown in the slider.
        ivSlider.setTargetRatio(640.0 / 505);
        this.sliderImageViewHeight = -1;

        imageViewSizeListener = new IAction() {

            @Override
            public void doAction(Object... args) {
                // The second argument from the size listener is taken as the new height and must
                // be an Integer, or the cast throws.
                sliderImageViewHeight = (Integer) args[1];
            }
        };

        ivNextButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.button_next), getResources().getColor(R.color.arrow_color_on_grey_color)));
        ivPrevButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.button_prev), getResources().getColor(R.color.arrow_color_on_grey_color)));
    }

    @SuppressWarnings("deprecation")
    private void getSliderNews(boolean forceRefresh) {

        // Marks the named request for refresh in the cache configuration before it is sent; only
        // onRefresh passes true.
        if (forceRefresh)
            ApiManager.getCacheConfiguration().setForceRefresh("get_slider_news");

        // Unlike the other two requests, this callback is given null instead of the activity as
        // its first argument.
        ApiManager.getObreVikApi().get_slider_news(new NewsParamModel(), new CallbackBase<NewsContainerModel>(null, getTargetFragment(), Utils.getRefreshCallback(mSwipeRefreshLayout)) {

            @Override
            public void onSuccess(NewsContainerModel newsContainerModel) {

                sliderNewsList.clear();
                sliderNewsList.addAll(newsContainerModel.values());

                // Keeps the old position if still valid. Example: position 5 with 3 new items
                // becomes 2; with 0 items it becomes -1.
                if (imagePosition < 0)
                    imagePosition = 0;
                if (imagePosition >= sliderNewsList.size())
                    imagePosition = sliderNewsList.size() - 1;

                // A stopped fragment starts the timer in its next onStart.
                if (isResumed())
                    initSliderNewsTimedSlider();

                // Hides the caption when empty; the image itself is only redrawn by
                // updateSliderImages on a tick or click.
                if (sliderNewsList.size() == 0) {
                    llSliderDescription.setVisibility(View.GONE);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is detached, the header added, then the adapter set again, so the ListView
        // wraps the adapter with the header when it is set.
        if (layoutHeader != null) {
            setListAdapter(null);
            getListView().addHeaderView(layoutHeader);
            setListAdapter(listAdapter);
        }
        getListView().setOnItemClickListener(this);
        // Attached here because both the slider view and the listener are created in onCreateView,
        // which runs first.
        ivSlider.addOnSizeChangedListener(imageViewSizeListener);
        layoutHeader.findViewById(R.id.buttonNext).setOnClickListener(this);
        layoutHeader.findViewById(R.id.buttonPrev).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the slider if slider news is already loaded; on a first start the list is still
        // empty and the response callback starts it instead.
        this.initSliderNewsTimedSlider();
    }

    private void initSliderNewsTimedSlider() {
        // At most one timer runs, and none while there is nothing to show.
        if (timer == null && sliderNewsList.size() > 0) {
            timer = new Timer();
            // TimerTask runs on a background thread, so all view and index changes are posted to
            // the UI thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Trace: after an arrow click the timer is restarted; its
                                // immediate tick sees the flag, clears it and redraws the already
                                // chosen image instead of skipping one.
                                if (isButtonClicked) {
                                    isButtonClicked = false;
                                } else if (!firstTime) {
                                    imagePosition++;
                                }
                                // Wraps around: with 4 items, position 3 advances to 4 and becomes
                                // 0.
                                if (imagePosition >= sliderNewsList.size())
                                    imagePosition = 0;

                                firstTime = false;
                                updateSliderImages();

                            }
                        });
                    }
                }
            }, 0, SLIDING_TIME);
        }
    }

    private void updateSliderImages() {

        // Skips drawing when the position is -1 or no slider news has been loaded.
        if (imagePosition >= 0 && sliderNewsList.size() != 0) {

            final NewsModel newsModel = sliderNewsList.get(imagePosition);
            // The image map is expected to contain the RETINA_RESOLUTION key for every slider
            // item.
            PictureManager.getUIL().displayImage(newsModel.getImages().get(RETINA_RESOLUTION).getSrc(), ivSlider, PictureManager.getDIO());

            // Uses the current UI language when that translation exists, otherwise the first key
            // of the translation map, whose order depends on the map type.
            if (newsModel.getTranslations().containsKey(UIManager.getLanguage()))
                translationKey = UIManager.getLanguage();
            else
                translationKey = newsModel.getTranslations().keySet().toArray(new String[newsModel.getTranslations().size()])[0];

            // Html.fromHtml throws on a null subtitle, in which case the content is shown instead.
            try {
                tvSliderText.setText(Html.fromHtml(newsModel.getTranslations().get(translationKey).getSubtitle()));
            } catch (NullPointerException e) {
                tvSliderText.setText(Html.fromHtml(newsModel.getTranslations().get(translationKey).getContent()));
            }
            tvSliderTitle.setText(Html.fromHtml(newsModel.getTranslations().get(translationKey).getTitle()));

            imagePresenter.setVisibility(View.VISIBLE);
            llSliderDescription.setVisibility(View.VISIBLE);
        } else {
            llSliderDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so the slider only runs while the fragment is visible.
        this.cancelTimedSlider();
    }

    @SuppressWarnings("deprecation")
    private void getCapitalNews(boolean forceRefresh) {

        if (forceRefresh)
            ApiManager.getCacheConfiguration().setForceRefresh("get_capital_news");

        ApiManager.getObreVikApi().get_capital_news(new NewsParamModel(), new CallbackBase<NewsContainerModel>(getActivity(), getTargetFragment(), Utils.getRefreshCallback(mSwipeRefreshLayout)) {

            @Override
            public void onSuccess(NewsContainerModel newsContainerModel) {

                if (isAdded()) {
                    // Inserted at index 0 so capital news stays above normal news; the isAdded
                    // check skips responses arriving after the fragment is detached.
                    featuredList.addAll(0, newsContainerModel.values());
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void getNormalNews(boolean forceRefresh) {

        if (forceRefresh)
            ApiManager.getCacheConfiguration().setForceRefresh("get_normal_news");

        ApiManager.getObreVikApi().get_normal_news(new NewsParamModel(), new CallbackBase<NewsContainerModel>(getActivity(), getTargetFragment(), Utils.getRefreshCallback(mSwipeRefreshLayout)) {

            @Override
            public void onSuccess(NewsContainerModel newsContainerModel) {

                if (isAdded()) {
                    // Appended after any capital news already present.
                    featuredList.addAll(newsContainerModel.values());
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setListAdapterWithViewHolder() {
        // The adapter reads featuredList directly, so callbacks change the list and then call
        // notifyDataSetChanged.
        listAdapter = new CustomListAdapter<NewsModel>(getActivity(), featuredList, R.layout.listitem_all_in) {

            @Override
            protected Object initViewHolder(final View view) {
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
                viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                viewHolder.bottomBarLayout = (LinearLayout) view.findViewById(R.id.bottom_bar_layout);
                viewHolder.tvDiscount = (TextView) view.findViewById(R.id.discount_text);
                return viewHolder;
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void setupViewsInViewHolder(final Object viewHolder, final int position, final View view) {
                final NewsModel newsModel = listAdapter.getItem(position);
                final ViewHolder vh = (ViewHolder) viewHolder;
                // set gradient on drawable of vh.ivGradient
                ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());

                // The bottom bar is hidden for every row.
                vh.bottomBarLayout.setVisibility(View.GONE);
                // A discount is shown only when the rate is non-null, non-empty and not "0"; any
                // other value is passed to CurrencyManager for its text.
                if ((newsModel.getRate() != null && !"".equals(newsModel.getRate()) && !"0".equals(newsModel.getRate()))) {
                    vh.tvDiscount.setText(CurrencyManager.getDiscoutText(newsModel.getRate()));
                    vh.tvDiscount.setVisibility(View.VISIBLE);
                } else {
                    vh.tvDiscount.setVisibility(View.GONE);
                }

                if (newsModel != null) {
                    // Shows the first image, in key order, whose width reaches the screen width,
                    // else the last entry as a fallback. Example on a 720 px screen with widths
                    // 320, 480, 640: the 640 image is shown.
                    for (int i = 0; i < newsModel.getImages().size(); i++) {

                        // Keys are read by index from the key set on each pass, so the order used
                        // is the map's iteration order.
                        final String resolution = (String) newsModel.getImages().keySet().toArray()[i];
                        if (newsModel.getImages().get(resolution).getWidth() >= UIManager.getScreenWidthInt()) {
                            PictureManager.getUIL().displayImage(newsModel.getImages().get(resolution).getSrc(), vh.ivImage, PictureManager.getDIO());
                            break;
                        } else if (i == newsModel.getImages().size() - 1)
                            PictureManager.getUIL().displayImage(newsModel.getImages().get(resolution).getSrc(), vh.ivImage, PictureManager.getDIO());
                    }

                    // Same language fallback as the slider; it overwrites the shared
                    // translationKey field.
                    if (newsModel.getTranslations().containsKey(UIManager.getLanguage()))
                        translationKey = UIManager.getLanguage();
                    else
                        translationKey = newsModel.getTranslations().keySet().toArray(new String[newsModel.getTranslations().size()])[0];

                    vh.tvTitle.setText(newsModel.getTranslations().get(translationKey).getTitle());
                    vh.tvSubtitle.setText(newsModel.getTranslations().get(translationKey).getSubtitle());

                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The header opens the current slider item; the arrows move the slider one step, wrapping
        // at either end.
        switch (v.getId()) {
            case R.id.layout_featured_image_slider:
                if (sliderNewsList.size() > 0) {
                    final NewsModel newsModel = sliderNewsList.get(imagePosition);
                    sliderNewsClick(newsModel);
                }
                break;
            case R.id.buttonPrev:
                // A position of -1 means no slider news, so the arrows do nothing. Example with 3
                // items: Prev from 0 gives -1, which wraps to 2.
                if (imagePosition >= 0) {
                    isButtonClicked = true;
                    // Restarting the timer gives the user a full 7 seconds on the chosen image;
                    // its immediate tick is posted and runs after this handler, consuming
                    // isButtonClicked.
                    cancelTimedSlider();
                    initSliderNewsTimedSlider();
                    imagePosition--;
                    if (imagePosition < 0)
                        imagePosition = sliderNewsList.size() - 1;
                    updateSliderImages();
                }
                break;
            case R.id.buttonNext:
                if (imagePosition >= 0) {
                    isButtonClicked = true;
                    cancelTimedSlider();
                    initSliderNewsTimedSlider();
                    imagePosition++;
                    if (imagePosition >= sliderNewsList.size())
                        imagePosition = 0;
                    updateSliderImages();
                }
                break;
        }
    }

    private void sliderNewsClick(final NewsModel newsModel) {

        // Each type only acts when its target field is set: a positive program id, or a non-empty
        // search, venue or link.
        switch (newsModel.getType()) {
            case SLIDER_NEWS_TYPE_PROGRAM:
                if (newsModel.getNetProgramId() > 0)
                    openProgram(newsModel);
                break;
            case SLIDER_NEWS_TYPE_SEARCH:
                if (newsModel.getSearch() != null && !newsModel.getSearch().equals(""))
                    search(newsModel);
                break;
            case SLIDER_NEWS_TYPE_VENUE:
                if (newsModel.getVenue() != null && !newsModel.getVenue().equals(""))
                    openVenue(newsModel);
                break;
            case SLIDER_NEWS_TYPE_OTHER:
                if (newsModel.getLink() != null && !newsModel.getLink().equals(""))
                    openInBrowser(newsModel);
                break;
        }
    }

    private void openProgram(NewsModel newsModel) {
        // Each screen is opened through an intent action string with the data in extras.
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        intent.putExtra("programId", Integer.toString(newsModel.getNetProgramId()));
        startActivity(intent);
    }

    private void search(NewsModel newsModel) {
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.SEARCH");
        String search = newsModel.getSearch();
        intent.putExtra("search", search);
        startActivity(intent);
    }

    private void openVenue(NewsModel newsModel) {
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
        intent.putExtra("programId", newsModel.getVenue());
        startActivity(intent);
    }

    private void openInBrowser(NewsModel newsModel) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on the parsed link lets the system choose the app that opens it.
        intent.setData(Uri.parse(newsModel.getLink()));
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position is shifted by one because of the slider header view
        sliderNewsClick(listAdapter.getItem(position - 1));
    }

    @Override
    public void onRefresh() {
        // Without a network only the spinner is stopped; the list is still cleared and all three
        // requests are still sent.
        if (!ApiManager.checkNetwork()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Cleared first because the callbacks only add to featuredList, so refetching without
        // clearing would duplicate rows; the slider list is replaced in its own callback.
        featuredList.clear();
        listAdapter.notifyDataSetChanged();

        getSliderNews(true);
        getCapitalNews(true);
        getNormalNews(true);
    }

    /**
     * Holds a row's child views, found once in initViewHolder, so setupViewsInViewHolder does not
     * search for them again each time a row is redrawn.
     */
    private static class ViewHolder {
        FixedRatioImageView ivImage;
        FixedRatioImageView ivGradient;
        TextView tvTitle;
        TextView tvSubtitle;
        LinearLayout bottomBarLayout;
        TextView tvDiscount;
    }
}
