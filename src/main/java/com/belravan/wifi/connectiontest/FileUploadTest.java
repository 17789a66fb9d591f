/*
 * Uploads one resource file to an HTTP server as a multipart/form-data POST, reports the
 * throughput and then reads the server's reply. run does all the work: it wraps the file bytes
 * between a start delimiter and an end delimiter, writes them in buffer-sized chunks under an
 * optional kbps cap, judges success from the byte count and the response code, and closes every
 * stream in finally. Abort, getDisplayString, getTotalBytesWritten and wasSuccessful set or read
 * fields that run updates as it goes. setTestIndex changes the url that run opens.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.configuration.SystemConfig;
import com.belravan.ext.util.Log;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class FileUploadTest extends Test
{
    private PenletContext   context;

    /**
     * Resource that run reads, and also the filename sent in the form part named payload.
     */
    private String          filename;
    /**
     * Target of the POST and of the diagnostic GET after a non-OK reply; set by the constructors
     * and by setTestIndex.
     */
    public String           url;

    /**
     * Limit in kbps for the rate estimate inside the write loop; zero or less turns the cap off,
     * which is what the two-argument constructor passes.
     */
    private int             bandwidthCap;

    /**
     * Whole seconds since run began, floored by integer division and raised to 1 inside the write
     * loop; it stays 0 if no chunk pass runs.
     */
    public long             totalSeconds = 0;
    /**
     * volatile, so a thread polling getTotalBytesWritten sees the count grow while run writes.
     */
    private volatile long   totalBytesWritten = 0;

    /**
     * Set by Abort and cleared when run starts; only the write loop tests it.
     */
    private volatile boolean  doBreak;
    private volatile String   displayString;
    /**
     * Becomes true only when every byte of a non-empty file was written; a later exception clears
     * it again.
     */
    public boolean didCompleteSuccessfully;
    /**
     * Clamped index into testUrls, as last chosen by setTestIndex.
     */
    public int testIndex;

    /**
     * Choices for setTestIndex; entry 0 is the url the shorter constructors use.
     */
    public static final String testUrls[] = {"http://sandbox.upload-test.example/poc/UPLOAD_TESTS/upload.php",
                                              "http://203.0.113.10/uploader.php",
                                              "http://www-test.upload-test.example/all/UPLOAD_TESTS/upload.php" } ;

    
    /**
     * Size of the chunk read from the file and written on each loop pass.
     */
    private static int UPLOAD_BUFFER_SIZE = 2272;

    /**
     * Sends to testUrls[0] with no bandwidth cap.
     */
    public FileUploadTest( String filename, Penlet app )
    {
        this(filename, testUrls[0], app, 0);
    }

    public FileUploadTest( String filename, int bandwidthCap, Penlet app )
    {
        this(filename, testUrls[0], app, bandwidthCap);
    }

    /**
     * Stores the settings only; no connection or file is opened until run. app must be non-null,
     * because its context is fetched here.
     */
    public FileUploadTest( String filename, String url, Penlet app, int bandwidthCap  )
    {
        this.filename            = filename;
        this.context             = app.getContext();
        this.testIndex           = 0;
        this.url = url;
        didCompleteSuccessfully  = false;
        this.doBreak             = false;
        this.bandwidthCap        = bandwidthCap;
        displayString            = "Initializing...";
    }

    public void run() 
    {
        HttpConnection connection = null;
        InputStream is            = null;
        OutputStream os           = null;
        byte []uploadBuffer       = new byte [UPLOAD_BUFFER_SIZE];
        
        // The per-run counters are reset so the object can be run again, and an Abort issued
        // before run starts is discarded here.
        doBreak = false;
        totalBytesWritten = 0;
        totalSeconds = 0;
        long totalDuration      = 0;
        String response         = null;
        
        
        // Start of the timing window, so connecting and the header write count towards the elapsed
        // seconds along with the file bytes.
        long startTime          = SystemConfig.getInternalTime();
        System.out.println("Running FileUploadTest");
        
        displayString = "Connecting...";
        try
        {
        	// The same boundary string must appear in the Content-Type header below and in both
        	// delimiters, or the server cannot split the body.
        	String boundary = "---------------------8cd507e8db29df2" ;
        	StringBuffer sb = new StringBuffer();
            sb.append( "--" );
            sb.append( boundary );
            sb.append( "\r\n" );
            sb.append( "Content-Disposition: form-data; name=\"payload\"; filename=\"" );
            sb.append( filename );
            sb.append( "\"\r\n" );
            sb.append( "Content-Type: application/octet-stream\r\n\r\n" );
            // Opening delimiter plus the part headers; the blank line made by the double CRLF
            // separates those headers from the file bytes.
            byte[] startBoundary = sb.toString().getBytes();

            sb = new StringBuffer();
            sb.append( "\r\n--" );
            sb.append( boundary );
            sb.append( "--\r\n" );
            // Closing delimiter: CRLF, two dashes, the boundary and two trailing dashes mark the
            // last part.
            byte[] endBoundary = sb.toString().getBytes();
        	
            int bytesWritten = 0;
            int len = 0;

            is = ConnectionTest.getResourceFileAsInputStream( filename );
            // The file size is taken from available(), and both the write loop and the success
            // test treat it as the full length.
            len = is.available();

            System.out.println( "FileUploadTest: about open connector");

            int contentLength = len + (startBoundary.length + endBoundary.length);
            
            // Every request property is set before openOutputStream, because an HttpConnection
            // accepts header changes only while it is in its setup state.
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestProperty("Authorization", "Basic " + String.valueOf(SimpleBase64.EncodeAsciiString("USERNAME:PASSWORD")));
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary );
            connection.setRequestProperty( "Connection", "Close" );
            os = connection.openOutputStream();
            
            System.out.println( "FileUploadTest: about to write header");            
            os.write( startBoundary );

            System.out.println( "FileUploadTest: about to write file");            
            System.out.println( "File size: " + len );

            // A zero length skips the file and the end delimiter, so only the opening delimiter is
            // sent and success stays false.
            if( len > 0 )
            {
                long bytesToWrite = len - totalBytesWritten;
                while( bytesToWrite > 0 )
                {
                    // Abort is noticed once per pass, before the read. Everything is closed here,
                    // and the finally block then closes the same objects again, ignoring errors.
                    if( doBreak )
                    {            
                        is.close();
                        os.close();
                        connection.close();
                        didCompleteSuccessfully = false;
                        displayString = "" + totalBytesWritten + " bytes in " + totalSeconds + " seconds";
                        return;
                    }

                    // bytesToWrite is refreshed before this pass's read, so the while test lags by
                    // one chunk. After the last chunk one more pass runs, and with exactly len
                    // bytes in the stream it ends at the end-of-stream break.
                    bytesToWrite = len - totalBytesWritten;
                    try
                    {
                        // The 10 ms pause runs on every pass, so it also sets the polling rate
                        // while the cap is holding writes back.
                        Thread.sleep( 10 );
                    }
                    catch( InterruptedException e )
                    {
                    }
                    totalDuration = SystemConfig.getInternalTime() - startTime;
                    totalSeconds = totalDuration / 1000;
                    //prevent divide by 0
                    if( totalSeconds == 0 )
                    {
                        totalSeconds = 1;
                    }

                    // Decimal kbps with bytes divided by seconds first; for example 4544 bytes
                    // after 1 s gives 4544*8/1000 = 36.
                    long kbps = (totalBytesWritten / totalSeconds) * 8 / 1000;
                    displayString = "" + kbps + " Kbps";

                    //check to see if the application requests limiting the 
                    //transmission bandwidth
                    if((bandwidthCap > 0 ) && (kbps > bandwidthCap))
                    {
                        // Over the cap, the read is skipped and the loop only sleeps and
                        // re-measures until elapsed time brings the average back under the cap.
                        continue;
                    }

                    // Each pass sends at most one buffer of UPLOAD_BUFFER_SIZE bytes. An early
                    // end of stream leaves totalBytesWritten below len, which is reported as
                    // failure below.
                    bytesWritten = is.read( uploadBuffer );
                    if( bytesWritten != -1 )
                    {
                        os.write( uploadBuffer, 0, bytesWritten );
                        totalBytesWritten += bytesWritten;

                        Log.debug( "Wrote " + bytesWritten + " bytes (" + totalBytesWritten + 
                                         " of " + len + ")" );
                    }
                    else
                    {
                        System.out.println( "End of Stream reached. Bailing." );
                        break;
                    }
                }
                System.out.println("FileUploadTest wrote file" );            
                // The closing delimiter is written even when the loop ended early, so a short
                // upload still forms a complete multipart body.
                os.write ( endBoundary );
                os.flush();
            }
            else
            {
                System.out.println( "Len was zero!" );
                displayString = "Couldn't open file for upload";
            }

            System.out.println( "Data stream EOS" );
            is.close();

            //Displaying results to the user: 
            //Convert total bytes written to throughput
            long bps = totalSeconds == 0 ? 0 : ( totalBytesWritten * 8 ) / totalSeconds;

            //report at least 1 bps
            if(bps == 0)
            {
                bps = 1;
            }

            // Divided by 1024 here rather than the 1000 used in the loop; 5000 bytes in 2 s give
            // 20000 bps and 19 kbps.
            long kbps = bps / 1024;
            // Success means exactly len bytes, more than none, were sent. A refused response or a
            // failed connection clears it again below.
            if( len > 0 && totalBytesWritten == len )
            {
                didCompleteSuccessfully = true;
                displayString = "" + kbps + " Kbps (" + totalBytesWritten + " bytes in " + totalSeconds + " seconds)";
            }
            else if( len > 0 )
            {
                // FAIL!!! marks a short upload; a zero length keeps the message about the file set
                // earlier.
                displayString = "FAIL!!!";
            }

            // Asking for the response code finishes the request, so the reply is examined only
            // after the whole body has been written.
            int rc = connection.getResponseCode();
            if( rc != HttpConnection.HTTP_OK )
            {
                //Get the reason for the error:
                System.out.println( "Message: " + connection.getResponseMessage() );
                System.out.println( "Location: " + connection.getHeaderField( "Location" ) );
                System.out.println( "url: " + connection.getURL() );
                System.out.println( "Location: " + connection.getRequestProperty( "Location" ) );
                connection.close();
                
                // After a non-OK reply, a fresh GET to the same url has its body echoed to the
                // console one byte at a time, and the IOException below then sends control to the
                // failure handler.
                connection = (HttpConnection)Connector.open(url);
                connection.setRequestMethod(HttpConnection.GET);
                connection.setRequestProperty("Authorization", "Basic " + String.valueOf(SimpleBase64.EncodeAsciiString("USERNAME:PASSWORD")));
                is = connection.openInputStream();
                System.out.println( "new connection length: " + is.available() );
                
                int rc1;
                while( (rc1 = is.read()) != -1 )
                {
                    System.out.print( (char)(byte)rc1 );
                }
                throw new IOException("HTTP response code: " + rc);
            }

            is = connection.openInputStream();
            // getLength returns -1 when the reply carries no length, which selects the
            // read-until-end branch.
            len = (int)connection.getLength();

            byte [] data;
            if( len > 0 )
            {
                int actual = 0;
                int bytesread = 0 ;
                
                data = new byte[len];
                
                // Reads until the array is full or the stream ends; if the stream ends early, the
                // unread tail stays as zero bytes in the response string.
                while ((bytesread != len) && (actual != -1))
                {
                    int count;
                    count = is.read(data,bytesread, len-bytesread);                
                    if ( count != -1 )
                    {
                        bytesread += count;
                    }                                    
                    actual = count;
                }
                response = new String( data );                
            }
            else
            {
                int c;
                StringBuffer sb2 = new StringBuffer();
                // Each byte becomes one char, so no multi-byte text decoding takes place here.
                while( (c = is.read()) != -1 )
                {
                    sb2.append( (char) c );
                }
                response = sb2.toString();
            }

            System.out.println( "Response: " + response );

        }
        catch( IOException e )
        {
            // The byte count shows how far the upload got before the failure.
            displayString = "Connection Failed after " + totalBytesWritten + " bytes";    
            didCompleteSuccessfully = false;
            e.printStackTrace();
        }
        catch( NullPointerException e)
        {
            // Only printed; the status text and the success flag keep the values they had when the
            // exception was thrown.
            System.out.print( e.getMessage() );
            e.printStackTrace();    
        }
        finally
        {
            // Each close is tried on its own with its error ignored, so one failing close does not
            // stop the others.
            if( os != null )
            {
                try 
                { os.close();} 
                catch ( Exception e ) { }
            }
            
            if( is != null )
            {
                try 
                { is.close(); } 
                catch ( Exception e ) { }
            }
            
            if ( connection != null)
            {
                try 
                { connection.close(); } 
                catch ( Exception e ) { }
            }
        }
        
    }
       
    
    public int setTestIndex( int index )
    {
        // Out-of-range values are clamped: 7 selects index 2 and -1 selects index 0. The chosen
        // URL becomes the status text.
        if( index > testUrls.length - 1)
        {
            testIndex = testUrls.length - 1;
        }
        else if( index < 0 )
        {
            testIndex = 0;
        }
        else
        {
            testIndex = index;
        }
        url = testUrls[ testIndex ];
        displayString = url;
        return testIndex;
    }   

    /**
     * Only requests a stop; run acts on it at its next write-loop pass, and a run that is still
     * connecting or reading the reply carries on.
     */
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

    /**
     * Progress so far; reset to 0 each time run starts.
     */
    public long getTotalBytesWritten()
    {
        return totalBytesWritten;
    }
}
