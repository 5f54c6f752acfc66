/*
 * Pairs an int tag with a byte array and reads back the tag, the array length and single bytes by
 * index.
 */
package momo;

public final class DataBlock
{
  private int tag;
  private byte[] data;

  public DataBlock(int tag, byte[] d)
  {
    this.tag = tag;
    this.data = d;
  }

  public final int getTag()
  {
    return tag;
  }

  public final int getLength()
  {
    return data.length;
  }

  public final byte getByte(int i)
  {
    return data[i];
  }
}
