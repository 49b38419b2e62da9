/*
 * Reports to listener whether ads look blocked. Each entry of hosts is resolved, and an entry is
 * counted when it resolves to a wildcard or loopback address or fails to resolve. Then spots are
 * checked for any spot without a ready ad in AdManager. The result is true only when every host
 * was counted and at least one spot lacks an ad; an empty hosts array counts as all counted. All
 * three fields must be set before run.
 */
package com.taltavik.riextensions.admanager;

import java.net.InetAddress;

import org.json.JSONArray;

class AdBlockerChecker implements Runnable
{
    public JSONArray hosts;
    public String[] spots;
    public AdBlockerStatusListener listener;
    
    @Override
    public void run()
    {
        int localhostCount = 0;
        try
        {
            int i = 0;
            while (i < hosts.length())
            {
                try
                {
                    InetAddress address = InetAddress.getByName(hosts.getString(i));
                    boolean isAnyLocal = address.isAnyLocalAddress();
                    boolean isLoopback = address.isLoopbackAddress();//LOCALHOST check
                    if (isAnyLocal || isLoopback)
                    {
                        localhostCount++;
                    }
                }
                catch (Exception ignored)
                {
                    localhostCount++;
                }
                i++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        boolean isUnfilled = false;
        for (int i = 0; i < spots.length; i++)
        {
            if (!AdManager.isAdCached(spots[i]))
            {
                isUnfilled = true;
            }
        }
        listener.onAdBlockerChecked(localhostCount == hosts.length() && isUnfilled);
    }
}
