/*
 * Rectangle with an integer origin and size. Right and bottom edges are derived as origin plus
 * extent, and point tests treat those edges as outside.
 */
package com.pelrivel.game.framework2d;

public final class Rect
{
	public int x;
	public int y;
	public int width;
	public int height;
	
	public final int getRight()
	{
		return x + width;
	}
	
	public final int getBottom()
	{
		return y + height;
	}
	
	public Rect()
	{
	}
	
	public Rect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Left and top edges are inside, right and bottom edges outside: Rect(0, 290, 30, 30) contains
	 * (0, 290) but not (30, 290).
	 */
	public final boolean contains(int x, int y)
	{
		return (this.x <= x && x < this.x+this.width && this.y <= y && y < this.y+this.height);
	}
	
	public final String toString()
	{
		return new String(new StringBuffer("X:").append(x).append(" Y:").append(y).append(" Width:").append(width).append(" Height:").append(height).toString());
	}
}
