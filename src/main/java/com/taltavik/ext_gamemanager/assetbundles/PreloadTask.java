/*
 * Runs bundle preloads one at a time through AssetsBundleManager.preloadQueue. Each run wraps a
 * preload of bundleName with retries, queues it, and starts a thread only if the queue was empty.
 * When a preload ends, the main thread removes it from the queue and starts the next one;
 * bundleName must be set before run is called.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;

class PreloadTask implements Runnable{
    public String bundleName;

    @Override
    public void run() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        if(!AssetsBundleManager.isPreloaded(bundleName)) AssetsBundleManager.preloadBundleWithRetries(bundleName,true);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    // self is kept because this, inside the posted runnable, would name that
                    // runnable rather than the one stored in the queue.
                    final Runnable self =this;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            AssetsBundleManager.preloadQueue.remove(self);
                            if(AssetsBundleManager.preloadQueue.size()>0) {
                                // The next task is started and stays queued until it removes
                                // itself, so the queue is non-empty while a task runs.
                                new Thread((Runnable) AssetsBundleManager.preloadQueue.get(0)).start();
                            }
                        }
                    });

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        if(AssetsBundleManager.preloadQueue.size()==0) {
            AssetsBundleManager.preloadQueue.add(r);
            new Thread(r).start();
        }else AssetsBundleManager.preloadQueue.add(r);

    }

}
