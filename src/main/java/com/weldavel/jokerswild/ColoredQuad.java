/*
 * Draws an untextured rectangle from the origin to width by height with a vertical color gradient.
 * Its vertex, color and index data sit in native-order direct buffers built once in the
 * constructor.
 */
package com.weldavel.jokerswild;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ColoredQuad 
{
	private FloatBuffer vertices;
	private FloatBuffer colors;
	private ShortBuffer indices;

	public ColoredQuad(int width, int height)
	{
		final short indRawData[] = { 0, 1, 2, 3 };

        final float vertRawData[] = 
        {
        	0.0f, 0.0f, 0.0f,
        	width, 0.0f, 0.0f,
        	width, height, 0.0f,
        	0.0f, height, 0.0f
        };

        // The two vertices at y 0 share a bright color and the two at y height are near black, so
        // GL interpolation shades from the y 0 edge to the y height edge.
        final float colorRawData[] =
        {
        	0.1f, 0.6f, 0.8f, 1.0f,
        	0.1f, 0.6f, 0.8f, 1.0f,
        	0.0f, 0.0f, 0.15f, 1.0f,
        	0.0f, 0.0f, 0.1f, 1.0f
        };

        // 12 vertex floats need 48 bytes, 16 color floats 64 bytes and 4 indices 8 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect((vertRawData.length * 32) / 8);
        buffer.order(ByteOrder.nativeOrder());
        vertices = buffer.asFloatBuffer();
        vertices.put(vertRawData);
        vertices.position(0);

        buffer = ByteBuffer.allocateDirect((colorRawData.length * 32) / 8);
        buffer.order(ByteOrder.nativeOrder());
        colors = buffer.asFloatBuffer();
        colors.put(colorRawData);
        colors.position(0);

        buffer = ByteBuffer.allocateDirect((indRawData.length * 16) / 8);
        buffer.order(ByteOrder.nativeOrder());
        indices = buffer.asShortBuffer();
        indices.put(indRawData);
        indices.position(0);
	}
	
	public void draw(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
        // A fan over indices 0, 1, 2, 3 yields triangles 0-1-2 and 0-2-3, which cover the
        // rectangle. The colors appear only while GL_COLOR_ARRAY is enabled.
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indices);
	}
}
