/*
 * Runs a ping command given as text, such as "ping host -n 5", through LSNetwork.ping and reports
 * each reply and a final summary through displayString. The command comes either from a preset
 * list, which gains a continuous ping of the default route when one exists, or from the single
 * command passed to the second constructor; setTestIndex picks the entry. run splits it into
 * tokens and reads flags for count, delay and packet size. It then pings in a loop, keeping
 * success, failure and timing statistics, and sets wasSuccessful when no ping failed.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.net.LSNetwork;
import com.belravan.net.PingResult;
import com.belravan.util.Tokenizer;

public class PingTest extends Test 
{
    /**
     * Rewritten by run on each ping and replaced by the summary at the end; public and volatile,
     * so other threads can read progress directly.
     */
    public volatile String displayString;
    private int testIndex;
    private volatile boolean doBreak;

    private boolean wasSuccessful;

    /**
     * Preset commands: the host is the second token and any flags follow it.
     */
    public String[] testStrings = {
        "ping www.google.com",
        "ping www.google.com -n 5",
        "ping www.google.com -t",
        "ping www.google.com -l 12000",
        "ping www.google.com -l 65530",
        "ping www.google.com -t -l 12000",
        };
    
    
    public PingTest()
    {
        displayString = "Init...";
        testIndex   = 0;
        doBreak     = false;
        didComplete = false;
        wasSuccessful = false;
        
        // When a default route is known, the six presets are copied into an array one longer and a
        // continuous ping of that route becomes the seventh entry.
        String defaultRoute = LSNetwork.getDefaultRoute();
        if( null  != defaultRoute)
        {
            String[] newStrings = new String[testStrings.length + 1];
            System.out.println("new size: " + newStrings.length );
            for(int i = 0; i < testStrings.length;i++)
            {
                newStrings[i] = testStrings[i];   
            }
            testStrings = newStrings;
            
            testStrings[testStrings.length - 1 ] = "ping " + defaultRoute + " -t"; 
        }
    }
    
    /**
     * Holds only the given command, so setTestIndex can select nothing but index 0.
     */
    public PingTest( String commandString )
    {
        displayString = "Init...";
        testStrings = new String[1];
        testStrings[0] = commandString;
        testIndex   = 0;
        doBreak     = false;
        didComplete = false;
        wasSuccessful = false;
    }
    
    public void run()
    {        
        System.out.println("Spawned PingTest");
        
        String[] command = parseCommandString(testStrings[testIndex]);
        didComplete = false;
        
        // The command word and a host are both required; each early return also sets didComplete.
        if(command.length < 2)
        {
            displayString = "Ping failed to parse command";
            didComplete = true;
            return;
        }
        
        // Defaults: one ping, 1000 ms between pings and 32-byte packets.
        int timeoutMillis       = 1000;
        int packetSize          = 32;
        
        int n                   = 1;
        
        int i = 0;
        //quick and dirty command line parsing
        if( command.length >= 3 )
        {
            try
            {
            // Flags are read only when a third token exists. The scan starts at the host token,
            // and any token that is not a known flag is ignored.
            for(i = 1; i < command.length; i++)
            { 
                if(command[i].compareTo("-t") == 0)
                {
                    // -t means keep pinging until Abort.
                    n = -1;
                }
                else if(command[i].compareTo("-n") == 0)
                {
                    if( command.length > i + 1)
                    {
                        // The value is the next token, consumed by the pre-increment, so -n 5
                        // gives five pings. A negative count never reaches zero below and so pings
                        // until Abort like -t, while -n 0 sends nothing and still counts as
                        // success.
                        n = Integer.valueOf( command[++i] ).intValue();
                    }
                    else
                    {
                        displayString = "ping: n not specified (argv=" + command[i] + ")";
                        didComplete = true;
                        return;
                    }
                }
                else if(command[i].compareTo("-wait") == 0)
                {
                    if( command.length > i + 1)                    
                    {
                        // Sets the sleep after each ping; this value is not passed to
                        // LSNetwork.ping.
                        timeoutMillis = Integer.valueOf( command[++i] ).intValue();
                    }
                    else
                    {
                        displayString = "ping: wait not specified (argv=" + command[i] + ")";
                        didComplete = true;
                        return;
                    }
                }
                else if(command[i].compareTo("-l") == 0)
                {
                    if( command.length > i + 1)
                    {
                        packetSize = Integer.valueOf( command[++i] ).intValue();
                    }
                    else
                    {
                        displayString = "ping: l not specified (argv=" + command[i] + ")";
                        didComplete = true;
                        return;
                    }
                }
            }
            }
            catch( NumberFormatException e )
            {
                // i still points at the value token that failed to parse, so that token appears in
                // the message.
                displayString = "ping: not a number (argv=" + command[i] + ")";
                didComplete = true;
                return;
            }
        }
        
        String destHost = command[1];

        //Statisitcs
        int pingsSuccessful= 0;
        int pingsFailed = 0;
        long pingsTotaltime = 0;
        int pingsMinTime = 0;
        int pingsMaxTime = 0; 
        
        System.out.println( "" + n + "," + timeoutMillis + "," + packetSize + "," + i + "," + destHost + "," );
        
        // Only a count that reaches exactly zero ends the loop, because negative counts are never
        // decremented.
        while(( n == -1 ) || (n != 0))
        {
            //n < 0 is continuous ping
            if( n > 0 )
                n--;
            
            System.out.println("PingTest: count " + n);
            if(doBreak)
            {
                break;
            }
            
            PingResult result = new PingResult();            
            // The call fills in result: an err of 0 means a reply arrived and time and ttl are
            // set.
            LSNetwork.ping( destHost, packetSize, result );
            
            if(result.err == 0)
            {
                // The bracketed number is the count before this reply, so the first reply shows
                // (0). The failure branch counts the current ping and shows (1) for a first
                // failure.
                displayString = "(" + (pingsSuccessful + pingsFailed) + ")" + "Reply: time=" + result.time + "ms,ttl=" + result.ttl;
                pingsSuccessful++;
                pingsTotaltime += result.time;
                // The first reply seeds the minimum, which starts at 0 and would otherwise never
                // drop.
                if( pingsSuccessful == 1 || result.time < pingsMinTime )
                {
                    pingsMinTime = result.time;
                }
                
                if( result.time > pingsMaxTime )
                {
                    pingsMaxTime = result.time;
                }
                System.out.println( displayString );
            }
            else
            {
                displayString = "(" + ( pingsSuccessful + (++pingsFailed)) + ")";
                //Error!                
                switch(result.err)
                {
                    case -1:
                        displayString += destHost + ": Host Unreachable";                   
                        break;
                    case -2:
                        displayString += destHost + ": Too many pings already in progress";
                        break;
                    case -3:
                        displayString += destHost + ": Couldn't allocate proper netbuf";
                        break;
                    case -4:
                        displayString += destHost + ": Request timed out";
                        break;
                    default:
                        displayString += destHost + ": Unknown error";
                    break;
                }
                System.out.println( displayString );
            }
            
            try 
            {
               // The delay follows every ping, the last one included, so a count of n takes about
               // n times the delay. An interrupted sleep leaves the loop only when doBreak is set.
               Thread.sleep(timeoutMillis);
            } 
            catch (InterruptedException e) 
            {
              if(doBreak)
              {
                  break;
              }
            }
        }
        
        displayString = "Stats for " + destHost + "\nSuccess: " + pingsSuccessful 
        + ", Failed: " + pingsFailed 
        + ", Total: " + (pingsSuccessful + pingsFailed) + '\n';
        
        // The average divides by the number of successes. With no replies max stays 0, which keeps
        // that division from running. Times of 10, 20 and 30 ms give 60/3 = 20.
        displayString += "min: " + pingsMinTime 
        + ", max: " + pingsMaxTime
        + ", average: " + (pingsMaxTime != 0 ? pingsTotaltime / pingsSuccessful : 0 );        
        System.out.println("Ping test complete");

        // Success means no ping failed; an aborted run in which every ping got a reply also
        // counts.
        if(pingsFailed == 0)
        {
            wasSuccessful = true;
        }
        didComplete = true;
    }

    
    public void Abort()
    {
        System.out.println("Aborting Ping test");
        // The loop checks this at the start of each pass and after an interrupted sleep.
        doBreak = true;        
    }

    public int setTestIndex( int index )
    {
        // Clamped to the list bounds; with the default list an index of 10 selects the last
        // command.
        if(index > this.testStrings.length - 1)
        {
            this.testIndex = this.testStrings.length - 1;
        }
        else if(index < 0 )
        {
            this.testIndex = 0;
        }
        else
        {
            this.testIndex = index;
        }
        this.displayString = this.testStrings[this.testIndex];
        return this.testIndex;
    }   

    public String getDisplayString()
    {
        return displayString;                
    }

    private String[] parseCommandString( String commandString ) 
    {
        //We don't know how many tokens the string will contain: count them
        int tokenCount = 0;
        // Counting first lets the array be sized exactly, and the second Tokenizer fills it in the
        // same order.
        Tokenizer tk = new Tokenizer( commandString, ' ' );       
        while( tk.hasMoreTokens() )
        {
            tk.nextToken();
            tokenCount++;    
        }
        
        tk = new Tokenizer( commandString, ' ' );
        String tokens[] = new String[tokenCount];
        tokenCount = 0;
        
        while( tk.hasMoreTokens() )
        {
            tokens[tokenCount++] = tk.nextToken();
        }
        return tokens;
    }

    public boolean wasSuccessful()
    {
        return wasSuccessful;
    }

}
