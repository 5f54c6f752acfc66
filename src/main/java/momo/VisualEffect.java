package momo;

import unnamed.Animator;

/**
 * An animation to draw once at a map position.
 */
public final class VisualEffect
{
	private Animator animator;
	
	private int x;
	
	private int y;
	
	/**
	 * No setters exist, so the animator and position stay as constructed.
	 */
	public VisualEffect(Animator animator, int x, int y)
	{
		this.animator = animator;
		this.x = x;
		this.y = y;
	}
	
	public final Animator getAnimator()
	{
		return animator;
	}
	
	public final int getX()
	{
		return x;
	}
	
	public final int getY()
	{
		return y;
	}
}
