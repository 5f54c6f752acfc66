/*
 * Holds an integer type code and an object array, both set by the constructor.
 */
package momo;

public final class TypedData
{
	private int type;
	
	private Object[] data;
	
	public TypedData(int type, Object[] data)
	{
		this.type = type;
		this.data = data;
	}
	
	public final int getType()
	{
		return type;
	}
	
	public final Object[] getData()
	{
		return data;
	}
}
