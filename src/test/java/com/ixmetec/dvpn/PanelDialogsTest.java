/*
 * Edits the panel's config and popup data before a launch and checks what the app then shows or
 * opens. An update dialog's later button depends on ForcedUpdate, a custom dialog's followed id is
 * remembered, and the rate prompt records its time. Popups open a link, a chat, an app or a
 * downloaded installer, once per id. config returns a live part of the panel data, so edits
 * between launches apply to the next one.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixmetec.dvpn.service.DownloadService;
import com.ixmetec.dvpn.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import panel.AppStart;

/** What the panel's config makes the app show: update, custom dialog, rate prompt and popups. */
public class PanelDialogsTest extends AppTest {

    private JSONObject config(String part) throws Exception {
        // Returns the nested object itself, so puts on it change what the panel serves.
        return panel.data.getJSONObject("config").getJSONObject(part);
    }

    private void popup(String type, String url, long expiry) throws Exception {
        // Replaces every popup with one, id "21", starting at "0", with the expiry given in epoch
        // seconds as a string.
        panel.data.put("popups", new JSONArray().put(new JSONObject().put("popuptype", type).put("popupurl", url)
                .put("popupstarttime", "0").put("popupexptime", String.valueOf(expiry)).put("popupid", "21")));
    }

    @Test
    public void anOptionalUpdateCanWaitAForcedOneCannot() throws Exception {
        // The test relies on "1.200" being newer than the app's version so that the optional
        // update dialog shows.
        config("updatedetails").put("updateversion", "1.200");
        MainActivity main = launchSignedIn();

        assertTrue(shows(main, "Update available"));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.btn_welcome_later).getVisibility());
        dialog().findViewById(R.id.btn_welcome_update).performClick();
        assertEquals("https://panel.example/app.apk", lastOpened());

        // Relaunching with ForcedUpdate "true" must hide the later button so the update cannot be
        // put off.
        config("updatedetails").put("ForcedUpdate", "true");
        launch();
        assertEquals(View.GONE, dialog().findViewById(R.id.btn_welcome_later).getVisibility());
    }

    @Test
    public void theCustomDialogShowsOnceItsLinkIsFollowed() throws Exception {
        // UseSteps is set to 3 before launch for both the custom dialog and the rate prompt tests.
        settings().edit().putInt("UseSteps", 3).commit();
        MainActivity main = launchSignedIn();

        assertTrue(shows(main, "Servers in three more countries are ready."));
        dialog().findViewById(R.id.dc_btn_event).performClick();
        assertEquals("https://panel.example/news", lastOpened());
        // Following the link must record the dialog's id "S7S" in showed_dialogs_ids.
        assertTrue(app().getSharedPreferences("CustomDialogPrefsV2", Context.MODE_PRIVATE)
                .getString("showed_dialogs_ids", "").contains("S7S"));
    }

    @Test
    public void theRatePromptAsksForAPlayReview() throws Exception {
        settings().edit().putInt("UseSteps", 3).commit();
        config("customdialogstatus").put("customdialogstatus", "ShowGoogleRateDialog");

        launchSignedIn();

        // The read defaults to 0, so a positive lastDialogShowedTime shows the rate prompt ran.
        assertTrue(app().getSharedPreferences("CustomDialogPrefsV2", Context.MODE_PRIVATE)
                .getLong("lastDialogShowedTime", 0) > 0);
    }

    @Test
    public void telegramLinkAndInstagramPopupsOpenTheirAppsOnce() throws Exception {
        popup("Tel", "dvpn_channel", 4102444800L);
        launch();
        assertEquals("tg://resolve?domain=dvpn_channel", String.valueOf(AppStart.opened.get(0).getData()));

        AppStart.opened.clear();
        // The same popup id on a second launch opens nothing, so a popup shows once per id.
        launch();
        assertTrue(AppStart.opened.isEmpty());

        popup("Insta", "https://instagram.com/dvpn_insta", 4102444800L);
        // Changing the id to "22" makes the popup new again.
        panel.data.getJSONArray("popups").getJSONObject(0).put("popupid", "22");
        launch();
        assertEquals("com.instagram.android", AppStart.opened.get(0).getPackage());

        // id 2 is new, though "21" and "22" hold it
        AppStart.opened.clear();
        popup("Link", "https://panel.example/offer", 4102444800L);
        // Id "2" must still count as new, so a stored id is matched whole rather than as a
        // substring.
        panel.data.getJSONArray("popups").getJSONObject(0).put("popupid", "2");
        launch();
        assertEquals("https://panel.example/offer", String.valueOf(AppStart.opened.get(0).getData()));
    }

    @Test
    public void anExpiredPopupOpensNothing() throws Exception {
        // The expiry is a minute before now in epoch seconds, so the popup has already ended.
        popup("Link", "https://panel.example/offer", System.currentTimeMillis() / 1000 - 60);

        launch();

        assertTrue(AppStart.opened.isEmpty());
    }

    @Test
    public void anApkPopupIsDownloadedAndHandedToTheInstaller() throws Exception {
        popup("Apk", "{base}app.apk", 4102444800L);
        Activity screen = launch();

        // The popup starts DownloadService, and creating it must lead to the installer intent with
        // the APK mime type and a FileProvider URI under downloads.
        Intent download = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        waitFor("installer opened", () -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://pw.iPing.android.fileprovider/downloads/app.apk", String.valueOf(install.getData()));
        // The downloaded file in the service's external cache directory must not be empty.
        assertTrue(new File(service.getExternalCacheDir(), "app.apk").length() > 0);
    }
}
