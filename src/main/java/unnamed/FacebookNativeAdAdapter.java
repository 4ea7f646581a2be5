/*
 * Wraps another RecyclerView adapter and inserts one native ad row after every config.interval
 * data rows, mapping each list position to a data position for all non-ad rows. Binding an ad row
 * calls loadAd, which creates a NativeAd and makes this adapter its listener; onAdLoaded then
 * fills the holder's views, and onError collapses the card. The viewHolder and nativeAd fields
 * hold only the latest request, and both callbacks compare against nativeAd, so results for older
 * ads are dropped. The constructor checks the interval against the grid's span count and installs
 * a span lookup that gives ad rows the full width.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.bralalin.ghost_video_call.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdAdapter extends DelegateAdapter implements NativeAdListener {
    /**
     * View type returned for ad rows; onCreateViewHolder sends 200 to the ad holder, so the
     * wrapped adapter's own view types must differ from it.
     */
    private final static int AD_VIEW_TYPE = 200;
    /**
     * Holder and ad of the most recent loadAd call; all ad rows share this one pair, so a newer
     * bind replaces both.
     */
    public AdViewHolder viewHolder;
    public NativeAd nativeAd;

    public final AdConfig config;

    /////////////////////////////
    // CALLBACK IMPLEMENTATION
    /////////////////////////////

    @Override
    public void onAdLoaded(Ad ad) {
        // Only the ad created by the latest loadAd may fill viewHolder; an earlier request that
        // finishes late is ignored.
        if (nativeAd != null && nativeAd == ad) {
            if (this.viewHolder.adContainer == null) {
                return;
            }

            // Unregister last ad

            nativeAd.unregisterView();

            // The old registration is dropped first; then nothing is filled if the ad is not
            // loaded or was invalidated, and the card keeps its current visibility.
            if (!nativeAd.isAdLoaded() || nativeAd.isAdInvalidated()) {
                return;
            }

            // Add adChoices icon

            if (this.viewHolder.adChoicesContainer != null) {
                AdOptionsView adChoicesView = new AdOptionsView(this.viewHolder.getContext(), nativeAd, viewHolder.adContainer);
                // Clearing the container first stops a rebound holder from stacking a second
                // choices view.
                this.viewHolder.adChoicesContainer.removeAllViews();
                this.viewHolder.adChoicesContainer.addView(adChoicesView, 0);
            }

            // Made visible here because onError may have set this recycled card to GONE for an
            // earlier failed ad.
            this.viewHolder.card.setVisibility(View.VISIBLE);

            // The listener returns false for every event, so it never consumes a touch.
            nativeAd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getId();
                    }
                    return false;
                }
            });
            MediaViewListener mediaViewListener = createMediaViewListener();


            // Set media
            this.viewHolder.mediaView.setListener(mediaViewListener);

            // Set the SocialContext (aka location).
            this.viewHolder.socialContext.setText(nativeAd.getAdSocialContext());

            // Set the attribution label
            this.viewHolder.sponsoredLabel.setText("Sponsored");

            this.viewHolder.callToAction.setText(nativeAd.getAdCallToAction());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            this.viewHolder.callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            // Set Title
            this.viewHolder.title.setText(nativeAd.getAdvertiserName());

            // Set the Text.
            this.viewHolder.body.setText(nativeAd.getAdBodyText());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            // Only these three views are handed to registerViewForInteraction as clickable.
            clickableViews.add(viewHolder.icon);
            clickableViews.add(viewHolder.mediaView);
            clickableViews.add(viewHolder.callToAction);

            nativeAd.registerViewForInteraction(
                    viewHolder.adContainer,
                    viewHolder.mediaView,
                    viewHolder.icon,
                    clickableViews);


            // Tag views
            NativeAdBase.NativeComponentTag.tagView(viewHolder.icon, NativeAdBase.NativeComponentTag.AD_ICON);
            NativeAdBase.NativeComponentTag.tagView(viewHolder.title, NativeAdBase.NativeComponentTag.AD_TITLE);
            NativeAdBase.NativeComponentTag.tagView(viewHolder.body, NativeAdBase.NativeComponentTag.AD_BODY);
            NativeAdBase.NativeComponentTag.tagView(viewHolder.socialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
            NativeAdBase.NativeComponentTag.tagView(viewHolder.callToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

            // Read by loadAd: when reloadOnBind is false, a loaded holder is not asked for a new
            // ad.
            viewHolder.loaded = true;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // GONE collapses the row, so a failed ad leaves no blank space. As in onAdLoaded, only
        // the latest request may act on the holder.
        if (nativeAd == ad)
            this.viewHolder.card.setVisibility(View.GONE);
    }

    /**
     * Clicks, impressions and media downloads need no action here.
     */
    @Override
    public void onAdClicked(Ad ad) {

    }


    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }


    /**
     * Returns a new listener on each call; every one of its callbacks is empty.
     */
    public static MediaViewListener createMediaViewListener() {
        MediaViewListener mediaViewListener = new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {

            }

            @Override
            public void onPause(MediaView mediaView) {

            }

            @Override
            public void onPlay(MediaView mediaView) {

            }

            @Override
            public void onComplete(MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {

            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {

            }

        };
        return mediaViewListener;
    }

    /////////////////////////////
    // VIEW HOLDER
    /////////////////////////////


    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout card;
        public NativeAdLayout adContainer;
        public ImageView icon;
        public TextView title;
        public TextView socialContext;
        public Button callToAction;
        public TextView body;
        public TextView sponsoredLabel;
        public MediaView mediaView;
        public LinearLayout adChoicesContainer;

        /**
         * False until onAdLoaded fills this holder.
         */
        public boolean loaded;
        /**
         * The ad this holder last requested, kept so loadAd can destroy it before requesting
         * another.
         */
        public NativeAd nativeAd;

        /**
         * Views are looked up in the whole item view, so ids from both the outer ad layout and the
         * layout added into its container are found.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.nativeCard);
            adContainer = itemView.findViewById(R.id.native_ad_container);
            icon = itemView.findViewById(R.id.native_ad_icon);
            title = itemView.findViewById(R.id.native_ad_title);
            mediaView = itemView.findViewById(R.id.native_ad_media);
            socialContext = itemView.findViewById(R.id.native_ad_social_context);
            body = itemView.findViewById(R.id.native_ad_body);
            sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            callToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            loaded = false;
        }

        /**
         * Context used for the NativeAd, the AdOptionsView and the placement id lookup.
         */
        public Context getContext() {
            return adContainer.getContext();
        }

    }

    /////////////////////////////
    // BUILDER
    /////////////////////////////

    public static class AdBuilder {
        public final AdConfig config;

        public AdBuilder(AdConfig config) {
            this.config = config;
        }

        /**
         * Fills every AdConfig field except layoutManager, so adapters built from it skip the
         * interval check and the span lookup; reloadOnBind true makes each bind of an ad row
         * request a fresh ad.
         */
        public static AdBuilder create(Context context, RecyclerView.Adapter adapter) {
            AdConfig config = new AdConfig();
            config.adapter = adapter;
            // Ad spacing is read through PrefsHelper under the key AdGap, with 5 passed as the
            // default.
            config.interval = PrefsHelper.getInt(context, "AdGap", 5);
            config.layoutId = R.layout.item_facebook_native_ad_outline;
            config.containerId = R.id.ad_container;
            config.reloadOnBind = true;

            return new AdBuilder(config);
        }

        /**
         * The adapter keeps this same config object, so later changes to its fields reach the
         * adapter.
         */
        public FacebookNativeAdAdapter build2() {
            return new FacebookNativeAdAdapter(this.config);
        }
    }

    /////////////////////////////
    // CONSTRUCTOR
    /////////////////////////////


    public FacebookNativeAdAdapter(AdConfig config) {
        // The super calls below reach the wrapped adapter, always with data positions.
        super(config.adapter);

        this.config = config;

        // The check runs before the span lookup is installed, so a mismatched interval throws
        // before the layout manager is changed.
        validateAdInterval();
        setupSpanSizeLookup();
    }

    /**
     * config.layoutId must contain a ViewGroup with config.containerId; the call layout is
     * inflated against parent without attaching, then added into that container.
     */
    public RecyclerView.ViewHolder onCreateAdViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View adItemView = inflater.inflate(config.layoutId, parent, false);


        ViewGroup adContainer = adItemView.findViewById(config.containerId);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.item_facebook_native_ad_call, parent, false);

        adContainer.addView(ll);

        return new FacebookNativeAdAdapter.AdViewHolder(adItemView);
    }

    public final void setupSpanSizeLookup() {
        if (config.layoutManager == null) {
            return;
        }

        // The previous lookup is captured before being replaced, so data rows keep their old span
        // sizes, asked with data positions; looking it up inside getSpanSize would return this new
        // lookup instead.
        final GridLayoutManager.SpanSizeLookup originalLookup = config.layoutManager.getSpanSizeLookup();
        config.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows take every span, so each ad fills a full grid row.
                return (isAdPosition(position))
                        ? config.layoutManager.getSpanCount()
                        : originalLookup.getSpanSize(toDataPosition(position));
            }
        });
    }

    /////////////////////////////
    // OVERRIDES
    /////////////////////////////

    @Override
    public int getItemCount() {
        // Ads follow only complete groups: with interval 5, 12 data items give 12 / 5 = 2 ads and
        // 14 rows, while 4 items give none. An interval of zero makes this division throw.
        int dataCount = super.getItemCount();
        int adCount = dataCount / config.interval;

        return dataCount + adCount;
    }

    @Override
    public int getItemViewType(int position) {
        return (isAdPosition(position))
                ? AD_VIEW_TYPE
                : super.getItemViewType(toDataPosition(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows go to loadAd; all other rows are bound by the wrapped adapter at their data
        // position.
        switch (getItemViewType(position)) {
            case AD_VIEW_TYPE:
                loadAd(holder);
                break;

            default:
                super.onBindViewHolder(holder, toDataPosition(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_VIEW_TYPE) {
            return onCreateAdViewHolder(parent);

        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /////////////////////////////
    // INTERNALS
    /////////////////////////////


    public final void validateAdInterval() {
        if (config.layoutManager != null) {
            int spanCount = config.layoutManager.getSpanCount();
            // With 3 columns, an interval of 6 passes and 5 throws; with no layoutManager nothing
            // is checked.
            if (config.interval % spanCount != 0) {
                throw new IllegalArgumentException(String.format(
                        "The adItemInterval (%d) is not divisible by number of columns in " +
                                "GridLayoutManager (%d)",
                        config.interval,
                        spanCount));
            }
        }
    }

    public final int toDataPosition(int position) {

        // Subtracts the ads before position: with interval 5, ads sit at 5 and 11, so position 6
        // maps to 6 - 7 / 6 = 5 and 12 to 12 - 13 / 6 = 10. Meaningful only for non-ad positions.
        return position - ((position + 1) / (config.interval + 1));
    }

    public final boolean isAdPosition(int position) {
        // Every (interval + 1)-th row is an ad: with interval 5 that is positions 5, 11 and 17.
        return (position + 1) % (config.interval + 1) == 0;
    }

    public void loadAd(RecyclerView.ViewHolder holder) {
        this.viewHolder = (AdViewHolder) holder;

        // With reloadOnBind false, a holder that already loaded keeps its ad across rebinds.
        if (config.reloadOnBind || !this.viewHolder.loaded) {

            String placementId = this.viewHolder.getContext().getResources().getString(R.string.fb_native_id);
            // The ad this holder showed before is let go before the holder takes a new one.
            if (this.viewHolder.nativeAd != null)
                this.viewHolder.nativeAd.destroy();
            // The new ad is stored on the holder and in nativeAd, the value both callbacks compare
            // against.
            this.nativeAd = this.viewHolder.nativeAd = new NativeAd(this.viewHolder.getContext(), placementId);

            // Request an ad
            nativeAd.loadAd(
                    nativeAd.buildLoadAdConfig()
                            .withAdListener(FacebookNativeAdAdapter.this)
                            .build());
        }
    }

    /**
     * Settings shared by the builder and the adapter; layoutManager is optional, and when it is
     * null both the interval check and the span lookup are skipped.
     */
    public static class AdConfig {
        public RecyclerView.Adapter adapter;
        public GridLayoutManager layoutManager;
        public int interval;
        public int layoutId;
        public int containerId;
        public boolean reloadOnBind;

        public AdConfig() {
        }
    }
}
