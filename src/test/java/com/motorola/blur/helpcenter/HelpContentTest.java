/*
 * Covers HelpContent, which shows help pages in a WebView and links them to the phone through a
 * JavaScript object named "device". Its WebViewClient plays .3gp links outside the page and loads
 * https help-host links in place. Other hosts and plain-http help links go to an outside viewer,
 * and the page URL stays the same. Back steps through the WebView history and finishes the
 * activity once no earlier page is left. The static helper checks playVideo for a present file, a
 * missing file and an empty path, and HelpContent2Test uses it too.
 */
package com.motorola.blur.helpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpContentTest {

    /**
     * JUnit makes a new instance for each test, so these fields give every test its own freshly
     * set-up activity and bridge.
     */
    private final HelpContent page = Robolectric.buildActivity(HelpContent.class).setup().get();
    private final WebView web = (WebView) page.findViewById(R.id.web);
    private final HelpContent.Device device =
            (HelpContent.Device) shadowOf(web).getJavascriptInterface("device");

    @Test
    public void linksPlayVideosOrLoadInThePageAndBackWalksTheHistory() {
        ShadowWebView browser = shadowOf(web);
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(web, "http://h/a.3gp"));
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/3gpp", video.getType());

        String help = "https://helpcenter.example/hc/b.html";
        // An https link on the help host is consumed and loaded in the same WebView rather than
        // handed to another app.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(web, help));
        assertEquals(help, browser.getLastLoadedUrl());
        for (String away : new String[] {"https://other.example/", "http://helpcenter.example/hc/b.html"}) {
            assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(web, away));
            assertEquals(Uri.parse(away), shadowOf(page).getNextStartedActivity().getData());
            // The outside link must not change what the WebView shows; the last loaded URL is
            // still the help page.
            assertEquals(help, browser.getLastLoadedUrl());
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Even when no player exists, the link is still consumed and no exception escapes.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(web, "http://h/c.3gp"));

        // With two history entries, the first back goes to the earlier page; the second finds no
        // earlier page, so the activity finishes.
        browser.pushEntryToHistory("http://h/a.html");
        browser.pushEntryToHistory("http://h/b.html");
        pressBack();
        assertEquals(1, browser.getGoBackInvocations());
        assertFalse(page.isFinishing());
        pressBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void deviceTellsThePageAboutThePhone() {
        Locale.setDefault(new Locale("fr", "CA"));
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Carrier");
        ShadowBuild.setModel("Model X");
        ShadowBuild.setBrand("Brand Y");

        assertEquals("fr", device.getLanguage());
        assertEquals("CA", device.getCountry());
        assertEquals("Carrier", device.getOperator());
        assertEquals("Model X", device.getModel());
        assertEquals("Brand Y", device.getBrand());
        assertEquals("Version 1.2", device.getAppVersion());
    }

    @Test
    public void playVideoPlaysAFileOrTellsWhatIsMissing() throws Exception {
        assertPlaysAFileOrTellsWhatIsMissing(page, device::playVideo);
    }

    static void assertPlaysAFileOrTellsWhatIsMissing(Activity page, Consumer<String> playVideo) throws Exception {
        playVideo.accept(File.createTempFile("clip", ".3gp").getPath());
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A new temp file is made for the call so the file exists, and only the missing viewer is
        // being tested.
        playVideo.accept(File.createTempFile("clip", ".3gp").getPath());

        String notFound = page.getString(R.string.video_not_found);
        playVideo.accept(Environment.getExternalStorageDirectory() + "/help/missing.3gp");
        assertEquals(notFound + "  help/missing.3gp", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        playVideo.accept("");
        assertEquals(notFound + "  ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private void pressBack() {
        // A down and an up event are both sent, as a real key press would, so the handler runs
        // whichever event it acts on.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
