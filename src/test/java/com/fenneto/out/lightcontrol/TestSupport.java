package com.fenneto.out.lightcontrol;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.sql.DatabaseHelper;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.MeshLink;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * What the tests share: a fresh link and database, lights in the mesh and at the link, taps as a person
 * makes them, and the vendor frames read and answered at the link.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Empties the link, drops the database helper of an earlier test and forgets its last tap (all are
     * process-wide, while each test's clock starts again).
     */
    public static void reset() throws Exception {
        MeshLink.reset();
        ClickUtils.isFastClick();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A bound light at address in the app's mesh (online, with a Generic OnOff Server) and in range at the link. */
    public static NodeInfo addLight(int address, String mac) {
        NodeInfo node = new NodeInfo();
        node.meshAddress = address;
        node.macAddress = mac;
        node.bound = true;
        node.setOnOff(1);
        MeshLink.putInRange(mac, new byte[16], address);
        node.compositionData = MeshLink.lights.get(MeshLink.lights.size() - 1).compositionData;
        MeshApplication app = MeshApplication.getInstance();
        app.getMeshInfo().nodes.add(node);
        app.getMeshInfo().saveOrUpdate(app);
        return node;
    }

    /** The MAC of light 2, the one light that connectLight2 puts in the mesh. */
    public static final String MAC2 = "AA:BB:CC:DD:EE:02";

    /** A fresh link with light 2 in the mesh and connected. */
    public static void connectLight2() throws Exception {
        reset();
        addLight(2, MAC2);
        connect();
        idle(0);
    }

    /** Connects the app to the link as MainActivity does, without opening it. */
    public static void connect() {
        MeshService.getInstance().init(RuntimeEnvironment.getApplication(), MeshApplication.getInstance());
        MeshService.getInstance().setupMeshNetwork(MeshApplication.getInstance().getMeshInfo().convertToConfiguration());
        MeshService.getInstance().autoConnect(new AutoConnectParameters());
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A tap, after enough time for ClickUtils not to take it for a double tap. */
    public static void tap(View view) {
        idle(600);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the latest app dialog. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The vendor frame of a sent message: its params less the two leading bytes (the second is the TID). */
    public static byte[] frame(MeshMessage message) {
        return Arrays.copyOfRange(message.getParams(), 2, message.getParams().length);
    }

    public static MeshMessage lastSent() {
        return MeshLink.sent.get(MeshLink.sent.size() - 1);
    }

    /** The light at src answers with a vendor frame (opcode 0x211C9), as the screens parse it. */
    public static void answer(int src, int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        MeshLink.reply(src, 0x211C9, bytes);
        ShadowLooper.idleMainLooper();
    }
}
