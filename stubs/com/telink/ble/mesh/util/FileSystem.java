// Stand-in for the vendor's Bluetooth SIG mesh SDK: file helpers for mesh export and import.
package com.telink.ble.mesh.util;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileSystem {

    /** The folder where mesh files are exported, made if missing: LightControl on the external storage. */
    public static File getSettingPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "LightControl");
        dir.mkdirs();
        return dir;
    }

    /** The file's text (UTF-8), or null if it cannot be read. */
    public static String readString(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
