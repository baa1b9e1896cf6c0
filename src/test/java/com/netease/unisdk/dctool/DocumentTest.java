/*
 * Checks two behaviours of Document. copyOne carries scene, region, product, server host and props
 * over, yet gives the copy a props map that later writes on either side don't reach. toJsonStr
 * omits scene, group id, patch list URL and props holding null, and writes the remaining props as
 * top-level keys.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class DocumentTest {

    @Test
    public void copyKeepsEveryFieldWithAPropsMapOfItsOwn() {
        Document doc = new Document();
        doc.setScene(4);
        doc.setRegion(2);
        doc.setProduct("g37");
        doc.setServer_host("127.0.0.1");
        doc.setProp("level", "12");

        Document copy = doc.copyOne();
        assertEquals(4, copy.getScene());
        assertEquals(2, copy.getRegion());
        assertEquals("g37", copy.getProduct());
        assertEquals("127.0.0.1", copy.getServer_host());
        assertEquals("12", copy.getProp("level"));

        // Each side is written after the copy, so the two nulls below show the props maps are not
        // shared.
        copy.setProp("client_dns_ip", "10.0.0.1");
        doc.setProp("next", "1");
        assertNull(doc.getProp("client_dns_ip"));
        assertNull(copy.getProp("next"));
    }

    @Test
    public void jsonLeavesOutIgnAndNullFieldsAndFlattensProps() throws Exception {
        Document doc = new Document();
        doc.setScene(4);
        doc.setGroup_id("1");
        doc.setPatch_list_url("http://patch.example/list");
        doc.setProduct("g37");
        doc.setProp("level", "12");
        doc.setProp("gone", null);

        JSONObject json = new JSONObject(doc.toJsonStr());
        assertEquals("g37", json.getString("product"));
        assertEquals("12", json.getString("level"));
        // Two keys means only product and the flattened level are left.
        assertEquals(2, json.length());
        assertFalse(json.has("props"));
    }
}
