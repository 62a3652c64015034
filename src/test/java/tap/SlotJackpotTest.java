package tap;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The jackpot counter of the 5x3 games (GameCanvas paint: TAP.jackpotBase grown at slot 175's rate
 * since the configuration came, TAP.loadStart) starts from the stand-in's jackpot, slot 178, which
 * has grown at the same rate since the stand-in started.
 */
public class SlotJackpotTest {
    @Test
    public void theCounterStartsFromTheServersGrownJackpot() throws Exception {
        Harness.serverOptions = new String[] {"178=5000", "175=1000_1", "bonus=-1"};
        long before = System.currentTimeMillis();
        TAP app = Harness.start("stubs/config.txt");
        Slots.open(app, 12);
        // 1000 cents a second is a cent a millisecond: the stand-in's jackpot grew before it was sent.
        assertTrue("grown at the stand-in: " + app.jackpotBase, app.jackpotBase > 5000);
        assertTrue("not past the time since the start: " + app.jackpotBase, app.jackpotBase <= 5000 + app.loadStart - before);
    }
}
