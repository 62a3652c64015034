/*
 * Builds a server list of two local addresses, starts the program with no config file, and expects
 * error -1001 on the error page shown on the canvas.
 */
package tap;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class ServersFailTest {
    @Test
    public void aListWhoseServersAllFailEndsOnTheErrorPage() throws Exception {
        ServerSocket a = new ServerSocket(0), b = new ServerSocket(0);
        String servers = "2_http://127.0.0.1:" + a.getLocalPort() + "/,http://127.0.0.1:" + b.getLocalPort() + "/";
        // Each port is read while bound and then closed, so neither address in the list has a
        // listener and both connections fail.
        a.close();
        b.close();
        final TAP app = Harness.start(null, servers);
        Harness.waitFor("error -1001 on the error page", new Harness.Condition() {
            public boolean holds() throws Exception {
                return app.errorCode == -1001 && Harness.items(app.canvas).contains("Error code: -1001");
            }
        });
        assertEquals(app.canvas, app.display.getCurrent());
    }
}
