/*
 * Tests that the client stops calling a stopped service after repeated failures and, once the
 * service is back, starts asking it again without being told.
 */
package com.eltevel.playlist.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltevel.playlist.model.Playlist;

import org.junit.ClassRule;
import org.junit.Test;

public class HealthCheckTest {

    @ClassRule
    public static ServiceRule service = new ServiceRule();

    @Test
    public void stopsCallingADeadServiceAndComesBackByItself() throws Exception {
        PlaylistServiceClient client = service.client();
        service.stopService();

        // While the client still posts, a call to the dead service throws; once it has stopped
        // posting, the call answers without a request.
        int failures = 0;
        // The loop exits on the first call that returns 0; the first success must come within five
        // seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                assertEquals(0, client.getPlaylistCountByUserId(5));
                break;
            } catch (RuntimeException e) {
                failures++;
                assertTrue(System.currentTimeMillis() < deadline);
            }
        }
        assertTrue(failures > 10);

        service.startService();
        Playlist playlist = new Playlist();
        playlist.setCreatorId(5);
        playlist.setName("back");
        // Created through service.client(), so the test's own client still answers 0 right after,
        // not yet asking the restarted service.
        service.client().createPlaylist(playlist, "10.0.0.1");
        assertEquals(0, client.getPlaylistCountByUserId(5));

        // Polls until that client asks the service again and sees the one playlist, which must
        // happen within eight seconds.
        deadline = System.currentTimeMillis() + 8000;
        while (client.getPlaylistCountByUserId(5) != 1) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }
}
