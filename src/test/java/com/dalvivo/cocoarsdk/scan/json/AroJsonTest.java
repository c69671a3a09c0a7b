/*
 * Checks that AroJson.getAroInfo turns a server reply into an AroInfo field by field, and that two
 * parses of one reply compare equal and hash alike. It also checks that a reply with result_code
 * 0, one whose result_data has no aro_info, and text that is not JSON each give null.
 */
package com.dalvivo.cocoarsdk.scan.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvivo.cocoarsdk.entity.AroInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AroJsonTest {

    @Test
    public void readsAroInfo() {
        // result_code is sent here as the string "1" but as the number 1 in the other tests, so
        // the test expects both forms to be accepted. Several JSON keys land in differently named
        // fields: aroPath in aroURL, coverPlayFile in thumbnailURL, linkOpen in openLinkMode,
        // aroNames in imageNames, parentId in parentAroId.
        AroInfo info = AroJson.getAroInfo("{\"result_code\":\"1\",\"result_data\":{\"aro_info\":{\"aroId\":\"A1\","
                + "\"aroType\":\"100\",\"aroPath\":\"https://h/x.mp4\",\"coverPlayFile\":\"https://h/x.png\","
                + "\"displayText\":\"a &lt;b&gt; &amp; c\",\"transparent\":1,\"videoLoop\":1,\"linkOpen\":\"0\","
                + "\"aroNames\":\"1.png,2.png\",\"linkImage\":\"https://h/l.png\",\"video_stream\":\"1\",\"parentId\":\"P\"}}}");
        assertEquals("https://h/x.mp4", info.aroURL);
        assertEquals("https://h/x.png", info.thumbnailURL);
        // Entities stay as sent; the text overlay decodes them.
        assertEquals("a &lt;b&gt; &amp; c", info.displayText);
        // transparent and videoLoop are sent as JSON numbers and read as ints, while linkOpen and
        // video_stream stay strings, "0" and "1".
        assertEquals(1, info.isTransparent);
        assertEquals(1, info.videoLoop);
        assertEquals("0", info.openLinkMode);
        assertEquals("1", info.videoStream);
        assertEquals("P", info.parentAroId);
        assertEquals("1.png,2.png", info.imageNames);
        assertEquals("https://h/l.png", info.linkImage);
    }

    @Test
    public void repliesForOneAroAreOneKey() {
        String reply = "{\"result_code\":1,\"result_data\":{\"aro_info\":{\"aroId\":\"A1\"}}}";
        // The set holds one parse and is probed with a second parse of the same reply, so the test
        // passes only if the two results are equal and give the same hash code.
        Set<AroInfo> aros = new HashSet<>(List.of(AroJson.getAroInfo(reply)));
        assertTrue(aros.contains(AroJson.getAroInfo(reply)));
    }

    @Test
    public void refusesOtherReplies() {
        assertNull(AroJson.getAroInfo("{\"result_code\":0,\"result_data\":{\"aro_info\":{\"aroId\":\"A1\"}}}"));
        assertNull(AroJson.getAroInfo("{\"result_code\":1,\"result_data\":{}}"));
        assertNull(AroJson.getAroInfo("not json"));
    }
}
