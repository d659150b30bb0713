/*
 * Checks ApiClient's JSON helpers on one sample reply. Both an object and an array count as valid
 * JSON, and a named string and an array element are read. Text that is not JSON, or a name that is
 * missing, gives null rather than an exception.
 */
package com.pelrivik.supervideowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrivik.supervideowallpapers.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    final ApiClient client = new ApiClient();
    final String reply = "{\"status\":\"ok\",\"tags\":[\"a\",\"b\"]}";

    @Test
    public void readsAFieldAndAnArrayOfAReply() {
        assertTrue(client.isValidJson(reply));
        assertTrue(client.isValidJson("[1, 2]"));
        assertEquals("ok", client.getJsonString(reply, "status"));
        assertEquals("b", client.getJsonArray(reply, "tags").optString(1));
    }

    @Test
    public void answersNothingForTextThatIsNotJsonOrAMissingName() {
        assertFalse(client.isValidJson("not json"));
        assertNull(client.getJsonString("not json", "status"));
        assertNull(client.getJsonArray("not json", "tags"));
        assertNull(client.getJsonString(reply, "missing"));
        // The status field holds a string, so reading it as an array also gives null.
        assertNull(client.getJsonArray(reply, "status"));
    }
}
