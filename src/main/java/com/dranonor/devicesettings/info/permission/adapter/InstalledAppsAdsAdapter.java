/*
 * Binds a list of installed apps to RecyclerView rows and opens the APK info screen for the tapped
 * app. Items are held as plain Objects, but onBindViewHolder casts each one to AllAppsClass, so
 * only that type may go in the list. A tap stores the row's PackageInfo in the static
 * AppHelper.selected_package_info before starting AppApkInfoActivity. The selection therefore
 * travels through that shared field rather than through the Intent.
 */
package com.dranonor.devicesettings.info.permission.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppApkInfoActivity;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.classes.AllAppsClass;

import java.util.List;

public class InstalledAppsAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;

    /**
     * The caller's list is kept by reference and not copied. Later changes to it show up in the
     * rows only after the adapter is notified.
     */
    private final List<Object> mRecyclerViewItems;
    /**
     * This is the only view type, and getItemViewType returns it for every position. That is why
     * onCreateViewHolder ignores viewType and always inflates app_row_ads.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;

    public InstalledAppsAdsAdapter(Context context, List<Object> recyclerViewItems) {
        mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.app_row_ads, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
        final AllAppsClass list_item = (AllAppsClass) mRecyclerViewItems.get(position);
        // trim() is called on the name, package and both time strings, so those fields must be
        // non-null. app_version is shown as it is.
        String app_name = list_item.app_name.trim();
        String app_package = list_item.app_package.trim();
        String app_version = list_item.app_version;
        String install_time = list_item.install_time.trim();
        String last_update_time = list_item.last_update_time.trim();

        menuHolder.img_icon.setImageDrawable(list_item.icon_drawable);
        menuHolder.txt_appName.setText(app_name);
        menuHolder.txt_appPackage.setText(app_package);
        menuHolder.txt_installTime.setText(install_time);
        menuHolder.txt_lastUpdateTime.setText(last_update_time);
        menuHolder.txt_appVersion.setText(app_version);

        menuHolder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The assignment comes before the activity starts, so the static field already
                // holds this row's PackageInfo when the screen opens. Each later tap overwrites
                // it.
                AppHelper.selected_package_info = list_item.packageInfo;
                ApkInfoScreen();
            }
        });
    }

    /**
     * Starts the info activity from the context given to the constructor, with an Intent that
     * carries no extras.
     */
    public void ApkInfoScreen() {
        mContext.startActivity(new Intent(mContext, AppApkInfoActivity.class));
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding only has to set their
     * values.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icon;
        RelativeLayout rel_main_layout;
        TextView txt_appName, txt_appPackage, txt_appVersion, txt_installTime, txt_lastUpdateTime;

        MenuItemViewHolder(View view) {
            super(view);
            img_icon = view.findViewById(R.id.icon_iv);
            txt_appName = view.findViewById(R.id.appname);
            txt_appPackage = view.findViewById(R.id.package_tv);
            txt_appVersion = view.findViewById(R.id.version_tv);
            txt_installTime = view.findViewById(R.id.install_tv);
            txt_lastUpdateTime = view.findViewById(R.id.lastmodify);
            rel_main_layout = view.findViewById(R.id.app_row_main_layout);
        }
    }
}
