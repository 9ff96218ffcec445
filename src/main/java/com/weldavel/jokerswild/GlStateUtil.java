/*
 * Switches GL state between textured drawing and per-vertex colored drawing, and between two blend
 * functions that take effect only while GL_BLEND is enabled.
 */
package com.weldavel.jokerswild;

import javax.microedition.khronos.opengles.GL10;

public class GlStateUtil
{
	public static void disableTexturedState(GL10 gl)
	{
		gl.glDisable(GL10.GL_TEXTURE_2D);
	    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public static void enableTexturedState(GL10 gl)
	{
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    	gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	public static void setAdditiveBlend(GL10 gl)
	{
		// GL_ONE as the source factor adds the source color unscaled, which suits colors already
		// multiplied by their alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public static void setAlphaBlend(GL10 gl)
	{
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
}
