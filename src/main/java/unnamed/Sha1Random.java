/*
 * Absorbs seed bytes into a SHA-1 hash coded inline and takes output bytes from its digests.
 * update and setSeed feed the hash; generate finalizes it to a 20-byte digest, rehashes counter
 * plus digest for each further 20 bytes, then absorbs counter and digest so the next call starts
 * from them. Finalizing resets the hash, so earlier input carries forward only through the digest.
 * nextInt and next pack the bytes big-endian, and inherited Random methods built on next share
 * this stream.
 */
package unnamed;

import java.util.Random;

/**
 * Random number generator whose output bytes come from a SHA-1 digest
 * that is fed with a running counter and its own previous output.
 */
public class Sha1Random extends Random {
   private static Sha1Random instance = new Sha1Random();
   private long counter = 1L;
   /**
    * Latest digest; its bytes are the output, and it is rehashed to extend the stream.
    */
   private byte[] digest = new byte[20];
   private byte[] intBuf = new byte[4];
   private byte[] longBuf = new byte[8];
   private byte[] wordBuf;
   /**
    * Bytes waiting in wordBuf, from 0 to 3 between calls.
    */
   private int bufLen;
   /**
    * Bytes absorbed since the last reset, used for the length field in pad.
    */
   private long byteCount;
   /**
    * SHA-1 chaining values, set by reset and advanced by compress.
    */
   private int h0;
   private int h1;
   private int h2;
   private int h3;
   private int h4;
   /**
    * Words 0 to 15 are filled by processWord; compress expands them into 16 to 79.
    */
   private int[] schedule = new int[80];
   private int wordCount;

   public Sha1Random() {
      super(0L);
      this.wordBuf = new byte[4];
      this.bufLen = 0;
      // reset loads the SHA-1 starting values before the clock time is absorbed as the first
      // input.
      this.reset();
      this.setSeed(System.currentTimeMillis());
   }

   public void update(byte[] input) {
      this.updateRange(input, 0, input.length);
   }

   public void generate(byte[] output) {
      int pos = 0;
      // The hash of everything absorbed so far gives the first 20 bytes. E.g. for 32 bytes, bytes
      // 0 to 19 come from this digest; at n = 20, counter and digest are rehashed and bytes 20 to
      // 31 come from the new digest.
      this.finishInto(this.digest, 0);

       for(int n = 0; n != output.length; ++n) {
         if(pos == this.digest.length) {
            byte[] counterBytes = this.longToBytes(this.counter++);
            this.updateRange(counterBytes, 0, counterBytes.length);
            this.updateRange(this.digest, 0, this.digest.length);
            this.finishInto(this.digest, 0);
            pos = 0;
         }

         output[n] = this.digest[pos++];
      }

      // Mix the counter and the last digest back into the state for the next call.
      output = this.longToBytes(this.counter++);
      this.updateRange(output, 0, output.length);
      this.updateRange(this.digest, 0, this.digest.length);
   }

   public void setSeed(long seed) {
      // A zero seed, such as the one given to super, adds no bytes.
      if(seed != 0L) {
         this.update(this.longToBytes(seed));
      }

   }

   public int nextInt() {
      this.generate(this.intBuf);
      int result = 0;

      // Big-endian: bytes 01 02 03 04 give 0x01020304.
      for(int i = 0; i < 4; ++i) {
         result = (result << 8) + (this.intBuf[i] & 255);
      }

      return result;
   }

   protected final int next(int bits) {
      // Rounds bits up to whole bytes and keeps the low bits: bits 1 takes one byte masked with 1;
      // bits 32 takes four bytes, and (1L << 32) - 1 cast to int is -1, so all bits are kept.
      int numBytes = (bits + 7) / 8;
      byte[] bytes = new byte[numBytes];
      this.generate(bytes);
      int result = 0;

      for(int i = 0; i < numBytes; ++i) {
         result = (result << 8) + (bytes[i] & 255);
      }
      return result & (int)((1L << bits) - 1);
   }

   private byte[] longToBytes(long value) {
      // Little-endian into the shared longBuf, so each call overwrites the array the last call
      // returned; e.g. 1 gives 01 then seven 00 bytes.
      for(int i = 0; i != 8; ++i) {
         this.longBuf[i] = (byte)value;
         value >>>= 8;
      }

      return this.longBuf;
   }

   protected void processWord(byte[] in, int off) {
      // Big-endian word; after 16 words, one 64-byte block, compress runs and sets wordCount back
      // to 0.
      this.schedule[this.wordCount++] = (in[off] & 255) << 24 | (in[off + 1] & 255) << 16 | (in[off + 2] & 255) << 8 | in[off + 3] & 255;
      if(this.wordCount == 16) {
         this.compress();
      }

   }

   private void writeInt(int value, byte[] out, int off) {
      out[off] = (byte)(value >>> 24);
      out[off + 1] = (byte)(value >>> 16);
      out[off + 2] = (byte)(value >>> 8);
      out[off + 3] = (byte)value;
   }

   protected void writeLength(long bitLength) {
      // Words 14 and 15 must hold the 64-bit bit length. With 15 words filled, that block is
      // compressed first and the length goes into a fresh zeroed block.
      if(this.wordCount > 14) {
         this.compress();
      }

      this.schedule[14] = (int)(bitLength >>> 32);
      this.schedule[15] = (int)(bitLength & -1L);
   }

