package unnamed;

import java.math.BigInteger;

/**
 * A non-negative number for RSA, on the host JVM's BigInteger: the server's public exponent and
 * modulus, and the padded session key that RequestSender raises to that exponent.
 */
public class RsaNumber {
    private BigInteger value;

    /** The unsigned big-endian bytes of the number. */
    public RsaNumber(byte[] magnitude) {
        this.value = new BigInteger(1, magnitude);
    }

    public RsaNumber modPow(RsaNumber exponent, RsaNumber modulus) {
        RsaNumber result = new RsaNumber(new byte[0]);
        result.value = this.value.modPow(exponent.value, modulus.value);
        return result;
    }

    public int byteLength() {
        return (this.value.bitLength() + 7) / 8;
    }

    /** The number as exactly length big-endian bytes, zero-filled on the left. */
    public byte[] toByteArray(int length) {
        byte[] bytes = this.value.toByteArray();
        byte[] out = new byte[length];
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, out, length - n, n);
        return out;
    }
}
