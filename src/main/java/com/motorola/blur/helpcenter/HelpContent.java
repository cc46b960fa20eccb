/*
 * Shows one help page in a WebView, picked by the "position" extra as an index into the url_path
 * string array. Page scripts get an object named "device". Through it they read locale, network
 * operator, model, brand and a fixed version string, and ask for a local video to play or an error
 * dialog. HelpContentWebViewClient routes link clicks: .3gp links open a video player, https links
 * on the start page's host load in place, and everything else goes to an outside viewer. Back
 * walks the WebView history before it leaves the activity.
 */
package com.motorola.blur.helpcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Locale;

public class HelpContent extends Activity  {

    WebView mBrowser;
    TelephonyManager mTelephonyManager;

    private static final String LOG_TAG = "HelpContent";
    private static final String APP_VERSION = "Version 1.2";

    String mUrlPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_content);

        // get the page, based on the number of the index (from the intent)
        Intent i = getIntent();
        if(i != null){
            String[] menuPaths = getResources().getStringArray(R.array.url_path);
            // A missing extra defaults to 1, which opens the second entry of url_path. An index
            // past the array's end makes this line throw.
            int position = i.getIntExtra("position", 1);
            mUrlPath = menuPaths[position];
        }

        Log.d(LOG_TAG, "UrlPath: " + mUrlPath);

        mBrowser = (WebView) findViewById(R.id.web);

        mBrowser.getSettings().setJavaScriptEnabled(true);
        mBrowser.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript must be enabled for page scripts to reach this object under the name
        // "device".
        mBrowser.addJavascriptInterface(new Device(), "device");
        mBrowser.loadUrl(mUrlPath);
        mBrowser.setWebViewClient(new HelpContentWebViewClient());

        Log.d(LOG_TAG, "URL: " + mUrlPath);

        // Device.getOperator reads this field whenever a page script calls it.
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean return_value = true;

        // While the WebView has history, Back steps back one page and is consumed by returning
        // true. Any other key, or Back with no history, gets the default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mBrowser.canGoBack()) {
            mBrowser.goBack();
        }
        else {
            return_value = super.onKeyDown(keyCode, event);
        }

        return return_value;

    }

    public class HelpContentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                // This test runs first, so a .3gp link on the help host still opens in a player
                // and not in the WebView.
                if (url.endsWith(".3gp")) {
                    Log.d(LOG_TAG, "shouldOverrideUrlLoading: 3gp "+ url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(Uri.parse(url), "video/3gpp");

                    HelpContent.this.startActivity(intent);
                }
                else if (!url.startsWith("https://" + Uri.parse(mUrlPath).getHost() + "/")) {
                    HelpContent.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                else {
                    view.loadUrl(url);
                }
            } catch(ActivityNotFoundException e) {
                Log.e(LOG_TAG, "Activity not found");
            }
            // Always true. Every URL is handled here, either by an explicit loadUrl or by an
            // intent, so the WebView never follows a link on its own.
            return true;
        }
    }

    /**
     * Object exposed as "device". Page scripts call its methods to read device data and to trigger
     * video playback.
     */
    public class Device {

        public String getLanguage() {
            Locale current_locale = Locale.getDefault();
            String language = current_locale.getLanguage();
            Log.d(LOG_TAG, "Language: " + language);
            return language;
        }

        public String getCountry() {
            Locale current_locale = Locale.getDefault();
            String country = current_locale.getCountry();
            Log.d(LOG_TAG, "Country: " + country);
            return country;
        }

        public String getOperator() {
            String operator = mTelephonyManager.getNetworkOperatorName();
            Log.d(LOG_TAG, "Operator: " + operator);
            return operator;
        }

        public String getModel() {
            String model = Build.MODEL;
            Log.d(LOG_TAG, "Model: " + model);
            return model;
        }

        public String getAppVersion() {
            return APP_VERSION;
        }

        public String getBrand() {
            return Build.BRAND;
        }

        /**
         * Plays the file only when it exists on disk. Otherwise it shows the error dialog with the
         * external storage directory prefix cut from the path, so "<storage>/help/a.3gp" is shown
         * as "help/a.3gp".
         */
        public void playVideo(String show_video_path) {

            Log.d(LOG_TAG, "Video Path: " + show_video_path);
            File show_video_exists = new File(show_video_path);

            if (show_video_exists.exists()) {
                startVideoScreen(show_video_path);
            } else {
                Log.e(LOG_TAG, "Video file does not exists");
                Resources res = getResources();
                String sdcardDir_name = null;

                if(Environment.getExternalStorageDirectory().exists()) {
                    sdcardDir_name = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Log.d(LOG_TAG, "sdcardDir Name: " + sdcardDir_name);
                }

                if(!TextUtils.isEmpty(show_video_path)) {
                    Log.d(LOG_TAG, "removing sdcard name from path");
                    show_video_path = show_video_path.replace(sdcardDir_name + "/", "");
                }
                String error_msg = res.getString(R.string.video_not_found) + "  " + show_video_path;

                displayErrorDialog(error_msg);
            }
        }
    }

    public void startVideoScreen(String show_video_path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(show_video_path), "video/*");
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Activity not found");
        }
    }

    /**
     * The OK listener is empty; pressing the button just closes the dialog through the builder's
     * default behavior.
     */
    public void displayErrorDialog(String error_msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.error_title);
        dialog.setMessage(error_msg);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}});

        dialog.show();
    }
}
