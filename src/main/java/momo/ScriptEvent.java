/*
 * Builds a script event from a step's code and arguments, choosing its starting active flag and
 * any working data by code, and also reads the saved-progress record. Codes 0 and 33 start active,
 * and code 0 also gets two zero counters. Codes 17 and 20 take their active flag from a Boolean
 * argument. Code 18 starts active with one counter. Codes 1 to 16 and 19 start inactive, and all
 * other codes leave active false and data null.
 */
package momo;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ScriptEvent
{
	private int type;
	
	private Object[] params;
	
	private Object[] data;
	
	private boolean active;
	
	public final boolean isActive()
	{
		return active;
	}
	
	public ScriptEvent(Step step)
	{
		type = step.getCode();
		params = step.getArgs();
		
		switch(type)
		{

			// Code 0 falls through into case 33, so it gets both the counters and active set to
			// true.
			case 0:
				data = new Object[2];
				data[0] = new Integer(0);
				data[1] = new Integer(0);
				// falls through
			case 33:
				active = true;
			break;
			
			case 1:
				active = false;
			break;
			
			case 2:
				active = false;
			break;
			
			case 3:
				active = false;
			break;
			
			case 4:
				active = false;
			break;
			
			case 5:
				active = false;
			break;
			
			case 6:
				active = false;
			break;
			
			case 7:
				active = false;
				// falls through
			case 8:
				active = false;
			break;
			
			case 9:
				active = false;
				// falls through
			case 10:
				active = false;
			break;
			
			case 11:
				active = false;
			break;
			
			case 12:
				active = false;
			break;
			
			case 13:
				active = false;
			break;
			
			case 14:
				active = false;
			break;
			
			case 15:
				active = false;
			break;
			
			case 16:
				active = false;
			break;
	
			case 17:
				// params[11] must hold a Boolean; data[0] is left null while slots 1 to 3 start at
				// zero.
				active = (Boolean) params[11];		
				data = new Object[4];
				data[1] = new Integer(0);
				data[2] = new Integer(0);
				data[3] = new Integer(0);
			break;
				
			case 18:
				active = true;
				data = new Object[1];
				data[0] = new Integer(0);
			break;
			
			case 19:
				active = false;
			break;
			
			case 20:
				// params[4] must hold a Boolean.
				active = (Boolean) params[4];
			break;
			
			case 21:
			break;
			
			case 22:
			break;
			
			case 23:
			break;
			
			case 24:
			break;
			
			case 26:
			break;
			
			case 27:
			break;
			
			case 28:
			break;
			
			case 29:
			break;
			
			case 30:
			case 31:
			break;
			
			default:
			break;
			
		}

	}
	
	public final int getType()
	{
		return type;
	}
	
	public final Object[] getParams()
	{
		return params;
	}
	
	public final Object[] getData()
	{
		return data;
	}
	
	private ScriptEvent()
	{
	}
	
	/**
	 * Opens or creates the "Record" store and returns the bytes of its first record, or an empty
	 * array when there are none. MomoGame treats an empty array as a first run.
	 */
	public static byte[] loadSaveData()
	{
		RecordStore store = null; 
		byte[] data = new byte[0];
		
		try
		{
			store = RecordStore.openRecordStore("Record", true);
			RecordEnumeration en = store.enumerateRecords(null, null, true);
			
			if(!en.hasNextElement()) 
			{
				// Adds an empty placeholder so the store is never left empty, and saveData later
				// overwrites that record with setRecord.
				store.addRecord(data, 0, data.length);
			}

			if(en.hasNextElement())
			{
				data = en.nextRecord();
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
		
		// An empty stored record can be returned as null, so it is turned into a zero-length array
		// here for the caller's length check.
		if(data == null)
		{
			data = new byte[0];
		}
		
		return data;
	}
}
