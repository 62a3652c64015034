/*
 * Wraps the JVM's AES so that each processBlock call turns exactly one 16-byte block; chaining and
 * padding come from the callers, as RequestSender wraps it in CbcMode.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES on single blocks, handed on to the AES of the host JVM. */
public class AesCipher implements BlockCipher {
    private Cipher aes;

    public void init(boolean encrypting, byte[] key) {
        try {
            // With ECB and no padding, one update maps 16 bytes in to 16 bytes out.
            this.aes = Cipher.getInstance("AES/ECB/NoPadding");
            this.aes.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (Exception e) {
            // The interface declares no checked exceptions, so failures are rethrown unchecked.
            throw new IllegalStateException(e.toString());
        }
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            return this.aes.update(in, inOff, 16, out, outOff);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void reset() {
    }
}
