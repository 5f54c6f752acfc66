package unnamed;

/**
 * A named sequence of frames together with its image source.
 *
 */
public final class AnimationSet2
{
	private String name;
	private Frame[] sequences;
	private ImageSource skeleton;
	
	/**
	 * @param name  name of the animation
	 * @param frames array of all frames of the animation
	 * @param skeleton image source of the frames
	 */
	public AnimationSet2(String name, Frame[] frames, ImageSource skeleton)
	{
		this.name = name;
		// The array is stored as given, without a copy, so changes made by the caller show up
		// here.
		this.sequences = frames;
		this.skeleton = skeleton;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final int getFrameCount()
	{
		return sequences.length;
	}
	
	/**
	 * There is no bounds check: an index outside 0 to getFrameCount() - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final Frame getFrame(int i)
	{
		return sequences[i];
	}
	
	public final ImageSource getSkeleton()
	{
		return skeleton;
	}
}
