package com.belravan.wifi.connectiontest;

import com.belravan.configuration.SystemConfig;
import com.belravan.ext.util.Log;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletContext;
import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class FileDownloadTest extends Test
{
    private static int DOWNLOAD_BUFFER_SIZE = 4096;
    
    private String filename;
    private PenletContext context;
    /**
     * setTestIndex picks one of these by position. The three-argument constructor bypasses the list.
     */
    public static final String fdtUrls[] = {
        "http://www.pen-vendor.example/downloads/current/Desktop_Install_Win_v2.3.4.exe",
        "http://download.thinkbroadband.com/5MB.zip", 
        "http://www.brokenurl.com/broken.bin"};

    public int testIndex;
    public String url;
    
    public long totalBytesRead;
    public long totalSeconds;
    public long instantaneousBytesPerSecond;
    private volatile String displayString;
    
    public  boolean didCompleteSuccessfully;
    /**
     * Abort sets this from another thread while run reads it inside the loop.
     */
    private volatile boolean doBreak;

	
	public FileDownloadTest(String filename, Penlet p)
	{
		totalBytesRead = 0;
		totalSeconds = 0;
		this.filename = filename;
        this.context = p.getContext();
        // The three-argument constructor also sets testIndex to 0, but there it does not match the
        // URL it uses.
        testIndex = 0;        // The first URL in the array is the one we want to download first.
        this.url = fdtUrls[testIndex];
        didCompleteSuccessfully = false;
        doBreak = false;
        instantaneousBytesPerSecond = 0;
        displayString = "Initializing...";
	}

	public FileDownloadTest(String filename, String url, Penlet p)
	{
		totalBytesRead = 0;
		totalSeconds = 0;
		this.filename = filename;
        this.context = p.getContext();
        testIndex = 0;
        this.url = url;
        didCompleteSuccessfully = false;
        doBreak = false;
        instantaneousBytesPerSecond = 0;
        displayString = "Initializing...";
	}
	
	public void run()
	{
		HttpConnection hc = null;
		DataInputStream is = null;
		OutputStream fos = null;
		int len;

		PenletStorage storage = context.getInternalPenletStorage();

		// Counters are reset on each run, so totals from an aborted run don't carry over.
		doBreak = false;
		totalBytesRead = 0;
		totalSeconds = 0;


		System.out.println("Running FileDownloadTest");
		try
		{
			displayString = "Connecting...";
			hc = (HttpConnection)Connector.open(url);
			// This asks the server to close the connection after the response.
			hc.setRequestProperty("Connection", "close");

			long startTime = SystemConfig.getInternalTime();
		
			len = 0;
			System.out.println("DataStream Length: "+len);


			is = hc.openDataInputStream();
			// An unknown length (-1) or zero skips the read loop. Then -1 ends as FAIL, while 0
			// counts as a success with nothing read.
			len = (int)hc.getLength();

			System.out.println("InputStream Length: "+len);

			byte buffer[] = new byte[DOWNLOAD_BUFFER_SIZE];

			// Keep reading chunks of data and saving it to a file as long as there's data to read and we aren't in error
			int failCount = 0;
			try
			{
				long thisLoopTime = 0;
				// Set up the output stream for storing data locally.
				fos = storage.openOutputStream(filename);                    
				// Loop to read in chunks.
				if(len > 0)
				{
					long thisStartTime = SystemConfig.getInternalTime();
					long bytesLeft = len - totalBytesRead;
					while(bytesLeft > 0)
					{                    	
						// Read a chunk of data
						bytesLeft = len - totalBytesRead;

						// The buffer is shrunk for the final chunk because readFully blocks until
						// the whole buffer is filled. Example: len 10000 is read as 4096, 4096 and
						// 1808 bytes.
						if(is.available() < DOWNLOAD_BUFFER_SIZE && bytesLeft < DOWNLOAD_BUFFER_SIZE)
						{
							buffer = new byte[(int) bytesLeft];
						}


						is.readFully(buffer);
						int bytesRead = buffer.length;
						long thisEndTime = SystemConfig.getInternalTime();
						thisLoopTime = thisEndTime - thisStartTime;
						thisLoopTime = thisLoopTime == 0 ? 1 : thisLoopTime;
						instantaneousBytesPerSecond = bytesRead * 1000 / thisLoopTime;
						thisStartTime = thisEndTime;
						// If no data was read but we haven't read the expected length then something went wrong.  Quit.
						if(bytesRead == -1)
						{
							// Something went wrong.  Break out of the loop.
							System.out.println("Zero bytes were read!!! Bailing.");
							break;
						}

						// Keep track of how many bytes were read.
						totalBytesRead += bytesRead;

						// Write the read data to the file.
						fos.write(buffer, 0, bytesRead);
						long endTime = SystemConfig.getInternalTime();
						// Set the data rate.  Just do this so we'll have intermediate results in case
						// the test fails and doesn't complete.
						totalSeconds = (endTime - startTime)/1000;

						// If the data transfer was really fast totalSeconds could be zero.  To avoid an exception here, just ceiling totalSeconds at 1.
						if(totalSeconds == 0)
							totalSeconds = 1;

						
						// Kbps with 1000 as the divisor. Example: 500000 bytes in 4 s gives
						// 500000/4*8/1000 = 1000.
						long datarate = (totalBytesRead / totalSeconds * 8) / 1000;
						System.out.println("Kbps:"+datarate+"instant: "+instantaneousBytesPerSecond);
				        displayString = datarate+" Kbps";
						                        
						Log.debug("Read " + bytesRead + " bytes (" + totalBytesRead + " of " + len + ")");

						// The user cancelled the test so break out of the loop.
						if(doBreak)
						{
							fos.close();
							break;
						}                    

						// Too many failed reads.  Something is wrong, so bail.
						if(failCount > 20000)
							break;
						else
						{
							// Sleep for 100th of a second.
							try{Thread.sleep(10);}catch(InterruptedException ie){}
						}
	
					}
				}
				else
				{
					System.out.println("Len was zero!");
				}
				if(failCount > 20000)
				{
					System.out.println("Too many fails");
				}
				else
					System.out.println("Data stream EOS");
				fos.close();
				
				// totalSeconds stays zero when nothing was read.
				long speedbps = totalSeconds == 0 ? 0 : (totalBytesRead * 8) / totalSeconds;
				if(speedbps == 0)
					speedbps = 1;
				// This one divides by 1024. Example: 5000000 bytes in 40 s gives 1000000 bps,
				// shown as 976 Kbps.
				long speed = speedbps / 1024;
				
				// Success requires the byte count to match the reported length exactly, so an
				// aborted run always shows FAIL.
				if(totalBytesRead == len)
				{
					didCompleteSuccessfully = true;
					displayString = speed+" Kbps ("+totalBytesRead+" bytes in "+totalSeconds+" seconds)";
				}
				else
				{
					displayString = "FAIL!!!";
				}
				
			}
			finally
			{
				if(fos != null)
				{
					try
					{
						// fos may be closed more than once across these blocks; any exception from
						// close is ignored.
						fos.close();
					}
					catch(Exception e){}
				}
			}
		}
		catch(IOException ex)
		{
			displayString = "Connection Failed after "+totalBytesRead+" bytes";
			ex.printStackTrace();
		}		
		finally 
		{         
			if(is != null)
			{
				try {
					is.close();
				} catch (Exception ex) {}
			}
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception ex){}
			}
			if (hc != null) {
				try {
				    hc.close();  }
				catch (Exception ex) {          }
			}
		}

	}
	
	

	/**
	 * Out-of-range indices are clamped; for example 5 becomes 2 and -1 becomes 0. The chosen URL
	 * is shown until run replaces the text.
	 */
	public int setTestIndex(int testIndex) 
	{
		// do bounds checking.
		if(testIndex > fdtUrls.length-1)
			this.testIndex = fdtUrls.length-1;
		else if(testIndex < 0)
			this.testIndex = 0;
		else
			this.testIndex = testIndex;

		this.url = fdtUrls[this.testIndex];
		this.displayString = this.url;
		return this.testIndex;
	}

	public void Abort()
	{
		doBreak = true;
	}
    
	public String getDisplayString()
    {
    	return displayString;
    }
    
    public boolean wasSuccessful()
    {
    	return didCompleteSuccessfully;
    }

}
