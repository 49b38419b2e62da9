/*
 * Keeps the live formations in two static lists, creates new formations for spawners, and advances
 * them once per update(). Scale formations are updated first, then expand formations, and each is
 * removed from its list on the frame it reports finished. getInstance() creates the lists the
 * first time it is called, so the static lists exist only after that call.
 */
package com.taltavik.newgameproject.FormationBulletSpawner;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class FormationManager {
    public static FormationManager instance;

    public static ArrayList<ExpandFormation> expandFormations;
    public static ArrayList<ScaleRotateFormation> scaleFormations;

    public FormationManager(){
        // Reassigns the static lists, so building a new instance after releaseInstance() discards
        // every formation tracked before.
        expandFormations =new ArrayList<>();
        scaleFormations =new ArrayList<>();
    }

    public static FormationManager getInstance(){
        if(instance==null) instance =new FormationManager();
        return instance;
    }

    public static void releaseInstance(){
        instance =null;
    }

    /**
     * Works on the static lists directly; if no instance was ever built they are null and the
     * NullPointerException is caught and printed. Deallocated formations are not removed from the
     * lists.
     */
    public static void deallocate(){
        //deallocate scaleRotateFormations first
        try {
            for (int i = 0; i < scaleFormations.size(); i++) {
                ((ScaleRotateFormation) scaleFormations.get(i)).deallocate();
            }

            for(int i=0;i<expandFormations.size();i++){
                ((ExpandFormation)expandFormations.get(i)).deallocate();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void spawnScaleFormation(ArrayList<Point> offsets, float radius, float angularVelocity, BulletSpawner spawner, ArrayList<Bullet> bullets, float vx, float vy){
        // The radius argument becomes the formation's growth rate.
        ScaleRotateFormation scaleRotateFormation =new ScaleRotateFormation(offsets, radius,angularVelocity, spawner);
        // A new Point, so the center moves on its own from here rather than with the spawner's
        // position object.
        scaleRotateFormation.center =new Point(spawner.position.x,spawner.position.y);
        for(int i=0;i<bullets.size();i++) {
            Bullet bullet = (CustomBullet) bullets.get(i);

            // Called inside the bullet loop; with an empty bullet list no timer is started and the
            // formation never begins scaling.
            scaleRotateFormation.startTimer(spawner.patternShootDelay);
            bullet.formation = scaleRotateFormation;
            // Index i links the bullet to offset i, the same index that getBulletX and getBulletY
            // take.
            bullet.indexInFormation = i;
        }
        scaleRotateFormation.drift.x=vx;
        scaleRotateFormation.drift.y=vy;
        scaleFormations.add(scaleRotateFormation);
    }

    public void spawnExpandFormation(ArrayList<Point> offsets, ArrayList<Bullet> bullets, BulletSpawner spawner){
        ExpandFormation expandFormation =new ExpandFormation(offsets, bullets, spawner);
        expandFormations.add(expandFormation);
    }

    public void update(){
        for(int i=0;i<scaleFormations.size();i++){
            ScaleRotateFormation scaleRotateFormation = scaleFormations.get(i);
            scaleRotateFormation.update();
            if(scaleRotateFormation.isFinished()){
                scaleRotateFormation.clear();
                scaleFormations.removeAt(i);
                // Steps back after removeAt so the element moved into slot i is not skipped.
                i--;
            }
        }

        for(int i=0;i<expandFormations.size();i++){
            ExpandFormation expandFormation = expandFormations.get(i);
            expandFormation.update();
            if(expandFormation.isFinished()){
                expandFormation.cleanup();
                expandFormations.removeAt(i);
                i--;
            }
        }
    }
}
