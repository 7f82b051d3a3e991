/*
 * Turns a MeshInfo into a JSON file and back through one shared instance. Export writes the
 * network key, IV index, app keys, nodes and groups, with every byte array as uppercase hex, and
 * saves the text with a two-space indent as UTF-8. On a JSON or I/O failure it returns null
 * instead of throwing. Import reads the same keys into a new MeshInfo and turns hex back into
 * bytes. The local address and sequence number come from the MeshInfo passed in, not from the
 * file; null arrays are stored as empty strings and read back as null.
 */
package com.fenneto.out.lightcontrol.model.v2.json;

import com.fenneto.out.lightcontrol.model.v2.GroupInfo;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 网络的 JSON 导出/导入。格式：
 * {"netKeyIndex", "networkKey", "ivIndex", "appKeys": [{"index", "key"}],
 * "nodes": [{"meshAddress", "macAddress", "uuid", "deviceKey", "elementCnt", "bound",
 * "compositionData", "subList": [..]}], "groups": [{"address", "name", "hidden"}]}，字节为十六进制文本。
 */
public class MeshStorageService {

    /**
     * Created when the class loads and returned by every getInstance call; the class keeps no
     * other state.
     */
    private static final MeshStorageService instance = new MeshStorageService();

    public static MeshStorageService getInstance() {
        return instance;
    }

    /**
     * 写入 dir/name，失败时返回 null
     */
    public File exportMeshToJson(File dir, String name, MeshInfo mesh) {
        try {
            JSONObject json = new JSONObject();
            json.put("netKeyIndex", mesh.netKeyIndex);
            json.put("networkKey", hex(mesh.networkKey));
            json.put("ivIndex", mesh.ivIndex);
            JSONArray appKeys = new JSONArray();
            for (MeshInfo.AppKey appKey : mesh.appKeyList) {
                appKeys.put(new JSONObject().put("index", appKey.index).put("key", hex(appKey.key)));
            }
            json.put("appKeys", appKeys);
            JSONArray nodes = new JSONArray();
            for (NodeInfo node : mesh.nodes) {
                nodes.put(new JSONObject().put("meshAddress", node.meshAddress)
                        .put("macAddress", node.macAddress)
                        .put("uuid", hex(node.deviceUUID))
                        .put("deviceKey", hex(node.deviceKey))
                        .put("elementCnt", node.elementCnt)
                        .put("bound", node.bound)
                        .put("compositionData", hex(node.compositionData))
                        .put("subList", new JSONArray(node.subList)));
            }
            json.put("nodes", nodes);
            JSONArray groups = new JSONArray();
            for (GroupInfo group : mesh.groups) {
                groups.put(new JSONObject().put("address", group.address).put("name", group.name).put("hidden", group.isHidden));
            }
            json.put("groups", groups);
            // The result of mkdirs is not checked; if the folder still cannot be made, opening the
            // file throws and the method returns null.
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // getBytes with a charset name may throw UnsupportedEncodingException, which is an
                // IOException and is caught below.
                out.write(json.toString(2).getBytes("UTF-8"));
            }
            return file;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 由导出的 JSON 生成新的网络；本机的地址和序列号沿用 existing
     */
    public MeshInfo importExternal(String text, MeshInfo existing) throws JSONException {
        // A missing required key or a wrong type makes a getXxx call throw JSONException to the
        // caller; a malformed hex string throws NumberFormatException from bytes.
        JSONObject json = new JSONObject(text);
        MeshInfo mesh = new MeshInfo();
        mesh.netKeyIndex = json.getInt("netKeyIndex");
        mesh.networkKey = bytes(json.getString("networkKey"));
        mesh.ivIndex = json.getInt("ivIndex");
        // The file carries no local address or sequence number, so these come from existing, which
        // must not be null.
        mesh.localAddress = existing.localAddress;
        mesh.sequenceNumber = existing.sequenceNumber;
        JSONArray appKeys = json.getJSONArray("appKeys");
        for (int i = 0; i < appKeys.length(); i++) {
            JSONObject appKey = appKeys.getJSONObject(i);
            mesh.appKeyList.add(new MeshInfo.AppKey(appKey.getInt("index"), bytes(appKey.getString("key"))));
        }
        JSONArray nodes = json.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            NodeInfo node = new NodeInfo();
            node.meshAddress = n.getInt("meshAddress");
            node.macAddress = n.optString("macAddress", null);
            // A missing uuid, deviceKey or compositionData reads as an empty string, which bytes
            // turns into null, matching how hex writes a null array.
            node.deviceUUID = bytes(n.optString("uuid"));
            node.deviceKey = bytes(n.optString("deviceKey"));
            node.elementCnt = n.getInt("elementCnt");
            node.bound = n.getBoolean("bound");
            node.compositionData = bytes(n.optString("compositionData"));
            JSONArray subList = n.getJSONArray("subList");
            for (int j = 0; j < subList.length(); j++) {
                node.subList.add(subList.getInt(j));
            }
            mesh.nodes.add(node);
        }
        JSONArray groups = json.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            GroupInfo group = new GroupInfo();
            group.address = g.getInt("address");
            group.name = g.getString("name");
            // A file without a hidden key imports the group as not hidden, since optBoolean falls
            // back to false.
            group.isHidden = g.optBoolean("hidden");
            mesh.groups.add(group);
        }
        return mesh;
    }

    /**
     * %02X on a Byte prints it unsigned, so {0x0A, (byte) -1} gives "0AFF"; null gives "".
     */
    private static String hex(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Reads two characters per byte, so "0AFF" gives {0x0A, (byte) 0xFF}; an empty string gives
     * null, and an odd last character is left out by the division.
     */
    private static byte[] bytes(String hex) {
        if (hex.isEmpty()) return null;
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
