/*
 * Base screen for an app's options page: a toolbar, a list of option rows, and an ad area with the
 * id ad_container. Subclasses add rows with addOptionItem. Each tap goes from the adapter back to
 * onOptionSelected, which opens the matching dialog, share, store or browser action. The same ad
 * area can hold a web ad in a WebView or an AdMob native ad; the current one is kept in webAdView
 * or nativeAd, destroyed when replaced and again in onDestroy. Subclasses supply the app name and
 * privacy URL, and LanguageActivity gives all text the stored language.
 */
package com.cyvelor.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.admoblib.NativeAdViewHelper;
import com.cyvelor.admoblib.R;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.materialdlg.LanguageDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseOptionsActivity extends LanguageActivity {
    /**
     * Option ids serve both as list entries and as switch keys. Any value not listed here,
     * OPTION_LANGUAGE included, falls to the language icon, title and dialog.
     */
    protected static final int OPTION_LANGUAGE = 0;
    protected static final int OPTION_FEEDBACK = 1;
    protected static final int OPTION_SHARE = 2;
    protected static final int OPTION_RATE = 3;
    protected static final int OPTION_PRIVACY = 4;
    protected static final int OPTION_ABOUT = 5;
    /**
     * The native ad now shown. It is replaced and the old one destroyed in the load listeners,
     * then released in onDestroy.
     */
    NativeAd nativeAd;
    // The web ad's view, destroyed when replaced or when the activity is destroyed.
    WebView webAdView;
    /**
     * Created in onCreate, so it is null before super.onCreate runs. The setAdapterTextColor
     * methods need it to exist.
     */
    protected OptionsAdapter optionsAdapter;
    /**
     * Inflates the ad_fluid layout, loads url in its WebView with JavaScript on, and swaps it into
     * ad_container with adFrameColor as the frame. The container is cleared before the old WebView
     * is destroyed, so a view is never destroyed while still attached.
     */
    protected void showWebAd(String url, int adFrameColor) {
        View container = LayoutInflater.from(this).inflate(R.layout.ad_fluid, null);
        // The layout's download button opens a fixed store page through onDownloadClick.
        container.findViewById(R.id.tv_download).setOnClickListener(v -> onDownloadClick(v));
        WebView webView = container.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        ViewGroup adContainer = findViewById(R.id.ad_container);
        adContainer.removeAllViews();
        if (webAdView != null)
            webAdView.destroy();
        webAdView = webView;
        adContainer.setBackgroundColor(adFrameColor);
        adContainer.addView(container);
        adContainer.setVisibility(View.VISIBLE);
        adContainer.requestLayout();
    }
    /**
     * Rows show in call order, and a repeated option gives a second row. Calls made before
     * onCreate are dropped. addOption does not notify the adapter, so options should be added
     * before the list first lays out.
     */
    protected void addOptionItem(int option) {
        if (optionsAdapter != null) {
            optionsAdapter.addOption(option);
        }
    }
    /**
     * Icon for each option id. The default branch covers OPTION_LANGUAGE and any unknown id.
     */
    protected int getOptionIcon(int option) {
        switch (option) {
            case OPTION_ABOUT:return R.drawable.ic_info;
            case OPTION_PRIVACY:return R.drawable.privacy_policy;
            case OPTION_RATE:return R.drawable.ic_star;
            case OPTION_SHARE:return R.drawable.ic_share;
            case OPTION_FEEDBACK:return R.drawable.ic_feedback;
            default:return R.drawable.ic_language;
        }
    }
    /**
     * Titles come from string resources, so they follow the locale set through LanguageActivity.
     */
    protected String getOptionTitle(int option) {
        switch (option) {
            case OPTION_ABOUT:return getResources().getString(R.string.common_about);
            case OPTION_PRIVACY:return getResources().getString(R.string.privacy_policy);
            case OPTION_RATE:return getResources().getString(R.string.common_dialog_rate_us);
            case OPTION_SHARE:return getResources().getString(R.string.common_share);
            case OPTION_FEEDBACK:return getResources().getString(R.string.common_feedback);
            default:return getResources().getString(R.string.change_language);
        }
    }
    /**
     * Called by the adapter on a tap. Privacy goes through openUrl with the subclass's URL, and
     * About and Feedback both use getFeedbackEmail. Rate passes empty callbacks, so a confirm or
     * cancel does nothing more here.
     */
    protected void onOptionSelected(int option) {
        switch (option) {
            case OPTION_ABOUT:
                CommonUtilities.showAboutDialog(this, getAppName(), getFeedbackEmail());
                break;
            case OPTION_PRIVACY:
                openUrl(getPrivacyPolicyUrl());
                break;
            case OPTION_RATE:
                CommonUtilities.showConfirmWithCallback(this, new CommonUtilities.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // showConfirmWithCallback opens the store page itself after this call.
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case OPTION_SHARE:
                CommonUtilities.shareApp(this);
                break;
            case OPTION_FEEDBACK:
                CommonUtilities.showFeedbackDialog(this, getFeedbackEmail());
                break;
            default:
                LanguageDialog.show(this);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide toolbar, options_list, ad_container, native_ad_view,
        // appbar_layout and parent_layout; the other methods look these ids up.
        setContentView(R.layout.activity_base_options);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation button just finishes the activity.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        optionsAdapter = new OptionsAdapter(this);
        RecyclerView optionsView = findViewById(R.id.options_list);
        optionsView.setLayoutManager(new LinearLayoutManager(this));
        // Vertical divider between rows, drawn with the recycler_view_divider drawable.
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recycler_view_divider));
        optionsView.addItemDecoration(divider);
        optionsView.setAdapter(optionsAdapter);
    }
    /**
     * Holds option ids in display order and asks the activity for each row's icon and title. A
     * subclass that overrides getOptionIcon or getOptionTitle therefore changes the rows.
     */
    protected static class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static class OptionViewHolder extends RecyclerView.ViewHolder {
            protected AppCompatImageView iconView;
            protected AppCompatTextView titleView;
            public OptionViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.img_optoin);
                titleView = itemView.findViewById(R.id.tv_option);
            }
        }
        List<Integer> optionIds = new ArrayList<>();
        /**
         * When the soft reference has been cleared, binds return early and taps are ignored.
         */
        SoftReference<BaseOptionsActivity> activityRef;
        public OptionsAdapter(BaseOptionsActivity activity) {
            activityRef = new SoftReference<>(activity);
        }
        private void onItemClicked(int option, View v) {
            BaseOptionsActivity activity = activityRef.get();
            if (null != activity)
                activity.onOptionSelected(option);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseOptionsActivity activity = activityRef.get();
            if (null == activity)
                return;
            // Position maps straight to the id list, one row per added option.
            final int option = optionIds.get(position);
            OptionViewHolder optionHolder = (OptionViewHolder)holder;
            optionHolder.iconView.setImageResource(activity.getOptionIcon(option));
            optionHolder.titleView.setText(activity.getOptionTitle(option));
            // The icon tint is only applied where CommonUtilities reports tint support, but the
            // title color is always set.
            if (CommonUtilities.supportsTint())
                optionHolder.iconView.getDrawable().setTint(textColor);
            optionHolder.titleView.setTextColor(textColor);
            // The listener is set again on each bind so that a recycled row reports the option it
            // now shows.
            optionHolder.itemView.setOnClickListener(v -> {
                onItemClicked(option, v);
            });
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_options, parent, false);
            return new OptionViewHolder(rowView);
        }
        @Override
        public int getItemCount() {
            return optionIds.size();
        }
        public void addOption(int option) {
            optionIds.add(option);
        }
        /**
         * Default ARGB color for row titles and icon tint. setTextColor does not rebind, so a new
         * color reaches only rows bound after the call.
         */
        private int textColor = 0xFF606060;
        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * Default address for the About and Feedback dialogs; subclasses may override it.
     */
    protected String getFeedbackEmail() {
        return "support@app.example";
    }
    /**
     * Both ads are released before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (null != nativeAd) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (webAdView != null)
            webAdView.destroy();
        super.onDestroy();
    }
    /**
     * Opens url with ACTION_VIEW. If no app can handle it, a long toast is shown and the trace is
     * logged instead of letting the exception escape.
     */
    void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "No application can handle this request."
                            + " Please install a webbrowser",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    /**
     * Requests one native ad for adId with video not muted. On load, the ad is dropped if the
     * activity is ending or being recreated. Otherwise it replaces the current nativeAd, fills
     * native_ad_view through NativeAdViewHelper with the six colors, and shows the container. A
     * failed load leaves the screen as it was.
     */
    protected void loadNativeAd(String adId, int colorBack, int titleColor, int bodyColor, int buttonTextColor, int buttonColor, int otherTextColor) {
        AdLoader.Builder builder = new AdLoader.Builder(this, adId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // 如果广告展示在已经销毁的activity/fragment中，
// 广告对象应该销毁--避免内存泄漏
                boolean isDestroyed = isDestroyed();
                // An ad that arrives after the activity is destroyed, finishing or changing
                // configuration is destroyed at once and never shown.
                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }
                //如果加载了广告，以后再刷新广告，就要销毁旧广告
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                // The old ad is destroyed before the new one takes its place, so only one native
                // ad is held at a time.
                nativeAd = ad;
                ViewGroup adContainer = findViewById(R.id.ad_container);
                NativeAdView adView = (NativeAdView) findViewById(R.id.native_ad_view);
                NativeAdViewHelper.populateNativeAdView(ad, adView);
                NativeAdViewHelper.applyNativeAdStyle(BaseOptionsActivity.this, adView, colorBack, titleColor, bodyColor, buttonTextColor, buttonColor, otherTextColor);

                adContainer.setVisibility(View.VISIBLE);
                adContainer.requestLayout();
            }
        });

        //我们可以设置视频的选项。如：音频静音什么的
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        //将广告选项，加入到构建器中
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        // After starting the load, shows a short toast when the device is a test device.
        if (adRequest.isTestDevice(this))
            Toast.makeText(this, "is test", Toast.LENGTH_SHORT).show();
    }
    /**
     * Takes the same arguments and follows the same steps as loadNativeAd.
     */
    protected void loadNativeAdView(String adId, int colorBack, int titleColor, int bodyColor, int buttonTextColor, int buttonColor, int otherTextColor) {
        AdLoader.Builder builder = new AdLoader.Builder(this, adId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // 如果广告展示在已经销毁的activity/fragment中，
// 广告对象应该销毁--避免内存泄漏
                boolean isDestroyed = isDestroyed();
                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }
                //如果加载了广告，以后再刷新广告，就要销毁旧广告
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                ViewGroup adContainer = findViewById(R.id.ad_container);
                NativeAdView adView = (NativeAdView) findViewById(R.id.native_ad_view);
                NativeAdViewHelper.populateNativeAdView(ad, adView);
                NativeAdViewHelper.applyNativeAdStyle(BaseOptionsActivity.this, adView, colorBack, titleColor, bodyColor, buttonTextColor, buttonColor, otherTextColor);

                adContainer.setVisibility(View.VISIBLE);
                adContainer.requestLayout();
            }
        });

        //我们可以设置视频的选项。如：音频静音什么的
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        //将广告选项，加入到构建器中
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        if (adRequest.isTestDevice(this))
            Toast.makeText(this, "is test", Toast.LENGTH_SHORT).show();
    }
    /**
     * Both arguments are resource ids; the text id is resolved to a color and used for the title
     * and the navigation icon tint.
     */
    protected void applyAppBarResColors(int backColorRes, int textColorRes) {
        findViewById(R.id.appbar_layout).setBackgroundResource(backColorRes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(textColorRes));
        if (CommonUtilities.supportsTint())
            toolbar.getNavigationIcon().setTint(getResources().getColor(textColorRes));
    }
    /**
     * Unlike applyAppBarResColors, the background is a resource id but textColor is already an
     * ARGB value.
     */
    protected void applyAppBarColors(int backColorRes, int textColor) {
        findViewById(R.id.appbar_layout).setBackgroundResource(backColorRes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(textColor);
        if (CommonUtilities.supportsTint())
            toolbar.getNavigationIcon().setTint(textColor);
    }
    private void onNavigationClick(View view) {
        finish();
    }
    /**
     * App name shown in the About dialog.
     */
    protected abstract String getAppName();
    private void onDownloadClick(View v) {
        CommonUtilities.openMarketPage(this, "com.cyvelor.fluidwallpaper");
    }
    /**
     * Page opened by the privacy option through openUrl.
     */
    protected abstract String getPrivacyPolicyUrl();

    /**
     * Sets the background of the root parent_layout from a drawable resource.
     */
    protected void setParentBackground(int drawableRes) {
        findViewById(R.id.parent_layout).setBackgroundResource(drawableRes);
    }

    /**
     * Resolves the resource to a color; like setTextColor, it affects only rows bound after the
     * call.
     */
    protected void setAdapterTextColorRes(int fontColorRes) {
        optionsAdapter.setTextColor(getResources().getColor(fontColorRes));
    }

    protected void setAdapterTextColor(int color) {
        optionsAdapter.setTextColor(color);
    }

    /**
     * Any error, such as having no action bar, is swallowed and the title stays as it was.
     */
    protected void setTitleResource(int resId) {
        try {
            getSupportActionBar().setTitle(resId);
        } catch (Throwable ex) {

        }
    }
}
