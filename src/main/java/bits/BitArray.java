package bits;

import java.util.Arrays;

/**
 * A simple, fast array of bits, represented compactly by an array of ints internally.
 */
public final class BitArray implements Cloneable {

  private int[] bits;
  private int size;

  public BitArray() {
    this.size = 0;
    this.bits = new int[1];
  }

  BitArray(int[] bits, int size) {
    this.bits = bits;
    this.size = size;
  }

  public int getSize() {
    return size;
  }

  /**
   * @param i bit to get
   * @return true iff bit i is set
   */
  public boolean get(int i) {
    // i / 32 picks the int and i & 0x1F is the bit within it, so bit 0 is the lowest bit of the
    // first int. Bits past size but still inside the backing array read as false.
    return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
  }

  public void xor(BitArray other) {
    if (size != other.size) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int i = 0; i < bits.length; i++) {
      // The last int could be incomplete (i.e. not have 32 bits in it) but there is no problem since 0 XOR 0 == 0.
      bits[i] ^= other.bits[i];
    }
  }

  /**
   * Appends the numBits least significant bits of value, from the most significant
   * of those bits down to the least significant one.
   * @param value bits to append
   * @param numBits number of bits to append, between 0 and 32
   */
  public void appendBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }
    
    // Growing once up front means the per-bit appends below never have to grow the array.
    ensureCapacity(size + numBits);
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      // Takes bits from the highest requested one down, e.g. value 0b101 with numBits 3 appends
      // true, false, true.
      appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }
  }
  
  public void appendBit(boolean bit) {
    ensureCapacity(size + 1);
    if (bit) {
      bits[size / 32] |= 1 << (size & 0x1F);
    }
    size++;
  }

  public void appendBitArray(BitArray other) {
    int otherSize = other.size;
    // otherSize is read before the loop, so appending an array to itself copies its original bits
    // once and then stops.
    ensureCapacity(size + otherSize);
    for (int i = 0; i < otherSize; i++) {
      appendBit(other.get(i));
    }
  }

  /**
   * Packs 8 bits per byte with the first bit in the high bit (0x80). Bits read past size come out
   * as 0 while they are still inside the backing array.
   */
  public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
    for (int i = 0; i < numBytes; i++) {
      int theByte = 0;
      for (int j = 0; j < 8; j++) {
        if (get(bitOffset)) {
          theByte |= 1 << (7 - j);
        }
        bitOffset++;
      }
      array[offset + i] = (byte) theByte;
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(size + size / 8 + 1);
    for (int i = 0; i < size; i++) {
      // A space goes before every group of 8 bits, so non-empty output starts with a space.
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(get(i) ? 'X' : '.');
    }
    return result.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitArray)) {
      return false;
    }
    BitArray other = (BitArray) o;
    // Compares whole backing arrays, so equal bits stored in arrays of different length are not
    // equal.
    return size == other.size && Arrays.equals(bits, other.bits);
  }

  @Override
  public int hashCode() {
    return 31 * size + Arrays.hashCode(bits);
  }

  @Override
  public BitArray clone() {
    return new BitArray(bits.clone(), size);
  }

  private void ensureCapacity(int size) {
    if (size > bits.length * 32) {
      int[] newBits = makeArray(size);
      System.arraycopy(bits, 0, newBits, 0, bits.length);
      bits = newBits;
    }
  }

  private static int[] makeArray(int size) {
    // Rounds up to whole ints: 32 bits need 1 int, 33 need 2.
    return new int[(size + 31) / 32];
  }

  public int getSizeInBytes() {
    // Rounds up to whole bytes: 9 bits give 2.
    return (size+7)/8;
  }
}
