/*
 * Loads the game data file at startup into stage names, chapters, resource paths, hint texts and
 * script variables, then restores or seeds saved progress from a record store; onLoad then queues
 * the first scene. Holds run state that scenes share: score, lives, coins, level, stage path and
 * number, and two five-entry score tables kept in descending order. saveData writes progress in
 * exactly the field order loadSaveData reads it, into a single record. One music sound is loaded
 * at a time, keyed by its resource-path index, and soundOn and the app's pause and resume start or
 * stop it.
 */
package momo;

import com.pelrivel.game.framework2d.Game;
import com.pelrivel.game.framework2d.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Sound;

public final class MomoGame extends Game
{
	
	public static boolean menuButtonsEnabled = true;
	
	public static boolean debugMode = false;
	
	/**
	 * With the half-open contains test this covers x 0 to 29 and y 290 to 319.
	 */
	public static final Rect menuButtonRect = new Rect(0, 290, 30, 30);
	
	static
	{
		new Rect(210, 290, 30, 30);
	}
	
	/**
	 * Number of lives of the player.
	 */
	private int lives = 3;
	
	/**
	 * Stage name dictionary.
	 */
	private String[] stageNames;
	
	/**
	 * Animated tile chapters.
	 */
	private Chapter[] chapters;
	
	/**
	 * Resource paths: music, sound effects and tile sheets.
	 */
	private String[] resourcePaths;
	
	/**
	 * Hint text dictionary.
	 */
	private String[] hintTexts;
	
	/**
	 * addScore and subtractScore keep this within 0 to 999999; setScore stores any value
	 * unchecked.
	 */
	private int score = 0;
	
	/**
	 * loadMusic sets this together with currentIndex, and unloadMusic clears both.
	 */
	private Sound currentMusic;
	
	/**
	 * Determines the current index of the currently loaded sound.
	 */
	private int currentIndex = -1;
	
	/**
	 * Loads and optionally plays the sound at the given index.
	 * @param value
	 * @param looping
	 */
	public final void loadMusic(int value, boolean looping)
	{
		// Asking for the index already loaded does nothing, so the sound is not restarted and its
		// looping flag is unchanged.
		if(currentIndex != value)
		{
			// The previous sound is released first, so the manager holds at most one music
			// resource from this method.
			unloadMusic();
			
			currentIndex = value;
			
			// value must be a valid index into resourcePaths read from the database.
			currentMusic = getManager().loadSound(resourcePaths[value]);
			currentMusic.setLooping(looping);
			
			// Plays immediately only while soundOn is true, the same condition under which
			// setSoundOn(true) plays.
			if(soundOn)
			{
				currentMusic.play();
			}
		}
	}	
	
	/**
	 * Unloads the currently loaded sound.
	 */
	public final void unloadMusic()
	{
		// -1 means nothing is loaded, and this guard keeps resourcePaths from being indexed with
		// -1.
		if(currentIndex != -1)
		{
			// Unloads by the same path string that loadMusic passed to loadSound.
			getManager().unload(resourcePaths[currentIndex]);
			currentMusic = null;
			currentIndex = -1;
		}
	}
	
	/**
	 * Script variables.
	 */
	private int[] variables;
	
	public final String getStageName(int index)
	{
		return stageNames[index];
	}
	
	public final Chapter getChapter(int index)
	{
		return chapters[index];
	}
	
	public final String getResourcePath(int index)
	{
		return resourcePaths[index];
	}
	
	/**
	 * Indexes the variables list read from the data file; an index outside it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int getVariable(int index)
	{
		return variables[index];
	}
	
	public final void setVariable(int index, int value)
	{
		variables[index] = value;
	}
	
	protected final void onLoad()
	{	
		// addObject is deferred, so the logo scene joins the object list at the start of the first
		// unpaused frame.
		addObject(new LogoScene(this));
	}
	
	/**
	 * Reads the game database and the saved data.
	 */
	protected final void onCreate()
	{
		// The database is a sequence of int-prefixed lists: stage names, chapters, resource paths,
		// hint texts, variables. The read order must match the file exactly.
		InputStream input = getClass().getResourceAsStream("/Momo.edb");
		DataInputStream is = new DataInputStream(input);

		try
		{
			// Each list starts with an int count; readUTF then takes a two-byte length followed by
			// modified UTF-8 bytes for each string.
			int count = is.readInt();
			stageNames = new String[count];
			
			for(int i = 0; i < stageNames.length; ++i)
			{
				stageNames[i] = is.readUTF();
			}
			
			count = is.readInt();
			chapters = new Chapter[count];
			
			for(int i = 0; i < chapters.length; ++i)
			{
				// Each chapter is stored as a path, a block count, then for every block an int
				// type, an int byte length and the raw bytes; a block of 3 bytes therefore takes 4
				// + 4 + 3 = 11 bytes.
				String path = is.readUTF();
				chapters[i] = new Chapter(path);
				
				DataBlock[] blocks = new DataBlock[is.readInt()];
        
				for(int j = 0; j < blocks.length; ++j)
				{
					int blockType = is.readInt();

					int bytesCount = is.readInt();
					byte[] bytes = new byte[bytesCount];
					// readByte throws EOFException if the file ends early, and the catch below
					// reports it.
					for(int k = 0; k < bytesCount; ++k)
					{
						bytes[k] = is.readByte();
					}

					blocks[j] = new DataBlock(blockType, bytes);
				}   

				chapters[i].setEntries( blocks );
			}
			
			count = is.readInt();
			resourcePaths = new String[count];
			
			for(int i = 0; i < resourcePaths.length; ++i)
			{
				resourcePaths[i] = is.readUTF();
			}	
			
			count = is.readInt();
			hintTexts = new String[count];
			
			for(int i = 0; i < hintTexts.length; ++i)
			{
				hintTexts[i] = is.readUTF();
			}
			
			count = is.readInt();
			variables = new int[count];
			
			for(int i = 0; i < variables.length; ++i)
			{
				variables[i] = is.readInt();
			}		
			
			is.close();
		}
		catch (IOException e)
		{
			// An error part way through leaves the arrays not yet read as null, and startup still
			// goes on to loadSaveData.
			e.printStackTrace();
		}
		
		
		// Runs after the data file so that saved progress can override the defaults.
		loadSaveData();
	}
	
