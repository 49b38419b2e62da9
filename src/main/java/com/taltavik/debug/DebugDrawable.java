/*
 * Keeps a texture and a private copy of one quad's vertex data so the quad can be drawn onto a
 * batch later; DebugScreenDisplay queues these and draws each once on its next paint.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A textured quad that was drawn without a batch, kept so the debug readout can show it later.
 */
public class DebugDrawable {

    public Texture texture;
    public float[] vertices;

    /**
     * The vertices (x, y, colour, u, v per corner) are copied, since the sprite that supplied them
     * is reused for the next draw.
     */
    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = vertices.clone();
    }

    public void draw(PolygonSpriteBatch batch) {
        // The whole copied array goes to the batch in one call, starting at offset 0.
        batch.draw(texture, vertices, 0, vertices.length);
    }
}
