/*
 * Builds the menu tree for running connection tests and for browsing their saved result logs. The
 * constructor creates six ConnectionTestHarness objects through initAllTests, fills one submenu
 * per harness with that harness's test names, and hangs those submenus under a test menu and a
 * main menu. Picking a test calls setTestIndex on its harness, and startTest then hands the
 * display to that harness and runs it on a new thread, keeping it in activeTest for
 * cancelAllTests. The status branch lists result files under TestResults and shows the last lines
 * of the one picked. logEntries links the two status actions, so the list must be built before an
 * entry can be read.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.display.Transition;
import com.belravan.ext.ui.Menu;
import com.belravan.ext.util.Log;
import com.belravan.storage.PenletStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class ConnectionTestMenu 
{
	private ConnectionTest app;
	
	Menu mainMenu;
	/**
	 * File names from the last directory listing, in the same order as the statusMenu items, so a
	 * status menu index picks its file.
	 */
	String logEntries[];
	
	private ConnectionTestHarness fileDownloadTest;
	private ConnectionTestHarness pingTest;
	private ConnectionTestHarness batteryTest;
	/**
	 * The harness last started by startTest and read by cancelAllTests; it stays null until a test
	 * starts.
	 */
	private ConnectionTestHarness activeTest;
	private ConnectionTestHarness fileUploadTest;
	private ConnectionTestHarness networkInfoTest;
	private ConnectionTestHarness rangeTest;
	
	Menu statusMenu;
	Menu testRunLogTextMenu;
	
	public ConnectionTestMenu(ConnectionTest pn)
	{
		app = pn;
		//Create test objects
		initAllTests();

		//Create Status Menu
		statusMenu = new Menu();
		// One text menu is shared by every status entry, and its lines are replaced each time an
		// entry is picked.
		testRunLogTextMenu = new Menu();
		
		//Create battery tests menu
		Menu batteryTestsMenu = new Menu();
		// Stops at the first null from getTestString, so items follow the harness's own test
		// order. The same action is attached to every item and tells them apart only by the index
		// it receives.
		for(int i = 0; batteryTest.getTestString(i) != null; i++)
		{
			batteryTestsMenu.add(batteryTest.getTestString(i), selectBatteryTestAction);
		}
		
		//Create network info tests menu
		Menu networkInfoMenu = new Menu();
		for(int i = 0; networkInfoTest.getTestString(i) != null; i++)
		{
			networkInfoMenu.add(networkInfoTest.getTestString(i), selectNetworkInfoAction);
		}

		//Create Range Tests menu
		Menu rangeTestMenu = new Menu();
		for(int i = 0; rangeTest.getTestString(i) != null; i++)
		{
			rangeTestMenu.add(rangeTest.getTestString(i), selectRangeTestAction);
		}

		//Create file download menu
		Menu fileDownloadMenu = new Menu();
		for(int i = 0; fileDownloadTest.getTestString(i) != null; i++)
		{
			fileDownloadMenu.add(fileDownloadTest.getTestString(i), fileDownloadTestAction);
		}
        
		//Create file upload menu
		Menu fileUploadMenu = new Menu();
		for(int i = 0; fileUploadTest.getTestString(i) != null; i++)
		{
			fileUploadMenu.add(fileUploadTest.getTestString(i), fileUploadTestAction);
		}
        
		//Create ping test menu
		Menu pingTestMenu = new Menu();
		for(int i = 0; pingTest.getTestString(i) != null; i++)
		{
			pingTestMenu.add(pingTest.getTestString(i), selectPingTestAction);
		}

		//Create main testing menu
		Menu testMenu = new Menu();
		testMenu.add("Battery tests", batteryTestsMenu);
		testMenu.add("View network info",networkInfoMenu);
		testMenu.add("Range tests",rangeTestMenu);
		testMenu.add("Ping tests", pingTestMenu);
		testMenu.add("File Downloads", fileDownloadMenu);
		testMenu.add("File Uploads", fileUploadMenu);
		
		//Create main Menu
		mainMenu = new Menu();
		// initAllTestsAction is attached here, so entering the test branch replaces every harness
		// with a new one before a test is picked.
		mainMenu.add("Select a test to run", null,null,  initAllTestsAction, testMenu );
		// populateStatusMenuAction rebuilds statusMenu and logEntries each time this branch is
		// entered.
		mainMenu.add("Check Status from previous tests", null, null, populateStatusMenuAction, statusMenu);
	}

	
	
	/**
	 * Each harness gets a different integer first argument, and all get false. Replacing a field
	 * does not stop a harness already running on its own thread; cancelAllTests kills the active
	 * one before calling this.
	 */
	private void initAllTests()
	{
		fileDownloadTest = new ConnectionTestHarness(1, app, false);
		fileUploadTest = new ConnectionTestHarness(5, app, false);
		pingTest = new ConnectionTestHarness(2, app, false);
		batteryTest = new ConnectionTestHarness(4, app, false);
		networkInfoTest = new ConnectionTestHarness(6, app, false);
		rangeTest = new ConnectionTestHarness(7, app, false);
	}
	
	
	/* MENU ACTIONS 
	 * 
	 */
	
	/*
	 * FILE DOWNLOADS
	 */
	private Menu.MenuAction fileDownloadTestAction = new Menu.MenuAction()
    	{
			// If setTestIndex rejects the index, the action logs an error and returns to the main
			// menu instead of starting anything.
			public void execute(Menu menu, int index) 
	        {
				Log.info("fileDownloadTestAction "+menu+" "+index);
				if(fileDownloadTest.setTestIndex(index))
				{
					startTest(fileDownloadTest);
				}
				else
				{
					Log.error("SOMETHING IS REALLY WRONG HERE...");
	    			app.show(mainMenu, Transition.LEFT_TO_RIGHT);
				}
	        }
    	};
    	
    	
	
	/*
	 * SELECT NETWORK INFO
	 */
	private Menu.MenuAction selectNetworkInfoAction = new Menu.MenuAction()
    	{
			// Same pattern as the download action, for the network info harness.
			public void execute(Menu menu, int index) 
	        {
				Log.info("selectNetworkInfoAction "+menu+" "+index);
				if(networkInfoTest.setTestIndex(index))
				{
					startTest(networkInfoTest);
				}
				else
				{
					Log.error("SOMETHING IS REALLY WRONG HERE...");
	    			app.show(mainMenu, Transition.LEFT_TO_RIGHT);
				}
	        }
    	};

    	
	/*
	 * SELECT RANGE TEST
	 */
	private Menu.MenuAction selectRangeTestAction = new Menu.MenuAction()
    	{
			// Same pattern, for the range test harness.
			public void execute(Menu menu, int index) 
	        {
				Log.info("selectRangeTestAction "+menu+" "+index);
				if(rangeTest.setTestIndex(index))
				{
					startTest(rangeTest);
				}
				else
				{
					Log.error("SOMETHING IS REALLY WRONG HERE...");
	    			app.show(mainMenu, Transition.LEFT_TO_RIGHT);
				}
	        }
    	};

	
	/*
	 * FILE UPLOAD TEST ACTION
	 */
	private Menu.MenuAction fileUploadTestAction = new Menu.MenuAction()
	{
		// Same pattern, for the upload harness.
		public void execute(Menu menu, int index) {
			Log.info("fileUploadTestAction "+menu+" "+index);
			if(fileUploadTest.setTestIndex(index))
			{
				startTest(fileUploadTest);
			}
			else
			{
				Log.error("SOMETHING IS REALLY WRONG HERE...");
    			app.show(mainMenu, Transition.LEFT_TO_RIGHT);
			}
			
		}
	};
	
	/*
	 * SELECT PING TEST ACTION
	 */
	private Menu.MenuAction selectPingTestAction = new Menu.MenuAction()
	{
		// Same pattern, for the ping harness.
		public void execute(Menu menu, int index) {
			Log.info("pingTestAction "+menu+" "+index);
			if(pingTest.setTestIndex(index))
			{
				startTest(pingTest);
			}
			else
			{
				Log.error("SOMETHING IS REALLY WRONG HERE...");
    			app.show(mainMenu, Transition.LEFT_TO_RIGHT);
			}
			
		}
	};
	
	/*
	 * SELECT BATTERY TEST ACTION
	 */
	private Menu.MenuAction selectBatteryTestAction = new Menu.MenuAction()
	{
		// Same pattern, for the battery harness.
		public void execute(Menu menu, int index) {
			Log.info("batteryTestAction "+menu+" "+index);
			if(batteryTest.setTestIndex(index))
			{
				startTest(batteryTest);
			}
			else
			{
				Log.error("SOMETHING IS REALLY WRONG HERE...");
    			app.show(mainMenu, Transition.LEFT_TO_RIGHT);
			}
			
		}
	};

	
	/*
	 * STATUS MENU TEST RUN LOG ACTION
	 */
	private Menu.MenuAction statusMenuAction = new Menu.MenuAction() {
				// Reads logEntries[index], so it relies on populateStatusMenuAction having built
				// logEntries in the same order as the items of the menu passed in.
				public void execute(Menu menu, int index) 
				{
					// Removing from the last index down keeps the remaining indices valid while
					// the menu shrinks.
					int idx = testRunLogTextMenu.getItemCount(); //To wipe out old ones
					while(idx > 0)
					{
						testRunLogTextMenu.remove(--idx);
					}
					
					String menuTxt = (String)menu.getText(index);
					
					System.out.println("Menu Title: "+menuTxt);
					// The text checked is the shown suffix, so an entry shown as "BatteryTest"
					// asks for six lines and any other entry asks for three.
					String log[] = getLogEntry(logEntries[index],menuTxt.endsWith("BatteryTest") ? 6 : 3 );  //If battery test, get last six log entries.
					if(log == null)
					{
						// getLogEntry returns null on a short read or an I/O error, and the view
						// then shows one "empty" line.
						testRunLogTextMenu.add("empty");
					}
					else
					{
						for(int j = 0; j < log.length; j++)
						{
							testRunLogTextMenu.add(log[j]);
						}
					}
					// Focus goes to the last item, which is the newest line because getLogEntry
					// puts the newest line last.
					testRunLogTextMenu.setFocusIndex(testRunLogTextMenu.getItemCount()-1);
				}
	};
	

	/**
	 * Kills the active harness only while its thread is alive and has not completed. The display
	 * is handed back even when the test already finished. All harnesses are then replaced, but
	 * activeTest still points at the old one.
	 */
	public Menu.MenuAction cancelAllTests = new Menu.MenuAction() {
			public void execute(Menu menu, int index) 
	        {
	        	Log.info("ConnectionTestMenu: Cancelling tests");
	        	if(activeTest != null)
	        	{
		     		if((activeTest.isAlive()) && !activeTest.didComplete())
	        		{
		     			Log.debug("Killing active test process");
	        			activeTest.Kill();
	        		}
	        		activeTest.manageDisplay(false);

	        	}
	        	initAllTests();
	        }
	};

	
	public Menu.MenuAction initAllTestsAction = new Menu.MenuAction() {
			public void execute(Menu menu, int index) 
	        {
	        initAllTests();
	        }
	};
	
	
    public Menu.MenuAction populateStatusMenuAction = new Menu.MenuAction()
	{
		public void execute(Menu menu, int index) 
		{
			int idx = statusMenu.getItemCount(); //To wipe out old ones
			while(idx > 0)
			{
				statusMenu.remove(--idx);
			}
			
			logEntries = getDirectoryEntries();
	        // Null means there are no matching files or the listing failed. The "Empty" item
	        // carries no action, so logEntries is never indexed for it.
	        if(logEntries == null)
	        {
	    		statusMenu.add("Empty");
	        	return;
	        }
			for(int i=0; i < logEntries.length; i++)
			{
				String entry = logEntries[i];
				//Display only the part after the last '.'
	    		if(entry.indexOf('.') < 0)
	    		{
	    			statusMenu.add(entry, null, null,statusMenuAction, testRunLogTextMenu);
	    		}
	    		else
	    		{
	    			
	    			// For a name such as "a.b.BatteryTest" the menu shows "BatteryTest", while
	    			// logEntries keeps the full name for opening the file.
	    			statusMenu.add(entry.substring(entry.lastIndexOf('.')+1), null, null,statusMenuAction, testRunLogTextMenu );
	    		}
			}
	    }
	};

	
	
	/**
	 * The order matters: the app releases the display before the harness takes it, and the thread
	 * starts only after the harness owns the display.
	 */
	private void startTest(ConnectionTestHarness t)
	{
		activeTest = t;
		app.releaseDisplay();
		activeTest.manageDisplay(true);
		new Thread(activeTest).start();
		
	}
	

    
    /**
     * Lists the directory twice, first to count the entries and then to fill an array of exactly
     * that size. It returns null when there are no entries or when listing throws IOException.
     */
    private String[] getDirectoryEntries()
    {
    	Enumeration e;
        
        try 
        {
			e = app.getContext().getInternalPenletStorage().list("TestResults", "class*", true);
			int entryCount = 0;
	        while(e.hasMoreElements()) 
	        {
	        	e.nextElement();
	        	entryCount++;
	        }
	        if(entryCount == 0)
	        {
	        	return null;
	        }
	        String entries[] = new String[entryCount];

	        e = app.getContext().getInternalPenletStorage().list("TestResults", "class*", true);

	        int i = 0;
	        while(e.hasMoreElements()) 
	        {
	        	entries[i++] = (String)e.nextElement();
	        }
	        return entries;
		} catch (IOException e1)
		{
			Log.error("ConnectionTest: FAILED TO GET DIRECTORY LISTING");
			e1.printStackTrace();
			return null;
		}
    }
    
    /*
     * Reads the last numEntries lines of the given log file, newest last.
     */
    private String[] getLogEntry(String filename, int numEntries)
    {
    	PenletStorage storage = app.getContext().getInternalPenletStorage();
    	
    	String lastEntries[] = new String[numEntries];
    	int bufSize = 0;
    	int entryNum = 0;
    	InputStream f = null;
        try 
        {

    		f = storage.openInputStream("TestResults/"+filename);
    		// available() on a freshly opened stream is used as the file size, and later reads
    		// count back from it.
    		int fileSize = f.available();
    		f.close();
    		
			// Each pass reads the tail of the part of the file not yet consumed. For "ab\ncd\n" (6
			// bytes, 3 wanted), the first pass finds the newline at offset 2 and stores "cd " with
			// fileSize dropping to 2. The second pass finds no newline and stores "ab" with
			// fileSize dropping to -1. The leftover slot becomes "...", giving {"...", "ab", "cd
			// "}.
			while( fileSize > 0 && entryNum < numEntries)
			{
				f = storage.openInputStream("TestResults/"+filename);
				entryNum++;
				// A chunk is at most 1024 bytes. If a chunk contains no newline, charOffset stays
				// -1 and the whole chunk becomes one entry.
				bufSize = (fileSize > 1024) ? 1024 : fileSize;
				byte b[] = new byte[bufSize];
				// Skipping fileSize-bufSize bytes from the start puts the read exactly at the end
				// of the unconsumed prefix.
				f.skip(fileSize-bufSize);  //Skip to last 1K
				int bytesRead = f.read(b);
				if(bytesRead != bufSize)
				{
					Log.error("getLogEntry:Something is wrong here!!! BufSize: "+bufSize+" BytesRead: "+bytesRead);
					return null;
				}
				f.close();
				// The trailing newline is blanked so the backward search finds the newline before
				// the last line, not the line's own terminator.
				if(b[bufSize-1] == '\n')
				{
					b[bufSize-1] = ' ';
				}
				int charOffset = -1;
				for(int i = bufSize-1; i >= 0; i--)
				{
					if(b[i] == '\n')
					{
						charOffset = i;
						break;
					}
				}
				
				
				char c[] = new char[bufSize-charOffset-1];
				for(int i = bufSize-charOffset-1; i > 0; i--)
				{
					c[i-1] = (char)b[i+charOffset];
				}
				String lastEntry = new String(c);
					
				// Removes the line together with the newline before it, so the next pass ends at
				// that line's end.
				fileSize -= (bufSize - charOffset);
				// Slots fill from the end, so the newest line lands last.
				lastEntries[numEntries-entryNum] = lastEntry;
			}
			// When the file holds fewer lines than asked for, the unfilled leading slots become
			// "...".
			if(entryNum < numEntries)
			{
				int x = numEntries - entryNum;
				while(x-- > 0)
				{
					lastEntries[x] = "...";
				}
			}
			
		} catch (IOException e1)
		{
			e1.printStackTrace();
			return null;
		}
        finally
        {
        	// Closed again here, so a short read or a failed skip or read leaves no file open.
        	if(f != null)
        	{
        		try { f.close(); } catch (IOException e2) {}
        	}
        }
        return lastEntries;
    }
    

	
}
