/*
 * Each test connects light 2, opens LightControlDataReadActivity for it, taps one card and starts
 * the activity that tap launched. ask checks that the screen's latest sent frame is the expected
 * read, then answers it from light 2. The asks must therefore follow the order in which the screen
 * sends its reads. The h1024dp qualifier gives a tall screen, so more RecyclerView rows are laid
 * out for rows() to read.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.CommandInfo.LightCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The three read screens opened from LightControlDataReadActivity's cards, with replies and without. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class DataReadTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.connectLight2();
    }

    private static <T extends Activity> T open(int card, Class<T> screen) {
        Activity menu = TestSupport.start(LightControlDataReadActivity.class, new Intent().putExtra("deviceAddress", 2));
        TestSupport.tap(menu.findViewById(card));
        // getNextStartedActivity returns the intent the tap started, carrying the extras the menu
        // passed on.
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return TestSupport.start(screen, next);
    }

    /** Asks for the frame at the link, then the light answers it. */
    private static void ask(byte[] frame, int... reply) {
        assertArrayEquals(frame, TestSupport.frame(TestSupport.lastSent()));
        TestSupport.answer(2, reply);
    }

    /** The text of view id in each row. */
    private static String[] rows(Activity screen, int list, int id) {
        // Lets 100 ms of posted work run so the adapter has bound the replies before the rows are
        // read.
        TestSupport.idle(100);
        RecyclerView rv = screen.findViewById(list);
        String[] texts = new String[rv.getChildCount()];
        for (int i = 0; i < texts.length; i++) texts[i] = ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
        return texts;
    }

    @Test
    public void bothDataPagesShowEachReply() {
        DeviceDataActivity screen = open(R.id.view_light_data, DeviceDataActivity.class);
        // Each reply is 01 03, a count of data bytes, those bytes and two closing bytes; here word
        // 0x00B9 (185) is expected as 18.5V and 0x007D (125) as 1.25A.
        ask(LightCommand.CMD_SOLAR_PANEL_INFIO, 0x01, 0x03, 0x06, 0x00, 0xB9, 0x00, 0x7D, 0x00, 0x17, 0x6C, 0xB8);
        ask(LightCommand.CMD_BATTERY_VOLTAGE, 0x01, 0x03, 0x02, 0x00, 0x7E, 0x38, 0x64);
        ask(LightCommand.CMD_BATTERY_EQ, 0x01, 0x03, 0x02, 0x4B, 0x00, 0x8E, 0xB4);
        ask(LightCommand.CMD_LIGHT_INFO, 0x01, 0x03, 0x06, 0x00, 0x7C, 0x00, 0x55, 0x00, 0x0B, 0x21, 0x68);
        ask(LightCommand.CMD_TEMPERATUTR_INFO, 0x01, 0x03, 0x02, 0x19, 0x14, 0xB3, 0xDB);
        // Seven rows in reply order; the words 0x0017 and 0x000B and the byte 0x14 have no row of
        // their own.
        assertArrayEquals(new String[]{"18.5V", "1.25A", "12.6V", "75%", "12.4V", "0.85A", "25℃"}, rows(screen, R.id.rv_data, R.id.tv_data));

        TestSupport.tap(screen.findViewById(R.id.bt_data2));
        // Four-byte words: 0x00003039 (12345) is expected as 12.345KAH and 0x00002710 (10000) as
        // 10.0KAH; 0x016D (365) as 365 Day.
        ask(LightCommand.CMD_BATTERY_KAH, 0x01, 0x03, 0x08, 0x00, 0x00, 0x30, 0x39, 0x00, 0x00, 0x27, 0x10, 0x16, 0x1E);
        ask(LightCommand.CMD_RUNNING, 0x01, 0x03, 0x06, 0x01, 0x6D, 0x00, 0x00, 0x00, 0x00, 0x8D, 0x6D);
        assertArrayEquals(new String[]{"12.345KAH", "10.0KAH", "365 Day"}, rows(screen, R.id.rv_data, R.id.tv_data));
    }

    @Test
    public void faultCheckShowsTheEightBits() {
        Activity screen = open(R.id.view_error, DeviceErrorCheckActivity.class);
        // data[3] bit 7 and data[5] bit 1 set, data[6] bits 7 and 4 set: rows 1 to 4 fail
        ask(LightCommand.CMD_ERROR_CHECK, 0x01, 0x03, 0x04, 0x80, 0x00, 0x02, 0x90, 0xD2, 0xFF);
        RecyclerView rv = screen.findViewById(R.id.rv_error);
        TestSupport.idle(100);
        for (int i = 0; i < 8; i++) {
            // getCreatedFromResId names the drawable resource behind bt_status, so each row is
            // checked by its icon.
            assertEquals(i >= 1 && i <= 4 ? R.mipmap.icon_fail : R.mipmap.icon_selected,
                    Shadows.shadowOf(rv.getChildAt(i).findViewById(R.id.bt_status).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void versionReadShowsBothVersions() {
        Activity screen = open(R.id.view_version, DeviceVersionActivity.class);
        // Each group of four data bytes holds one version, shown from its last three: 00 01 02 03
        // gives V1.2.3 and 00 02 00 05 gives V2.0.5.
        ask(LightCommand.CMD_VERSION_CHECK, 0x01, 0x03, 0x08, 0x00, 0x01, 0x02, 0x03, 0x00, 0x02, 0x00, 0x05, 0xA1, 0x36);
        assertEquals("V1.2.3", ((TextView) screen.findViewById(R.id.tv_software_version)).getText().toString());
        assertEquals("V2.0.5", ((TextView) screen.findViewById(R.id.tv_hardware_version)).getText().toString());
    }

    @Test
    public void eachReadTimesOutWithoutAReply() {
        int[] cards = {R.id.view_light_data, R.id.view_error, R.id.view_version};
        Class<?>[] screens = {DeviceDataActivity.class, DeviceErrorCheckActivity.class, DeviceVersionActivity.class};
        int[] tips = {R.string.read_timeout, R.string.detect_timeout, R.string.read_timeout};
        for (int i = 0; i < 3; i++) {
            Activity screen = open(cards[i], (Class<? extends Activity>) screens[i]);
            // Ten seconds pass with no answer, enough for each screen's timeout dialog; the fault
            // check expects detect_timeout and the other two read_timeout.
            TestSupport.idle(10000);
            assertEquals(screen.getString(tips[i]), TestSupport.dialogText());
        }
    }
}
