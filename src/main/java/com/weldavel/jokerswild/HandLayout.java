/*
 * Deals five distinct card values from a Deck, sizes and places them in a row, draws them through
 * CardSlots and maps touch points back to a card slot. layout must run before drawing or hit
 * testing, since it sets all the geometry and builds the CardSlots quads. Drawing and hit testing
 * use the same margin, gap and card width.
 */
package com.weldavel.jokerswild;

import javax.microedition.khronos.opengles.GL10;

public class HandLayout
{
    private float cardWidth;
    private float cardHeight;
    private float top;
    private float leftMargin;
    private float gap;
    private float spacing;

    public int[] cards;
    private Deck source;
    private CardSlots hand;

    HandLayout(Deck source, TextureManager.Texture[] textures)
    {
        cards = new int[5];
        this.source = source;
        hand = new CardSlots(textures);
    }

    public void dealCards()
    {
        // Each later slot redraws until it differs from every earlier slot, so the five values are
        // distinct. Each loop ends only once the deck yields such a value.
        cards[0] = source.drawCard();

        do
        {
            cards[1] = source.drawCard();
        }
        while(cards[1] == cards[0]);

        do
        {
            cards[2] = source.drawCard();
        }
        while(cards[2] == cards[1] || cards[2] == cards[0]);

        do
        {
            cards[3] = source.drawCard();
        }
        while(cards[3] == cards[2] || cards[3] == cards[1] || cards[3] == cards[0]);

        do
        {
            cards[4] = source.drawCard();
        }
        while(cards[4] == cards[3] || cards[4] == cards[2] || cards[4] == cards[1] || cards[4] == cards[0]);
    }

    public void layout(float width, float height)
    {
        // Cards first take the full height with a height-to-width ratio of about 1.357; if five
        // cards overflow the width, the width sets the size instead. Example: width 800 and height
        // 300 give cardWidth 221.05 and handWidth 1105, so cardWidth becomes 160, cardHeight
        // 217.14 and handWidth 800.
        cardHeight = height;
        cardWidth = cardHeight / 1.3571428f;

        float handWidth = cardWidth * 5.0f;
        if(handWidth > width)
        {
            cardWidth = width / 5.0f;
            cardHeight = cardWidth / 0.7368421f;
            handWidth = cardWidth * 5.0f;
        }

        top = (height / 2.0f) - (cardHeight / 2.0f);
        // Spare width is split into eight gaps: two form the left margin, four go between cards
        // and two are left on the right. Width 1000 and cardWidth 100 give gap 62.5, margin 125
        // and spacing 162.5.
        gap = (width - handWidth) / 8.0f;
        leftMargin = gap * 2.0f;
        spacing = cardWidth + gap;

        hand.layout(cardWidth, cardHeight);
    }

    public void setState(int state)
    {
        hand.setState(state);
    }

    /**
     * faceUp needs at least 5 entries. The final translate undoes the margin and the five steps.
     */
    public void drawCards(GL10 gl, boolean[] faceUp)
    {
        gl.glTranslatef(leftMargin, top, 0.0f);

        for(int i = 0; i < 5; ++i)
        {
            // A face-down slot draws the current style through CardSlots.draw. Face-up cards[i]
            // must lie in the 0 to 52 range that CardSlots.drawCard maps.
            if(faceUp[i]) hand.drawCard(gl, cards[i]);
            else hand.draw(gl);
            gl.glTranslatef(spacing, 0.0f, 0.0f);
        }

        gl.glTranslatef(-leftMargin - (spacing * 5.0f), -top, 0.0f);
    }

    public float getWidth()
    {
        // Spans from the first card's left edge to the last card's right edge, leaving out both
        // outer margins.
        return cardWidth * 5.0f + gap * 4.0f;
    }

    public int hitTest(float x, float y)
    {
        // Returns the slot, 0 to 4, whose card contains the point, or -1 above, below or left of
        // the row or in a gap between cards. With margin 125, spacing 162.5 and width 100, x 300
        // lies in card 1 (287.5 to 387.5) and x 250 falls in a gap.
        if(y >= top && y <= top + cardHeight && x >= leftMargin)
        {
            for(int i = 0; i < 5; ++i)
            {
                float cardLeft = leftMargin + (i * (gap + cardWidth));
                float cardRight = cardLeft + cardWidth;

                if(x >= cardLeft && x <= cardRight)
                    return i;
            }
        }
     
        return -1;
    }

    public void drawHolds(GL10 gl, boolean[] holds)
    {
        // Overlays drawBack on each held slot at the same positions drawCards uses, and restores
        // the matrix the same way afterward.
        gl.glTranslatef(leftMargin, top, 0.0f);

        for(int i = 0; i < 5; ++i)
        {
            if(holds[i]) hand.drawBack(gl);
            gl.glTranslatef(spacing, 0.0f, 0.0f);
        }

        gl.glTranslatef(-leftMargin - (spacing * 5.0f), -top, 0.0f);
    }

    public float getTop()
    {
        return top;
    }

    public float getBottom()
    {
        return top + cardHeight;
    }
}