   public int finishInto(byte[] out, int off) {
      this.pad();
      // Writes the digest big-endian as 20 bytes; the reset after it makes the next absorbed byte
      // start a new hash.
      this.writeInt(this.h0, out, off);
      this.writeInt(this.h1, out, off + 4);
      this.writeInt(this.h2, out, off + 8);
      this.writeInt(this.h3, out, off + 12);
      this.writeInt(this.h4, out, off + 16);
      this.reset();
      return 20;
   }

   public void reset() {
      this.byteCount = 0L;
      this.bufLen = 0;
      int index = 0;

      for(int end = this.wordBuf.length; index < end; ++index) {
         this.wordBuf[index] = 0;
      }

      // Standard SHA-1 initial hash values.
      this.h0 = 1732584193;
      this.h1 = -271733879;
      this.h2 = -1732584194;
      this.h3 = 271733878;
      this.h4 = -1009589776;
      this.wordCount = 0;
      index = 0;

      for(int end = this.schedule.length; index != end; ++index) {
         this.schedule[index] = 0;
      }

   }

   private int choose(int x, int y, int z) {
      return x & y | ~x & z;
   }

   private int parity(int x, int y, int z) {
      return x ^ y ^ z;
   }

   private int majority(int x, int y, int z) {
      return x & y | x & z | y & z;
   }

   private int rotateLeft(int x, int n) {
      return x << n | x >>> 32 - n;
   }

   protected void compress() {
      // Expands the 16 message words into 80.
      for(int i = 16; i <= 79; ++i) {
         this.schedule[i] = this.rotateLeft(this.schedule[i - 3] ^ this.schedule[i - 8] ^ this.schedule[i - 14] ^ this.schedule[i - 16], 1);
      }

      int a = this.h0;
      int b = this.h1;
      int c = this.h2;
      int d = this.h3;
      int e = this.h4;

      int i;
      int t;
      // Four stages of 20 rounds with the SHA-1 round functions and constants; the negative
      // literals are constants stored as signed ints.
      for(i = 0; i <= 19; ++i) {
         t = this.rotateLeft(a, 5) + this.choose(b, c, d) + e + this.schedule[i] + 1518500249;
         e = d;
         d = c;
         c = this.rotateLeft(b, 30);
         b = a;
         a = t;
      }

      for(i = 20; i <= 39; ++i) {
         t = this.rotateLeft(a, 5) + this.parity(b, c, d) + e + this.schedule[i] + 1859775393;
         e = d;
         d = c;
         c = this.rotateLeft(b, 30);
         b = a;
         a = t;
      }

      for(i = 40; i <= 59; ++i) {
         t = this.rotateLeft(a, 5) + this.majority(b, c, d) + e + this.schedule[i] - 1894007588;
         e = d;
         d = c;
         c = this.rotateLeft(b, 30);
         b = a;
         a = t;
      }

      for(i = 60; i <= 79; ++i) {
         t = this.rotateLeft(a, 5) + this.parity(b, c, d) + e + this.schedule[i] - 899497514;
         e = d;
         d = c;
         c = this.rotateLeft(b, 30);
         b = a;
         a = t;
      }

      // Adding into the chaining values, then zeroing the schedule and wordCount, prepares for the
      // next block.
      this.h0 += a;
      this.h1 += b;
      this.h2 += c;
      this.h3 += d;
      this.h4 += e;
      this.wordCount = 0;
      i = 0;

      for(t = this.schedule.length; i != t; ++i) {
         this.schedule[i] = 0;
      }

   }

   public void updateByte(byte in) {
      this.wordBuf[this.bufLen++] = in;
      // A full 4-byte word goes to processWord; byteCount counts each byte for the length.
      if(this.bufLen == this.wordBuf.length) {
         this.processWord(this.wordBuf, 0);
         this.bufLen = 0;
      }

      ++this.byteCount;
   }

   public void updateRange(byte[] in, int off, int len) {
      int pos = off;

      int remaining;
      // Drains any partial word one byte at a time first, so the word loop below reads aligned
      // 4-byte groups from in.
      for(remaining = len; this.bufLen != 0 && remaining > 0; --remaining) {
         this.updateByte(in[pos]);
         ++pos;
      }

      // The strict > leaves 1 to 4 bytes for the byte path. processWord does not count bytes, so
      // byteCount is added here.
      while(remaining > this.wordBuf.length) {
         this.processWord(in, pos);
         pos += this.wordBuf.length;
         remaining -= this.wordBuf.length;
         this.byteCount += this.wordBuf.length;
      }

      while(remaining > 0) {
         this.updateByte(in[pos]);
         ++pos;
         --remaining;
      }

   }

   public void pad() {
      // The length is taken before the 0x80 marker because updateByte counts it. E.g. 28 absorbed
      // bytes give 224 bits; the marker makes 29, three zeros reach 32, leaving 8 words before the
      // length and the last compress.
      long bitLength = this.byteCount << 3;
      this.updateByte((byte)-128);

      while(this.bufLen != 0) {
         this.updateByte((byte)0);
      }

      this.writeLength(bitLength);
      this.compress();
   }
}
