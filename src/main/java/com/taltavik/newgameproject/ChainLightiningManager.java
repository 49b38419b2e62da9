/*
 * Drives a chain of lightning bolts. startChain fires a bolt from the player to a first target.
 * Then, each time chainTimer.update returns true inside updateChain, a new bolt jumps from the
 * last target to the nearest one found by PolygonMap, up to maxChains bolts. Bolts are updated and
 * reclaimed as they finish. When the last one is removed, removeBolt resets the chain state so a
 * new chain can start.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ChainLightiningManager {

    public String vfxName;
    public VFXData vfxData;
    public Timer chainTimer;
    public int maxChains = 5;
    /**
     * Number of bolts created in the current chain; it is also passed to each new bolt as its
     * place in the chain.
     */
    public int chainIndex = 0;
    public float boltSpeed;
    public GameObject lastTarget;
    public ArrayList activeBolts = new ArrayList();
    /**
     * Targets already struck, passed to findNearestTarget along with the last target.
     */
    public ArrayList hitTargets = new ArrayList();


    public ChainLightiningManager(String vfxName, String vfxFile, float boltSpeed, float chainTime, int maxChains) {
        this.vfxName = vfxName;
        vfxData = VFXData.load(vfxFile);
        chainTimer = new Timer(chainTime);
        this.maxChains = maxChains;
        this.boltSpeed = boltSpeed;
    }

    public void addBolt (LightningBolt bolt) {
        activeBolts.add(bolt);
    }

    public void clearBolts() {
        // Always works on index 0 because removeBolt takes that bolt out; the loop ends only when
        // the list is empty, which also resets the chain state.
        while (activeBolts.size() > 0) {
            ((LightningBolt)activeBolts.get(0)).onDestroy();
            lightningBoltPool.reclaimObject(((LightningBolt)activeBolts.get(0)));
            removeBolt(((LightningBolt)activeBolts.get(0)));
        }
    }

    public void paintBolts(PolygonSpriteBatch polygonSpriteBatch, Point pointLocal) {
        for (int i = 0; i < activeBolts.size(); i++) {
            ((LightningBolt)activeBolts.get(i)).paint(polygonSpriteBatch, pointLocal);
        }
    }

    public void removeBolt (LightningBolt bolt) {
        activeBolts.remove(bolt);
        if (activeBolts.size() == 0) {
            chainTimer.stop();
            lastTarget = null;
            hitTargets.clear();
            chainIndex = 0;
        }
    }

    public void startChain(GameObject target) {
        // A new chain is refused while bolts from the previous one are still alive.
        if (activeBolts.size() > 0) return;
        LightningBolt bolt = lightningBoltPool.createLightningBolt(ViewGameplay.playerManager.getPlayer(),target,vfxName,vfxData,boltSpeed,chainIndex);
        if (bolt != null) {
            this.addBolt(bolt);
            chainTimer.start();
            lastTarget = target;
            hitTargets.add(target);
            chainIndex++;
        }
    }

    public void updateChain() {
        // With maxChains 5, startChain sets chainIndex to 1, and this branch can then add up to
        // four more bolts.
        if (chainTimer.update() && chainIndex < maxChains && lastTarget != null) {
            GameObject target = PolygonMap.getInstance().findNearestTarget(lastTarget, hitTargets);
            if (target != null) {
                LightningBolt bolt = lightningBoltPool.createLightningBolt(lastTarget,target,vfxName,vfxData,boltSpeed,chainIndex);
                if (bolt != null) {
                    chainIndex++;
                    hitTargets.add(target);
                    lastTarget = target;
                    this.addBolt(bolt);
                    if (activeBolts.size() == 5) {
                        chainTimer.stop();
                    }
                }
            }
        }

        for (int i = 0; i < activeBolts.size(); i++) {
            ((LightningBolt)activeBolts.get(i)).update();
            if (((LightningBolt)activeBolts.get(i)).shouldRemove()) {
                ((LightningBolt)activeBolts.get(i)).onDestroy();
                lightningBoltPool.reclaimObject(((LightningBolt)activeBolts.get(i)));
                removeBolt(((LightningBolt)activeBolts.get(i)));
                // Steps back because removeBolt shifted the next bolt into index i.
                i--;
            }
        }
    }
}
