package com.taltavik.newgameproject.jsonGeneratedLevels;

/**
 * Notified when the warning screen shown before a boss closes.
 */
public interface ScreenWarningExitListener
{
    /*
     * Called when the screen warning exits.
     */
    public void onWarningExit();
}
