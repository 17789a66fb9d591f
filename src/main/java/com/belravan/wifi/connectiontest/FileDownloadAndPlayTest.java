/*
 * Downloads a file with a FileDownloadTest, copies its progress text while waiting, then plays the
 * stored file through the Mobile Media API. run starts the download and polls it every 200 ms
 * until it ends. A failed download ends run with "Unable to download file". Abort stops the
 * download and skips playback. wasSuccessful turns true only after playback starts without an
 * exception.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletContext;
import com.belravan.ui.MediaPlayer;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.protocol.DataSource;

public class FileDownloadAndPlayTest extends Test
{
    private FileDownloadTest fdt;
    private String filename;
    private PenletContext context;
    private String displayString;
    private Penlet app;
    private boolean doBreak = false;
    private boolean wasSuccessful;
    private MediaPlayer player;
    private String url;
    
	
	public FileDownloadAndPlayTest(String filename, String url, Penlet p)
	{
		this.filename = filename;
		this.context = p.getContext();
		this.url = url;
		app = p;
		fdt = new FileDownloadTest(this.filename, url,p);
		this.displayString = "Initializing...";
		player = MediaPlayer.newInstance(p);
		wasSuccessful = false;
	}
	
	
	public void Abort()
	{
		doBreak = true;
		fdt.Abort();
	}
	
	public String getDisplayString()
	{
		return displayString;
	}
	
	public void run()
	{
		fdt.start();
		while(fdt.isAlive())
		{
			displayString = fdt.getDisplayString();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		if(!fdt.wasSuccessful())
		{
			displayString = "Unable to download file";
			return;
		}
		if(!doBreak)
		{
			System.out.println("Filename: "+filename);
			// Uses the same storage name the download wrote to.
			DataSource dataSource = app.getContext().getInternalPenletStorage().getDataSource(filename);
			try {
				Player player = Manager.createPlayer(dataSource);
				// The player moves through realize, prefetch and start in that order. start does
				// not wait for playback to end, so success means playback began.
				player.realize();
				player.prefetch();
				player.start();
			} catch (MediaException e)
			{
				displayString = "Failed to play back file";
				e.printStackTrace();
				return;
			} catch (IOException e) {
				displayString = "Failed to open file for playback";
				e.printStackTrace();
				return;
			}
			wasSuccessful = true;
		}
	}
	
	/**
	 * Changes no state and only shifts the position down by one, so 3 gives 2.
	 */
	public int setTestIndex(int pos)
	{
		return pos-1;
	}
	
	public boolean wasSuccessful()
	{
		return wasSuccessful;
	}
	
}
