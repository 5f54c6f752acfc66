package com.pelrivel.game.framework2d;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CanvasPainter;
import unnamed.GameComponent;
import unnamed.GameView;
import unnamed.Input;
import unnamed.KeyFlags;
import unnamed.ObjectList;
import unnamed.ResourceCache;
import unnamed.SortedList;

/**
 * A general game class. Manages the main game loop.
 * This runs as a thread.
 */
public abstract class Game extends MIDlet implements Runnable
{
	// - Canvas used for rendering.
	private GameView canvas = new GameView();
	
	// - Graphics object used for buffering. 
	private CanvasPainter graphics = new CanvasPainter(canvas.getGraphics(), canvas.getWidth(), canvas.getHeight());
	
	// - Paused game status. Default is false.
	private boolean paused = false;
	
	// - Running game status. Default is false.
	private boolean running;
	
	// - The game thread, started by the first startApp().
	private Thread thread;
	
	/**
	 * Target frame period in milliseconds. Frames whose work finishes sooner sleep out the rest,
	 * so 50 caps the loop near 20 frames per second.
	 */
	private long frameDelay = 50;			
	
	// - All the game components in object list.
	private SortedList					objects	= new SortedList();
	
	// - Objects that need to be added in the next update call.
	private ObjectList					addQueue = new ObjectList();
	
	// - Objects that need to be removed in the next update call.
	private ObjectList					removeQueue = new ObjectList();
	
	/**
	 * Shared resource cache. onDestroy of subclasses may clear it after the loop ends.
	 */
	private ResourceCache manager = new ResourceCache();
	
	/**
	 * Milliseconds spent on the last frame's work, not counting the end-of-frame sleep.
	 */
	private long frameTime;
	
	/**
	 * Counts only unpaused frames. Paused iterations never increment it.
	 */
	private long frameCount;
	
	/**
	 * Initial game configuartions.
	 */
	public Game()
	{
		// The loop runs until stop() or destroyApp() clears this; the current iteration still
		// finishes.
		running = true;
				
		// - Start paused until the application is started.
		paused = true;
	}
	
	/**
	 * Get the game canvas.
	 * @return The canvas.
	 */
	public final GameView getCanvas()
	{
		return canvas;
	}

	/**
	 * Get game graphics object.
	 * @return The graphics.
	 */
	public final CanvasPainter getGraphics()
	{
		return graphics;
	}
	
	/**
	 * Get the resource manager.
	 * @return The manager.
	 */
	public final ResourceCache getManager()
	{
		return manager;
	}
	
	/**
	 * Executed when game is being destroyed.
	 */
	protected void destroyApp(boolean unconditional)
	{
		// Only ends the loop. Cleanup and notifyDestroyed() happen on the game thread after its
		// last iteration.
		running = false;
	}
	
	/**
	 * Executed when game is being paused.
	 */
	protected void pauseApp()
	{
		if(running)
		{
			onPause();
			
			for(int i = 0; i < objects.size(); ++i)
			{
				GameComponent object = (GameComponent) objects.get(i);
				object.onPause();
			}
			
			paused = true;
		}
	}
	
