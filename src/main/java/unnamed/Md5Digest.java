/*
 * Computes the MD5 digest of a string as 32 hex digits through one shared instance. md5Hex resets
 * the state and feeds the string's bytes to update, which collects them into 64-byte blocks and
 * hands each full block to transform. md5Hex then appends padding and the bit length, writes the
 * four state words out low byte first, and hex-encodes them with BitUtil.hexDigits. transform runs
 * four rounds of sixteen steps through roundF, roundG, roundH and roundI. state, count and buffer
 * are instance fields reused on every call, so one md5Hex call must finish before another starts
 * on the shared instance.
 */
package unnamed;

public final class Md5Digest {

    /**
     * One 0x80 byte followed by zeros; md5Hex feeds between 1 and 64 bytes of it, so the array
     * length covers every case.
     */
    private static byte[] PADDING =
            {
                (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
            };

    /**
     * The four chaining words, held in longs; only their low 32 bits count, because the rotations
     * cast to int and encode reads bits 0 to 31.
     */
    private long[] state;
    /**
     * Number of input bits fed so far, with index 1 taking the carry from index 0.
     */
    private long[] count;
    /**
     * Bytes of the current partial block, waiting until 64 have arrived.
     */
    private byte[] buffer;
    private byte[] digest;

    private Md5Digest() {
        this.state = new long[4];
        this.count = new long[2];
        this.buffer = new byte[64];
        this.digest = new byte[16];
        this.reset();
    }

    private static Md5Digest instance;

    /**
     * Creates the single shared instance on first use and returns it on every later call.
     */
    public static final Md5Digest getInstance() {
        if (Md5Digest.instance == null) {
            Md5Digest.instance = new Md5Digest();
        }
        return Md5Digest.instance;
    }

    final String md5Hex(final String s) {
        this.reset();
        final byte[] bytes = s.getBytes();
        this.update(bytes, bytes.length);

        // The length is captured before padding, because the padding and length updates below also
        // advance count.
        final byte[] bits = new byte[8];
        encode(bits, this.count, 8);

        // For the 3-byte string "abc", count is 24 bits, index is 3 and padLen is 53, so 3 + 53 +
        // 8 bytes make exactly one block; at index 60, padLen is 60 and the total reaches 128
        // bytes.
        final int index = (int) (this.count[0] >>> 3) & 0x3f;
        final int padLen = (index < 56) ? (56 - index) : (120 - index);
        this.update(PADDING, padLen);

        // Once this call returns, the total input is a multiple of 64, so buffer holds no leftover
        // bytes and state holds the final result.
        this.update(bits, 8);

        encode(this.digest, this.state, 16);

        final StringBuffer sb = new StringBuffer(this.digest.length << 1);
        int hi = 0, lo = 0;
        // Each byte becomes two digits, high nibble first; the & 0xf drops the sign bits that byte
        // promotion adds, so byte -1 gives f and f.
        for (int i = 0; i < 16; ++i) {
            hi = (this.digest[i] >>> 4) & 0xf;
            sb.append(BitUtil.hexDigits[hi]);
            lo = this.digest[i] & 0xf;
            sb.append(BitUtil.hexDigits[lo]);
        }

        return sb.toString();
    }

    private final void reset() {
        this.count[0] = 0L;
        this.count[1] = 0L;

        // buffer is left as it is: with count at zero the next update writes from index 0 and
        // overwrites bytes before transform reads them.
        this.state[0] = 0x67452301L;
        this.state[1] = 0xefcdab89L;
        this.state[2] = 0x98badcfeL;
        this.state[3] = 0x10325476L;
    }

    /**
     * Step of the first round: F = (b & c) | (~b & d), plus x and t, is added to a. That sum is
     * rotated left by s within 32 bits, and b is added to the result.
     */
    private static long roundF(long a, final long b, final long c, final long d,
            final long x, final long s, final long t) {
        long l = (b & c) | (((~b)) & d);
        l += x;
        l += t;
        a += l;

        a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));

