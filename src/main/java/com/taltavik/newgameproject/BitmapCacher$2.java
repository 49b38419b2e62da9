package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

class BitmapCacher$2 implements Runnable {
	public String particlePath;
	public String atlasPath;
	public long cacheKey;

	BitmapCacher$2() {
	}
	@Override
	public void run() {
		// A new effect replaces the shared one before loading, so the effect read back is the one
		// just loaded.
		BitmapCacher.setParticleEffect(new ParticleEffect());
		BitmapCacher.getParticleEffect().load(Gdx.files.internal(this.particlePath), Gdx.files.internal(this.atlasPath));
		// The key is marked true only after the load returns; a load that throws leaves it
		// unmarked.
		BitmapCacher.getConcurrentCache().put(this.cacheKey, true);
	}
}
