/*
 * Renders a list of PermissionListClass entries as rows showing the permission name, an on/off
 * image and a category icon, and opens a confirmation dialog when a row or its toggle is tapped.
 * RecyclerView calls onCreateViewHolder to inflate app_row, then onBindViewHolder fills each
 * holder from array_permissions at the given position, and getItemCount bounds those positions. A
 * tap passes the row's Permission_PkgName to ConfirmSettingsDialog, whose OK button hands it to
 * AppApkInfoActivity's static settings launcher. The constructor keeps the caller's list
 * reference, so later changes to it appear only when rows are rebound.
 */
package com.dranonor.devicesettings.info.permission.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppApkInfoActivity;
import com.dranonor.devicesettings.info.permission.classes.PermissionListClass;
import com.dranonor.devicesettings.info.permission.classes.ScanAllDataList;

import java.util.ArrayList;

public class PermissionListRecyclerAdapter
        extends RecyclerView.Adapter<PermissionListRecyclerAdapter.MyViewHolder> {
    /**
     * Supplies the PackageManager, resources and dialog host used during every bind and click.
     */
    Context mContext;
    /**
     * The empty initializer is replaced by the constructor argument, so a null list passed in
     * makes getItemCount throw a NullPointerException.
     */
    ArrayList<PermissionListClass> array_permissions = new ArrayList<>();
    /**
     * Shared across binds: each onBindViewHolder call overwrites it with the current row's entry,
     * so it only holds the most recently bound item.
     */
    PermissionListClass permission_data;

    public PermissionListRecyclerAdapter(Context mContext, ArrayList<PermissionListClass> permissionList) {
        this.mContext = mContext;
        this.array_permissions = permissionList;
    }


    /**
     * Every row uses the same app_row layout and viewType is ignored; attachToRoot is false so
     * that RecyclerView attaches the view itself.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_row, viewGroup, false));
    }


    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {

         permission_data = array_permissions.get(position);
        String permission_name = permission_data.Permission_Name;

        Log.e("TAG", "onBindViewHolder: "+permission_data.Permission_Name );

        // The image only mirrors the granted flag; tapping it does not change the flag but opens
        // the settings dialog below.
        if (permission_data.Permission_isGRANTED) {
            myViewHolder.permission_toggle.setBackgroundResource(R.drawable.on);
        } else {
            myViewHolder.permission_toggle.setBackgroundResource(R.drawable.off);
        }



        // Names that ScanAllDataList.isDangerous flags are drawn in red; any exception from that
        // lookup falls back to black, the same as a non-dangerous name.
        try {
            boolean dangerous = ScanAllDataList.isDangerous(permission_data.Permission_Name, mContext.getPackageManager());

            if (dangerous) {
                myViewHolder.per_name_txt.setTextColor(mContext.getResources().getColor(R.color.material_red));
            } else {
                myViewHolder.per_name_txt.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            myViewHolder.per_name_txt.setTextColor(mContext.getResources().getColor(R.color.black));
        }



        myViewHolder.per_name_txt.setText(permission_name);


        // Each check compares the name case-insensitively with a localized string resource; the
        // checks are independent ifs, so if two resources held the same text the later drawable
        // would win. Contacts and accounts share the contact icon.
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_calendar))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.calendar);
        }

        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_camera))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.camera);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_contacts))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.contact);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_accounts))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.contact);
        }

        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_location))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.location);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_microphone))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.microphone);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_phone))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.telephone);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_sensors))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.body_sensor);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_sms))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.sms);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_storage))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.storage);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_notification))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.icn_notification);
        }
        if (permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_bluetooth))) {
            myViewHolder.icon_iv.setBackgroundResource(R.drawable.icn_bluetooth);
        }


        // The listeners capture the bound position and read the package again at click time, so
        // the package comes from whatever entry sits at that index when tapped.
        myViewHolder.permission_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmSettingsDialog(mContext, array_permissions.get(position).Permission_PkgName);
            }
        });

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmSettingsDialog(mContext, array_permissions.get(position).Permission_PkgName);
            }
        });


    }

    /**
     * Builds a two-button dialog: OK tries to open the settings screen for pkg and then dismisses,
     * and Cancel only dismisses.
     */
    public void ConfirmSettingsDialog(Context activity, final String pkg) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentBackground);
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_dialog);
        Button btn_yes = (Button) dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = (TextView) dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_msg = (TextView) dialog.findViewById(R.id.dialog_conform_txt_message);

        btn_yes.setText("Ok");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Only ActivityNotFoundException is caught; its stack trace is printed and the
                    // dialog is still dismissed on the next line.
                    try {
                        AppApkInfoActivity.launchApplicationSpecificSettingsActivity(pkg);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public int getItemCount() {
        return this.array_permissions.size();
    }


    /**
     * Looks up the row's icon, name and toggle views once per inflated row, so rebinding a
     * recycled row reuses them without repeated findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView icon_iv, permission_toggle;

        TextView per_name_txt;


        public MyViewHolder(View view) {
            super(view);

            icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
            per_name_txt = (TextView) view.findViewById(R.id.per_name_txt);
            permission_toggle = (ImageView) view.findViewById(R.id.permission_toggle);


        }
    }
}
