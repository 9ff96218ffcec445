/*
 * Draws card faces and backs as card-sized quads after layout builds them, binding one entry of a
 * texture array before each draw. drawCard maps a card index to a texture and a quad, draw picks a
 * quad for the current style, and drawBack uses texture 14 with quad 0. layout must run before any
 * drawing, because the quad slots start empty.
 */
package com.weldavel.jokerswild;

import javax.microedition.khronos.opengles.GL10;

public class CardSlots
{
    private TextureManager.Texture[] textures;
    private Quad[] parts;
    private int state;

    CardSlots(TextureManager.Texture[] textures)
    {
        this.textures = textures;
        parts = new Quad[4];
        state = Settings.STYLE_DEFAULT;
    }

    private void drawPart(GL10 gl, int part)
    {
        parts[part].draw(gl);
    }

    public void layout(float cardWidth, float cardHeight)
    {
        // The four quads differ only in their last four arguments. Each combines a left range (0
        // to 0.3671875) or a right range (0.6328125 to 1) with a lower range (0 to 0.5) or an
        // upper range (0.5 to 1).
        parts[0] = new Quad(cardWidth, cardHeight,
                0.0f, 0.0f, 0.3671875f,  0.5f);
        parts[1] = new Quad(cardWidth, cardHeight,
                0.6328125f, 0.0f, 1.0f, 0.5f);
        parts[2] = new Quad(cardWidth, cardHeight,
                0.6328125f, 0.5f, 1.0f, 1.0f);
        parts[3] = new Quad(cardWidth, cardHeight,
                0.0f, 0.5f, 0.3671875f, 1.0f);
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void draw(GL10 gl)
    {
        // Default and alt styles use texture 0 with quad 0 or 3. The other styles use texture 14
        // with quad 3, 1 or 2, and any unlisted style binds texture 14 and draws nothing.
        if(state == Settings.STYLE_DEFAULT || state == Settings.STYLE_ALT)
        {
            textures[0].bind();

            if(state == Settings.STYLE_DEFAULT) drawPart(gl, 0);
            else drawPart(gl, 3);
        }
        else
        {
            textures[14].bind();

            if(state == Settings.STYLE_THIRD)
                drawPart(gl, 3);
            else if(state == Settings.STYLE_FOURTH)
                drawPart(gl, 1);
            else if(state == Settings.STYLE_FIFTH)
                drawPart(gl, 2);
        }
    }

    public void drawCard(GL10 gl, int index)
    {
        // Index 0 uses texture 0 with quad 2. Otherwise index-1 gives the quad by /13 and the
        // texture by %13 plus 1: index 27 becomes 26, giving quad 2 and texture 1, and index 52
        // gives quad 3 and texture 13. Only indices 0 to 52 map to one of the four quads.
        if(index == 0)
        {
            textures[0].bind();
            drawPart(gl, 2);
        }
        else
        {
            index--;
            int group = index / 13;

            textures[(index % 13) + 1].bind();
            drawPart(gl, group);
        }
    }

    public void drawBack(GL10 gl)
    {
        textures[14].bind();
        parts[0].draw(gl);
    }
}