	protected final void onResume()
	{

		// startApp calls this before the game objects are resumed.
		if(currentMusic != null)
		{
			currentMusic.play();
		}
	}
	
	protected final void onPause()
	{
		
		if(currentMusic != null)
		{
			currentMusic.stop();
		}
	}
	
	protected final void onDestroy()
	{
		// Runs after the framework has disposed every game object, releasing everything the
		// resource manager still caches.
		getManager().clear();
	}
	
	public final int getLives()
	{
		return lives;
	}
	
	public final void setLives(int value)
	{
		lives = value;
	}
	
	public final int getScore()
	{
		return score;
	}
	
	public final void setScore(int value)
	{
		score = value;
	}
	
	public final void addScore(int value)
	{
		score += value;
		// Caps the total: 999990 plus 50 gives 1000040, which is stored as 999999.
		score = score > 999999 ? 999999 : score;
	}
	
	public final void subtractScore(int value)
	{
		score -= value;
		// Floors the total at zero: 30 minus 50 gives 0.
		score = score < 0 ? 0 : score;
	}
	
	private boolean stageCleared;
	
	private boolean bonusUnlocked;
	
	private int level;
	
	public final boolean isStageCleared()
	{
		return stageCleared;
	}
	
	public final void setStageCleared(boolean value)
	{
		stageCleared = true;
	}

	public final boolean isBonusUnlocked()
	{
		return bonusUnlocked;
	}
	
	public final void setBonusUnlocked(boolean value)
	{
		bonusUnlocked = true;
	}
	

	public final int getLevel()
	{
		return level;
	}
	
	public final void setLevel(int value)
	{
		level = value;
	}

