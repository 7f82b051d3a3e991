/*
 * Checks that a mesh survives both ways it leaves memory: a JSON export read back through
 * importExternal, and saveOrUpdate followed by a load from a cold start. assertSameMesh compares
 * the meshes field by field rather than with equals. It covers the keys, each node's address, MAC
 * and group list, and each group's address, name and hidden flag, all in list order.
 */
package com.fenneto.out.lightcontrol.model.v2.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MeshStorageServiceTest {

    // a mesh of two nodes and a group comes back from its JSON export with the same nodes and groups
    @Test
    public void exportThenImportGivesTheSameMesh() throws Exception {
        MeshInfo mesh = new MeshInfo();
        mesh.networkKey = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // The app key gets its own array, so the check below reads two separate arrays.
        mesh.appKeyList.add(new MeshInfo.AppKey(0, mesh.networkKey.clone()));
        mesh.nodes.add(node(2, "AA:BB:CC:DD:EE:01", 0xC000));
        // Light 3 is put in two groups, which checks that a list of several addresses comes back
        // in order.
        mesh.nodes.add(node(3, "AA:BB:CC:DD:EE:02", 0xC000, 0xC001));
        GroupInfo group = new GroupInfo();
        group.address = 0xC000;
        group.name = "Group 1";
        // The flag is true here, so a flag lost on the way and read back false would fail the
        // check.
        group.isHidden = true;
        mesh.groups.add(group);
        File file = MeshStorageService.getInstance().exportMeshToJson(MeshApplication.getInstance().getCacheDir(), "mesh.json", mesh);
        // The file is read back as UTF-8 text and imported into a fresh MeshInfo, so no object is
        // shared with the original.
        assertSameMesh(mesh, MeshStorageService.getInstance().importExternal(new String(Files.readAllBytes(file.toPath()), "UTF-8"), new MeshInfo()));
    }

    // the saved mesh is what a restarted app (nothing cached) loads
    @Test
    public void meshSurvivesARestart() throws Exception {
        MeshApplication app = MeshApplication.getInstance();
        MeshInfo mesh = app.getMeshInfo();
        mesh.nodes.add(node(2, "AA:BB:CC:DD:EE:01", 0xC000));
        mesh.saveOrUpdate(app);
        Field cached = MeshApplication.class.getDeclaredField("meshInfo");
        cached.setAccessible(true);
        // Clearing MeshApplication's private meshInfo field by reflection makes the next
        // getMeshInfo load from storage, as after a restart.
        cached.set(app, null);
        MeshInfo loaded = app.getMeshInfo();
        // A different object shows the mesh was loaded again rather than handed back from the
        // cache.
        assertNotSame(mesh, loaded);
        assertSameMesh(mesh, loaded);
    }

    private static NodeInfo node(int address, String mac, Integer... groups) {
        NodeInfo node = new NodeInfo();
        node.meshAddress = address;
        node.macAddress = mac;
        // The group addresses are added to the node's subList, and with none given nothing is
        // added.
        node.subList.addAll(java.util.Arrays.asList(groups));
        return node;
    }

    private static void assertSameMesh(MeshInfo expected, MeshInfo actual) {
        assertArrayEquals(expected.networkKey, actual.networkKey);
        assertArrayEquals(expected.appKeyList.get(0).key, actual.appKeyList.get(0).key);
        assertEquals(expected.nodes.size(), actual.nodes.size());
        // Nodes and groups are matched by index, so both the import and the load must keep list
        // order.
        for (int i = 0; i < expected.nodes.size(); i++) {
            assertEquals(expected.nodes.get(i).meshAddress, actual.nodes.get(i).meshAddress);
            assertEquals(expected.nodes.get(i).macAddress, actual.nodes.get(i).macAddress);
            assertEquals(expected.nodes.get(i).subList, actual.nodes.get(i).subList);
        }
        assertEquals(expected.groups.size(), actual.groups.size());
        for (int i = 0; i < expected.groups.size(); i++) {
            assertEquals(expected.groups.get(i).address, actual.groups.get(i).address);
            assertEquals(expected.groups.get(i).name, actual.groups.get(i).name);
            assertEquals(expected.groups.get(i).isHidden, actual.groups.get(i).isHidden);
        }
    }
}
