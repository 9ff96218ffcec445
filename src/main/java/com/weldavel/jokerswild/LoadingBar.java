/*
 * Draws a loading screen: a centered textured sprite and, below it, a 119 by 32 bar outline with a
 * fill whose width follows progress. One four-vertex buffer serves both the outline and the fill,
 * with its right-hand x values rewritten before each draw. setSize must supply the view size
 * first, because draw centers on it.
 */
package com.weldavel.jokerswild;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LoadingBar
{
    private TextureManager.Texture texture;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private Quad sprite;
    private int width;
    private int height;

    LoadingBar(TextureManager manager)
    {
        texture = manager.loadTexture("tex/ui/loading.png", false);
        initBuffers();
    }

    private void initBuffers()
    {
        sprite = new Quad(-64, 0, 128, 128, 0, 0, 1, 1);

        // Holds the four corners of the 0,0 to 119,32 bar in 12 floats, 48 bytes. The write
        // position ends at 12 here, and draw resets it before GL reads the buffer.
        ByteBuffer buffer = ByteBuffer.allocateDirect((3 * 4 * 32) / 8);
        buffer.order(ByteOrder.nativeOrder());
        vertexBuffer = buffer.asFloatBuffer();

        vertexBuffer.put(0.0f);
        vertexBuffer.put(0.0f);
        vertexBuffer.put(0.0f);

        vertexBuffer.put(119.0f);
        vertexBuffer.put(0.0f);
        vertexBuffer.put(0.0f);

        vertexBuffer.put(119.0f);
        vertexBuffer.put(32.0f);
        vertexBuffer.put(0.0f);

        vertexBuffer.put(0.0f);
        vertexBuffer.put(32.0f);
        vertexBuffer.put(0.0f);

        buffer = ByteBuffer.allocateDirect((6 * 16) / 8);
        buffer.order(ByteOrder.nativeOrder());
        indexBuffer = buffer.asShortBuffer();

        indexBuffer.put((short) 0);
        indexBuffer.put((short) 1);
        indexBuffer.put((short) 2);
        indexBuffer.put((short) 3);
        indexBuffer.position(0);
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void draw(GL10 gl, float amount)
    {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_BLEND);

        GlStateUtil.enableTexturedState(gl);
        texture.bind();

        // width and height come from setSize and stay 0 until it is called, which would put
        // everything at the origin.
        gl.glTranslatef(width / 2.0f, height / 2.0f, 0.0f);
        sprite.draw(gl);

        // These two translates move to the bar's corner: -59 and -16 roughly center the 119 by 32
        // box on the view center, then -80 shifts it away from the sprite along y.
        gl.glTranslatef(-59.0f, -16.0f, 0.0f);
        gl.glTranslatef(0.0f, -80.0f, 0.0f);
        // Floats 3 and 6 are the x values of vertices 1 and 2, the bar's right edge. Setting them
        // to 119 restores the full-width outline after an earlier fill shrank them.
        vertexBuffer.position(3);
        vertexBuffer.put(119.0f);
        vertexBuffer.position(6);
        vertexBuffer.put(119.0f);
        vertexBuffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        // Drawing is untextured and unblended, in one flat color from glColor4f, because the color
        // array is off.
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColor4f(0.0f, 0.58823529412f, 0.89411764706f, 1.0f);
        gl.glDrawElements(GL10.GL_LINE_LOOP, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);

        // amount 0.5 gives a fill 59.5 wide. amount must stay within 0 to 1 for the fill to stay
        // inside the outline.
        float fillWidth = amount * 119.0f;
        vertexBuffer.position(3);
        vertexBuffer.put(fillWidth);
        vertexBuffer.position(6);
        vertexBuffer.put(fillWidth);
        vertexBuffer.position(0);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        // Restores white as the current color for later draws.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        // Reverses the total translate of (width/2 - 59, height/2 - 16 - 80).
        gl.glTranslatef(-(width / 2.0f - 59.0f), -(height / 2.0f - 16.0f + -80.0f), 0.0f);
    }
}
