package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.NetworkSpeedService;
import com.ixmetec.dvpn.utils.AppData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/** Connecting with each engine, and the protocol and server pickers on Home. */
public class ConnectionTest extends AppTest {

    @Before
    public void grantVpnConsent() {
        ShadowVpnService.setPrepareResult(null);
    }

    private static String label(MainActivity main) {
        return text(main, R.id.tv_connection_toogle);
    }

    /** Picks a protocol on the protocol sheet, which lists each protocol of the server list. */
    private static void pickProtocol(MainActivity main, String name) {
        click(main, R.id.fm_ll_protocols);
        settle(500);
        RecyclerView protocols = dialog().findViewById(R.id.protocolRv);
        for (int i = 0; i < protocols.getChildCount(); i++) {
            TextView item = protocols.getChildAt(i).findViewById(R.id.txtProtocolType);
            if (item.getText().toString().equals(name)) item.performClick();
        }
        settle(500);
    }

    @Test
    public void openVpnConnectsShowsTheSpeedNotificationAndItsActionDisconnects() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = launchSignedIn();

        click(main, R.id.btn_connection);
        waitFor("connected", () -> label(main).equals("Connected"));
        waitFor("usage reported", () -> !panel.requests("USEDPROTOCOL").isEmpty());
        assertEquals("OpenVPN", panel.requests("USEDPROTOCOL").get(0).get("protocol"));
        settle(1100);
        assertNotEquals("00:00:00", text(main, R.id.timer_text_view));

        Intent speed = shadowOf(app()).getNextStartedService();
        assertEquals(NetworkSpeedService.class.getName(), speed.getComponent().getClassName());
        ServiceController<NetworkSpeedService> service = Robolectric.buildService(NetworkSpeedService.class, speed).create();
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        notification.actions[0].actionIntent.send();
        waitFor("disconnected", () -> label(main).equals("Not connected"));
        service.destroy();
        assertFalse(AppData.openVpnStart);
    }

    @Test
    public void pressingAgainDisconnects() throws Exception {
        MainActivity main = launchSignedIn();
        click(main, R.id.btn_connection);
        waitFor("connected", () -> label(main).equals("Connected"));

        click(main, R.id.btn_connection);

        waitFor("disconnected", () -> label(main).equals("Not connected"));
    }

    @Test
    public void theProtocolSheetSwitchesToV2rayWhichConnects() throws Exception {
        MainActivity main = launchSignedIn();

        pickProtocol(main, "V2ray");
        assertEquals("V2ray", text(main, R.id.fm_tv_protocol_name));
        assertEquals("2", settings().getString("protocol_type", ""));
        assertEquals("اتصال هوشمند", text(main, R.id.fm_tv_server_name));

        click(main, R.id.btn_connection);
        waitFor("connected", () -> label(main).equals("Connected"));
        // smart connection picks the server that answers: France, not Finland's closed port
        assertEquals("France 1", text(main, R.id.fm_tv_server_name));
        click(main, R.id.btn_connection);
        waitFor("disconnected", () -> label(main).equals("Not connected"));
    }

    @Test
    public void wireGuardConnectsThroughV2ray() throws Exception {
        settings().edit().putString("protocol_type", "6").commit();
        MainActivity main = launchSignedIn();
        assertEquals("WireGuard", text(main, R.id.fm_tv_protocol_name));

        click(main, R.id.btn_connection);

        waitFor("connected", () -> label(main).equals("Connected"));
        click(main, R.id.btn_connection);
        waitFor("disconnected", () -> label(main).equals("Not connected"));
    }

    @Test
    public void theServerSheetGroupsByCountryAndAPickBecomesTheCurrentServer() throws Exception {
        MainActivity main = launchSignedIn();

        click(main, R.id.cdServers);
        settle(500);
        RecyclerView countries = dialog().findViewById(R.id.serverskRv);
        assertEquals(2, countries.getAdapter().getItemCount());
        assertEquals("1 locations", ((TextView) countries.getChildAt(1).findViewById(R.id.txtNumServer)).getText().toString());
        countries.getChildAt(1).findViewById(R.id.imgMoreServers).performClick();
        settle(500);
        RecyclerView servers = countries.getChildAt(1).findViewById(R.id.nationalRv);
        TextView ping = servers.getChildAt(0).findViewById(R.id.txtPingV2ray);
        waitFor("ping time of remote 127.0.0.1", () -> ping.getText().toString().endsWith(" ms"));
        servers.getChildAt(0).performClick();
        settle(500);

        assertEquals("Netherlands 1", text(main, R.id.fm_tv_server_name));
        assertEquals("Netherlands 1", app().getSharedPreferences("DVPNPreference", Context.MODE_PRIVATE)
                .getString("server_country", ""));
    }

    @Test
    public void warpOffersItsThreeFixedEntries() throws Exception {
        MainActivity main = launchSignedIn();

        pickProtocol(main, "Warp");

        assertEquals("Warp", text(main, R.id.fm_tv_protocol_name));
        click(main, R.id.cdServers);
        settle(500);
        RecyclerView countries = dialog().findViewById(R.id.serverskRv);
        assertEquals("3 locations", ((TextView) countries.getChildAt(0).findViewById(R.id.txtNumServer)).getText().toString());
    }
}
