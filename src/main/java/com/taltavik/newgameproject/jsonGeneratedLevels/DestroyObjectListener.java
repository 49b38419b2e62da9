/*
 * Declares a one-method callback that receives a GameObject when invoked.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.taltavik.gamemanager.GameObject;

public interface DestroyObjectListener {
    void onObjectDestroyed(GameObject gameObject);
}
