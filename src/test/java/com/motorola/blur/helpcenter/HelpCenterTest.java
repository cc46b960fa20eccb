/*
 * Checks the menu screen and how it hands off to the content page. The launcher must resolve to
 * HelpCenter, which shows one row per entry of the title and summary arrays and sends a launch
 * broadcast. Tapping a row starts HelpContent with the row index in the "position" extra.
 * HelpContent then loads the URL at that index of the url_path array.
 */
package com.motorola.blur.helpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    /**
     * Robolectric provides a fresh application for each test, so broadcasts and started activities
     * do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsTheTopicsAndAnnouncesIt() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's MAIN/LAUNCHER entry points anywhere other than HelpCenter.
        assertEquals(HelpCenter.class.getName(), launch.getComponent().getClassName());

        HelpCenter menu = Robolectric.buildActivity(HelpCenter.class, launch).setup().get();
        String[] titles = app.getResources().getStringArray(R.array.menu_item_title);
        String[] summaries = app.getResources().getStringArray(R.array.menu_item_summary);
        ListAdapter rows = menu.getListAdapter();
        // The row count is fixed at four, so the title and summary arrays must each hold at least
        // four entries or the indexing below fails.
        assertEquals(4, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.menu_item)).getText().toString());
            assertEquals(summaries[i], ((TextView) row.findViewById(R.id.menu_item_summary)).getText().toString());
        }
        // Any broadcast sent during setup whose action matches ACTION_HELPCENTER_LAUNCHED passes;
        // extras and the target are not checked.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> HelpCenter.ACTION_HELPCENTER_LAUNCHED.equals(i.getAction())));
    }

    @Test
    public void tappingARowOpensItsPage() {
        HelpCenter menu = Robolectric.buildActivity(HelpCenter.class).setup().get();
        // Clicking row 2 should start HelpContent with position 2, which in turn loads
        // url_path[2], the third URL.
        shadowOf(menu.getListView()).performItemClick(2);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(HelpContent.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("position", -1));

        String[] urls = app.getResources().getStringArray(R.array.url_path);
        assertEquals(urls[2], loadedUrl(open));
        // An intent with no "position" extra loads url_path[1], so the page falls back to the
        // second entry rather than the first.
        assertEquals(urls[1], loadedUrl(new Intent(app, HelpContent.class)));
    }

    /**
     * Builds a separate HelpContent for the given intent and reports what its web view loaded
     * during setup.
     */
    private static String loadedUrl(Intent intent) {
        HelpContent page = Robolectric.buildActivity(HelpContent.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
    }
}
