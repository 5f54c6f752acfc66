package com.pelrivel.game.framework2d;

/**
 * A point.
 */
public final class Point
{
	/**
	 * X axis coordinate.
	 */
	public int x;
	
	/**
	 * Y axis coordinate.
	 */
	public int y;
	
	/**
	 * Initializes a new instance of the Point class.
	 */
	public Point()
	{
	}
	
	/**
	 * Initializes a new instance of the Point class.
	 * @param x
	 * @param y
	 */
	public Point(int x, int y)
	{
		// Fields are public and mutable. The empty constructor leaves both at 0.
		this.x = x;
		this.y = y;
	}
}
