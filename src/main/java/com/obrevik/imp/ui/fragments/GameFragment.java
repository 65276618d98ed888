/*
 * Shows two cards built from a pair of items sent by the server and lets the user pick one as a
 * favorite or pass. getFavoriteGame fills the cards, stores the reply in gameModel and derives the
 * favorite type from the reply's item type. A card tap sends that card's id through addFavorite,
 * which on success calls newCards; the pass button calls newCards directly. newCards fades both
 * cards out, and the end of the fade clears them and requests the next pair. The fields gameModel
 * and type are shared by every handler and always reflect the most recent successful reply.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModelForGame;
import com.obrevik.imp.datamodels.game.GameModel;
import com.obrevik.imp.datamodels.game.GameParamModel;
import com.obrevik.imp.managers.ApiManager;

public class GameFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    /**
     * The favorite types sent by addFavorite; getFavoriteGame picks one by matching the server
     * item type against the GET_ constants below.
     */
    private static final String VENUE_TYPE = "venue";
    private static final String PROGRAM_TYPE = "program";
    private static final String ACTOR_TYPE = "actor";

    private IObreVikApi api = ApiManager.getObreVikApi();
    private GameModel gameModel;

    private RelativeLayout llFirstCard;
    private RelativeLayout llSecondCard;
    private TextView tvFirstCardName;
    private TextView tvSecondCardName;
    private ImageView ivFirstCardImage;
    private ImageView ivSecondCardImage;
    private Button btnPass;
    private TextView tvInstruction;

    /**
     * Set only in getFavoriteGame's success handler, so it is null until a reply's item type
     * matches one of the three GET_ constants. A reply with any other item type leaves the
     * previous value in place.
     */
    private String type;

    /**
     * Item-type strings compared with GameModel.getItemType(): Venue_Id maps to venue, Actor_Id to
     * actor and NetProgram_Id to program.
     */
    private static final String GET_PROGRAM_TYPE = "NetProgram_Id";
    private static final String GET_VENUE_TYPE = "Venue_Id";
    private static final String GET_ACTOR_TYPE = "Actor_Id";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IMPApplication.changeLanguage(UIManager.getLanguage());
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        initView(view);
        // Card clicks read gameModel, so they do nothing until this request has succeeded.
        getFavoriteGame();
        llSecondCard.setOnClickListener(this);
        llFirstCard.setOnClickListener(this);
        btnPass.setOnClickListener(this);
        return view;
    }

    /**
     * Must run before getFavoriteGame and before the listeners are set, because both use these
     * fields.
     */
    public void initView(View view) {
        llFirstCard = (RelativeLayout) view.findViewById(R.id.ll_first_card);
        llSecondCard = (RelativeLayout) view.findViewById(R.id.ll_second_card);

        tvFirstCardName = (TextView) view.findViewById(R.id.tv_first_card_name);
        tvSecondCardName = (TextView) view.findViewById(R.id.tv_second_card_name);

        ivFirstCardImage = (ImageView) view.findViewById(R.id.iv_first_card_image);
        ivSecondCardImage = (ImageView) view.findViewById(R.id.iv_second_card_image);

        btnPass = (Button) view.findViewById(R.id.btn_pass);

        tvInstruction = (TextView) view.findViewById(R.id.tv_instruciton);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_first_card:
                // The id comes from the most recently loaded pair; before the first there is none.
                if (gameModel != null) addFavorite(gameModel.getItemInfo().getItemA().getId());
                break;
            case R.id.ll_second_card:
                if (gameModel != null) addFavorite(gameModel.getItemInfo().getItemB().getId());
                break;
            case R.id.btn_pass:
                newCards();
                break;
        }
    }

    /**
     * Builds a 1000 ms fade from alpha 1 to 0. One Animation object is shared by both cards so
     * they fade together. Its listener is this fragment, so the end of the fade reaches
     * onAnimationEnd, which loads the next pair.
     */
    public void newCards() {
        //init and set Animation Properties
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        int fadeOutDuration = 1000;
        fadeOut.setDuration(fadeOutDuration);
        fadeOut.setAnimationListener(this);
        //start fadeOut Animation
        llFirstCard.setAnimation(fadeOut);
        llSecondCard.setAnimation(fadeOut);
        llFirstCard.startAnimation(fadeOut);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Blanks both cards so the old pair does not show during the reload. It attaches a 4000 ms
     * fade-in from alpha 0 to 1 to both cards, then requests the next pair.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        tvFirstCardName.setText("");
        tvSecondCardName.setText("");
        ivFirstCardImage.setImageDrawable(null);
        ivSecondCardImage.setImageDrawable(null);


        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        int fadeInDuration = 4000;
        fadeIn.setDuration(fadeInDuration);
        llFirstCard.setAnimation(fadeIn);
        llSecondCard.setAnimation(fadeIn);
        getFavoriteGame();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Sends an empty GameParamModel. On success the whole reply is stored before the views are
     * filled, so later card taps use these ids.
     */
    public void getFavoriteGame() {
        api.get_favorites_game(new GameParamModel(), new CallbackBase<GameModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true) {

            @Override
            public void onSuccess(GameModel game) {
                gameModel = game;

                tvFirstCardName.setText(gameModel.getItemInfo().getItemA().getName());
                tvSecondCardName.setText(gameModel.getItemInfo().getItemB().getName());

                // The images are cleared before the new loads start, so a slow download never
                // leaves the previous pair's picture on a card.
                ivSecondCardImage.setImageDrawable(null);
                ivFirstCardImage.setImageDrawable(null);

                // The screen width is appended to the image string as digits, so a width of 1080
                // adds "1080" to the end of it.
                PictureManager.getUIL().displayImage(gameModel.getItemInfo().getItemA().getImage() + UIManager.getScreenSizeWidth(), ivFirstCardImage, PictureManager.getDIO());
                PictureManager.getUIL().displayImage(gameModel.getItemInfo().getItemB().getImage() + UIManager.getScreenSizeWidth(), ivSecondCardImage, PictureManager.getDIO());

                // Chooses the favorite type and fills the instruction template with the matching
                // label. If no case matches, both type and the instruction text keep their
                // previous values.
                switch (gameModel.getItemType()) {
                    case GET_VENUE_TYPE:
                        type = VENUE_TYPE;
                        tvInstruction.setText(String.format(GameFragment.this.getResources().getString(R.string.label_game_insturction), GameFragment.this.getResources().getString(R.string.label_game_venue)));
                        break;
                    case GET_ACTOR_TYPE:
                        type = ACTOR_TYPE;
                        tvInstruction.setText(String.format(GameFragment.this.getResources().getString(R.string.label_game_insturction), GameFragment.this.getResources().getString(R.string.label_game_actor)));
                        break;
                    case GET_PROGRAM_TYPE:
                        type = PROGRAM_TYPE;
                        tvInstruction.setText(String.format(GameFragment.this.getResources().getString(R.string.label_game_insturction), GameFragment.this.getResources().getString(R.string.label_game_program)));
                        break;
                }

            }
        });
    }

    /**
     * The id is sent twice, as a string and as an int, with 0 between them; the type comes from
     * the last loaded pair. Only a successful reply calls newCards, so a pick moves on to the next
     * pair just as pass does.
     */
    public void addFavorite(int id) {

        api.add_favorite(new ModifyFavoriteParamModelForGame(type, Integer.toString(id), 0, id), new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_please_wait), false) {
            @Override
            public void onSuccess(FavoriteContainerModel favoriteContainerModel) {

                GameFragment.this.newCards();

            }
        });
    }
}
