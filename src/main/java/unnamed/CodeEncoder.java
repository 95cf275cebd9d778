/*
 * Encodes a string in two passes. Each chunk of characters is UTF-8 encoded, XORed byte by byte
 * with a fixed key and written as two hex digits per byte. The hex text is then packed three
 * digits at a time into two characters of a 64-symbol alphabet. The one lazily created instance
 * owns the key and a single StringBuffer that encode clears and reuses for both passes, so calls
 * must not overlap.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class CodeEncoder {
   private byte[] key;
   private final char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".toCharArray();
   private StringBuffer buffer = new StringBuffer();
   private static CodeEncoder instance;

   private CodeEncoder() {
      try {
         this.key = "zyLyeuezaAEKss6D".getBytes("UTF-8");
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   static final CodeEncoder getInstance() {
      if (instance == null) {
         instance = new CodeEncoder();
      }

      return instance;
   }

   final String encode(String text) throws UnsupportedEncodingException {
      this.buffer.delete(0, this.buffer.length());
      int chunkLength = "zyLyeuezaAEKss6D".length();
      int textLength = text.length();
      // Ceiling division; empty text still yields one empty chunk, so encode("") returns only the
      // prefix character "0".
      int chunkCount = (text.length() - 1) / chunkLength + 1;
      int start = 0;

      // XOR each chunk with the key and write the result as hex digits
      for(int chunk = 0; chunk < chunkCount; ++chunk) {
         int end;
         if ((end = start + chunkLength) > textLength) {
            end = textLength;
         }

         byte[] plain = text.substring(start, end).getBytes("UTF-8");
         byte[] mixed = new byte[plain.length];
         int keyLength = this.key.length;
         // Chunks are cut by characters but the key is counted in bytes, so a chunk whose UTF-8
         // form is longer than the key wraps round to the key's first byte.
         int rounds = (plain.length - 1) / this.key.length + 1;
         int offset = 0;

         for(int round = 0; round < rounds; ++round) {
            int pos;
            for(int keyIndex = 0; keyIndex < keyLength && (pos = offset + keyIndex) < mixed.length; ++keyIndex) {
               mixed[pos] = (byte)(plain[pos] ^ this.key[keyIndex]);
            }

            offset += keyLength;
         }

         for(int index = 0; index < mixed.length; ++index) {
            int high = mixed[index] >>> 4;
            this.buffer.append(BitUtil.hexDigits[high]);
            int low = mixed[index] & 15;
            this.buffer.append(BitUtil.hexDigits[low]);
         }

         start += chunkLength;
      }

      String hex = this.buffer.toString();
      this.buffer.delete(0, this.buffer.length());
      int hexLength = hex.length();
      int step = 0;
      // The prefix alphabet[hexLength % 3] records how many digits the last, possibly short, group
      // holds (0 for a full group).
      this.buffer.append(this.alphabet[hexLength % 3]);

      // pack every three hex digits into two alphabet characters
      for(int pos = 0; pos < hexLength; pos += 3) {
         int value = Integer.parseInt(hex.substring(pos, pos + 3 < hexLength ? pos + 3 : hexLength), 16);
         int high = value < 64 ? 0 : value >>> 6;
         // Example with step 0 and group "1a3": value 419 and high 6 give '6', then (419 + 1) % 64
         // = 36 gives 'A'; step ends at 2, so each group's offset grows by two.
         this.buffer.append(this.alphabet[((byte)high + step) % 64]);
         this.buffer.append(this.alphabet[(value + ++step) % 64]);
         ++step;
      }

      return this.buffer.toString();
   }
}
