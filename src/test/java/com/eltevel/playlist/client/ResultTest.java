/*
 * Checks Result's Ex getters: with status 1 they return the parsed id, ids and message, and with
 * status 0 the plain getter still works while the Ex getters throw.
 */
package com.eltevel.playlist.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltevel.utils.json.JsonTool;

import java.util.Arrays;

import org.junit.Test;

public class ResultTest {

    @Test
    public void exGettersNeedStatusOne() {
        Result ok = JsonTool.readValue("{\"status\":1,\"id\":5,\"ids\":[1,2],\"message\":\"done\"}", Result.class);
        assertEquals(5, ok.getIdEx());
        assertEquals(Arrays.asList(1, 2), ok.getIdsEx());
        assertEquals("done", ok.getMessageEx());

        // With status 0, each Ex getter throws IllegalArgumentException carrying the message
        // field, so the catch blocks compare it with the JSON's message.
        Result bad = JsonTool.readValue("{\"status\":0,\"id\":5,\"message\":\"no such playlist\"}", Result.class);
        assertEquals(5, bad.getId());
        try {
            bad.getIdEx();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no such playlist", e.getMessage());
        }
        try {
            bad.getDeletedPlaylistEx();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no such playlist", e.getMessage());
        }
    }
}
