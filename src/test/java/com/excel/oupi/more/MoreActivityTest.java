/*
 * Walks from the More menu to its web pages, About and Contact Us, and checks that the web pages
 * will not open without a network. tap clicks a view and returns the intent Robolectric recorded,
 * or null when nothing was started, which webPagesNeedANetwork relies on. header reads the toolbar
 * title of whichever screen was built from that intent. Web page addresses are built from the
 * oupi.server system property followed by a path.
 */
package com.excel.oupi.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_header_text)).getText().toString();
    }

    @Test
    public void morePagesOpenWithTheirTitles() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Intent help = tap(more, R.id.faq);
        MoreLinksPlayActivity page = Robolectric.buildActivity(MoreLinksPlayActivity.class, help).setup().get();
        assertEquals("Help", header(page));
        // The check reads the URL the web view last loaded, so the page must start loading it
        // during setup.
        assertEquals(System.getProperty("oupi.server") + "help", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Privacy and legal are checked only through the pageName and url extras of the intents
        // they start.
        assertEquals("Privacy", tap(more, R.id.privacy).getStringExtra("pageName"));
        assertEquals(System.getProperty("oupi.server") + "legal", tap(more, R.id.legal).getStringExtra("url"));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(more, R.id.about)).setup().get();
        assertEquals("About", header(about));
        // The label is the word Version, a colon and a space, then the app's version name.
        assertEquals("Version: 5.4", ((TextView) about.findViewById(R.id.versionname)).getText().toString());

        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, tap(more, R.id.contactus)).setup().get();
        assertEquals("Contact Us", header(contact));
        // Robolectric's package manager resolves nothing by default, so a handler is registered
        // for a plain/text send. The tap then records a chooser whose EXTRA_INTENT holds the mail
        // intent.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "mail.app";
        handler.activityInfo.name = "Mail";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), handler);
        Intent mail = (Intent) tap(contact, R.id.contactus5).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Dialing needs its own handler, registered for the same tel URI that the screen builds.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:1800-5550-100")), handler);
        Intent dial = (Intent) tap(contact, R.id.contactus7).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tel:1800-5550-100", dial.getDataString());
    }

    @Test
    public void webPagesNeedANetwork() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // With no active network, the privacy tap starts nothing and the connectivity dialog
        // shows. Contact Us still opens because it is not a web page.
        assertEquals(null, tap(more, R.id.privacy));
        assertEquals(context.getString(R.string.check_your_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(ContactUsActivity.class.getName(), tap(more, R.id.contactus).getComponent().getClassName());
    }
}
