/*
 * Builds the byte payloads that are sent to a light controller inside a Telink BLE mesh message.
 * getWholeCommandData writes a CRC-16 Modbus checksum into the last two bytes of a frame, such as
 * one of the LightCommand templates. getMeshMessage then constructs a CommandInfo, which copies
 * the frame after two zero bytes. That copy becomes the params of a MeshMessage sent with
 * REQ_OPCODE. Any checksum has to be written before getMeshMessage is called, because the
 * constructor copies the bytes into a new array.
 */
package com.fenneto.out.lightcontrol.model;

import com.fenneto.out.lightcontrol.utils.CRCUtil;
import com.telink.ble.mesh.core.message.MeshMessage;

public class CommandInfo {
    private static byte[] CMD_TITLE = {(byte) 0xA3, (byte) 0xFF, 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0x02, 0x00};
    private static byte[] CMD_CONTENT_TITLE = {(byte) 0x82, 0x02, 0x01, 0x00};
    //C9
    public static final byte CMD_TAG = (byte) 0xC9;
    //e.g. 11 02 C4 01 01
    private static byte[] CMD_CONTENT_TITLE_C9 = {CMD_TAG, 17, 2, (byte) 0xC4, 1, 1};
    public final static int CMD_RSP_LENGTH = 9;

    /**
     * Configure Model custom command request data.
     */
    public final static int REQ_OPCODE = 0x282;
    public final static int RES_OPCODE = 0x211C9;
    /**
     * Passed to setTidPosition in getMeshMessage, so it is used as a position rather than as a tid
     * value.
     */
    public final static int TID = 0x01;
    public final static int TTL = 0x0A;
    public final static int RSP_MAX = 0x01;
    public final static int RSP_REPTY_COUNT = 0x00;

    /**
     * This, not RES_OPCODE, is the response opcode that getMeshMessage sets on each message it
     * builds.
     */
    public final static int RES_OPCODE1 = 0x0482;


    /**
     * Works in place: the checksum covers every byte except the last two, then overwrites those
     * two, and the same array is returned. Input shorter than 2 bytes fails on the negative array
     * size, and a length of exactly 2 checksums an empty array.
     */
    public static byte[] getWholeCommandData(byte[] data) {
        int length = data.length;
        byte[] newData = new byte[length - 2];
        System.arraycopy(data, 0, newData, 0, newData.length);
        int crc = CRCUtil.getCrc16Modbus(newData);
        // Splits the checksum high byte first; for crc 0x1234 (4660), more is 18 (0x12) and remain
        // is 52 (0x34).
        int more = crc / 256;
        int remain = crc % 256;

        data[data.length - 2] = (byte) more;
        data[data.length - 1] = (byte) remain;
        return data;
    }

    /**
     * Shared, non-final frame templates. Because getWholeCommandData writes into the array it is
     * given, passing one of these directly changes it for every later user.
     */
    public static class LightCommand {
        //Get the input parameter value of the solar panel
        public static byte[] CMD_SOLAR_PANEL_INFIO = {0x01, 0x03, 0x01, 0x07, 0x00, 0x03, (byte) 0xB5, (byte) 0xF6};
        //Get battery voltage
        public static byte[] CMD_BATTERY_VOLTAGE = {0x01, 0x03, 0x01, 0x01, 0x00, 0x01, (byte) 0xD4, 0x36};
        //Get battery level
        public static byte[] CMD_BATTERY_EQ = {0x01, 0x03, 0x01, 0x00, 0x00, 0x01, (byte) 0x85, (byte) 0xF6};
        //Get light output parameter value
        public static byte[] CMD_LIGHT_INFO = {0x01, 0x03, 0x01, 0x04, 0x00, 0x03, 0x45, (byte) 0xF6};
        //Get the internal temperature value of the controller
        public static byte[] CMD_TEMPERATUTR_INFO = {0x01, 0x03, 0x01, 0x03, 0x00, 0x01, 0x75, (byte) 0xF6};
        //Get battery kAH value
        public static byte[] CMD_BATTERY_KAH = {0x01, 0x03, 0x01, 0x18, 0x00, 0x04, (byte) 0xC5, (byte) 0xF2};
        //判断是否正在运行
        public static byte[] CMD_RUNNING = {0x01, 0x03, 0x01, 0x15, 0x00, 0x03, 0x15, (byte) 0xF3};
        //故障检测
        public static byte[] CMD_ERROR_CHECK = {0x01, 0x03, 0x01, 0x21, 0x00, 0x02, (byte) 0x95, (byte) 0xFD};
        //软件版本
        public static byte[] CMD_VERSION_CHECK = {0x01, 0x03, 0x00, 0x14, 0x00, 0x04, 0x04, 0x0D};


