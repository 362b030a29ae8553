/*
 * Robolectric tests that drive the network-settings screen and the shared-folder dialog against
 * the share named by the inherited SHARE_* values, then read back what was stored through JUtil
 * and the preferences. Each test signs in and opens the screen through open. It turns sharing on
 * and types the four LAN fields in the order fixed by LAN. It presses test before save, because
 * the screen refuses to save a connection that has not passed a test. Connection checks finish off
 * the main thread, so their messages are awaited with waitFor rather than asserted right after the
 * click.
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.Activities.NetworkSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class NetworkSettingsTest extends AppTest {

    /**
     * The four LAN inputs in the order ip, folder, user, password; the tests pair index i here
     * with index i of their share arrays, so reordering one side breaks the other.
     */
    private static final int[] LAN = {R.id.et_ip_lan, R.id.et_folder_lan, R.id.et_username_lan, R.id.et_password_lan};

    /**
     * Clearing the recorded alert dialogs first means dialog lookups after this call see only what
     * the new screen raises; setup takes the activity through create, start and resume before it
     * is returned.
     */
    private NetworkSettings open(MainActivity main) {
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(NetworkSettings.class, new Intent(main, NetworkSettings.class)).setup().get();
    }

    @Test
    public void lanCredentialsAreTestedOnTheShareSavedAndShownAgain() throws Exception {
        MainActivity main = signedIn();
        NetworkSettings settings = open(main);
        // While sharing is off the LAN option is disabled; the toggle click enables it, shows the
        // credential panel and raises a prompt to set the credentials up.
        assertFalse(settings.findViewById(R.id.rbLAN).isEnabled());
        settings.findViewById(R.id.tb_network_settings).performClick();
        assertEquals("On", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.rbLAN).isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linearLayout_lan).getVisibility());
        assertEquals("Please setup the network credentials", latestMessage());

        String[] share = {SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD};
        for (int i = 0; i < 4; i++) type(settings, LAN[i], share[i]);
        settings.findViewById(R.id.btn_test_lan).performClick();
        // The test button reports its result later, so the test polls for the success message
        // instead of asserting at once.
        waitFor(() -> ("Connected to the " + SHARE_IP).equals(latestMessage()));
        // Pointing the folder at a subfolder that does not exist makes the same server reject the
        // connection, and after that failure the save below is refused.
        type(settings, R.id.et_folder_lan, SHARE_FOLDER + "/missing");
        settings.findViewById(R.id.btn_test_lan).performClick();
        waitFor(() -> "Network Credentials are wrong.\nPlease enter correct credentials".equals(latestMessage()));
        settings.findViewById(R.id.btn_save_lan).performClick();
        assertEquals("Please test the connection first.", latestMessage());
        // Restoring the real folder and testing again is what lets the save go through.
        type(settings, R.id.et_folder_lan, SHARE_FOLDER);
        settings.findViewById(R.id.btn_test_lan).performClick();
        waitFor(() -> ("Connected to the " + SHARE_IP).equals(latestMessage()));
        settings.findViewById(R.id.btn_save_lan).performClick();
        assertEquals("Network credentials are saved.", latestMessage());
        // Credentials are read back for user id 1, the same id the other tests store credentials
        // under.
        JSONObject saved = JUtil.getNetworkCredentials(app(), 1);
        assertEquals(List.of(share), List.of(saved.getString("IpOrComputerName"), saved.getString("FolderName"),
                saved.getString("UserName"), saved.getString("Password")));
        // Saving also writes the sharing method, address and password to preferences; joining them
        // with spaces lets one assertion check all three.
        assertEquals("LAN " + SHARE_IP + " " + SHARE_PASSWORD, prefs().getString("SHARING_METHOD", "") + " "
                + prefs().getString("SHARED_IP_ADDRESS", "") + " " + prefs().getString("SHARED_PASSWORD", ""));

        // A fresh screen must fill the four fields from storage and raise no setup prompt, unlike
        // the first opening where nothing had been saved.
        NetworkSettings reopened = open(main);
        for (int i = 0; i < 4; i++) assertEquals(share[i], ((EditText) reopened.findViewById(LAN[i])).getText().toString());
        assertEquals(null, latestMessage());
        reopened.findViewById(R.id.tb_network_settings).performClick();
        assertEquals("Off", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reopened.findViewById(R.id.linearLayout_lan).getVisibility());
        assertEquals("off", prefs().getString("EnableFileSharingSetting", ""));
    }

    @Test
    public void savingOverCredentialsKeptFromTheMainScreenStoresTheNewOnes() throws Exception {
        MainActivity main = signedIn();
        // An older record with the folder "old" exists for the same user before the screen opens,
        // so the folder read back at the end shows that the save replaced it with the new values.
        db().insertUserNetworkCredentials(1, SHARE_IP, "old", SHARE_USER, SHARE_PASSWORD);
        NetworkSettings settings = open(main);
        settings.findViewById(R.id.tb_network_settings).performClick();
        String[] share = {SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD};
        for (int i = 0; i < 4; i++) type(settings, LAN[i], share[i]);
        settings.findViewById(R.id.btn_test_lan).performClick();
        waitFor(() -> ("Connected to the " + SHARE_IP).equals(latestMessage()));
        settings.findViewById(R.id.btn_save_lan).performClick();
        assertEquals("Network credentials are saved.", latestMessage());
        assertEquals(SHARE_FOLDER, JUtil.getNetworkCredentials(app(), 1).getString("FolderName"));
    }

    @Test
    public void sharedFolderDialogConnectsAfterTheAppReturns() {
        // Credentials are stored before sign-in, so the dialog opened from the folder menu item
        // comes up already filled.
        db().insertUserNetworkCredentials(1, SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD);
        MainActivity main = signedIn();
        menu(main, R.id.item_folder);
        enter("1234");
        // The dialog appears only after the PIN is accepted and its fields are present later, so
        // the test waits until the IP field can be found.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etSharedIp) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SHARE_FOLDER, ((EditText) dialog.findViewById(R.id.etSharedFolderName)).getText().toString());
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().stop().restart().start().resume();
        // Connecting after that round trip must still reach the share and show the success
        // message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ("Connected to the " + SHARE_IP).equals(latestMessage()));
    }
}
