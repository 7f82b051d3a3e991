/*
 * Serializable record of one mesh network: network key, app keys, IV index, sequence number, the
 * provisioner's address, nodes and groups. It is saved to and loaded from one private file with
 * Java serialization, picks the next free unicast address for provisioning, and converts itself
 * into the SDK's MeshConfiguration. No serialVersionUID is declared, so changing the fields of
 * this class or of the classes it holds can make an existing file unreadable, and load then
 * returns null.
 */
package com.fenneto.out.lightcontrol.model.v2;

import android.content.Context;
import android.util.SparseArray;

import com.telink.ble.mesh.foundation.MeshConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络信息：密钥、节点、组。saveOrUpdate 存到 app 私有目录下的文件 {@link #FILE_NAME}。
 */
public class MeshInfo implements Serializable {

    public static final String FILE_NAME = "mesh_info";

    public int netKeyIndex = 0;

    public byte[] networkKey;

    public List<AppKey> appKeyList = new ArrayList<>();

    public int ivIndex;

    public int sequenceNumber;

    /**
     * 本机（provisioner）的地址
     */
    public int localAddress = 1;

    public List<NodeInfo> nodes = new ArrayList<>();

    public List<GroupInfo> groups = new ArrayList<>();

    public static class AppKey implements Serializable {
        public int index;
        public byte[] key;

        public AppKey(int index, byte[] key) {
            this.index = index;
            this.key = key;
        }
    }

    /**
     * Matches only a node's primary address, so the address of a node's second element returns
     * null; the first match wins.
     */
    public NodeInfo getDeviceByMeshAddress(int meshAddress) {
        for (NodeInfo node : nodes) {
            if (node.meshAddress == meshAddress) return node;
        }
        return null;
    }

    public void removeDeviceByMeshAddress(int meshAddress) {
        nodes.remove(getDeviceByMeshAddress(meshAddress));
    }

    public int getDefaultAppKeyIndex() {
        // Returns 0 when the list is empty.
        return appKeyList.isEmpty() ? 0 : appKeyList.get(0).index;
    }

    /**
     * 在线节点数（onOff != -1）
     */
    public int getOnlineCountInAll() {
        int count = 0;
        for (NodeInfo node : nodes) {
            if (node.getOnOff() != -1) count++;
        }
        return count;
    }

    /**
     * 下一个空闲的 unicast 地址（本机和所有节点元素之后）
     */
    public int getNextUnicastAddress() {
        // With localAddress 1, a node at 2 with 3 elements and a node at 8 with elementCnt 0
        // (counted as 1), the result is max(2, 5, 9) = 9; gaps below the highest address are not
        // reused.
        int next = localAddress + 1;
        for (NodeInfo node : nodes) {
            next = Math.max(next, node.meshAddress + Math.max(node.elementCnt, 1));
        }
        return next;
    }

    public void saveOrUpdate(Context context) {
        // Overwrites the whole file on each call; failures are only printed, so the caller can't
        // tell that a save failed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)))) {
            out.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return saveOrUpdate 存过的网络，没有则 null
     */
    public static MeshInfo load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) return null;
        // Any read failure, including a class mismatch, returns null, and
        // MeshApplication.getMeshInfo then creates a new network and saves it over this file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (MeshInfo) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public MeshConfiguration convertToConfiguration() {
        MeshConfiguration configuration = new MeshConfiguration();
        configuration.netKeyIndex = netKeyIndex;
        // The key arrays are handed over by reference, not copied.
        configuration.networkKey = networkKey;
        configuration.appKeyMap = new SparseArray<>();
        for (AppKey appKey : appKeyList) {
            configuration.appKeyMap.put(appKey.index, appKey.key);
        }
        configuration.ivIndex = ivIndex;
        configuration.sequenceNumber = sequenceNumber;
        configuration.localAddress = localAddress;
        configuration.deviceKeyMap = new SparseArray<>();
        for (NodeInfo node : nodes) {
            // Device keys are keyed by primary address; a later node with the same address
            // replaces the earlier entry.
            configuration.deviceKeyMap.put(node.meshAddress, node.deviceKey);
        }
        return configuration;
    }
}