        /**
         * The zero bytes after the header are left for the caller to fill before the checksum is
         * written.
         */
        public static byte[] CMD_IP_SETTING = {0x01, 0x06, -32, -114, 0x00, 0x00, 0x00, 0x00};
        //v starting setting
        public static byte[] CMD_START_V_SETTING = {0x01, 0x06, -32, 31, 0x00, 0x00, 0x00, 0x00};
        //Set the heartbeat packet period
        public static byte[] CMD_HB_TIME = {0x01, 0x06, -32, -112, 0x00, 0x00, 0x00, 0x00};

        public static byte[] CMD_TIME_INTERVAL_MORNING = {0x01, 0x10, -32, -83, 0x00, 0x03, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        public static byte[] CMD_TIME_INTERVAL = {0x01, 0x10, -32, -110, 0x00, 0x0C, 0x18,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x08};

        public static byte[] CMD_LGIHT_ON_OFF = {0x01, 0x10, -33, 0x0A, 0x00, 0x02, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        public static byte[] CMD_TEST = {0x01, 0x06, -16, 0x1C, 0x00, 0x01, -70, -52};

        public static byte[] CMD_MODEL_SEARCH = {0x01, 0x06, -16, 0x1B, 0x00, 0x01, 0x0B, 0x0D};

        public static byte[] CMD_CLOCK_SYNCH = {0x01, 0x10, -16, 0x00, 0x00, 0x06, 0x0C,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};

        public static byte[] CMD_TIMING = {0x01, 0x10, -16, 0x06, 0x00, 0x15, 0x2A,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};

        public static byte[] CMD_SLEEP_MODEL_OUT = {0x01, 0x06, -16, 0x1D, 0x00, 0x00, 0x2A, -52};
        public static byte[] CMD_SLEEP_MODEL_IN = {0x01, 0x06, -16, 0x1D, 0x00, 0x01, -21, 12};


    }

    /**
     * The frame exactly as given to the constructor or setData.
     */
    private byte[] data;

    /**
     * The frame with two leading zero bytes, used as the mesh message params.
     */
    private byte[] cmdDatas;

    public byte[] getData() {
        return data;
    }

    /**
     * Replaces only data; cmdDatas keeps the bytes built from the array that was passed to the
     * constructor.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * A null array throws at data.length; for {0x01, 0x03} the result is cmdDatas {0, 0, 0x01,
     * 0x03}.
     */
    public CommandInfo(byte[] data) {
        this.data = data;
        this.cmdDatas = new byte[2 + data.length];
        cmdDatas[0] = 0;
        cmdDatas[1] = 0;

        for (int i = 0; i < data.length; i++) {
            cmdDatas[i + 2] = data[i];
        }

    }

    /**
     * Every call yields a fresh message with one expected response, no retries, a TTL of 10 and
     * the response opcode RES_OPCODE1.
     */
    public static MeshMessage getMeshMessage(int dest, byte[] data) {
        MeshMessage meshMessage = new MeshMessage();
        meshMessage.setDestinationAddress(dest);
        meshMessage.setOpcode(CommandInfo.REQ_OPCODE);
        meshMessage.setParams(new CommandInfo(data).getCmdDatas());
        meshMessage.setResponseOpcode(CommandInfo.RES_OPCODE1);
        meshMessage.setResponseMax(CommandInfo.RSP_MAX);
        meshMessage.setRetryCnt(CommandInfo.RSP_REPTY_COUNT);
        meshMessage.setTtl(CommandInfo.TTL);
        meshMessage.setTidPosition(TID);

        return meshMessage;
    }

    public byte[] getCmdDatas() {
        return cmdDatas;
    }

    /**
     * Replaces the params bytes without touching data, so the two fields can drift apart.
     */
    public void setCmdDatas(byte[] cmdDatas) {
        this.cmdDatas = cmdDatas;
    }
}
