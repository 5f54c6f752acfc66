package unnamed;

/**
 * A named sequence of frames together with its image source.
 *
 */
public final class Animation
{
	private String name;
	private Frame[] frames;
	/**
	 * One image source serves every frame of the animation.
	 */
	private ImageSource imageSource;
	
	/**
	 * @param name  name of the animation
	 * @param frames array of all frames of the animation
	 * @param imageSource image source of the frames
	 */
	public Animation(String name, Frame[] frames, ImageSource imageSource)
	{
		this.name = name;
		// The array is stored as given, without a copy, so changes made by the caller show up
		// here.
		this.frames = frames;
		this.imageSource = imageSource;
	}
	
	public final String getName()
	{
		return name;
	}
	
	/**
	 * This reads frames.length, so a null frames array throws NullPointerException here rather
	 * than in the constructor.
	 */
	public final int getFrameCount()
	{
		return frames.length;
	}
	
	/**
	 * There is no bounds check: an index outside 0 to getFrameCount() - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final Frame getFrame(int i)
	{
		return frames[i];
	}
	
	public final ImageSource getImageSource()
	{
		return imageSource;
	}
}
