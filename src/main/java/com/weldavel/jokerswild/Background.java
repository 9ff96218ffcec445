/*
 * Draws a textured rectangle that fills the view; setSize must build the quad before draw, and
 * getReadyCount reports 1 once the texture is loaded.
 */
package com.weldavel.jokerswild;

import javax.microedition.khronos.opengles.GL10;

public class Background {
    private Quad quad;
    private TextureManager.Texture texture;
    
    Background(TextureManager textures) {
        this.texture = textures.getTexture("tex/bg/green.png");
    }

    public int getReadyCount() {
        return texture.loaded ? 1 : 0;
    }

    public void setSize(float width, float height) {
        // Texture coordinates of size/128 tile the image once per 128 pixels, e.g. 640 wide gives
        // 5.0.
        quad = new Quad(width, height, 0.0f, 0.0f, width / 128.0f, height / 128.0f);
    }

    public void draw(GL10 gl) {
        texture.bind();
        quad.draw(gl);
    }
}
