/*
 * Covers HelpContent2, a web page wrapper whose first URL is made from the phone's model, OS
 * release, locale and product. Its WebViewClient keeps https links on the help host inside the
 * page. It sends videos, store links, PDFs, calls, plain-http help links and other hosts to
 * outside activities. A JavaScript object registered as "device" gives the page phone facts, plays
 * videos, opens the store or other apps, and reads the battery cycle count. Setup fixes the locale
 * and Build values before the activity is built, because the URL is made during creation.
 */
package com.motorola.blur.helpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HelpContent2Test {

    private HelpContent2 page;
    private WebView web;
    private HelpContent2.Device device;

    /**
     * The default locale and Build fields must be set before setup(), since the loaded URL reads
     * them then; setting them afterwards would leave the defaults in the query.
     */
    @Before
    public void open() {
        Locale.setDefault(new Locale("fr", "CA"));
        ShadowBuild.setModel("Model X");
        ShadowBuild.setBrand("Brand Y");
        ShadowBuild.setProduct("product_z");
        ShadowBuild.setVersionRelease("2.2");
        page = Robolectric.buildActivity(HelpContent2.class).setup().get();
        web = (WebView) page.findViewById(R.id.web);
        // Robolectric keeps the object passed to addJavascriptInterface under its name, so the
        // tests call the same bridge the page script would.
        device = (HelpContent2.Device) shadowOf(web).getJavascriptInterface("device");
    }

    @Test
    public void loadsTheOnlineHelpForThisPhoneWithProgressShown() {
        // Worked example: model "Model X", release "2.2", locale fr_CA and product "product_z"
        // give m=Model X&os=2.2&locale=fr-CA&product=product_z, with language and country joined
        // by a hyphen and the space left unencoded.
        assertEquals("https://helpcenter.example/hc/?m=Model X&os=2.2&locale=fr-CA&product=product_z",
                shadowOf(web).getLastLoadedUrl());
        // The indeterminate progress spinner lives in the framework window decor under android's
        // progress_circular id, not in the app layout.
        View progress = page.getWindow().getDecorView().findViewById(
                page.getResources().getIdentifier("progress_circular", "id", "android"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Calling onPageFinished directly stands in for the load completing; the client must then
        // hide the spinner.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(progress.getVisibility() != View.VISIBLE);
    }

    @Test
    public void linksToVideosStoresDocumentsAndCallsLeaveThePage() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A .3gp link is handed to a player as video/3gpp, with a landscape orientation extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://h/a.3gp"));
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("http://h/a.3gp"), video.getData());
        assertEquals("video/3gpp", video.getType());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                video.getIntExtra("android.intent.extra.screenOrientation", -1));

        // Store, PDF and tel: links each leave as a plain ACTION_VIEW of the same URI.
        for (String url : new String[] {"market://details?id=a.b", "http://h/manual.pdf", "tel:123"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
        // The help host over http is opened outside in a browser, while the same path over https
        // returns false so the WebView loads it in place and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://helpcenter.example/hc/next.html"));
        assertEquals("browser", "http://helpcenter.example/hc/next.html",
                shadowOf(page).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://helpcenter.example/hc/next.html"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // With activity checking on, startActivity throws when nothing can handle the intent; each
        // of these links must still return true, so the client absorbs the failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String url : new String[] {"http://h/a.3gp", "http://h/manual.pdf", "https://other.example/"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
        }
    }

    @Test
    public void deviceTellsThePageAboutThePhone() {
        // The operator name comes from TelephonyManager, so it is stubbed on the shadow before it
        // is read.
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Carrier");

        assertEquals("fr", device.getLanguage());
        assertEquals("CA", device.getCountry());
        assertEquals("Carrier", device.getOperator());
        assertEquals("Model X", device.getModel());
        assertEquals("Brand Y", device.getBrand());
        // The app version is the version string resource with "Version " in front.
        assertEquals("Version " + page.getString(R.string.version), device.getAppVersion());
        assertEquals("product_z", device.getProductName());
        assertEquals("Model X", device.getProductModel());
        assertEquals("2.2", device.getProductRelease());
    }

    @Test
    public void playVideoPlaysAFileOrTellsWhatIsMissing() throws Exception {
        // Uses the same checks as HelpContent's bridge, so both playVideo methods must act the
        // same way.
        HelpContentTest.assertPlaysAFileOrTellsWhatIsMissing(page, device::playVideo);
    }

    @Test
    public void launchesTheStoreAndOtherApps() {
        // Opening the store also finishes the page.
        device.launchMarket("a.b");
        assertEquals(Uri.parse("market://details?id=a.b"), shadowOf(page).getNextStartedActivity().getData());
        assertTrue(page.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // launchApp returns 0 after starting an existing activity of this package, and -1 when the
        // class name cannot be resolved.
        assertEquals(0, device.launchApp(page.getPackageName(), HelpContent.class.getName()));
        assertEquals(HelpContent.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, device.launchApp(page.getPackageName(), "a.b.Missing"));
    }

    @Test
    public void batteryAgeReadsTheCycleCount() {
        // parseIntoLines stops at the first zero byte or after count bytes, whichever comes first,
        // and adds a newline: {'4','2',0,'7'} with 4 gives "42\n", and {'1','2','3',0} with 3
        // gives "123\n".
        assertEquals("42\n", device.parseIntoLines(new byte[] {'4', '2', 0, '7'}, 4));
        assertEquals("123\n", device.parseIntoLines(new byte[] {'1', '2', '3', 0}, 3));
        // A negative count, as a failed read would return, gives null rather than an empty string.
        assertNull(device.parseIntoLines(new byte[4], -1));
        // Under Robolectric the battery age comes back as an empty string.
        assertEquals("", device.getBatteryAge());
    }
}
