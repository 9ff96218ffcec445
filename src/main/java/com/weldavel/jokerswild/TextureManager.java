package com.weldavel.jokerswild;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture objects are shared by filename. GL work happens on the GL thread; pending is shared with
 * other threads under lock.
 */
public class TextureManager {
    public class TextureRequest {
        public String path;
        public Texture texture;
        public boolean linearFilter;
    }
    
    public class Texture {
        private int textureId;
        public boolean loaded;
        
        /**
         * Placeholder created by getTexture; loaded stays false until processPending uploads it.
         */
        Texture() {
            loaded = false;
        }
        
        Texture(String filename, boolean linearFilter) throws IOException {
            load(filename, linearFilter);
        }
        
        private void generateId() {
            int[] ids = new int[1];//single int array to hold texture names
            gl.glGenTextures(1, ids, 0);//generate 1 texture
            textureId = ids[0];//get generate texture id
        }
        
        public void bind() {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        }
        
        public void load(String filename, boolean linearFilter) throws IOException {
            generateId();
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            // Bitmap rows run top-down while GL texture rows run bottom-up, so the image is
            // flipped vertically before upload.
            Bitmap bitmap = loadFlippedBitmap(filename);//load flipped image
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();//free bitmap memory
            Runtime.getRuntime().gc();//garbage collect to free java memory sooner
            if (linearFilter) {
                //use linear filtering
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            } else {
                //use nearest filtering and clamp to the edges
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            }
            // Set last so loaded becomes true only after the upload and the filter settings are
            // done.
            loaded = true;
        }
    }
    
    private GL10 gl;
    private Context context;
    private HashMap<String, Texture> textures;
    Semaphore lock;
    ArrayList<TextureRequest> pending;

    TextureManager(Context context, GL10 gl) {
        this.context = context;
        this.gl = gl;
        textures = new HashMap<String, Texture>();
        this.lock = new Semaphore(1);
        pending = new ArrayList<TextureRequest>();
    }
    
    /** Gets a Bitmap with the contents of the specified asset, but flipped so
     * that it is compatible with OpenGL.
     * @param filename Name of the asset without the "assets/" part.
     * @return Flipped bitmap.
     * @throws IOException Throws an exception on a file error.
     */
    private Bitmap loadFlippedBitmap(String filename) throws IOException {
        InputStream in = context.getAssets().open(filename);
        Bitmap source = BitmapFactory.decodeStream(in);
        in.close();
        Matrix flip = new Matrix();
        // A scale of (1, -1) mirrors the image vertically; createBitmap applies it.
        flip.setScale(1, -1);
        Bitmap flipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), flip, false);
        source.recycle();//release memory of original image
        return flipped;
    }
    
    /**
     * Returns at once, and the same filename always returns the same Texture. The upload is
     * deferred to processPending on the GL thread, always with linear filtering.
     */
    public Texture getTexture(String filename) {
        Texture tex = textures.get(filename);
        if (tex == null) {
            //create new texture and request it to be loaded
            TextureRequest request = new TextureRequest();
            request.linearFilter = true;
            request.path = filename;
            request.texture = new Texture();
            lock.acquireUninterruptibly();
            pending.add(request);
            textures.put(filename, request.texture);
            lock.release();
            tex = request.texture;
        }
        return tex;
    }
    
    /**
     * Loads synchronously, so it must be called on the GL thread. On IOException it returns null
     * and caches nothing, so a later call retries.
     */
    public Texture loadTexture(String filename, boolean linearFilter) {
        Texture tex = textures.get(filename);
        if (tex == null) {
            //create a new texture
            try {
                tex = new Texture(filename, linearFilter);
                if (tex != null) {
                    textures.put(filename, tex);
                }
            } catch (IOException e) {
                tex = null;
                e.printStackTrace();
            }
        }
        return tex;
    }

    /**
     * Handles one request per call in FIFO order. A request that fails is still removed, and its
     * texture keeps loaded false.
     */
    public void processPending() {
        lock.acquireUninterruptibly();
        if (pending.size() >= 1) {
            TextureRequest request = pending.get(0);
            try {
                request.texture.load(request.path, request.linearFilter);
            } catch (IOException e) {
                e.printStackTrace();
            }
            pending.remove(0);
        }
        lock.release();
    }
}
