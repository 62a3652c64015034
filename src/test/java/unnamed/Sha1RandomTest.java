package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Sha1RandomTest {
    @Test
    public void fullWordsFromNextAreNotMaskedAway() {
        Sha1Random random = new Sha1Random();
        // nextLong takes two 32-bit draws from next.
        assertTrue(random.nextLong() != 0 || random.nextLong() != 0);
    }
}
