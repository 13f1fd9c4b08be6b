/*
 * Acts as the app's home screen: four tiles lead to other screens, a popup menu offers the privacy
 * policy and sharing, and a settings icon opens a dialog that resets the UMP consent state. Each
 * tile click records its action in action_name and checks RequiredClass.HasPermission(). If that
 * check fails, the tile requests permissions, and onRequestPermissionsResult later replays the
 * stored action through EnablePermissionProcess. On every onResume, stored FastSave flags and
 * connectivity decide whether a native AdMob ad is loaded into native_ad_layout or ad_view is
 * hidden, and onPause and onDestroy release the loaded ad. A back press opens an exit dialog
 * instead of closing the screen.
 */
package com.dranonor.devicesettings.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.GetFile.Noty_Class;
import com.dranonor.devicesettings.info.permission.PermissionActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class StartActivity extends AppCompatActivity {
    /**
     * Key of the tile tapped last. It stays empty until a tile is clicked, and
     * EnablePermissionProcess does nothing while it matches none of the four constants below.
     */
    String action_name = "";
    /**
     * Values stored in action_name, one per tile. They are compared with equals, so only their
     * being distinct matters.
     */
    String shortcuts_click = "shortcuts_click";
    String monitoring_click = "monitoring_click";
    String process_click = "process_click";
    String btn_permission = "btn_permission";

    /**
     * Built from this activity in onCreate before any tile listener is attached, although the
     * listeners themselves call RequiredClass's static methods.
     */
    RequiredClass requiredclass;
    public Activity start_activity;
    LinearLayout btn_monitoring,btn_process,btn_shortcuts,ll_btn_permission;
    /**
     * Both are loaded from the same button_push animation. view_animation drives the top icons and
     * the dialog buttons, and push_animation drives the tiles.
     */
    Animation push_animation,view_animation;
    ImageView menu_btn,setting_btn;

    ConsentInformation mConsentInformation;
    /**
     * Last native ad bound by PopulateAdMobNativeAdView. onPause and onDestroy destroy it whenever
     * it is non-null.
     */
    NativeAd unified_native_ad;
    RelativeLayout rel_native_ad;
    AdRequest native_ad_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only Resources.NotFoundException is caught. If a missing resource throws it during
        // setup, the stack trace is printed and every step after the failing one is skipped, so
        // later listeners stay unset.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_start);

            // FastSave must be initialised before getInstance() is read below and later in
            // AdMobConsent.
            FastSave.init(getApplicationContext());
            view_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
            // Both Noty_Class alarm helpers run each time this screen is created, not only on
            // first launch.
            Noty_Class.myAlarmDAY(StartActivity.this);
            Noty_Class.myAlarmNight(StartActivity.this);
            // A builder with no detections enabled is installed as the VM policy, so any VM-level
            // StrictMode checks set earlier in the process are replaced by none.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            menu_btn = findViewById(R.id.menu_btn);
            setting_btn = findViewById(R.id.setting_btn);
            // Fetched here so that the reset dialog can later call reset() on the same object.
            mConsentInformation = UserMessagingPlatform.getConsentInformation(StartActivity.this);

            // The settings icon is shown only when the boolean stored under "00w" is true. It
            // stays hidden when the key has never been written.
            if (FastSave.getInstance().getBoolean("00w", false)){
                setting_btn.setVisibility(View.VISIBLE);
            }else {
                setting_btn.setVisibility(View.GONE);
            }

            setting_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(view_animation);
                    // The consent-reset dialog opens only when DranoNor_Class.isOnline reports a
                    // connection; otherwise a toast asks the user to go online.
                    if (DranoNor_Class.isOnline(StartActivity.this)) {
                        ConformResetDialog();
                    } else {
                        Toast.makeText(StartActivity.this, "Please Turn on your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            menu_btn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onClick(final View v) {
                    v.startAnimation(view_animation);
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(StartActivity.this, v);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint("NonConstantResourceId")
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu ids are compared with if/else rather than switch because
                            // resource ids need not be compile-time constants. Any other item is
                            // still reported as handled, since the method returns true.
                            int itemId = item.getItemId();
                            if (itemId == R.id.privacy) {
                                Intent i = new Intent(StartActivity.this, PrivacyPolicyActivity.class);
                                startActivity(i);
                            } else if (itemId == R.id.Share) {
                                shareTextUrl();
                            }
                            return true;
                        }
                    });
                    popup.show();//showing popup menu
                }
            });

            requiredclass = new RequiredClass(this);
            push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
            start_activity = StartActivity.this;

            btn_monitoring = findViewById(R.id.btn_monitoring);
            btn_process = findViewById(R.id.btn_process);
            btn_shortcuts = findViewById(R.id.btn_shortccuts);
            ll_btn_permission = findViewById(R.id.btn_permission);

            // All four tiles follow one pattern: animate, record the action, then either open the
            // screen at once or request permissions and let onRequestPermissionsResult finish the
            // job.
            btn_shortcuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(push_animation);
                    action_name=shortcuts_click;
                    if(RequiredClass.HasPermission()) {
                        ToolsScreen();
                    }
                    else{
                        RequiredClass.RequestPermissions();
                    }
                }
            });

            btn_monitoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(push_animation);
                    action_name=monitoring_click;
                    if(RequiredClass.HasPermission()) {
                        UsageInfoScreen();
                    }
                    else{
                        RequiredClass.RequestPermissions();
                    }
                }
            });

            btn_process.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(push_animation);
                    action_name=process_click;
                    if(RequiredClass.HasPermission()) {
                        MainInfoScreen();
                    }
                    else{
                        RequiredClass.RequestPermissions();
                    }
                }
            });


            ll_btn_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(push_animation);
                    // This tile goes through btn_permission(), which adds a separate usage-access
                    // check on top of HasPermission().
                    action_name=btn_permission;
                    if(RequiredClass.HasPermission()) {
                        btn_permission();
                    }
                    else{
                        RequiredClass.RequestPermissions();
                    }
                }
            });


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    //Request Permission Dynamically Engine Code
    public void EnablePermissionProcess(){
        // Replays the action recorded by the last tile click. For example, after the monitoring
        // tile is tapped, action_name holds monitoring_click, so a later grant opens
        // UsageInfoActivity without a second tap.
        if(action_name.equals(shortcuts_click)){
            ToolsScreen();
        }else if(action_name.equals(monitoring_click)){
            UsageInfoScreen();
        }else if(action_name.equals(process_click)){
            MainInfoScreen();
        }else if(action_name.equals(btn_permission)){
            btn_permission();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not checked, so any permission result re-runs HasPermission().
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(RequiredClass.HasPermission()){
            EnablePermissionProcess();
        }
        else{
            // If permission is still missing and checkRequestPermissionRationale() returns false,
            // the settings dialog is shown. If it returns true, nothing happens and the user must
            // tap the tile again.
            if (!RequiredClass.checkRequestPermissionRationale()) {
                //Ask For Open The Revoked Permission By Setting Dialog
                RequiredClass.openSettingDialog();
            }
        }
    }

    public void MainInfoScreen(){
        Intent intent = new Intent(this, MainInfoActivity.class);
        startActivity(intent);
    }

    private void ToolsScreen(){
        Intent intent = new Intent(this, ToolsActivity.class);
        startActivity(intent);
    }

    private void UsageInfoScreen(){
        Intent intent = new Intent(this, UsageInfoActivity.class);
        startActivity(intent);
    }

    private void btn_permission(){
        // Without usage access, the system Usage Access settings page opens. PermissionActivity is
        // reached only once the app-op reports access granted.
        if (!isAccessGranted()) {
            startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else {
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivity(intent);
        }
    }

    private boolean isAccessGranted() {
        try {
            // Reads the GET_USAGE_STATS app-op for this app's own uid and package name.
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // mode starts at 0, which equals AppOpsManager.MODE_ALLOWED. On KitKat and older the
            // check is skipped, so the method returns true there.
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {

            // If the app's own package info cannot be found, access is treated as not granted.
            return false;
        }
    }

    // Reset GDPR Consent Code

    public void ConformResetDialog(){
        // Builds the consent dialog; reset_btn resets the UMP consent state, while cancel_btn only
        // dismisses.
        final Dialog dialog = new Dialog(StartActivity.this, R.style.TransparentBackground);
        dialog.setContentView(R.layout.gdpr_dialog);
        RelativeLayout reset_btn =  dialog.findViewById(R.id.reset_btn);
        RelativeLayout cancel_btn =  dialog.findViewById(R.id.cancel_btn);

        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(view_animation);
                // mConsentInformation is assigned in onCreate. If it is null, the reset and its
                // toast are skipped, but the dialog still closes.
                if (mConsentInformation != null) {
                    mConsentInformation.reset();
                    Toast.makeText(StartActivity.this, "GDPR Consent reset successfully!", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(view_animation);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void shareTextUrl() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Asks for activities started from this point to be cleared from the task when the task is
        // reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, ""+getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());

        // The chooser title reuses the app name, the same text used as the share subject.
        startActivity(Intent.createChooser(share, ""+getResources().getString(R.string.app_name)));
    }

    // Open Exit Dialog Code Start
    public void Exitdialog(){
        // Shown on every back press.
        final Dialog dialog = new Dialog(StartActivity.this,R.style.TransparentBackground);
        dialog.setContentView( R.layout.exit_dialog );
        RelativeLayout exit_btn = (RelativeLayout)dialog.findViewById( R.id.exit );
        RelativeLayout rateus_btn = (RelativeLayout)dialog.findViewById( R.id.rateus );
        RelativeLayout cancel_btn = (RelativeLayout)dialog.findViewById( R.id.cancel );

        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(view_animation);
                // The dialog is dismissed before finish() so that it is not left attached to a
                // finishing activity.
                dialog.dismiss();
                finish();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(view_animation);
                dialog.dismiss();
            }
        });

        rateus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(view_animation);
                // The market: scheme is tried first. If no installed app handles it,
                // ActivityNotFoundException sends the user to the same page over http.
                Uri uri = Uri.parse("market://details?id=" + StartActivity.this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags keep the store page out of this app's history and open it as a
                // separate document and task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + StartActivity.this.getPackageName())));
                }
                // The dialog closes whether the market app or the web page opened.
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    // Open Exit Dialog Code End

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only the dialog's exit
        // button calls finish().
        Exitdialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Because onPause destroys the previous ad, each return to this
        // screen loads a fresh one.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Ads are skipped when the "01q" flag is true or the device is offline; in both cases the
        // ad container is hidden.
        if(!FastSave.getInstance().getBoolean("01q", false)) {
            if (DranoNor_Class.isOnline(this)) {
               AdsProcess();
            } else {
                HideViews();
            }
        }else {
            HideViews();
        }
    }

    private void AdsProcess(){
        // Defaults to true. If reading "00i" throws, the exception is ignored and the native ad
        // still loads.
        boolean native_ad = true;
        try{
            native_ad = FastSave.getInstance().getBoolean("00i",true);
        }catch (Exception ignored){ }
        if (native_ad) {
            LoadUnifiedNativeAd();
        } else {
            HideViews();
        }
    }

    private void HideViews(){
        // The container is looked up on every call, so hiding works even before any ad has loaded.
        rel_native_ad = findViewById( R.id.ad_view );
        rel_native_ad.setVisibility( View.GONE );
    }

    private void LoadUnifiedNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(this, DranoNor_Class.ad_mob_native_ad_id);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // Runs when an ad arrives. A new NativeAdView is inflated and filled, then
                // replaces whatever the frame held, so only one ad is shown at a time.
                FrameLayout frameLayout =
                        findViewById(R.id.native_ad_layout);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);
                PopulateAdMobNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video ads start muted; no other ad option is set.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions( nativeAdOptions);
        // Load failures are only logged. The ad container is neither hidden nor changed.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();
        native_ad_request =  new AdRequest.Builder().build();
        adLoader.loadAd(native_ad_request);
    }


    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Stored so that onPause and onDestroy can release this ad.
        unified_native_ad = nativeAd;
        // Each asset view is registered with the NativeAdView before setNativeAd is called at the
        // end, so the SDK can link clicks and impressions to them.
        adView.setHeadlineView(adView.findViewById(R.id.main_title_txt));
        adView.setBodyView(adView.findViewById(R.id.body_txt));
        adView.setCallToActionView(adView.findViewById(R.id.actionle_btn));
        adView.setIconView(adView.findViewById(R.id.app_icon_img));
        adView.setPriceView(adView.findViewById(R.id.price_txt));
        adView.setStarRatingView(adView.findViewById(R.id.rating_stars));
        adView.setStoreView(adView.findViewById(R.id.store_txt));
        adView.setAdvertiserView(adView.findViewById(R.id.advertiser_txt));
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.media_view_layout);
        adView.setMediaView(mediaView);

        ((TextView) adView.getHeadlineView()).setText(unified_native_ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(unified_native_ad.getBody());
        ((Button) adView.getCallToActionView()).setText(unified_native_ad.getCallToAction());

        // A missing text asset becomes INVISIBLE and keeps its space, while a missing icon becomes
        // GONE.
        if (unified_native_ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unified_native_ad.getBody());
        }
        if (unified_native_ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unified_native_ad.getCallToAction());
        }
        if (unified_native_ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unified_native_ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unified_native_ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unified_native_ad.getPrice());
        }
        if (unified_native_ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unified_native_ad.getStore());
        }
        if (unified_native_ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unified_native_ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (unified_native_ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unified_native_ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // These calls override the checks above. Body, rating, store and price always end up GONE
        // and the advertiser view VISIBLE, so only the headline, call to action, icon, advertiser
        // and media remain shown.
        adView.getBodyView().setVisibility(View.GONE);
        adView.getStarRatingView().setVisibility(View.GONE);
        adView.getAdvertiserView().setVisibility(View.VISIBLE);
        adView.getStoreView().setVisibility(View.GONE);
        adView.getPriceView().setVisibility(View.GONE);
        // Assign native ad object to the native view.
        adView.setNativeAd(unified_native_ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unified_native_ad != null) {
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad is destroyed on every pause. onResume then requests a new one through
        // AdMobConsent.
        if (unified_native_ad != null) {
            unified_native_ad.destroy();
        }
    }
}
