/*
 * Runs a BlockCipher in CBC mode over fixed 16-byte blocks. init stores the IV, loads it into the
 * chaining buffer cbcV and sets up the cipher; each processBlock then chains through cbcV, so
 * blocks must be fed in stream order, and reset restarts the chain from the stored IV.
 */
package unnamed;

public class CbcMode {
    private byte[] iv,cbcV,cbcNextV;
    private int blockSize;
    private BlockCipher cipher = null;
    private boolean encrypting;

    public CbcMode(BlockCipher cipher) {
        this.cipher = cipher;
        this.blockSize = 16;
        this.iv = new byte[this.blockSize];
        this.cbcV = new byte[this.blockSize];
        this.cbcNextV = new byte[this.blockSize];
    }

    public void init(boolean encrypting, byte[] key, byte[] ivBytes) {
        this.encrypting = encrypting;
        // Copies ivBytes.length bytes, so ivBytes may not exceed 16 bytes; when shorter, the rest
        // of iv keeps its earlier contents.
        System.arraycopy(ivBytes,0,this.iv,0,ivBytes.length);
        this.reset();
        this.cipher.init(encrypting,key);
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return this.encrypting?this.encryptBlock(in,inOff,out,outOff):this.decryptBlock(in,inOff,out,outOff);
    }

    public void reset() {
        System.arraycopy(this.iv,0,this.cbcV,0,this.iv.length);
        this.cipher.reset();
    }

    private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        int i;
        for(i = 0; i < this.blockSize; ++i) {
            this.cbcV[i] = ((byte)(this.cbcV[i] ^ in[inOff + i]));
        }

        int result = this.cipher.processBlock(this.cbcV,0,out,outOff);
        // The ciphertext just written becomes the chaining value for the next block.
        System.arraycopy(out,outOff,this.cbcV,0,this.cbcV.length);
        return result;
    }

    private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        // Saves the ciphertext before decrypting, since in and out may be the same array and the
        // decrypt would overwrite it; the buffer swap afterwards makes it the next chaining value.
        System.arraycopy(in,inOff,this.cbcNextV,0,this.blockSize);
        int result = this.cipher.processBlock(in, inOff, out, outOff);
        
        // xor the decrypted block with the previous ciphertext block
        for(int x=0; x<blockSize; x++)
        {
          out[outOff+x]^=this.cbcV[x];
        }
       
        byte[] tmp = this.cbcV;
        this.cbcV = this.cbcNextV;
        this.cbcNextV = tmp;
        return result;
    }
    
}
