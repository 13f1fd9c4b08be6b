/*
 * Shows installed-app rows (icon, name, package, version, install and update times) and opens
 * AppApkInfoActivity for the tapped app. The list is typed List<Object>, but onBindViewHolder
 * casts every item to AllAppsClass and the adapter reports a single view type, so every element
 * must be an AllAppsClass. A tap stores the app's packageInfo in the static
 * AppHelper.selected_package_info before starting the activity; that field, not the Intent,
 * carries the chosen app.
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

import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppApkInfoActivity;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.classes.AllAppsClass;

import java.util.ArrayList;
import java.util.List;

public class SystemAppsAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Replaced by the constructor argument; getItemCount dereferences it without the null check
     * that onBindViewHolder makes.
     */
    List<Object> mRecyclerViewItems = new ArrayList();
    static final int MENU_ITEM_VIEW_TYPE = 0;

    public SystemAppsAdsAdapter(Context mContext, List<Object> recyclerViewItems) {
        this.mContext = mContext;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    public int getItemCount() {
        return this.mRecyclerViewItems.size();
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MenuItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_row_ads, viewGroup, false));
    }


    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
        if (this.mRecyclerViewItems != null) {
            final AllAppsClass allAppsClass = (AllAppsClass) this.mRecyclerViewItems.get(position);
            // Each missing text field is shown as "-", because "" + null would otherwise put the
            // literal text "null" on screen.
            String app_name = allAppsClass.app_name != null ? allAppsClass.app_name : "-";
            String package_name = allAppsClass.app_package != null ? allAppsClass.app_package : "-";

            String app_version ;
            if (allAppsClass.app_version != null) {
                app_version = allAppsClass.app_version;
            } else {
                app_version = "-";
            }

            String app_install_time ;
            if (allAppsClass.install_time != null) {
                app_install_time = allAppsClass.install_time;
            } else {
                app_install_time = "-";
            }
            String app_update_time ;
            if (allAppsClass.last_update_time != null) {
                app_update_time = allAppsClass.last_update_time;
            } else {
                app_update_time = "-";
            }
            menuItemViewHolder.img_icon.setImageDrawable(allAppsClass.icon_drawable);
            menuItemViewHolder.txt_appName.setText("" + app_name);
            menuItemViewHolder.txt_appPackage.setText("" + package_name);
            menuItemViewHolder.txt_installTime.setText("" + app_install_time);
            menuItemViewHolder.txt_lastUpdateTime.setText("" + app_update_time);
            menuItemViewHolder.txt_appVersion.setText("" + app_version);
            menuItemViewHolder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The static field must be assigned before the activity starts, since the
                    // Intent built in ApkInfoScreen carries no extras.
                    AppHelper.selected_package_info = allAppsClass.packageInfo;
                    SystemAppsAdsAdapter.this.ApkInfoScreen();
                }
            });
        }
    }

    /**
     * Starts the activity from the adapter's context with a bare explicit Intent.
     */
    public void ApkInfoScreen() {
        this.mContext.startActivity(new Intent(this.mContext, AppApkInfoActivity.class));
    }

    /**
     * Always returns zero, matching the single MenuItemViewHolder type that onCreateViewHolder
     * creates.
     */
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after super(view) returns, so itemView is already set when these
         * lookups execute.
         */
        TextView txt_appName = ((TextView) this.itemView.findViewById(R.id.appname));

        TextView txt_appPackage = ((TextView) this.itemView.findViewById(R.id.package_tv));

        TextView txt_appVersion = ((TextView) this.itemView.findViewById(R.id.version_tv));
        TextView txt_installTime = ((TextView) this.itemView.findViewById(R.id.install_tv));

        TextView txt_lastUpdateTime = ((TextView) this.itemView.findViewById(R.id.lastmodify));

        ImageView img_icon = ((ImageView) this.itemView.findViewById(R.id.icon_iv));

        RelativeLayout rel_main_layout = ((RelativeLayout) this.itemView.findViewById(R.id.app_row_main_layout));

        MenuItemViewHolder(View view) {
            super(view);
        }
    }
}
