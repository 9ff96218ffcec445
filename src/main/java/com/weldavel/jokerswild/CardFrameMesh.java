/*
 * Builds a flat mesh of three horizontal bands across a card's width: a main band of height
 * boxHeight with one-unit strips directly above and below it, each band fading from a centered box
 * out to the card edges. The constructor packs vertex, color and index data into native-order
 * direct buffers, and setColors swaps only the color buffer. Drawing is either draw alone, or
 * bindBuffers followed by drawIndices, with the vertex and color client arrays enabled.
 */
package com.weldavel.jokerswild;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CardFrameMesh
{
    private FloatBuffer vertexBuffer;
    private FloatBuffer colorBuffer;
    private ShortBuffer indexBuffer;
    private int indexCount;

    CardFrameMesh(float cardWidth, float boxWidth, float boxHeight)
    {
        // left and right center a box of boxWidth on the card: cardWidth 100 and boxWidth 40 give
        // left 30 and right 70. bs is the one-unit thickness of the edge strips.
        float centerX = cardWidth / 2.0f;
        float bs = 1.0f;
        float left = centerX - boxWidth / 2;
        float right = left + boxWidth;
        float buttonTop = boxHeight + bs;
        
        // Six groups of four vertices: the main box (0–3), the main band's outer corners at x 0
        // and cardWidth (4–7), then the same pair of groups for the strip from boxHeight to
        // buttonTop (8–15) and for the strip from -bs to 0 (16–23). The outer groups share the
        // inner box's edges, so the wings attach without seams.
        final float vertRawData[] =
        { 
        	left, 0.0f, 0.0f,
        	right, 0.0f, 0.0f,
        	right, boxHeight, 0.0f,
        	left, boxHeight, 0.0f,

        	0.0f, 0.0f , 0.0f,
        	0.0f, boxHeight, 0.0f,
        	cardWidth, 0.0f , 0.0f,
        	cardWidth, boxHeight, 0.0f,

        	left, boxHeight, 0.0f,
        	right, boxHeight, 0.0f,
        	right, buttonTop, 0.0f,
        	left, buttonTop, 0.0f,

        	0.0f, boxHeight, 0.0f,
        	0.0f, buttonTop, 0.0f,
        	cardWidth, boxHeight, 0.0f,
        	cardWidth, buttonTop, 0.0f,

        	left, -bs, 0.0f,
        	right, -bs, 0.0f,
        	right, 0.0f, 0.0f,
        	left, 0.0f, 0.0f,

        	0.0f, -bs, 0.0f,
        	0.0f, 0.0f, 0.0f,
        	cardWidth, -bs, 0.0f,
        	cardWidth, 0.0f, 0.0f,

        };
        
        // One RGBA row per vertex, in vertex order. Inner vertices get alpha 0.75 and outer ones
        // 0.05 for the main band or 0.25 for the strips, so the wing triangles fade outward by
        // interpolation.
        final float colorRawData[] =
        {
        	0.01f, 0.01f, 0.01f, 0.75f,
        	0.01f, 0.01f, 0.01f, 0.75f,
        	0.01f, 0.01f, 0.01f, 0.75f,
        	0.01f, 0.01f, 0.01f, 0.75f,
        	
        	0.01f, 0.01f, 0.01f, 0.05f,
        	0.01f, 0.01f, 0.01f, 0.05f,
        	0.01f, 0.01f, 0.01f, 0.05f,
        	0.01f, 0.01f, 0.01f, 0.05f,

        	0.572f, 0.0f, 0.0f, 0.75f,
        	0.572f, 0.0f, 0.0f, 0.75f,
        	0.572f, 0.0f, 0.0f, 0.75f,
        	0.572f, 0.0f, 0.0f, 0.75f,
        	
        	0.572f, 0.0f, 0.0f, 0.25f,
        	0.572f, 0.0f, 0.0f, 0.25f,
        	0.572f, 0.0f, 0.0f, 0.25f,
        	0.572f, 0.0f, 0.0f, 0.25f,

        	0.572f, 0.0f, 0.0f, 0.75f,
        	0.572f, 0.0f, 0.0f, 0.75f,
        	0.572f, 0.0f, 0.0f, 0.75f,
        	0.572f, 0.0f, 0.0f, 0.75f,
        	
        	0.572f, 0.0f, 0.0f, 0.25f,
        	0.572f, 0.0f, 0.0f, 0.25f,
        	0.572f, 0.0f, 0.0f, 0.25f,
        	0.572f, 0.0f, 0.0f, 0.25f,


        };

        // Each band is six triangles: two for the box, two for the left wing joining x 0 to the
        // box's left edge, and two for the right wing joining the box's right edge to cardWidth.
        // That makes 18 triangles and 54 indices in all.
        final short indRawData[] =
        {
            0,  1,  2,
            0,  2,  3,
            4,  0,  3,
            4,  3,  5,
            1,  6,  7,
            1,  7,  2,

            8,  9, 10,
            8, 10, 11,
            12, 8, 11,
            12,11, 13,
            9, 14, 15,
            9, 15, 10,

            16,17,18,
            16,18,19,
            20,16,19,
            20,19,21,
            17,22,23,
            17,23,18,
        };
        
        // Bytes are element count times bits per element over 8: 72 vertex floats take 288 bytes,
        // 96 color floats 384 and 54 shorts 108. Native byte order is what GL reads from direct
        // buffers, and position(0) makes it read from the start.
        ByteBuffer buffer = ByteBuffer.allocateDirect((vertRawData.length * 32) / 8);
        buffer.order(ByteOrder.nativeOrder());
        vertexBuffer = buffer.asFloatBuffer();
        vertexBuffer.put(vertRawData);
        vertexBuffer.position(0);    	

        buffer = ByteBuffer.allocateDirect((colorRawData.length * 32) / 8);
        buffer.order(ByteOrder.nativeOrder());
        colorBuffer = buffer.asFloatBuffer();
        colorBuffer.put(colorRawData);
        colorBuffer.position(0);   
        
        buffer = ByteBuffer.allocateDirect((indRawData.length * 16) / 8);
        buffer.order(ByteOrder.nativeOrder());
        indexBuffer = buffer.asShortBuffer();
        indexBuffer.put(indRawData);
        indexBuffer.position(0);

        // capacity equals the 54 indices written, which gives the count passed to glDrawElements.
        indexCount = indexBuffer.capacity();
    }
    
    /**
     * Rebuilds the color buffer with r, g, b for the main band and the sel values for both strips,
     * keeping the constructor's alphas. A new buffer replaces the old one, so a pointer set by an
     * earlier bindBuffers still refers to the old colors until bindBuffers is called again.
     */
    public void setColors(float r, float g, float b, float selR, float selG, float selB)
    {
        final float colorRawData[] =
        {
        	r, g, b, 0.75f,
        	r, g, b, 0.75f,
        	r, g, b, 0.75f,
        	r, g, b, 0.75f,
        	
        	r, g, b, 0.05f,
        	r, g, b, 0.05f,
        	r, g, b, 0.05f,
        	r, g, b, 0.05f,

        	selR, selG, selB, 0.75f,
        	selR, selG, selB, 0.75f,
        	selR, selG, selB, 0.75f,
        	selR, selG, selB, 0.75f,

        	selR, selG, selB, 0.25f,
        	selR, selG, selB, 0.25f,
        	selR, selG, selB, 0.25f,
        	selR, selG, selB, 0.25f,

        	selR, selG, selB, 0.75f,
        	selR, selG, selB, 0.75f,
        	selR, selG, selB, 0.75f,
        	selR, selG, selB, 0.75f,

        	selR, selG, selB, 0.25f,
        	selR, selG, selB, 0.25f,
        	selR, selG, selB, 0.25f,
        	selR, selG, selB, 0.25f,
        };
        
        ByteBuffer buffer = ByteBuffer.allocateDirect((colorRawData.length * 32) / 8);
        buffer.order(ByteOrder.nativeOrder());
        colorBuffer = buffer.asFloatBuffer();
        colorBuffer.put(colorRawData);
        colorBuffer.position(0);   
    }
    
    /**
     * Sets the color and vertex pointers that drawIndices relies on. The colors take effect only
     * while the GL_COLOR_ARRAY client state is enabled.
     */
    public void bindBuffers(GL10 gl)
    {
    	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    }
    
    public void drawIndices(GL10 gl)
    {
    	gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);    	
    }

    /**
     * Same as bindBuffers followed by drawIndices.
     */
    public void draw(GL10 gl)
    {
    	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    	gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);    	
    }
}
