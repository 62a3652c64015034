/*
 * Checks BlockBuffer over CbcMode and AesCipher against the JDK's AES/CBC/PKCS5Padding. For
 * lengths around the 16-byte block size, the ciphertext must match byte for byte and decrypt back
 * to the plaintext. Decrypting input that is not a whole number of blocks must throw
 * IllegalStateException with a fixed message.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class BlockBufferTest {
    /**
     * Runs a single update then doFinal, which writes on from the update's count, and returns only
     * the bytes actually produced.
     */
    private static byte[] run(boolean encrypting, byte[] key, byte[] iv, byte[] input) {
        BlockBuffer buffer = new BlockBuffer(new CbcMode(new AesCipher()));
        buffer.init(encrypting, key, iv);
        // getOutputSize may count more than is written (padding that decryption strips), hence the
        // trim to n.
        byte[] out = new byte[buffer.getOutputSize(input.length)];
        int n = buffer.update(input, 0, input.length, out, 0);
        n += buffer.doFinal(out, n);
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    @Test
    public void matchesJdkAesCbcPkcs5AndDecryptsBack() throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (i * 7 + 1);
            iv[i] = (byte) (100 - i);
        }
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Exact multiples 0, 16, 32 and 48 each gain a whole padding block; for example 16
        // encrypts to 32 bytes. The others end in a partial block.
        int[] lengths = {0, 1, 15, 16, 17, 31, 32, 33, 48, 100};
        for (int length : lengths) {
            byte[] plain = new byte[length];
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (i * 31 + length);
            }
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] expected = jdk.doFinal(plain);
            byte[] encrypted = run(true, key, iv, plain);
            assertArrayEquals("length " + length, expected, encrypted);
            assertArrayEquals("length " + length, plain, run(false, key, iv, encrypted));
        }
    }

    @Test
    public void decryptingAPartLastBlockIsADataLengthError() {
        // Empty input has no block at all, and 20 bytes leave 4 over after one 16-byte block.
        for (int length : new int[] {0, 20}) {
            try {
                run(false, new byte[16], new byte[16], new byte[length]);
                fail("length " + length);
            } catch (IllegalStateException e) {
                assertEquals("last block incomplete in decryption", e.getMessage());
            }
        }
    }
}
