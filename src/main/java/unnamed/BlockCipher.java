package unnamed;

/** A block cipher on 16-byte blocks, as CbcMode drives it. */
public interface BlockCipher {
    void init(boolean encrypting, byte[] key);

    int processBlock(byte[] in, int inOff, byte[] out, int outOff);

    void reset();
}