	/**
	 * An empty record means there is no saved progress yet, so the defaults are set and written
	 * out at once.
	 */
	private void loadSaveData()
	{  
		byte[] data = ScriptEvent.loadSaveData();
		if(data.length == 0)
		{
			stageCleared = false;
			bonusUnlocked = false;
			currentStagePath = "/stage/1.emd";
			stageNumber = 0;
			
			// Index 0 holds the best score, so each table descends from index 0 to index 4.
			normalScores[4] = 40000;
			normalScores[3] = 80000;
			normalScores[2] = 120000;
			normalScores[1] = 160000;
			normalScores[0] = 200000;
			
			expertScores[4] = 100000;
			expertScores[3] = 200000;
			expertScores[2] = 300000;
			expertScores[1] = 400000;
			expertScores[0] = 500000;
			
			// Writing here stores real data, so the next launch reads progress instead of seeding
			// the defaults again.
			saveData();
			return;
		}
		
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			// The fields are read in the same order saveData writes them; any change to one method
			// must be mirrored in the other.
			stageCleared = is.readBoolean();
			bonusUnlocked = is.readBoolean();
			currentStagePath = is.readUTF();
			stageNumber = is.readInt();
			
			for(int i = 0; i < normalScores.length; ++i)
			{
				normalScores[i] = is.readInt();
			}
			
			for(int i = 0; i < expertScores.length; ++i)
			{
				expertScores[i] = is.readInt();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Serialises progress and stores it as the first record of the "Record" store, overwriting
	 * that record if it exists or adding it if not.
	 */
	public final void saveData()
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(buffer);
		
		try
		{
			os.writeBoolean(stageCleared);
			os.writeBoolean(bonusUnlocked);
			os.writeUTF(currentStagePath);
			os.writeInt(stageNumber);
			
			for(int i = 0; i < normalScores.length; ++i)
			{
				os.writeInt(normalScores[i]);
			}
			
			for(int i = 0; i < expertScores.length; ++i)
			{
				os.writeInt(expertScores[i]);
			}
			
			byte[] data = buffer.toByteArray();
			
			RecordStore store = null;	
			
			try
			{
				store= RecordStore.openRecordStore("Record", true);
				// With no filter or comparator the enumeration order is not defined, so the code
				// relies on the store holding a single record.
				RecordEnumeration en = store.enumerateRecords(null, null, true);

				if(!en.hasNextElement()) 
				{
					store.addRecord(data, 0, data.length);
				}

				else
				{
					// Overwrites the record whose id comes first, which is the placeholder that
					// ScriptEvent.loadSaveData may have added.
					store.setRecord(en.nextRecordId(), data, 0, data.length);
				}
			}
			catch (RecordStoreFullException e)
			{
				e.printStackTrace();
			}
			catch (RecordStoreNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// store stays null when opening fails, so there is nothing to close.
					if(store != null)
					{
						store.closeRecordStore();
					}
				}
				catch (RecordStoreNotOpenException e)
				{
					e.printStackTrace();
				}
				catch (RecordStoreException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				os.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private String currentStagePath;
	
	public final String getCurrentStagePath()
	{
		return currentStagePath;
	}
	
	public final void setCurrentStagePath(String value)
	{
		currentStagePath = value;
	}
	
	private int stageNumber;
	
	public final int getStageNumber()
	{
		return stageNumber;
	}
	
	public final void setStageNumber(int value)
	{
		stageNumber = value;
	}
	
	/**
	 * Five-entry tables sorted from highest to lowest; addNormalScore and addExpertScore keep that
	 * order.
	 */
	private int[] normalScores = new int[5];
	private int[] expertScores = new int[5];
	
	public final int[] getNormalScores()
	{
		return normalScores;
	}
	
	public final int[] getExpertScores()
	{
		return expertScores;
	}
	
	/**
	 * addCoin and spendCoins keep this within 0 to 999.
	 */
	private int coins = 0;

	public final int getCoins()
	{
		return coins;
	}
	
	private boolean soundOn;
	
	/**
	 * Plays or stops the current sound.
	 * @param value
	 */
	public final void setSoundOn(boolean value)
	{
		// Stores the flag so that later loadMusic calls decide from it whether to play.
		soundOn = value;
		
		if(soundOn)
		{
			if(currentMusic != null)
			{
				currentMusic.play();
			}
		}
		else
		{
			if(currentMusic != null)
			{
				currentMusic.stop();
			}
		}
	}
	
	public final void addCoin(int value)
	{
		coins++;
		// Caps the count at 999.
		coins = coins > 999 ? 999 : coins;
	}
	
	public final void spendCoins(int value)
	{
		// Floors the count at zero: 5 coins minus 8 gives 0.
		coins -= value;
		coins = coins < 0 ? 0 : coins;
	}
	
	/**
	 * Inserts the current score into the descending expert table. With [500000, 400000, 300000,
	 * 200000, 100000] and a score of 350000, index becomes 2, entries shift down one place, and
	 * the table becomes [500000, 400000, 350000, 300000, 200000].
	 */
	public final void addExpertScore()
	{
		// Make sure no duplicates exist.
		for(int i = 0; i < expertScores.length; ++i)
		{
			// A score equal to any entry leaves the table unchanged, so the same score is never
			// listed twice.
			if(score == expertScores[i])
			{
				return;
			}
		}
		
		int index = expertScores.length;
		
		// index is the first slot whose score is lower than the current score; it stays at the
		// table length when no entry is lower.
		for(int i = 0; i < expertScores.length; ++i)
		{
			if(score > expertScores[i])
			{
				index = i;
				break;
			}
		}
		
		// The shift moves entries from index onward down one slot, so the last entry drops off the
		// table.
		for(int i = expertScores.length - 1; i > index; --i)
		{
			expertScores[i] = expertScores[i - 1];
		}
		
		// A score of 50000 leaves index at 5, so the shift loop does not run and nothing is
		// written.
		if(index != expertScores.length)
		{
			expertScores[index] = score;
		}
		
		return;
	}
	
	/**
	 * Same insertion as addExpertScore, applied to the normal table: with the default table a
	 * score of 130000 lands at index 2.
	 */
	public final void addNormalScore()
	{
		// Make sure no duplicates exist.
		for(int i = 0; i < normalScores.length; ++i)
		{
			if(score == normalScores[i])
			{
				return;
			}
		}
		
		int index = normalScores.length;
		
		for(int i = 0; i < normalScores.length; ++i)
		{
			if(score > normalScores[i])
			{
				index = i;
				break;
			}
		}
		
		for(int i = normalScores.length - 1; i > index; --i)
		{
			normalScores[i] = normalScores[i - 1];
		}

		if(index != normalScores.length)
		{
			normalScores[index] = score;
		}
		
		return;
	}
}
