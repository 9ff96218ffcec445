/*
 * Builds an axis-aligned rectangle in direct buffers and draws it as a four-vertex triangle fan
 * with texture coordinates. Texture point (x0,y0) maps to the bottom-left corner and (x1,y1) to
 * the top-right; the shorter constructor places the rectangle at the origin.
 */
package com.weldavel.jokerswild;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Quad {
    private FloatBuffer vertexBuffer, texCoordBuffer;
    private ShortBuffer indexBuffer;

    Quad(float width, float height, float x0, float y0, float x1, float y1) {
        init(0.0f, 0.0f, width, height, x0, y0, x1, y1);
    }

    Quad(float x, float y, float width, float height, float x0, float y0, float x1, float y1) {
        init(x, y, width, height, x0, y0, x1, y1);
    }

    private void init(float x, float y, float width, float height, float x0, float y0, float x1, float y1) {
        // Corners go counter-clockwise from (x, y): bottom-left, bottom-right, top-right,
        // top-left, all at z 0.
        float[] vertices = new float[] {
                x, y, 0.0f,
                x + width, y, 0.0f,
                x + width, y + height, 0.0f,
                x, y + height, 0.0f,};
        float[] texCoords = new float[] {
                x0, y0,
                x1, y0,
                x1, y1,
                x0, y1
        };
        short[] indices = new short[] {0, 1, 2, 3};

        //init float buffer for vertices
        ByteBuffer vByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        vByteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = vByteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        //init float buffer for texture coordinates
        ByteBuffer tByteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        tByteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = tByteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        //init short buffer for vertex indices
        ByteBuffer iByteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        iByteBuffer.order(ByteOrder.nativeOrder());
        indexBuffer = iByteBuffer.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }

    public void draw(GL10 gl) {
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // A fan over indices 0 to 3 forms triangles 0-1-2 and 0-2-3; it relies on the client array
        // state the renderer enables and on the texture the caller has bound.
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
