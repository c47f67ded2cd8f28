/*
 * Checks three app rules in isolation under Robolectric, with no panel involved. The first is
 * Crypto's round trip and its empty answer for input it cannot read. The second is how
 * Helper.filterServers groups servers by flag. The third is when CustomDialogUtils opens its
 * dialog. Input is built by writing straight into AppData's static fields and maps, and the dialog
 * test also seeds the app's SharedPreferences. Each check therefore depends on the values set just
 * before it.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ixmetec.dvpn.model.Helper;
import com.ixmetec.dvpn.model.Server;
import com.ixmetec.dvpn.ui.AboutusActivity;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;
import com.ixmetec.dvpn.utils.CustomDialogUtils;
import com.ixmetec.dvpn.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on, checked on their own. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cryptoRoundTripsAndAnswersEmptyForWhatItCannotRead() {
        // A non-ASCII input, so the assertions cover multi-byte characters as well as ASCII.
        String hidden = Crypto.EncryptThis("سرور alice:secret1");

        assertNotEquals("سرور alice:secret1", hidden);
        // The encrypted form is expected to be lowercase hex only.
        assertTrue(hidden.matches("[0-9a-f]+"));
        assertEquals("سرور alice:secret1", Crypto.DecryptThis(hidden));
        assertEquals("", Crypto.DecryptThis("Unknown"));
        assertEquals("", Crypto.DecryptThis(null));
        // Overwriting the last two hex digits corrupts the ciphertext, and DecryptThis must answer
        // "" for it instead of throwing.
        assertEquals("", Crypto.DecryptThis(hidden.substring(0, hidden.length() - 2) + "00"));
    }

    /**
     * Builds a Server whose image comes from Utils.getImgURL(flag) and whose tenth argument is the
     * name's first word in lower case. For example, "Germany 2" gives "germany", which the group
     * test expects back as the group's key.
     */
    private static Server server(String name, int flag, String protocols, String group) {
        return new Server(name, Utils.getImgURL(flag), "1", "", "", "", "", protocols, "", name.split(" ")[0].toLowerCase(), group);
    }

    @Test
    public void serversAreGroupedByFlagInOrderAndOtherGroupsLeftOutButWarp() {
        // With the group set to vip, the gold Japan server is expected to be dropped. The warp
        // server with an empty group is still expected to be kept.
        AppData.GroupName = "vip";
        List<List<Object>> groups = new Helper().filterServers(new ArrayList<>(Arrays.asList(
                server("Germany 1", R.drawable.ic_flag_germany, "OpenVPN", "vip"),
                server("France 1", R.drawable.ic_flag_france, "OpenVPN", "vip"),
                server("Germany 2", R.drawable.ic_flag_germany, "OpenVPN", "vip"),
                server("Japan 1", R.drawable.ic_flag_japan, "OpenVPN", "gold"),
                server("Cloud 1", R.drawable.ic_flag_uknown, "warp", ""))));

        // Each group is a list of key, flag drawable id and server list, ordered by first
        // appearance. Germany comes first with its two servers, then France, then the warp server
        // under the unknown flag.
        assertEquals(3, groups.size());
        assertEquals("germany", groups.get(0).get(0));
        assertEquals(R.drawable.ic_flag_germany, groups.get(0).get(1));
        assertEquals(2, ((List<?>) groups.get(0).get(2)).size());
        assertEquals("france", groups.get(1).get(0));
        assertEquals(R.drawable.ic_flag_uknown, groups.get(2).get(1));
    }

    /**
     * Fills AppData.CustomDialogDetailsMap with every key the dialog reads. useSteps is the use
     * threshold, id is the dialog's id, and hours is the wait, with 0 and -1 tried below.
     */
    private static void customDialog(String useSteps, String id, String hours) {
        AppData.CustomDialogDetailsMap.put("customdialogstatus", "ShowCustomDialog");
        AppData.CustomDialogDetailsMap.put("customdialogid", id);
        AppData.CustomDialogDetailsMap.put("customdialogtitle", "Title " + id);
        AppData.CustomDialogDetailsMap.put("customdialogdescription", "Text");
        AppData.CustomDialogDetailsMap.put("customdialogbuttontext", "Go");
        AppData.CustomDialogDetailsMap.put("customdialogbuttonlink", "https://panel.example/news");
        AppData.CustomDialogDetailsMap.put("customdialogtime", hours);
        AppData.CustomDialogDetailsMap.put("customdialogusesteps", useSteps);
        AppData.CustomDialogDetailsMap.put("forceshowcustomdialog", "always");
    }

    /**
     * Constructing CustomDialogUtils is the whole trigger, so its constructor must decide and
     * show. The reset first clears Robolectric's record, so only a dialog from this call counts.
     */
    private static boolean showsCustomDialog(Activity activity) {
        ShadowDialog.reset();
        new CustomDialogUtils(activity, activity);
        return ShadowDialog.getLatestDialog() != null;
    }

    @Test
    public void theCustomDialogNeedsEnoughUseANewIdAndTheWaitOver() {
        // A real built activity gives the dialog a window to show in.
        Activity activity = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        Context context = RuntimeEnvironment.getApplication();
        // The app's recorded use count is 2. A panel threshold of 2 is not exceeded, so nothing
        // shows; a threshold of 1 is exceeded, so the dialog shows.
        context.getSharedPreferences("settings_data", Context.MODE_PRIVATE).edit().putInt("UseSteps", 2).commit();

        customDialog("2", "7", "24");
        assertFalse("use not above the panel's steps", showsCustomDialog(activity));
        customDialog("1", "7", "24");
        assertTrue(showsCustomDialog(activity));
        // Seeds the record of shown dialogs so that the next two checks meet the wait rule and the
        // same-id rule.
        context.getSharedPreferences("CustomDialogPrefsV2", Context.MODE_PRIVATE).edit()
                .putString("showed_dialogs_ids", "0 - S7S").commit();
        customDialog("1", "8", "24");
        assertFalse("the wait since the last dialog is not over", showsCustomDialog(activity));
        // A wait of 0 hours leaves only the already-followed id 7 to block the dialog. A wait of
        // -1 then shows it despite that id.
        customDialog("1", "7", "0");
        assertFalse("this id was already followed", showsCustomDialog(activity));
        customDialog("1", "7", "-1");
        assertTrue("-1 shows every time", showsCustomDialog(activity));
    }
}
