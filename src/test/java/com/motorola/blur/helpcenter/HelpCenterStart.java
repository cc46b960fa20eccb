/*
 * Runs the app's launcher activity under Robolectric and prints its title, then prints what the
 * user would see next. If that activity started another one at once, the second activity is built
 * too and the URL its web view last loaded is printed. Otherwise the first screen is treated as a
 * list, and each row's title and summary are printed. Both screens are built by open, which loads
 * the activity class named in the intent and takes it through setup.
 */
package com.motorola.blur.helpcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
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

/**
 * The start: does the launcher's part under Robolectric, the Android host here, and prints
 * what the screen then shows. Run with: mvn -q test -Dtest=HelpCenterStart
 */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        System.out.println(screen.getTitle());

        // A launcher that forwards straight to another screen leaves that start recorded on its
        // shadow, so a non-null value means the first screen is only a relay.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) {
            // The cast assumes the launcher is a ListActivity whenever it starts nothing, and it
            // throws ClassCastException otherwise.
            ListAdapter menu = ((ListActivity) screen).getListAdapter();
            for (int i = 0; i < menu.getCount(); i++) {
                // Each row is inflated fresh with no recycled view or parent, so its text is
                // exactly what the adapter binds for position i.
                View row = menu.getView(i, null, null);
                System.out.println("  " + ((TextView) row.findViewById(R.id.menu_item)).getText()
                        + ": " + ((TextView) row.findViewById(R.id.menu_item_summary)).getText());
            }
        } else {
            Activity page = open(next);
            WebView web = (WebView) page.findViewById(R.id.web);
            System.out.println("  " + page.getLocalClassName() + " loads " + shadowOf(web).getLastLoadedUrl());
        }
    }

    /**
     * The class comes from the intent's explicit component, so an implicit intent with no
     * component fails with a NullPointerException before any lookup is done.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so views and any start
        // requests made during launch exist before the caller inspects them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