	/**
	 * Executed when game is being started.
	 */
	protected void startApp()
	{	
		// - Reset the game canvas.
		Display.getDisplay(this).setCurrent(canvas);
		
		if(running)
		{
			onResume();
			
			for(int i = 0; i < objects.size(); ++i)
			{
				GameComponent object = (GameComponent) objects.get(i);
				object.onResume();
			}
			
			paused = false;
		}	
		
		// - The game thread starts once the MIDlet is built; a start after a pause keeps it.
		if(thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Stops the game thread.
	 */
	public final void stop()
	{
		this.running = false;
	}
	
	/**
	 * Adds object in the next call.
	 * @param object
	 */
	public final void addObject(GameComponent object)
	{
		// Deferred. The object is started and inserted at the start of the next unpaused frame,
		// not during the current pass.
		addQueue.add(object);
	}
	
	/**
	 * Removes an object from the list in the next call.
	 * @param object
	 */
	public final void removeObject(GameComponent object)
	{
		// Deferred. Removal and dispose() happen at the start of the next unpaused frame.
		removeQueue.add(object);
	}
	
	/**
	 * Finds a game component by its name.
	 * @param name
	 * @return The game component.
	 */
	public final GameComponent findObject(String name)
	{
		// Linear scan returning the first match, or null. Every listed object must have a non-null
		// name, since equals is called on it.
		int i = 0;
		while(i < objects.size())
		{
			GameComponent object = (GameComponent) objects.get(i);
			
			if(object.getName().equals(name))
			{
				return object;
			}
			++i;
		}
		return null;
	}
	
	public void run()
	{	
		onCreate();
		onLoad();
		
		long time = 0;
		
		while(running)
		{	
			// Input is polled even while paused, so key state stays current when play resumes.
			KeyFlags.update();
			
			Input.update();
			
			if(paused)
			{
				// - We don't want this to be running while
				//   the application is paused.
				try
				{
					// Polls at 200 ms instead of spinning while paused.
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			else
			{   
				time = System.currentTimeMillis();
				
				boolean gcDetected = false;
				
				// - Remove the objects in queue list.
				while(removeQueue.size() != 0)
				{
					// Removals run before additions, so an object queued for both in the same
					// frame ends up added.
					gcDetected = true;
					
					GameComponent object = (GameComponent) removeQueue.get(0);
					removeQueue.removeAt(0);
					objects.remove(object);

					object.dispose();
				}
				
				if(gcDetected)
				{				
					// After any removal the loop requests a collection and stalls 200 ms, which
					// lengthens that frame.
					System.gc();
					
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				// - Add the objects in queue list to the object list.		
				while(addQueue.size() != 0)
				{
					GameComponent object = (GameComponent) addQueue.get(0);
					// start() and init() run before insertion, so the object's first draw
					// already sees its initial state.
					object.start();
					object.init();
					addQueue.removeAt(0);
					// Inserted in sorted position so the draw pass keeps the list's order.
					objects.insertSorted(object);
				}

				// Every enabled object gets update() each frame before any drawing. Drawing
				// itself is gated by isVisible().
				for(int i = 0; i < objects.size(); ++i)
				{
					GameComponent object = (GameComponent) objects.get(i);
					
					if(object.isEnabled())
					{
						object.update();
					}
				}
				
				for(int i = 0; i < objects.size(); ++i)
				{
					GameComponent object = (GameComponent) objects.get(i);
					
					if(object.isVisible())
					{
						object.draw(graphics);
					}
				}

				// Presents everything drawn this frame in one flush.
				canvas.flushGraphics();
				
				time = System.currentTimeMillis() - time;

				frameTime = time;

				// Sleep for the rest of the period, for example 30 ms of work gives a 20 ms sleep.
				// Work longer than frameDelay gets no sleep and no catch-up.
				if(time < frameDelay)
				{
					try
					{
						Thread.sleep(frameDelay - time);
					}
					catch(InterruptedException e)
					{

					}
				}

				++frameCount;

				
			}
		}
		
		// Objects still in the list are reset before onDestroy(). Queued but unadded objects are
		// not.
		for(int i = 0; i < objects.size(); ++i)
		{
			GameComponent object = (GameComponent) objects.get(i);
			object.dispose();
		}
		
		onDestroy();
		notifyDestroyed();
	}
	
	/**
	 * Executed when game is being created. 
	 * All the allocation of game objects should be here.
	 */
	protected abstract void onCreate();
	
	/**
	 * Executed when game is being loaded. 
	 * All the initialization of game objects is here.
	 */
	protected abstract void onLoad();
	
	/**
	 * Executed when game is being destroyed. 
	 * All the termination of game objects is here. 
	 */
	protected abstract void onDestroy();
	
	/**
	 * Executed when game is being stopped.
	 */
	protected abstract void onPause();
	
	/**
	 * Executed when game is being started.
	 */
	protected abstract void onResume();
}
