/*
 * Robolectric tests of sending one command to a whole group. GroupControlActivity starts
 * OperatorByGroupActivity with a "from" byte that picks the command; that screen sends frames to
 * 0xC000 and shows one icon per light in rv_devices. setUp stores lights at addresses 2 and 3,
 * both subscribed to 0xC000, and connects. Each test waits for frames with await(), answers them
 * from each light with reply() or replyAll(), and checks icons, toasts and stored values.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupTimingDao;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupTiming;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.MeshLink;
import com.telink.ble.mesh.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Group control (GroupControlActivity into OperatorByGroupActivity) for two lights in group 0xC000. */
@RunWith(RobolectricTestRunner.class)
public class GroupControlTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Grid position 0 is address 2 and position 1 is address 3, as the icon checks after
        // reply(2, ...) and the tap that opens deviceAddress 3 show.
        for (int address = 2; address <= 3; address++) {
            NodeInfo light = TestSupport.addLight(address, "AA:BB:CC:DD:EE:0" + address);
            light.subList.add(0xC000);
        }
        TestSupport.connect();
        TestSupport.idle(0);
    }

    // each row: card tapped (0: the intent LightConfigPowerActivity starts, power 2), frame to the group, toast once both lights reply
    @Test
    public void clockPowerTestAndSleepReachTheGroup() throws Exception {
        GroupControlActivity control = TestSupport.start(GroupControlActivity.class, new Intent().putExtra("groupAddress", 0xC000));
        Object[][] rows = {
                {R.id.view_clock, "0110F00000060C", R.string.tip_synchronized_success},
                {0, "0106E08E00025FE0", R.string.tip_setting_success},
                {R.id.view_test, "0106F01C0001BACC", R.string.tip_setting_success},
                {R.id.img_status, "0106F01D0001EB0C", R.string.tip_setting_success},
                {R.id.img_status, "0106F01D00002ACC", R.string.tip_setting_success}};
        for (Object[] row : rows) {
            // The default intent carries the same extras LightConfigPowerActivityTest sees for a
            // group, with power 2. It is used as is for the row whose view is 0 and replaced by
            // the intent the tap started for every other row.
            Intent intent = new Intent(control, OperatorByGroupActivity.class).putExtra("from", (byte) 3).putExtra("power", 2).putExtra("groupAddress", 0xC000);
            if ((int) row[0] != 0) {
                // Compares the latest dialog before and after the tap, so rows whose tap asks
                // first are confirmed and the others go straight on.
                Dialog before = ShadowDialog.getLatestDialog();
                TestSupport.tap(control.findViewById((int) row[0]));
                if (ShadowDialog.getLatestDialog() != before) {
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    TestSupport.idle(0);
                }
                intent = Shadows.shadowOf(control).getNextStartedActivity();
            }
            // MeshLink.sent is cleared before each screen is built, so await() finds only this
            // row's frame at index 0.
            MeshLink.sent.clear();
            // Each row builds a fresh OperatorByGroupActivity and destroys it at the end of the
            // loop, so icons and toasts of one row do not carry into the next.
            ActivityController<OperatorByGroupActivity> operator = Robolectric.buildActivity(OperatorByGroupActivity.class, intent).setup();
            String frame = await(1)[0];
            // Only the prefix is fixed by the row; the whole hex frame is the failure message.
            assertTrue(frame, frame.startsWith((String) row[1]));
            reply(2, frame);
            // After only light 2 has answered, light 3 still shows the online icon rather than ok,
            // and the toast is checked only once light 3 answers too.
            assertEquals(R.mipmap.icon_light_ok, icon(operator.get(), 0));
            assertEquals(R.mipmap.icon_light_online, icon(operator.get(), 1));
            reply(3, frame);
            assertEquals(R.mipmap.icon_light_ok, icon(operator.get(), 1));
            assertEquals(control.getString((int) row[2]), ShadowToast.getTextOfLatestToast());
            operator.pause().stop().destroy();
        }
        // The row with view 0 carries power 2, and after its replies the second light's stored
        // power reads 2.
        assertEquals(2, new DeviceInfoDao(control).queryByMac("AA:BB:CC:DD:EE:03").getPower());
    }

    // no reply: timeout message and failed icons; a tap on a light opens its control screen
    @Test
    public void unansweredCommandTimesOutAndTheGridOpensALight() {
        // With "from" 2 the screen sends a command that no light answers in this test.
        OperatorByGroupActivity operator = TestSupport.start(OperatorByGroupActivity.class, new Intent().putExtra("from", (byte) 2).putExtra("groupAddress", 0xC000));
        // Idling 10000 lets the screen's wait run out with no reply, which shows
        // tip_setting_timeout1 in a dialog and the failed icon.
        TestSupport.idle(10000);
        assertEquals(operator.getString(R.string.tip_setting_timeout1),
                TestSupport.dialogText());
        assertEquals(R.mipmap.icon_light_fail, icon(operator, 1));

        // Tapping the icon at position 1 opens LightControlActivity for that light, address 3.
        TestSupport.tap(((RecyclerView) operator.findViewById(R.id.rv_devices)).getChildAt(1).findViewById(R.id.img_icon));
        Intent open = Shadows.shadowOf(operator).getNextStartedActivity();
        assertEquals(LightControlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("deviceAddress", -1));
    }

    // time set in mode 1 for every day: the day's row, then the clock, both answered by both lights
    @Test
    public void timeSetInModeOneSendsTheDayThenTheClock() throws Exception {
        GroupTimingDao timings = new GroupTimingDao(RuntimeEnvironment.getApplication());
        // One row per day 0 to 7, each with sh1 18 for group 0xC000, is stored before the screen
        // opens, so there is a row for selectedDay 0 to send.
        for (int day = 0; day < 8; day++) {
            GroupTiming timing = new GroupTiming();
            timing.setGroupMeshId(0xC000);
            timing.setDay(day);
            timing.setSh1(18);
            timings.create(timing);
        }
        OperatorByGroupActivity operator = TestSupport.start(OperatorByGroupActivity.class,
                new Intent().putExtra("from", (byte) 11).putExtra("selectedDay", 0).putExtra("groupAddress", 0xC000));
        String[] frames = await(2);
        // The day row is sent first and the clock second; the first prefix ends in 12, which is 18
        // in hex.
        assertTrue(frames[0], frames[0].startsWith("0110F00600152A00000012"));
        assertTrue(frames[1], frames[1].startsWith("0110F00000060C"));
        replyAll(frames, operator);
    }

    // time set in mode 2: five frames, the morning one with the morning time (5400 s = 1518), not the body-sensor delay
    @Test
    public void timeSetInModeTwoSendsFiveFramesWithTheMorningTimeInSeconds() throws Exception {
        // Each group value appears in hex in one of the five frames: time1 7200 as 1C20 and p1 80
        // as 0050 in frames[0], and v 5 as 0005 in frames[1]. In frames[2] timem 5400 appears as
        // 1518, pm 60 as 003C and npm 20 as 0014, and hbTime 30 appears as 001E in frames[3].
        GroupInfo group = new GroupInfo();
        group.setAddress(0xC000);
        group.setTime1(7200);
        group.setP1(80);
        group.setV(5);
        group.setHb(1);
        group.setHbTime(30);
        group.setTimem(5400);
        group.setPm(60);
        group.setNpm(20);
        new GroupInfoDao(RuntimeEnvironment.getApplication()).create(group);
        OperatorByGroupActivity operator = TestSupport.start(OperatorByGroupActivity.class, new Intent().putExtra("from", (byte) 12).putExtra("groupAddress", 0xC000));
        String[] frames = await(5);
        assertTrue(frames[0], frames[0].startsWith("0110E092000C181C200050"));
        assertTrue(frames[1], frames[1].startsWith("0106E01F0005"));
        assertTrue(frames[2], frames[2].startsWith("0110E0AD0003061518003C0014"));
        assertTrue(frames[3], frames[3].startsWith("0106E090001E"));
        assertTrue(frames[4], frames[4].startsWith("0110DF0A000204"));
        replyAll(frames, operator);
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 seconds, because the frames need not be in
     * MeshLink.sent yet when the screen has started. It then idles the main looper so posted work
     * runs. It asserts exactly n messages, all to 0xC000, and returns each frame as hex with no
     * separator.
     */
    private static String[] await(int n) throws InterruptedException {
        for (int i = 0; i < 600 && MeshLink.sent.size() < n; i++) Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(n, MeshLink.sent.size());
        String[] frames = new String[n];
        for (int i = 0; i < n; i++) {
            MeshMessage sent = MeshLink.sent.get(i);
            assertEquals(0xC000, sent.getDestinationAddress());
            frames[i] = Arrays.bytesToHexString(TestSupport.frame(sent), "");
        }
        return frames;
    }

    /**
     * Builds the answer from the first six bytes of the sent frame, parsed two hex digits at a
     * time, followed by two zero bytes; "0106F01D0001EB0C" gives 01 06 F0 1D 00 01 00 00.
     * getWholeCommandData wraps it, it arrives as opcode 0x211C9 from src, and the looper is
     * idled.
     */
    private static void reply(int src, String frame) {
        byte[] answer = new byte[8];
        for (int i = 0; i < 6; i++) answer[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
        MeshLink.reply(src, 0x211C9, CommandInfo.getWholeCommandData(answer));
        TestSupport.idle(0);
    }

    /**
     * Every frame is answered by light 2 and then by light 3, in send order, and only then are
     * both icons and the success toast checked.
     */
    private static void replyAll(String[] frames, OperatorByGroupActivity operator) {
        for (String frame : frames) {
            reply(2, frame);
            reply(3, frame);
        }
        assertEquals(R.mipmap.icon_light_ok, icon(operator, 0));
        assertEquals(R.mipmap.icon_light_ok, icon(operator, 1));
        assertEquals(operator.getString(R.string.tip_setting_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the resource id the icon's drawable was created from, so the tests compare ids like
     * icon_light_ok rather than drawables.
     */
    private static int icon(OperatorByGroupActivity operator, int position) {
        ImageView icon = ((RecyclerView) operator.findViewById(R.id.rv_devices)).getChildAt(position).findViewById(R.id.img_icon);
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
