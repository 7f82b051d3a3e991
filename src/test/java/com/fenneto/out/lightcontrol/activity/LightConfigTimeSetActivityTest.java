/*
 * Robolectric tests of LightConfigTimeSetActivity for light 2 in both modes. Mode 1 sets start and
 * end times for two windows and uploads a timing row, then the clock. Mode 2, reached with
 * bt_model2, sets intervals and uploads five frames, each going out only after the light answers
 * the one before. choose() taps a field and fills its picker, upload() clicks the menu entry,
 * register() reads the last frame's register and rejected() checks then clears the latest toast.
 */
package com.fenneto.out.lightcontrol.activity;

import static com.fenneto.out.lightcontrol.activity.LightConfigPowerActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;
import com.telink.ble.mesh.foundation.MeshLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Time set of a light in both modes with their upload chains, the group hand-off, and the timing validation.
 */
@RunWith(RobolectricTestRunner.class)
public class LightConfigTimeSetActivityTest {
    private LightConfigTimeSetActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.connectLight2();
        screen = TestSupport.start(LightConfigTimeSetActivity.class, new Intent().putExtra("deviceAddress", 2));
    }

    /** Taps the view and submits its picker with values. */
    private void choose(int view, int... values) {
        TestSupport.tap(screen.findViewById(view));
        pick(values);
    }

    private void upload() {
        shadowOf(screen).clickMenuItem(R.id.item_upload);
    }

    /** The register (bytes 2, 3) of the last frame sent. */
    private static int register() {
        byte[] f = TestSupport.frame(TestSupport.lastSent());
        // Bytes 2 and 3 are read as one unsigned value, high byte first; masking with 0xFF keeps a
        // byte like 0xF0 from turning negative, so 0xF0, 0x06 gives 0xF006.
        return (f[2] & 0xFF) << 8 | (f[3] & 0xFF);
    }

    private String text(int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** The latest toast is tip (then forgotten, so a repeat must be shown again). */
    private void rejected(String tip) {
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void mode1TimingUploadsRowThenClock() {
        // Window 1 running from 18:00 to 22:00 ends in the evening, which the upload below refuses
        // with the "Every day " prefix.
        choose(R.id.tv_start1, 18, 0);
        choose(R.id.tv_end1, 22, 0);
        assertEquals("18:00", text(R.id.tv_start1));
        // one window ending in the evening is refused, nothing is sent
        upload();
        rejected("Every day " + screen.getString(R.string.tip_end_time_rule));
        assertEquals(0, MeshLink.sent.size());

        // Setting end 2 to 05:00 fills start 2 with end 1, 22:00, so the windows run 18:00 to
        // 22:00 and 22:00 to 05:00.
        choose(R.id.tv_end2, 5, 0);
        assertEquals("22:00", text(R.id.tv_start2));
        upload();
        // The timing frame carries the hours 18 and 22 at bytes 10 and 14 and the hours 22 and 5
        // at bytes 20 and 24, matching the two windows chosen above.
        byte[] f = TestSupport.frame(TestSupport.lastSent());
        assertEquals(0xF006, register());
        assertEquals(0, f[8]);
        assertEquals(18, f[10]);
        assertEquals(22, f[14]);
        assertEquals(22, f[20]);
        assertEquals(5, f[24]);
        // Answering the timing frame makes the screen send the clock frame, register F000, and
        // answering that shows the timing success text.
        TestSupport.answer(2, 1, 0x10, 0xF0, 6, 0, 0x15, 0, 0);
        assertEquals(0xF000, register());
        TestSupport.answer(2, 1, 0x10, 0xF0, 0, 0, 6, 0, 0);
        assertEquals(screen.getString(R.string.tip_timing_setting_success), TestSupport.dialogText());
    }

    @Test
    public void mode2IntervalsUploadThroughTheChain() {
        TestSupport.tap(screen.findViewById(R.id.bt_model2));
        // 02:30 is 2 hours 30 minutes, sent as 2 * 3600 + 30 * 60 = 9000 seconds in bytes 7 and 8.
        choose(R.id.layout_time1, 2, 30);
        choose(R.id.layout_timem, 1, 15);
        assertEquals("02:30", text(R.id.tv_time1));
        upload();
        byte[] f = TestSupport.frame(TestSupport.lastSent());
        assertEquals(0xE092, register());
        assertEquals(9000, (f[7] & 0xFF) << 8 | (f[8] & 0xFF));
        // Each answer repeats the register just sent, and only then does the next frame go out, in
        // the order E092, E01F, E0AD, E090, DF0A.
        TestSupport.answer(2, 1, 0x10, 0xE0, 0x92, 0, 0x0C, 0, 0);
        assertEquals(0xE01F, register());
        TestSupport.answer(2, 1, 6, 0xE0, 0x1F, 0, 0, 0, 0);
        f = TestSupport.frame(TestSupport.lastSent());
        assertEquals(0xE0AD, register());
        // timem 01:15 is sent as (1 * 60 + 15) * 60 = 4500 seconds.
        assertEquals((1 * 60 + 15) * 60, (f[7] & 0xFF) << 8 | (f[8] & 0xFF));
        TestSupport.answer(2, 1, 0x10, 0xE0, 0xAD, 0, 3, 0, 0);
        assertEquals(0xE090, register());
        TestSupport.answer(2, 1, 6, 0xE0, 0x90, 0, 0, 0, 0);
        assertEquals(0xDF0A, register());
        TestSupport.answer(2, 1, 0x10, 0xDF, 0x0A, 0, 2, 0, 0);
        assertEquals(screen.getString(R.string.tip_lamp_control_success), TestSupport.dialogText());
        // After the last answer the stored time model for the light reads 1.
        assertEquals(1, new DeviceInfoDao(screen).queryByMac("AA:BB:CC:DD:EE:02").getTimeModel());
    }

    @Test
    public void groupTimeSetOpensOperatorByGroup() {
        // Opened for group 0xC000 with "from" 1, the upload starts OperatorByGroupActivity with
        // "from" 12, the mode 2 upload that GroupControlTest checks as five frames.
        screen = TestSupport.start(LightConfigTimeSetActivity.class, new Intent().putExtra("from", (byte) 1).putExtra("groupAddress", 0xC000));
        TestSupport.tap(screen.findViewById(R.id.bt_model2));
        choose(R.id.layout_time1, 1, 0);
        upload();
        assertEquals(12, shadowOf(screen).getNextStartedActivity().getByteExtra("from", (byte) 0));
    }

    // turning the sensor on and backing out of the question leaves it off
    @Test
    public void backingOutOfTheSensorQuestionLeavesTheSensorOff() {
        TestSupport.tap(screen.findViewById(R.id.bt_model2));
        TestSupport.tap(screen.findViewById(R.id.switch_on_off));
        // Cancelling the dialog, rather than pressing one of its buttons, is the backing-out path.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(((Switch) screen.findViewById(R.id.switch_on_off)).isChecked());
    }

    @Test
    public void timingValidationRefusesBadEntries() {
        // mode 1: nothing set, a single day before all days, window 2 before window 1
        upload();
        rejected(screen.getString(R.string.tip_at_least_one_time));
        TestSupport.tap(((RecyclerView) screen.findViewById(R.id.rv_days)).getChildAt(1).findViewById(R.id.bt_name));
        rejected(screen.getString(R.string.tip_must_set_every));
        TestSupport.tap(screen.findViewById(R.id.tv_start2));
        rejected(screen.getString(R.string.tip_first_set_time1));
        // start 1 before noon, at the picker and (start left at 00:00) at upload
        String noon = screen.getString(R.string.tip_start_time_must_more_12);
        // The 10:00 start is refused at the picker, so start 1 keeps its earlier value; the 05:00
        // end chosen next is accepted, and the upload then gives the noon rule for every day.
        choose(R.id.tv_start1, 10, 0);
        rejected(noon);
        choose(R.id.tv_end1, 5, 0);
        upload();
        rejected("Every day " + noon);
        // ends out of order: end 1 before start 1; end 2 before end 1 in the evening, back in the evening
        // after a morning end 1, before end 1 in the morning
        String order = screen.getString(R.string.tip_start_time_cannot_more_end);
        // A refused choice is not applied: end 1 at 17:00 lies before start 1 at 18:00, while end
        // 1 at 23:00 is kept, and end 2 at 22:00 is then earlier than it.
        choose(R.id.tv_start1, 18, 0);
        choose(R.id.tv_end1, 17, 0);
        rejected("Time1 " + order);
        choose(R.id.tv_end1, 23, 0);
        choose(R.id.tv_end2, 22, 0);
        rejected("Time2 " + order);
        // With end 1 at 02:00 in the morning, end 2 at 13:00 and then at 01:00 are both refused,
        // so end 2 still shows the 00:00 it started with.
        choose(R.id.tv_end1, 2, 0);
        choose(R.id.tv_end2, 13, 0);
        rejected("Time2 " + order);
        choose(R.id.tv_end2, 1, 0);
        rejected("Time2 " + order);
        assertEquals("00:00", text(R.id.tv_end2));

        // mode 2: no interval 1, interval 2 first, sensor on with no delay
        TestSupport.tap(screen.findViewById(R.id.bt_model2));
        // Mode 2 starts its checks with nothing set, so the upload is refused before any interval
        // is chosen.
        upload();
        rejected(screen.getString(R.string.tip_at_least_one_time));
        TestSupport.tap(screen.findViewById(R.id.layout_time2));
        rejected(screen.getString(R.string.tip_first_set_time1));
        choose(R.id.layout_time1, 1, 0);
        // Turning the sensor on asks first, and here the positive button confirms it, unlike the
        // cancel in the test above.
        TestSupport.tap(screen.findViewById(R.id.switch_on_off));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A delay of 0, 0 passes the picker but fails at upload, and no frame has been sent at any
        // point in this test.
        choose(R.id.layout_dt, 0, 0);
        upload();
        rejected(screen.getString(R.string.tip_delay_time_must_more));
        assertEquals(0, MeshLink.sent.size());
    }
}
