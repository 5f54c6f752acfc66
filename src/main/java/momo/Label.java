/*
 * Declares only a constructor that takes a text and a color.
 */
package momo;

public final class Label
{
	public Label(String text,int color)
	{
	}
}
