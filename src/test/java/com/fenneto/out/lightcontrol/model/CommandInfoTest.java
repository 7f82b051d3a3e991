/*
 * The CRC helper is pinned to one known value, and each fixed frame is rebuilt from a copy whose
 * CRC has been zeroed. getMeshMessage is then checked field by field for a message to light 5.
 */
package com.fenneto.out.lightcontrol.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenneto.out.lightcontrol.model.CommandInfo.LightCommand;
import com.fenneto.out.lightcontrol.utils.CRCUtil;
import com.telink.ble.mesh.core.message.MeshMessage;

import org.junit.Test;

import java.util.Arrays;

/** The vendor frames: their CRC-16/Modbus and the mesh message that carries them. */
public class CommandInfoTest {

    @Test
    public void wholeCommandDataEndsEachFixedFrameWithItsCrc() {
        // 01 06 F0 1C 00 01 gives 0xBACC, which the test frame ends with as BA CC, high byte
        // first.
        assertEquals(0xBACC, CRCUtil.getCrc16Modbus(new byte[]{1, 6, (byte) 0xF0, 0x1C, 0, 1}));
        byte[][] fixed = {LightCommand.CMD_SOLAR_PANEL_INFIO, LightCommand.CMD_BATTERY_VOLTAGE, LightCommand.CMD_BATTERY_EQ,
                LightCommand.CMD_LIGHT_INFO, LightCommand.CMD_TEMPERATUTR_INFO, LightCommand.CMD_BATTERY_KAH,
                LightCommand.CMD_RUNNING, LightCommand.CMD_ERROR_CHECK, LightCommand.CMD_VERSION_CHECK, LightCommand.CMD_TEST,
                LightCommand.CMD_MODEL_SEARCH, LightCommand.CMD_SLEEP_MODEL_OUT, LightCommand.CMD_SLEEP_MODEL_IN};
        for (byte[] frame : fixed) {
            byte[] copy = Arrays.copyOf(frame, frame.length);
            // Zeroing the last two bytes makes getWholeCommandData compute the CRC afresh instead
            // of keeping the old one.
            copy[copy.length - 2] = copy[copy.length - 1] = 0;
            assertArrayEquals(frame, CommandInfo.getWholeCommandData(copy));
        }
    }

    @Test
    public void meshMessageCarriesTheFrameAfterTwoBytes() {
        MeshMessage message = CommandInfo.getMeshMessage(5, LightCommand.CMD_TEST);
        assertEquals(5, message.getDestinationAddress());
        // 0x282 is sent as the bytes 82 02.
        assertEquals(0x282, message.getOpcode());
        // The byte at index 1 is filled with a transaction id at send time, and the frame follows
        // the two leading bytes.
        assertEquals(1, message.getTidPosition());
        assertArrayEquals(new byte[]{0, 0, 1, 6, (byte) 0xF0, 0x1C, 0, 1, (byte) 0xBA, (byte) 0xCC}, message.getParams());
    }
}
