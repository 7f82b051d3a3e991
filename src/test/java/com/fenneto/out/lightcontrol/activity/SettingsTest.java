/*
 * Each test starts from a reset app on the settings screen and reaches each page the way a user
 * would. open() taps a card, takes the intent the screen recorded as started, and launches that
 * target with it, since Robolectric records started activities without creating them. The tests
 * then check what each page does to the mesh, both the in-memory one from MeshApplication and the
 * one MeshInfo.load reads from storage. The import test chains three screens by hand, and keys are
 * compared as the hex text hex() builds.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        settings = TestSupport.start(SettingActivity.class, new Intent());
    }

    /** Taps the settings card and starts the screen it asks for. */
    private <T extends Activity> T open(int card, Class<T> screen) {
        TestSupport.tap(settings.findViewById(card));
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Each card must lead to exactly the expected class. The target is then started with the
        // recorded intent, so its extras reach it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return TestSupport.start(screen, next);
    }

    // a group unticked in the group list is saved hidden and leaves the main screen's tabs
    @Test
    public void hiddenGroupLeavesTheMainTabs() {
        GroupEditActivity edit = open(R.id.view_group, GroupEditActivity.class);
        // Tapping the first row unticks the first group, and reading it back with MeshInfo.load
        // shows the flag was saved, not only set in memory.
        TestSupport.tap(((RecyclerView) edit.findViewById(R.id.rv_group)).getChildAt(0));
        assertTrue(MeshInfo.load(edit).groups.get(0).isHidden);
        MainActivity main = TestSupport.start(MainActivity.class, new Intent());
        int groups = MeshApplication.getInstance().getMeshInfo().groups.size();
        // One tab is added for "All devices" and one dropped for the hidden group, so n stored
        // groups again give n tabs: 3 groups give 1 + 2 = 3.
        assertEquals(groups, // "All devices" and the shown ones
                ((RecyclerView) main.findViewById(R.id.rv_groups)).getAdapter().getItemCount());
    }

    // the exported JSON, chosen in the file list, is imported back as the app's mesh
    @Test
    public void exportThenImportThroughTheFileList() {
        TestSupport.addLight(2, "AA:BB:CC:DD:EE:01");
        MeshInfo exported = MeshApplication.getInstance().getMeshInfo();
        TestSupport.tap(settings.findViewById(R.id.view_export));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("File exported"));
        // The nodes are cleared only after the file is written, so the file already holds light 2.
        exported.nodes.clear();

        ImportMeshActivity in = open(R.id.view_import, ImportMeshActivity.class);
        TestSupport.tap(in.findViewById(R.id.tv_file_path));
        // The import screen asks for a file with startActivityForResult. The recorded intent both
        // starts the file list and later matches its result to that request.
        ShadowActivity.IntentForResult pick = shadowOf(in).getNextStartedActivityForResult();
        FileSelectActivity select = TestSupport.start(FileSelectActivity.class, pick.intent);
        // This clicks the first row whose text contains .json, and choosing it finishes the file
        // list with its result set.
        shadowOf((ListView) select.findViewById(R.id.lv_files)).clickFirstItemContainingText(".json");
        assertTrue(select.isFinishing());
        // receiveResult hands the file list's result code and intent to the import screen, as
        // onActivityResult would get them.
        shadowOf(in).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestSupport.tap(in.findViewById(R.id.bt_import));

        MeshInfo mesh = MeshApplication.getInstance().getMeshInfo();
        assertEquals("AA:BB:CC:DD:EE:01", mesh.getDeviceByMeshAddress(2).macAddress);
        assertEquals(hex(exported.networkKey), hex(mesh.networkKey));
        // The stored mesh holds exactly the one imported light, so the import was saved as well.
        assertEquals(1, MeshInfo.load(in).nodes.size());
    }

    // mesh info shows the network key and the app key in hex
    @Test
    public void meshInfoShowsTheKeys() {
        MeshInfoActivity info = open(R.id.view_mesh_info, MeshInfoActivity.class);
        MeshInfo mesh = MeshApplication.getInstance().getMeshInfo();
        assertEquals(hex(mesh.networkKey), ((TextView) info.findViewById(R.id.et_net_key)).getText().toString());
        assertEquals(hex(mesh.appKeyList.get(0).key), ((TextView) info.findViewById(R.id.et_app_key)).getText().toString());
    }

    // the three text screens open from their cards and show their text
    @Test
    public void textScreensShowTheirText() {
        assertText(open(R.id.view_user_agreement, UserAgreementActivity.class), R.string.user_agreement_text);
        assertText(open(R.id.view_privacy_policy, PrivacyPolicyActivity.class), R.string.privacy_policy_text);
        assertText(open(R.id.view_user_guide, UserGuideActivity.class), R.string.user_guide_text);
    }

    private static void assertText(Activity screen, int text) {
        // All three screens show their text in a view with the same id, tv_text.
        assertEquals(screen.getString(text), ((TextView) screen.findViewById(R.id.tv_text)).getText().toString());
    }

    /**
     * BigInteger(1, key) reads the bytes as an unsigned number, and %032X pads it to 32 upper-case
     * digits, so leading zero bytes stay. For example, {1, 2, ..., 16} gives
     * 0102030405060708090A0B0C0D0E0F10.
     */
    private static String hex(byte[] key) {
        return String.format("%032X", new BigInteger(1, key));
    }
}
