/*
 * Binds a list of EventShort items to rows inflated from eventos_cell_new. Each row shows the
 * date, event name, sport colour and icon, and either the bet coins or the number of betting
 * users. It also shows the competition flag and tag, and avatars of friends betting on the event.
 * While binding a row, getView calls insertFacebookAd, which requests a native Facebook ad for
 * position 0 and for positions that are multiples of 8, and keeps each slot's AdModel in adCache
 * keyed by position. The ad container's view tag records the position it was last requested for,
 * so load callbacks that arrive later draw only into a row that still shows that position.
 * swapEvents replaces the data and, unless told to keep them, discards the cached ads.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import application.PlayFulBetApplication;

import com.bumptech.glide.Glide;
import com.galvedex.images.RoundedImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.jalvafen.mob.DetalleEventoActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;
import com.jalvafen.mob.UserRenderer;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import model.AdModel;
import model.EventShort;
import model.Sport;
import model.User;

import utils.FontsHelper;
import utils.MasterActivity;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;

public class EventosAdapter extends BaseAdapter {

    private static final String TAG = HomeActivity.class.getName();
    private ArrayList<EventShort> eventos;
    private Activity context;
    /**
     * Fixed per adapter: with tipoEventos the competition tag gets a click listener that filters
     * the home screen, and with tipoSports it gets none.
     */
    private tipoAdapter tipo;
    /**
     * Ad slots keyed by list position; holds a placeholder AdModel from the moment a request
     * starts, so another bind of the same position does not fire a second request while the first
     * is loading.
     */
    private HashMap<Integer, AdModel> adCache;

    /**
     * Chooses whether competition tags are clickable; see setTag.
     */
    public enum tipoAdapter {
        tipoEventos,
        tipoSports
    }

    public EventosAdapter(ArrayList<EventShort> eventos, Activity context, tipoAdapter tipo, Sport sport) {
        super();
        adCache = new HashMap<>();
        this.eventos = eventos;
        this.context = context;
        this.tipo = tipo;
    }

    public ArrayList<EventShort> getEventos() {
        return eventos;
    }

    /**
     * With repeatInitialAd false every cached ad is dropped, so each ad slot requests a fresh ad
     * on its next bind; with true, ads stay attached to their positions, so the ad at position 0
     * is shown again for the new list.
     */
    public void swapEvents(ArrayList<EventShort> eventos, boolean repeatInitialAd) {
        if (!repeatInitialAd) {
            adCache.clear();
        }

        this.eventos = eventos;
        notifyDataSetChanged();
    }

    /**
     * Zeroes the datetime of every cached AdModel; insertFacebookAd checks isExpired() on these
     * entries when it decides whether a slot needs a new request.
     */
    public void expiryCache() {
        for (AdModel adModel: adCache.values()) {
            adModel.setDatetime(0L);
        }
    }

    /**
     * Unlike swapEvents, this neither notifies the list nor touches adCache, so the caller must
     * call notifyDataSetChanged to redraw.
     */
    public void setEventos(ArrayList<EventShort> eventos) {
        this.eventos = eventos;
    }


    @Override
    public int getCount() {
        return eventos != null ? eventos.size() : 0;
    }

    @Override
    public EventShort getItem(int position) {
        // Returns null rather than throwing when the position is past the end of the list or the
        // list is null; getView and getItemId both rely on this.
        return eventos != null && eventos.size() > position ? eventos.get(position) : null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int p) {
        // Uses the event's own id, so a position with no item reports 0.
        return getItem(p) != null ? getItem(p).getId() : 0;
    }

    @Override
    public boolean hasStableIds() {
        // Declared stable because ids come from the events themselves, not from row positions.
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder viewHolder;
        // Only a fresh row is inflated and its child views looked up; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (v == null) {
            viewHolder = new ViewHolder();
            viewHolder.position = position;
            LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();

            v = inflater.inflate(R.layout.eventos_cell_new, null);
            viewHolder.adView = v.findViewById(R.id.event_native_adview_container);
            viewHolder.cardView = v.findViewById(R.id.card_view);
            viewHolder.fecha = v.findViewById(R.id.fecha);
            viewHolder.rivales = v.findViewById(R.id.rivales);
            viewHolder.imatge = v.findViewById(R.id.imagenpelota);
            viewHolder.backSport = v.findViewById(R.id.back);
            viewHolder.players = v.findViewById(R.id.numPlayers);
            viewHolder.comp_img = v.findViewById(R.id.competition_image);
            viewHolder.comp_text = v.findViewById(R.id.competition_text);
            viewHolder.tag = v.findViewById(R.id.cell_tag);
            viewHolder.friends = v.findViewById(R.id.friends);
            viewHolder.playersLayout = v.findViewById(R.id.eventoNumPlayersLayout);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Set again on every bind so the listener captures this call's position, not the one the
        // recycled row had before.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterActivity
                        .getActivity()
                        .startActivityForResult(new Intent(MasterActivity.getActivity(), DetalleEventoActivity.class)
                                .putExtra("EVENT_ID", String.valueOf(getItem(position).getId())),
                                DetalleEventoActivity.REQUEST_DETALLE_EVENTO);
            }
        });

        // Populates Facebook ad
        this.insertFacebookAd(position, v, viewHolder.adView);

        EventShort es = this.getItem(position);
        // All event fields below are refreshed only when an item exists; for a missing item the
        // recycled row keeps its previous content.
        if (es != null) {
            // Hide the competition tag
            viewHolder.tag.setVisibility(View.INVISIBLE);
            // Set date
            viewHolder.fecha.setText(es.calcParsedDate(context));
            viewHolder.fecha.setTypeface(FontsHelper.getInstance().getRegular());
            // Set event name
            viewHolder.rivales.setText(es.getName());
            viewHolder.rivales.setTypeface(FontsHelper.getInstance().getSemibold());
            if (es.getSport() != null) {
                try {
                    // getColorHash maps sport ids to drawable ids; an id missing from the map
                    // yields null, which fails when setBackground unboxes it, and the catch then
                    // uses the entry for key 99.
                    this.setBackground(viewHolder.backSport, PlayFulBetApplication.getColorHash(context).get(es.getSport().getId()));
                } catch (Exception exception) {
                    this.setBackground(viewHolder.backSport, PlayFulBetApplication.getColorHash(context).get(99));
                    Log.e("MyTag", "Failure to get background.", exception);
                }
                try {
                    // The icon name is turned into a field of R.drawable by reflection, with
                    // hyphens removed, so "soccer-ball" looks up R.drawable.soccerball; a null
                    // icon or a name with no such field falls back to ic_default.
                    String icon = es.getIcon();
                    if (icon.contains("-")) {
                        icon = icon.replace("-", "");
                    }
                    Field f = R.drawable.class.getField(icon);
                    viewHolder.imatge.setImageResource(f.getInt(null));
                } catch (Exception exception) {
                    viewHolder.imatge.setImageResource(R.drawable.ic_default);
                    Log.e("MyTag", "Failure to get drawable id.", exception);
                }
            } else {
                // Events without a sport use colour entry 0 and the football icon.
                this.setBackground(viewHolder.backSport, PlayFulBetApplication.getColorHash(context).get(0));
                viewHolder.imatge.setImageResource(R.drawable.ic_football);
            }

            // The selected state lets the layout style the counter differently for events with
            // bets.
            viewHolder.playersLayout.setSelected(es.isWith_bets());
            Typeface font = FontsHelper.getInstance().getFontAwesome();

            // Events with bets show the formatted coin stake followed by the database glyph; other
            // events show the humanized count of betting users followed by the user glyph, both
            // drawn with the FontAwesome typeface.
            if (es.isWith_bets()) {
                Spanned iconCoins = Html.fromHtml(context.getResources().getString(R.string.fa_database));
                String coins = String.valueOf(PlayFulBetApplication.formatPoints(es.getBet_coins()));
                viewHolder.players.setText(String.format("%s  %s", coins, iconCoins));
                viewHolder.players.setTypeface(font);
            } else {
                Spanned iconUsers = Html.fromHtml(context.getResources().getString(R.string.fa_user));
                viewHolder.players.setText(String.format("%s  %s", NumberHelper.humanize(es.getBetting_users_count()), iconUsers));
                viewHolder.players.setTypeface(font);
            }

            // Load competition flags and tags
            this.loadCompetitions(es, viewHolder);
            this.loadFriends(es, viewHolder);
        }

        return v;
    }

    /**
     * Renders any loaded ad cached for this position first, then, if the container was last used
     * for another position, decides whether to start a new request. For example, position 0 uses
     * the first-ad placement and position 16 the repeating one, while position 5 hides the
     * container. A row rebound for the same position skips the request block, so its visibility is
     * left as before.
     */
    private void insertFacebookAd(int position, View v, View adView) {
        AdModel adCached = adCache.get(position);
        if (adCached != null && adCached.getFacebookAd() != null) {
            // A redrawn or recycled row drops the ad it shows before it adds this one.
            ((NativeAdLayout) v.findViewById(R.id.native_ad_container)).removeAllViews();
            ((NativeAdLayout) v.findViewById(R.id.native_ad_container)).addView(NativeAdView.render(context, (NativeAd) adCached.getFacebookAd()), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 800));
            adView.setVisibility(View.VISIBLE);
        }

        // The container's tag records the last position it was bound for; a recycled row moving to
        // a new position must reset it so pending callbacks for the old position stop drawing
        // here.
        if (adView.getTag() == null || ((Integer) adView.getTag()).intValue() != position) {
            adView.setTag(Integer.valueOf(position));

            // A new request is made only for a slot with no cache entry or an expired one; a
            // loading placeholder counts as an entry.
            if (adCached == null || adCached.isExpired()) {
                if (position != 0) {
                    // Repeating slots are positions 8, 16, 24 and so on; position 0 is handled
                    // separately with its own placement key.
                    if (position % 8 == 0) {
                        // The empty model is stored before loading so that the listener can fill
                        // it and later binds find it.
                        AdModel model = new AdModel(null, null);
                        adCache.put(position, model);
                        this.showNativeFacebookAd(v, adView,
                                PlayFulBetApplication.getContext().getString(R.string.FACEBOOK_EVENT_LIST_REPEATING_KEY), position, model);
                    } else {
                        adView.setVisibility(View.GONE);
                    }
                } else {
                    AdModel model = new AdModel(null, null);
                    adCache.put(position, model);
                    this.showNativeFacebookAd(v, adView,
                            PlayFulBetApplication.getContext().getString(R.string.FACEBOOK_EVENT_LIST_FIRST_KEY), position, model);
                }
            }
        }
    }

    /**
     * Builds a NativeAd for the placement key and loads it; the listener writes the result into
     * adModel and draws it only while adView is still tagged with this position.
     */
    private void showNativeFacebookAd(final View v, final View adView, String placementKey, final Integer position, final AdModel adModel) {
        // Instantiate a NativeAd object.
        final NativeAd nativeAd = new NativeAd(PlayFulBetApplication.getContext(), placementKey);
        NativeAdListener nativeAdListener = new NativeAdListener() {


            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
                // Dropping the entry allows a later bind to request this slot again; the container
                // is hidden only if it still belongs to this position.
                adCache.remove(position);
                if (adView.getTag() == null || adView.getTag().equals(position)) {
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                // Ignores callbacks for any ad other than the one created above.
                if (nativeAd == null || nativeAd != ad) {
                    // Ignore an ad that is not the one requested here
                    return;
                }

                // Stored in the model that is also in adCache, so future binds of this position
                // render it directly.
                adModel.setFacebookAd(ad);
                MasterActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only draws if the row was not recycled for a different position while
                        // loading; the ad view is given a height of 800 pixels at full width.
                        if (adView.getTag() == null || adView.getTag().equals(position)) {
                            ((NativeAdLayout) v.findViewById(R.id.native_ad_container)).removeAllViews();
                            ((NativeAdLayout) v.findViewById(R.id.native_ad_container)).addView(NativeAdView.render(context, nativeAd), new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 800));
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {

                // Native ad clicked
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                // Native ad impression
                Log.d(TAG, "Native ad impression logged!");
            }
        };
        // The listener must be attached before loadAd so that no callback is missed.
        nativeAd.setAdListener(nativeAdListener);

        // Request an ad
        if (!nativeAd.isAdLoaded()) {
            nativeAd.loadAd();
        }
    }

    /**
     * Rebuilds the friends strip from scratch on every bind, adding one avatar per betting friend,
     * or hides the strip when the list is null or empty.
     */
    private void loadFriends(final EventShort es, final ViewHolder view) {
        List<User> friends = es.getBetting_friends();

        // Clears avatars left in a recycled row before any new ones are added.
        view.friends.removeAllViews();

        if (friends != null && !friends.isEmpty()) {
            if (view.friends.getChildCount() == 0) {
                for (final User user : friends) {
                    // Each avatar is inflated without attaching it, then added once its listeners
                    // are set; Glide shows the spinner drawable as a thumbnail until the avatar
                    // loads.
                    RoundedImageView avatarView = (RoundedImageView) context.getLayoutInflater().
                            inflate(R.layout.eventos_friends, view.friends, false);
                    Glide.with(context).load(user.getAvatar()).thumbnail(
                            Glide.with(context).load(R.drawable.spin_fb)
                    ).into(avatarView);

                    // Tap opens the friend's profile through UserRenderer using the user id as
                    // text.
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UserRenderer((MasterActivity) MasterActivity.getActivity(), String.valueOf(user.getId())).render();
                        }
                    });
                    // Long press shows the username tooltip and consumes the event, so the click
                    // does not also fire.
                    avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            createPassTooltip(v, user);
                            return true;
                        }
                    });

                    view.friends.addView(avatarView);
                }

                view.friends.setVisibility(View.VISIBLE);
            }
        } else {
            view.friends.removeAllViews();
            view.friends.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the user's username in a non-modal tooltip above the anchor view, with a transparent
     * overlay, and closes it after 3000 ms.
     */
    public void createPassTooltip(View v, User user) {
        LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
        SimpleTooltip.Builder builder;

        View passView = inflater.inflate(R.layout.reset_pass_tooltip_layout, null);
        passView.setTranslationY(SimpleTooltipUtils.pxFromDp(10));
        builder = new SimpleTooltip.Builder(MasterActivity.getActivity())
                .anchorView(v)
                .gravity(Gravity.TOP)
                .animated(true)
                .arrowHeight(SimpleTooltipUtils.pxFromDp(8))
                .arrowWidth(SimpleTooltipUtils.pxFromDp(16))
                .maxWidth(SimpleTooltipUtils.pxFromDp(256))
                .padding(SimpleTooltipUtils.pxFromDp(24))
                .modal(false)
                .contentView(passView, R.id.textTooltip)
                .arrowColor(
                        MasterActivity.getActivity().getResources().getColor(R.color.bottombar))
                .transparentOverlay(true)
                .text(user.getUsername());

        final SimpleTooltip tooltip = builder.build();
        tooltip.show();
        // The delayed dismissal is skipped when the current activity is gone or finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MasterActivity.getActivity() != null && !MasterActivity.getActivity().isFinishing()) {
                    tooltip.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Loads the competition flag and shows the tag only for a flag URL that matches
     * Patterns.WEB_URL and is not "world.png"; otherwise the tag stays hidden, as getView left it.
     */
    private void loadCompetitions(final EventShort es, final ViewHolder view) {
        Matcher m = Patterns.WEB_URL.matcher(es.getCompeticion().getFlag_url());
        if (m != null && m.matches() && !es.getCompeticion().getFlag_url().equals("world.png")) {
            Glide.with(context).load(es.getCompeticion().getFlag_url()).thumbnail(
                    Glide.with(context).load(R.drawable.spin_fb)
            ).into(view.comp_img);
            setTag(view, es);
        }
    }

    /**
     * Fills in the competition name and makes the tag visible; in tipoEventos mode it also
     * attaches a click listener.
     */
    private void setTag(ViewHolder viewHolder, final EventShort event) {
        viewHolder.comp_text.setText(event.getCompeticion().getName());
        if (tipo == tipoAdapter.tipoEventos) {
            viewHolder.tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a HomeActivity host can apply the sport and competition filter; with
                    // any other host the click does nothing.
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).selectSportsFilter(event.getSport(), event.getCompeticion());
                    }
                }
            });
        }
        viewHolder.tag.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; stored as the row's tag.
     */
    private class ViewHolder {
        View cardView;
        PlayFulBetTextView fecha, rivales, players, comp_text;
        PlayFulBetTextView jugar;
        ImageView imatge, backSport;
        RoundedImageView comp_img;
        FrameLayout adView;
        int position;
        LinearLayout tag;
        LinearLayout friends;
        LinearLayout playersLayout;
    }

    /**
     * Takes an Integer so that a missing colour entry reaches here as null and throws when
     * unboxed, which the caller's catch relies on.
     */
    private void setBackground(ImageView v, Integer id) {
        v.setImageResource(id);
    }
}
