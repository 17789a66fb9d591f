/*
 * Shows one live wireless statistic, chosen by index from a fixed list of names and refreshed
 * about once a second until Abort. Each pass of run first asks the WPA supplicant for its status.
 * A null status means the query failed, and the pass is retried after 900 ms. Otherwise it builds
 * a line from an optional completion marker, the statistic name and the value that LSNetwork
 * reports, and getDisplayString hands this line to callers. setTestIndex selects the statistic,
 * and each pass reads testIndex anew.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.ext.util.Log;
import com.belravan.net.LSNetwork;
import com.belravan.net.WpaSupplicant;
import com.belravan.penlet.Penlet;

import java.io.IOException;
import java.util.Hashtable;

public class NetworkInfo extends Test
{

    /**
     * Names passed to LSNetwork.getNetworkInterfaceStatistic; txPower is the one entry fetched
     * through its own call instead.
     */
    private String [] testStrings = {   
            "arp_matched",
            "arp_received",
            "arp_replied",
            "ccmp_format_errors",
            "ccmp_replays",
            "cs_aveBeacon_rssi",
            "cs_aveBeacon_snr",
            "cs_bmiss_cnt",
            "cs_connect_cnt",
            "cs_disconnect_cnt",
            "cs_lastRoam_msec",
            "cs_lowRssi_cnt",
            "cs_rssi",
            "cs_snr",
            "lq_val",
            "noise_floor_calibation",
            "power_save_failure_cnt",
            "rx_broadcast_bytes",
            "rx_broadcast_pkts",
            "rx_bytes",
            "rx_crcerr",
            "rx_decrypt_err",
            "rx_duplicate_frames",
            "rx_errors",
            "rx_fragment_pkt",
            "rx_key_cache_miss",
            "rx_packets",
            "rx_multicast_bytes",
            "rx_multicast_pkts",
            "rx_unicast_bytes",
            "rx_unicast_pkts",
            "rx_unicast_rate",
            "tkip_counter_measures_invoked",
            "tkip_format_errors",
            "tkip_local_mic_failure",
            "tkip_replays",
            "tx_broadcast_bytes",
            "tx_broadcast_pkts",
            "tx_bytes",
            "tx_errors",
            "tx_failed_cnt",
            "tx_mult_retry_cnt",
            "tx_multicast_bytes",
            "tx_multicast_pkts",
            "tx_packet_per_ac0",
            "tx_packet_per_ac1",
            "tx_packet_per_ac2",
            "tx_packet_per_ac3",
            "tx_packets",
            "tx_retry_cnt",
            "tx_rts_fail_cnt",
            "tx_rts_success_cnt",
            "tx_unicast_bytes",
            "tx_unicast_pkts",
            "tx_unicast_rate",
            "txPower",
            "wow_num_pkts_dropped",
            "wow_num_events_discarded",
            "wow_num_host_pkt_wakeups",
            "wow_num_host_event_wakeups"
        };
    
    
    
    /**
     * Null after a failed open in the constructor.
     */
    WpaSupplicant wpa;
    private int testIndex;
    public volatile boolean isConnected;

    private boolean wasSuccessful;
    /**
     * Set by Abort and never cleared, so once this object is aborted a later call to run returns
     * at once.
     */
    private volatile boolean doBreak;
    /**
     * Rebuilt from empty on every pass in several assignments, so a reader may catch a line that
     * is only partly built.
     */
    private volatile String displayString;

    private Penlet app;
    
    public NetworkInfo( Penlet app )
    {  
        this.app = app;
    	wasSuccessful = false;
        displayString = "Initializing...";
        doBreak = false;
        testIndex   = 0;
        isConnected = false;
        
    	try
        {
            // A failure here is printed and leaves wpa null, but construction still succeeds.
            wpa = new WpaSupplicant();
        }
        catch( IOException e )
        {
            e.printStackTrace();   
        }
    }

    public void run()
    {
        // Abort takes effect at this check, so it can lag by up to one sleep plus one status
        // query.
        while(!doBreak)
        {
            displayString = "";
            Hashtable status = getStatus();
            if(status == null)
            {
                try
                {
                    // With no status nothing is shown for this pass, and the retry comes sooner
                    // than the usual one second.
                    Thread.sleep(900);
                }
                catch( InterruptedException e1 )
                {
                }
                continue;
            }
            // A leading * marks a wpa_state of COMPLETED, giving lines of the form *name,value or
            // name,value.
            if("COMPLETED".equals(status.get("wpa_state")))
            {
                displayString += "*";
            }
            displayString += testStrings[testIndex] + ",";
            if( testStrings[testIndex].equals( "txPower" ) )
            {
                try
                {
                    displayString = displayString + LSNetwork.getWifiTxPower();
                }
                catch( IOException e )
                {
                }
            }
            else
            {
                // Fetch errors are swallowed, leaving only the name and the comma on screen for
                // that pass.
                try
                {
                    displayString = displayString + LSNetwork.getNetworkInterfaceStatistic( testStrings[testIndex], true );    
                    if("cs_rssi".equals( testStrings[testIndex]))
                    {
                        displayString += "dBM";
                    }
                }
                catch( IOException e )
                {
                }
                catch( IllegalArgumentException e )
                {
                }
            }
            
            try
            {
            	Thread.sleep(1000);
            }
            catch( InterruptedException e )
            {
               //ignore the interrupt: get stats and repeat
            }
        }
    }


    
    Hashtable getStatus()
    {
        try
        {
            // A supplicant that could not be opened at construction is tried again here.
            if(wpa == null)
                wpa = new WpaSupplicant();
            return wpa.status();
        }
        catch(IOException e)
        {
            Log.error("NetworkInfo", "getStatus", e.toString());
            e.printStackTrace();
            // null is the signal run uses to skip a pass.
            return null;
        }
    }

    public boolean wasSuccessful()
    {
        return this.wasSuccessful;
    }
    
    public int setTestIndex( int index )
    {
        // Clamps to the list bounds, so 100 selects the last name and -3 the first. The chosen
        // name is shown until run's next pass overwrites it.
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
    
    public void Abort()
    {
        // run sees this at the top of its next pass.
        doBreak = true;
    }

    public String getDisplayString()
    {
        return displayString;              
    }
    
    
}
