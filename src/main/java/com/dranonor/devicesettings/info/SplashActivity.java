package com.dranonor.devicesettings.info;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.classes.ScanAllDataList;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Launcher: scans the installed apps for the permission screens, stores whether ad consent applies
 * to this user, then opens the home screen.
 */
public class SplashActivity extends AppCompatActivity {

    ConsentInformation mConsentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        FastSave.init(getApplicationContext());
        // Fills permission.AppHelper's lists and counters, which the permission screens read. GetData
        // adds to them, so a launch in a process that scanned before starts them from empty.
        AppHelper.Installed_App_Count = 0;
        AppHelper.System_App_Count = 0;
        AppHelper.array_PermisionClass.clear();
        AppHelper.array_all_apps.clear();
        AppHelper.arry_package_info.clear();
        ScanAllDataList.GetData(SplashActivity.this);

        mConsentInformation = UserMessagingPlatform.getConsentInformation(SplashActivity.this);
        // Consent applies once it is asked for or given; StartActivity shows its settings button
        // (consent reset) only then.
        int status = mConsentInformation.getConsentStatus();
        FastSave.getInstance().saveBoolean(DranoNor_Class.European_Users,
                status == ConsentInformation.ConsentStatus.REQUIRED
                        || status == ConsentInformation.ConsentStatus.OBTAINED);
        StartScreen();
    }

    private void StartScreen() {
        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent);
        finish();
    }
}
