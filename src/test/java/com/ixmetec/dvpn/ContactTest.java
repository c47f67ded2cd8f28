/*
 * Opens the contact form from the signed-in main screen and checks what its submit does. On
 * success, a USERREVIEW request reaches the panel, a toast shows and the screen closes. Empty
 * fields go out as markers, a failed send shows an error on the button, and a further test checks
 * the support chat link.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ixmetec.dvpn.ui.ContactusActivity;
import com.ixmetec.dvpn.ui.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import panel.AppStart;

public class ContactTest extends AppTest {

    private static ContactusActivity openContact() throws Exception {
        MainActivity main = launchSignedIn();
        click(main, R.id.contactUs);
        // Clicks the drawer's contact entry and follows the started intent to reach the
        // ContactusActivity instance.
        return (ContactusActivity) AppStart.follow(main);
    }

    @Test
    public void theFormIsSentAsAReviewAndTheScreenCloses() throws Exception {
        ContactusActivity contact = openContact();
        // Two boxes are checked and two are left clear, so the body must carry one answer per
        // checkbox, with the checked and unchecked ones differing.
        click(contact, R.id.checkbox_about_contact_speed);
        click(contact, R.id.checkbox_about_contact_advertising);
        type(contact, R.id.et_about_contact_other_problems, "slow at night");
        type(contact, R.id.et_about_contact_email, "alice@example.com");

        click(contact, R.id.btn_about_contact_submit);

        waitFor("sent", contact::isFinishing);
        assertEquals("با موفقیت ارسال شد", ShadowToast.getTextOfLatestToast());
        String body = panel.requests("USERREVIEW").get(0).get("BDTT");
        // Besides the typed text, the body carries the current server name and the signed-in
        // username, neither of which is typed on the form.
        assertTrue(body, body.contains("سرعت کم؟: بله") && body.contains("slow at night") && body.contains("alice@example.com")
                && body.contains("Germany 1") && body.contains("alice"));
        assertTrue(body, body.contains("تبلیغات زیاد؟: بله") && body.contains("کار نکردن سرورها؟: خیر")
                && body.contains("بسته شدن برنامه؟: خیر"));
    }

    @Test
    public void emptyFieldsGoOutAsMarkers() throws Exception {
        // nor is there a server to pick
        panel.data.put("servers", new JSONArray());
        ContactusActivity contact = openContact();

        click(contact, R.id.btn_about_contact_submit);

        waitFor("sent", contact::isFinishing);
        String body = panel.requests("USERREVIEW").get(0).get("BDTT");
        assertTrue(body, body.contains("NULL-other") && body.contains("NULL-email") && body.contains("سرور:null"));
    }

    @Test
    public void aFailedSendShowsTheErrorOnTheButton() throws Exception {
        ContactusActivity contact = openContact();
        // With the panel stopped the send fails, and the failure must show as the button's text
        // while the screen stays open.
        panel.stop();

        click(contact, R.id.btn_about_contact_submit);

        waitFor("error shown", () -> ((Button) contact.findViewById(R.id.btn_about_contact_submit)).getText().toString()
                .equals("Connection error"));
    }

    @Test
    public void telegramSupportOpensTheSupportChat() throws Exception {
        ContactusActivity contact = openContact();

        click(contact, R.id.ac_ll_telegram_support);

        assertEquals("tg://resolve?domain=dvpn_support", lastOpened());
    }
}