        return a + b;
    }

    /**
     * Step of the second round, the same as roundF but with G = (b & d) | (c & ~d).
     */
    private static long roundG(long a, final long b, final long c, final long d,
            final long x, final long s, final long t) {
        long l = (b & d) | (c & (~d));
        l += x;
        l += t;
        a += l;

        a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));

        return a + b;
    }

    /**
     * Step of the third round, with H = b ^ c ^ d.
     */
    private static long roundH(long a, final long b, final long c, final long d,
            final long x, final long s, final long t) {
        long l = b ^ c ^ d;
        l += x;
        l += t;
        a += l;

        a = (((int) a << (int) s) | ((int) a >>> (int) (32 - s)));

        return a + b;
    }

    /**
     * Step of the fourth round, with I = c ^ (b | ~d).
     */
    private static long roundI(long a, final long b, final long c, final long d,
            final long x, final long s, final long t) {
        long l = c ^ (((~d)) | b);
        l += x;
        l += t;
        a += l;
        a = (((int) a << (int) s) | ((int) a >>> (int) (32 - s)));

        return a + b;
    }

    private final void update(final byte[] b, final int len) {

        int i = 0;
        final byte[] block = new byte[64];

        // The number of bytes already waiting in buffer; after 70 bytes in total, for example, it
        // is 6.
        int index = (int) (this.count[0] >>> 3) & 0x3f;

        // A smaller sum means the addition wrapped, so one is carried into count[1]; len >>> 29
        // adds the high bits that len << 3 loses.
        if ((this.count[0] += (len << 3)) < (len << 3)) {
            this.count[1] += 1;
        }
        this.count[1] += (len >>> 29);

        // Example: with 10 bytes buffered and len 100, partLen is 54. Those 54 bytes complete
        // buffer and are transformed, no further full block fits because 54 + 63 is not below 100,
        // and the remaining 46 bytes go to buffer at index 0.
        final int partLen = 64 - index;
        if (len >= partLen) {
            arraycopy(buffer, b, index, i, partLen);
            this.transform(buffer);
            i = partLen;
            // Full blocks are copied into block so transform always receives a whole 64-byte array.
            while (i + 63 < len) {
                arraycopy(block, b, 0, i, 64);
                this.transform(block);
                i += 64;
            }
            index = 0;
        }

        // The tail that does not fill a block waits in buffer for the next update or for the
        // padding.
        arraycopy(buffer, b, index, i, len - i);
    }

    /**
     * Copies len bytes from src at srcOffset to dst at dstOffset; the destination comes first in
     * both the array and the offset arguments.
     */
    private static void arraycopy(final byte[] dst, final byte[] src,
            final int dstOffset, final int srcOffset, final int len) {
        for (int i = 0; i < len; ++i) {
            dst[i + dstOffset] = src[i + srcOffset];
        }
    }

    private final void transform(final byte[] block) {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];

        // Rotation amounts per step, four for each round, used in turn.
        final long s11 = 7;
        final long s12 = 12;
        final long s13 = 17;
        final long s14 = 22;
        final long s21 = 5;
        final long s22 = 9;
        final long s23 = 14;
        final long s24 = 20;
        final long s31 = 4;
        final long s32 = 11;
        final long s33 = 16;
        final long s34 = 23;
        final long s41 = 6;
        final long s42 = 10;
        final long s43 = 15;
        final long s44 = 21;

        // The 64 per-step additive MD5 constants, used in order from t1 to t64.
        final long t1 = 0xd76aa478L & 0xffffffffL;
        final long t2 = 0xe8c7b756L & 0xffffffffL;
        final long t3 = 0x242070dbL & 0xffffffffL;
        final long t4 = 0xc1bdceeeL & 0xffffffffL;
        final long t5 = 0xf57c0fafL & 0xffffffffL;
        final long t6 = 0x4787c62aL & 0xffffffffL;
        final long t7 = 0xa8304613L & 0xffffffffL;
        final long t8 = 0xfd469501L & 0xffffffffL;
        final long t9 = 0x698098d8L & 0xffffffffL;
        final long t10 = 0x8b44f7afL & 0xffffffffL;
        final long t11 = 0xffff5bb1L & 0xffffffffL;
        final long t12 = 0x895cd7beL & 0xffffffffL;
        final long t13 = 0x6b901122L & 0xffffffffL;
        final long t14 = 0xfd987193L & 0xffffffffL;
        final long t15 = 0xa679438eL & 0xffffffffL;
        final long t16 = 0x49b40821L & 0xffffffffL;

        final long t17 = 0xf61e2562L & 0xffffffffL;
        final long t18 = 0xc040b340L & 0xffffffffL;
        final long t19 = 0x265e5a51L & 0xffffffffL;
        final long t20 = 0xe9b6c7aaL & 0xffffffffL;
        final long t21 = 0xd62f105dL & 0xffffffffL;
        final long t22 = 0x2441453L & 0xffffffffL;
        final long t23 = 0xd8a1e681L & 0xffffffffL;
        final long t24 = 0xe7d3fbc8L & 0xffffffffL;
        final long t25 = 0x21e1cde6L & 0xffffffffL;
        final long t26 = 0xc33707d6L & 0xffffffffL;
        final long t27 = 0xf4d50d87L & 0xffffffffL;
        final long t28 = 0x455a14edL & 0xffffffffL;
        final long t29 = 0xa9e3e905L & 0xffffffffL;
        final long t30 = 0xfcefa3f8L & 0xffffffffL;
        final long t31 = 0x676f02d9L & 0xffffffffL;
        final long t32 = 0x8d2a4c8aL & 0xffffffffL;

        final long t33 = 0xfffa3942L & 0xffffffffL;
        final long t34 = 0x8771f681L & 0xffffffffL;
        final long t35 = 0x6d9d6122L & 0xffffffffL;
        final long t36 = 0xfde5380cL & 0xffffffffL;
        final long t37 = 0xa4beea44L & 0xffffffffL;
        final long t38 = 0x4bdecfa9L & 0xffffffffL;
        final long t39 = 0xf6bb4b60L & 0xffffffffL;
        final long t40 = 0xbebfbc70L & 0xffffffffL;
        final long t41 = 0x289b7ec6L & 0xffffffffL;
        final long t42 = 0xeaa127faL & 0xffffffffL;
        final long t43 = 0xd4ef3085L & 0xffffffffL;
        final long t44 = 0x4881d05L & 0xffffffffL;
        final long t45 = 0xd9d4d039L & 0xffffffffL;
        final long t46 = 0xe6db99e5L & 0xffffffffL;
        final long t47 = 0x1fa27cf8L & 0xffffffffL;
        final long t48 = 0xc4ac5665L & 0xffffffffL;

        final long t49 = 0xf4292244L & 0xffffffffL;
        final long t50 = 0x432aff97L & 0xffffffffL;
        final long t51 = 0xab9423a7L & 0xffffffffL;
        final long t52 = 0xfc93a039L & 0xffffffffL;
        final long t53 = 0x655b59c3L & 0xffffffffL;
        final long t54 = 0x8f0ccc92L & 0xffffffffL;
        final long t55 = 0xffeff47dL & 0xffffffffL;
        final long t56 = 0x85845dd1L & 0xffffffffL;
        final long t57 = 0x6fa87e4fL & 0xffffffffL;
        final long t58 = 0xfe2ce6e0L & 0xffffffffL;
        final long t59 = 0xa3014314L & 0xffffffffL;
        final long t60 = 0x4e0811a1L & 0xffffffffL;
        final long t61 = 0xf7537e82L & 0xffffffffL;
        final long t62 = 0xbd3af235L & 0xffffffffL;
        final long t63 = 0x2ad7d2bbL & 0xffffffffL;
        final long t64 = 0xeb86d391L & 0xffffffffL;

        // The block read as sixteen little-endian 32-bit words; bytes 01 02 03 04 give 0x04030201.
        final int[] x = new int[16];
        int i, k;

        for (i = 0, k = 0; k < 64; ++i, k += 4) {
            x[i] = (block[k] & 0xff) | ((block[k + 1] & 0xff) << 8)
                    | ((block[k + 2] & 0xff) << 16) | ((block[k + 3] & 0xff) << 24);
        }

        // Each step replaces one word, cycling through a, d, c, b, so each result feeds the next
        // three steps; round one reads x in order 0 to 15.
        a = roundF(a, b, c, d, x[0], s11, t1);
        d = roundF(d, a, b, c, x[1], s12, t2);
        c = roundF(c, d, a, b, x[2], s13, t3);
        b = roundF(b, c, d, a, x[3], s14, t4);

        a = roundF(a, b, c, d, x[4], s11, t5);
        d = roundF(d, a, b, c, x[5], s12, t6);
        c = roundF(c, d, a, b, x[6], s13, t7);
        b = roundF(b, c, d, a, x[7], s14, t8);

        a = roundF(a, b, c, d, x[8], s11, t9);
        d = roundF(d, a, b, c, x[9], s12, t10);
        c = roundF(c, d, a, b, x[10], s13, t11);
        b = roundF(b, c, d, a, x[11], s14, t12);

        a = roundF(a, b, c, d, x[12], s11, t13);
        d = roundF(d, a, b, c, x[13], s12, t14);
        c = roundF(c, d, a, b, x[14], s13, t15);
        b = roundF(b, c, d, a, x[15], s14, t16);

        // Round two reads x starting at 1 and stepping by 5 modulo 16: 1, 6, 11, 0 and so on.
        a = roundG(a, b, c, d, x[1], s21, t17);
        d = roundG(d, a, b, c, x[6], s22, t18);
        c = roundG(c, d, a, b, x[11], s23, t19);
        b = roundG(b, c, d, a, x[0], s24, t20);

        a = roundG(a, b, c, d, x[5], s21, t21);
        d = roundG(d, a, b, c, x[10], s22, t22);
        c = roundG(c, d, a, b, x[15], s23, t23);
        b = roundG(b, c, d, a, x[4], s24, t24);

        a = roundG(a, b, c, d, x[9], s21, t25);
        d = roundG(d, a, b, c, x[14], s22, t26);
        c = roundG(c, d, a, b, x[3], s23, t27);
        b = roundG(b, c, d, a, x[8], s24, t28);

        a = roundG(a, b, c, d, x[13], s21, t29);
        d = roundG(d, a, b, c, x[2], s22, t30);
        c = roundG(c, d, a, b, x[7], s23, t31);
        b = roundG(b, c, d, a, x[12], s24, t32);

        // Round three starts at 5 and steps by 3 modulo 16.
        a = roundH(a, b, c, d, x[5], s31, t33);
        d = roundH(d, a, b, c, x[8], s32, t34);
        c = roundH(c, d, a, b, x[11], s33, t35);
        b = roundH(b, c, d, a, x[14], s34, t36);

        a = roundH(a, b, c, d, x[1], s31, t37);
        d = roundH(d, a, b, c, x[4], s32, t38);
        c = roundH(c, d, a, b, x[7], s33, t39);
        b = roundH(b, c, d, a, x[10], s34, t40);

        a = roundH(a, b, c, d, x[13], s31, t41);
        d = roundH(d, a, b, c, x[0], s32, t42);
        c = roundH(c, d, a, b, x[3], s33, t43);
        b = roundH(b, c, d, a, x[6], s34, t44);

        a = roundH(a, b, c, d, x[9], s31, t45);
        d = roundH(d, a, b, c, x[12], s32, t46);
        c = roundH(c, d, a, b, x[15], s33, t47);
        b = roundH(b, c, d, a, x[2], s34, t48);

        // Round four starts at 0 and steps by 7 modulo 16.
        a = roundI(a, b, c, d, x[0], s41, t49);
        d = roundI(d, a, b, c, x[7], s42, t50);
        c = roundI(c, d, a, b, x[14], s43, t51);
        b = roundI(b, c, d, a, x[5], s44, t52);

        a = roundI(a, b, c, d, x[12], s41, t53);
        d = roundI(d, a, b, c, x[3], s42, t54);
        c = roundI(c, d, a, b, x[10], s43, t55);
        b = roundI(b, c, d, a, x[1], s44, t56);

        a = roundI(a, b, c, d, x[8], s41, t57);
        d = roundI(d, a, b, c, x[15], s42, t58);
        c = roundI(c, d, a, b, x[6], s43, t59);
        b = roundI(b, c, d, a, x[13], s44, t60);

        a = roundI(a, b, c, d, x[4], s41, t61);
        d = roundI(d, a, b, c, x[11], s42, t62);
        c = roundI(c, d, a, b, x[2], s43, t63);
        b = roundI(b, c, d, a, x[9], s44, t64);

        // The block's result is added to the chaining state; any bits that pile up above bit 31
        // never reach encode's output bytes.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
    }

    /**
     * Writes len bytes, four per word and low byte first, taking bits 0 to 31 of each long. len
     * must be a multiple of 4 and no more than four times input.length.
     */
    private static void encode(final byte[] output, final long[] input,
            final int len) {
        int i = 0, j = 0;

        while (j < len) {
            output[j] = (byte) (input[i] & 0xffL);
            output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
            output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
            output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
            ++i;
            j += 4;
        }
    }
}
