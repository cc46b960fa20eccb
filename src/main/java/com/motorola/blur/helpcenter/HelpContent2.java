/*
 * Builds a help-site URL from the device model, OS release, locale and product name, and shows it
 * in a WebView. An indeterminate progress indicator in the title bar turns on in onPageStarted and
 * off in onPageFinished. A single Device instance supplies the URL values and is also the
 * JavaScript object "device". Through it, page scripts read device facts and the battery cycle
 * count, play videos, and launch the store or other apps. HelpContentWebViewClient sends .3gp,
 * market:, .pdf and tel: links, plus any link off the start page's https host, to other apps
 * through intents, and lets the WebView load the rest.
 */
package com.motorola.blur.helpcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class HelpContent2 extends Activity  {

    WebView mBrowser;
    TelephonyManager mTelephonyManager;
    /**
     * Created with the activity so generateUrl can use it in onCreate. getOperator still depends
     * on mTelephonyManager, which onCreate sets.
     */
    Device mDevice = new Device();

    private static final String LOG_TAG = "HelpContent2";
    private static final String APP_VERSION = "Version ";

    String mUrlPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.help_content);

        setProgressBarIndeterminateVisibility(true);

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        mBrowser = (WebView) findViewById(R.id.web);

        mBrowser.getSettings().setJavaScriptEnabled(true);
        mBrowser.getSettings().setLoadsImagesAutomatically(true);
        mBrowser.addJavascriptInterface(mDevice, "device");
        mBrowser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Installed before the first loadUrl, so the start page's start and finish events already
        // drive the progress indicator.
        mBrowser.setWebViewClient(new HelpContentWebViewClient());

        // shouldOverrideUrlLoading takes the in-app host from this value, so it has to be set
        // before any link can be followed.
        mUrlPath = generateUrl();
        mBrowser.loadUrl(mUrlPath);

        Log.d(LOG_TAG, "URL: " + mUrlPath);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean return_value = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && mBrowser.canGoBack()) {
            mBrowser.goBack();
        }
        else {
            return_value = super.onKeyDown(keyCode, event);
        }

        return return_value;

    }

    protected String generateUrl() {
        // Values are appended as they are. For example, model "X1", release "4.0", locale en/US
        // and product "p" give "?m=X1&os=4.0&locale=en-US&product=p". An empty country leaves
        // "en-".
        String url = "https://helpcenter.example/hc/?m=" +
                     mDevice.getProductModel() +
                     "&os="  + mDevice.getProductRelease() +
                     "&locale=" + mDevice.getLanguage() + "-" + mDevice.getCountry() +
                     "&product=" + mDevice.getProductName() ;
        return url;
    }

    public class HelpContentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressBarIndeterminateVisibility(false);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts as true, meaning the link is handled here. It becomes false only for
            // same-host https links, which the WebView then loads itself.
            boolean return_value = true;
            Log.d(LOG_TAG, "in shouldOverrideUrlLoading: load " + url);

            try {
                // Order matters: .3gp and .pdf links are sent out even when they point at the help
                // host, because these tests run before the host test.
                if (url.endsWith(".3gp")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(Uri.parse(url), "video/3gpp");
                    intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d(LOG_TAG, " intent:" + intent);
                    HelpContent2.this.startActivity(intent);
                    // Switches to the player with no window animation.
                    HelpContent2.this.overridePendingTransition(0, 0);
                }else if (url.startsWith("market://")) {
                  Log.d(LOG_TAG, " launch  market:"+ url);
                  Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                  intent.setData(Uri.parse(url));
                  HelpContent2.this.startActivity(intent);
                }else if (url.endsWith(".pdf")) {
                     Intent intent = new Intent(Intent.ACTION_VIEW);
                     intent.setData(Uri.parse(url));
                     HelpContent2.this.startActivity(intent);
                }else if(url.startsWith("tel:")) {
                    Log.d(LOG_TAG, " launch  dialer:"+ url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    HelpContent2.this.startActivity(intent);
                }else if (!url.startsWith("https://" + Uri.parse(mUrlPath).getHost() + "/")) {
                    Log.d(LOG_TAG, " launch  browser:"+ url);
                    HelpContent2.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }else {
                     return_value = false;
                }
            } catch(ActivityNotFoundException e) {
                Log.e(LOG_TAG, "Activity not found");
            }
            return return_value;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressBarIndeterminateVisibility(true);
            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Also used directly by generateUrl. getModel and getProductModel both return Build.MODEL;
     * only getModel logs it.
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

        public String getProductName() {
            return Build.PRODUCT;
        }

        public String getProductModel() {
            return Build.MODEL;
        }

        public String getProductRelease() {
            return Build.VERSION.RELEASE;
        }

        public String getAppVersion() {
            // Prefixes the version resource with "Version ", so "1.0" gives "Version 1.0". When
            // the resource string is null, only the prefix is returned.
            String app_version = getResources().getString(R.string.version);
            if (app_version != null) {
                app_version = APP_VERSION + getResources().getString(R.string.version);
                return app_version;
            }else {
                return APP_VERSION;
            }
        }

        public String getBrand() {
            return Build.BRAND;
        }

        /**
         * Keeps the bytes up to the first zero or up to len, whichever comes first, and appends a
         * newline. For example, {'5','2',0} with len 3 gives "52\n". Returns null when the first
         * byte is zero or len is zero or negative, which includes -1 from a read at end of stream.
         */
        public String parseIntoLines(byte bytes[], int len) throws IndexOutOfBoundsException
        {
               int i = 0;
               for (i = 0; i < len; i++)
               {
                     if (bytes[i] == 0)
                           break;
               }

               if (i ==0)
                     return null;
               else if (i < len)
                     return (new String(bytes, 0, i) + "\n");
               else
                     return (new String(bytes, 0, len) + "\n");

        }
        /**
         * Reads at most 3 bytes of the sysfs battery cycle-count file, so a longer value is cut to
         * its first three characters. A missing or unreadable file leaves the empty string, and an
         * empty file yields null from parseIntoLines.
         */
        public String getBatteryAge () {
             String battery_aging = "";
             byte bytes[] = new byte[4];
             int num_bytes = 0;

             FileInputStream in_file = null;

             try
             {
                  in_file = new FileInputStream("/sys/class/power_supply/battery/cycle_count");
                  num_bytes = in_file.read(bytes, 0, 3);
                  battery_aging = parseIntoLines(bytes, num_bytes);
                  if(in_file != null) {
                      in_file.close();
                  }
             } catch (FileNotFoundException ex) {
                  Log.e(LOG_TAG, "battery aging file not exists");
             } catch (IOException io_ex) {
                  Log.e(LOG_TAG, "battery aging file reading error");
             }

             Log.d(LOG_TAG, "battery aging: " + battery_aging);
             return battery_aging;
        }

        /**
         * Same check as in HelpContent. An existing file goes to startVideoScreen; for a missing
         * one, the dialog shows the path with the external storage prefix removed.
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

        /**
         * Opens the store details page for appId, then finishes this activity, so leaving the
         * store does not return to the help page.
         */
        public void launchMarket(String appId) {
            Log.d(LOG_TAG, "launchMarket");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appId));
            HelpContent2.this.startActivity(intent);
            finish();
        }

        /**
         * Returns 0 once the named component has been started and -1 when no such activity is
         * found. A page script can branch on that result.
         */
        public int launchApp(String packageName, String className) {
            int res = 0;
            try {
                 Intent intent = new Intent();
                 intent.setClassName(packageName, className);
                 HelpContent2.this.startActivity(intent);
             } catch(ActivityNotFoundException e) {
                 Log.e(LOG_TAG, "Activity not found");
                 res = -1;
            }
            return res;
        }

        /**
         * Always returns the empty string.
         */
        public String getMEID() {
            String meid = "";
            return meid;
        }

    }

    public void startVideoScreen(String show_video_path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(show_video_path), "video/*");
        // Asks the player for landscape through an intent extra. If no player exists, the failure
        // is only logged.
        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Activity not found");
        }
    }

    public void displayErrorDialog(String error_msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.error_title);
        dialog.setMessage(error_msg);
        // The listener does nothing; the dialog's default button handling closes it.
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}});

        dialog.show();
    }
}
