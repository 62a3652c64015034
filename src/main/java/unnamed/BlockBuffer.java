/*
 * Collects input into 16-byte blocks and passes full blocks to the CbcMode given to the
 * constructor, adding a padded last block when encrypting and removing padding when decrypting.
 * init must run first: it sets the direction, clears the buffer through reset and keys the cipher.
 * update processes complete blocks but keeps the newest bytes buffered, and doFinal finishes them
 * and resets.
 */
package unnamed;

public class BlockBuffer extends AesEngine
{
    public BlockBuffer(CbcMode cbcMode) {
       super();
       this.cipher = cbcMode;
       this.buffer = new byte[16];
       this.bufferOffset = 0;
    }
   
    public void init(boolean encrypting, byte[] key, byte[] iv) {
       this.encrypting = encrypting;
       this.reset();
       this.cipher.init(encrypting, key, iv);
    }
    
    public int getOutputSize(int length) {
       int total = length + this.bufferOffset;
       int remainder = total % this.buffer.length;
       // Size needed by doFinal: offset 5 and length 27 give total 32, which becomes 48 when
       // encrypting (a whole extra padding block) and stays 32 when decrypting; total 25 gives 25
       // - 9 + 16 = 32.
       return remainder == 0?(this.encrypting?total + this.buffer.length:total):total - remainder + this.buffer.length;
    }
    
    public int getUpdateOutputSize(int length) {
        int total = length + this.bufferOffset;
        int remainder = total % this.buffer.length;
        // A block-aligned total holds one block back: total 32 gives 16, and total 25 gives 16.
        return remainder == 0?total - this.buffer.length:total - remainder;
     }
    
    public int update(byte[] input, int inOff, int length, byte[] output, int outOff) {
       int blockSize = 16;
       if(this.getUpdateOutputSize(length) > 0);

       int produced = 0;
       int available = this.buffer.length - this.bufferOffset;
       // The strict comparisons here and in the loop keep a full last block buffered for doFinal.
       // E.g. offset 0, length 40: the buffer is filled and processed, one input block is
       // processed, and 8 bytes stay buffered with bufferOffset 8.
       if(length > available) {
          System.arraycopy(input, inOff, this.buffer, this.bufferOffset, available);
          produced += this.cipher.processBlock(this.buffer, 0, output, outOff);
          this.bufferOffset = 0;
          length -= available;
          for(inOff += available; length > this.buffer.length; length -= blockSize) {
             produced += this.cipher.processBlock(input, inOff, output, outOff + produced);
             inOff += blockSize;
          }
       }
       System.arraycopy(input, inOff, this.buffer, this.bufferOffset, length);
       this.bufferOffset += length;
       return produced;
    }

    public int doFinal(byte[] output, int outOff) {
       int blockSize = 16;
       int processed = 0;
       int result = processed;
       if(this.encrypting) {
          // A full held block is processed first, so padding goes into an empty buffer and
          // produces one extra block.
          if(this.bufferOffset == blockSize) {
             if(outOff + 2 * blockSize > output.length) {
                this.reset();
             }
             processed = this.cipher.processBlock(this.buffer, 0, output, outOff);
             this.bufferOffset = 0;
          }
          this.pad(this.buffer, this.bufferOffset);
          result = processed + this.cipher.processBlock(this.buffer, 0, output, outOff + processed);
          this.reset();
       }  else {
          // Decryption needs exactly one full held block; it is decrypted in place so the padding
          // can be read before copying out.
          if(this.bufferOffset == blockSize) {
             processed = this.cipher.processBlock(this.buffer, 0, this.buffer, 0);
             this.bufferOffset = 0;
          } else {
             this.reset();
             throw new IllegalStateException("last block incomplete in decryption");
          }
          
          // The finally clears state even if reading the padding or copying fails.
          try {
             // Strip the padding from the decrypted last block.
             result = processed - this.getPadLength(this.buffer);
             System.arraycopy(this.buffer, 0, output, outOff, result);
          } finally {
             this.reset();
          } 
       }
          return result;
    }
 }
