/*
 * Handles the renderer side of the frame handoff. onSurfaceCreated sets fixed GL state, creates
 * the TextureManager and starts the controller. onSurfaceChanged sets a pixel-sized orthographic
 * projection. onDrawFrame waits under the controller's lock for STATE_DRAW before drawing.
 */
package com.weldavel.jokerswild;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
   
    private Context context;
    private TextureManager textureManager;
    private GameController controller;

    public GameRenderer(GameController controller, Context context) {
        this.context = context;
        this.textureManager = null;
        this.controller = controller;
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        // Spins until the logic thread has finished an update; returns without drawing once the
        // controller is stopped.
        boolean spinLock = true;
        while (spinLock) {
            controller.lock.acquireUninterruptibly();
            if (controller.state == GameController.STATE_DRAW) {
                spinLock = false;//stop looping
            } else  if (controller.state == GameController.STATE_STOPPED) {
                controller.lock.release();
                return;
            } else {
                controller.lock.release();
                try {//spin until the state is correct
                    Thread.sleep(0);
                } catch (InterruptedException e) {}
            }
        }
        
        // Loads at most one queued texture per frame, on this GL thread, while the controller lock
        // is held.
        textureManager.processPending();
        gl.glLoadIdentity();
        controller.draw(gl);
        // Sets STATE_UPDATE before releasing the permit so the logic thread can run its next
        // update.
        controller.state = GameController.STATE_UPDATE;
        controller.lock.release();//unlock the semaphore
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        controller.setSize(width, height);
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // One GL unit equals one pixel, with the origin at the bottom-left, which matches the
        // pixel sizes the quads are built with.
        GLU.gluOrtho2D(gl, 0.0f, width, 0.0f, height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        /* Dither */
        gl.glEnable(GL10.GL_DITHER);
        
        /* Disable lighting and depth testing */
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        
        GlStateUtil.enableTexturedState(gl);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        // The texture manager needs this surface's GL, so the controller is started only after the
        // manager exists.
        textureManager = new TextureManager(context, gl);
        controller.start(context, textureManager);
    }

}
