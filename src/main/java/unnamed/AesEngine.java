package unnamed;

/**
 * The buffered, PKCS#7-padded cipher that BlockBuffer builds on: it holds the block buffer and the
 * chaining mode, and adds or strips the padding of the last block.
 */
public abstract class AesEngine {
    protected byte[] buffer;
    protected int bufferOffset;
    protected CbcMode cipher;
    protected boolean encrypting;

    public void reset() {
        for(int i = 0; i < this.buffer.length; ++i) {
            this.buffer[i] = 0;
        }
        this.bufferOffset = 0;
        this.cipher.reset();
    }

    /** Fills the block from off to its end with the pad count; returns that count. */
    public int pad(byte[] block, int off) {
        byte count = (byte)(block.length - off);
        while(off < block.length) {
            block[off++] = count;
        }
        return count;
    }

    /** The pad count (1..16) that ends a decrypted block. */
    public int getPadLength(byte[] block) {
        int count = block[block.length - 1] & 0xff;
        if(count < 1 || count > block.length) {
            throw new IllegalStateException("pad block corrupted");
        }
        return count;
    }
}
