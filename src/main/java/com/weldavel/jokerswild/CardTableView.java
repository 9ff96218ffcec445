/*
 * Runs a video-poker table drawn with OpenGL ES 1.x: one main five-card hand plus, in modes 1 and
 * 2, a 2x2 or 3x3 grid of extra hands that copy the main hand's held cards and draw the rest.
 * update moves a state machine through four states: 0 waits for a deal or shows finished results,
 * 1 reveals the first deal, 2 lets touches toggle holds, and 3 reveals the extra hands and the
 * replacement cards. draw renders what the current state needs. resize must run before the first
 * draw because it builds every vertex, texture-coordinate and index buffer from the screen size.
 * Mode and variant changes are queued and applied at the start of update. Payouts come from
 * GameLogic, are credited in finishRound, and saveState and loadState persist an unfinished round.
 */
package com.weldavel.jokerswild;

import android.content.Context;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CardTableView {

    /**
     * Width over height of a card. Card heights are innerWidth / CARD_ASPECT, so cards are drawn
     * taller than they are wide.
     */
    private static final float CARD_ASPECT = 0.7368421F;

    private FloatBuffer identityMatrix;
    private ShortBuffer cardIndexBuffer;
    private FloatBuffer cardTexCoords;
    /**
     * Colour passed to setColors of the extra-hand and main-hand win frames.
     */
    private final float tintRed;
    private final float tintGreen;
    private final float tintBlue;
    private final int frameMs;
    final float headerWidth;
    final float headerHeight;
    /**
     * Width of a payout badge quad, also used to centre the main hand's badge in drawWins.
     */
    private final float iconSize;

    /**
     * Height of a payout badge quad and of the win frames.
     */
    private final float iconRowHeight;
    private Context context;
    /**
     * Fifteen atlases loaded by index. Index 0 holds jokers and two card backs, 1 to 13 are picked
     * by rank, and 14 holds the other backs.
     */
    private TextureManager.Texture cardTextures[];
    private TextureManager.Texture multiplierTextures[];
    private ColoredQuad backdrop;
    private Background background;
    private SoundPlayer sounds;
    private HandLayout cardSlots;
    private HoldStrategy holdStrategy;
    private Deck deck;
    private Handler handler;
    private ProfileManager profiles;
    private Settings options;
    public int gameMode;
    public int tableStyle;
    public int betIndex;
    /**
     * Round phase: 0 idle or showing results, 1 first-deal reveal, 2 choosing holds, 3 reveal
     * after the draw.
     */
    private int state;
    /**
     * Set by requestDeal and consumed by update, only in states 0 and 2.
     */
    private boolean dealRequested;
    /**
     * True once finishRound has run. Together with state 0 it means a finished round's results
     * stay on screen and can be selected by touch.
     */
    private boolean dealt;
    private boolean[] holdFlags;
    /**
     * Per main-hand card: true means drawMainHand shows the face. dealCards sets it from holdFlags
     * so replacement cards start hidden.
     */
    private boolean[] revealFlags;
    /**
     * -1 means no result for this round, which makes getLastWinLabel return null.
     */
    private int lastWin;
    /**
     * Timer for the current animated state, reset to 0 on each state change.
     */
    private long elapsedMs;
    /**
     * Handle of the looped card sound started for state 3. soundPending says it still has to be
     * stopped.
     */
    private int soundHandle;
    private boolean soundPending;
    /**
     * Mode and variant changes wait in these fields until update applies them between frames.
     */
    private int pendingGameMode;
    private boolean gameModeChanged;
    private int pendingVariant;
    private boolean variantChanged;
    private GameLogic gameLogic;
    /**
     * Payout per extra hand, in hand order. It has room for 24 hands, and only the first
     * getSlotCount entries are read.
     */
    private int slotPayouts[];
    /**
     * Extra-hand cards revealed so far, counted hand by hand (hand * 5 + column), from 0 to
     * getSlotCount() * 5.
     */
    private int revealCount;
    private int handPayout;
    private int handType;
    private FloatBuffer iconVertices;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer iconIndexBuffer;
    /**
     * One quad per extra-hand card, hands in row-major grid order and five cards per hand.
     */
    private FloatBuffer cardVertices;
    /**
     * Five card values per extra hand, hand i at i * 5 to i * 5 + 4.
     */
    private int slotCards[];
    /**
     * Sequential quad indices in vertex order, used only to draw every extra card as a back in one
     * call.
     */
    private ShortBuffer indexBuffer;
    /**
     * Set by layoutBadges. drawWins subtracts half of it to centre frames and badges in a grid
     * column.
     */
    private float cardWidth;
    private TextureManager.Texture promptTexture;
    private Quad banner;
    private CardFrameMesh titleBar;
    private CardFrameMesh slotWinFrame;
    /**
     * Vertical inset that centres a card inside its row, shared by buildCardVertices and drawWins.
     */
    private float rowOffset;
    private float winWidth;
    private CardFrameMesh winFrame;
    private float winY;
    /**
     * -1 selects the main hand, and 0 or more selects an extra hand by grid index.
     */
    private int selectedIndex;
    private int slotHands[];
    private int screenWidth;
    private int screenHeight;

    /**
     * Order matters here. profiles is needed for the variant, gameLogic must have the variant
     * before the deck and hold strategy copy its wild-card flags, cardTextures must be filled
     * before HandLayout gets them, and loadState runs last so saved values replace these defaults.
     * The defaults are bet index 6, which getBetValue turns into 100, and mode 2, which plays 9
     * extra hands.
     */
    public CardTableView(Context ctx, TextureManager textures, Handler gameHandler) {
        tintRed = 0.784F;
        tintGreen = 0.784F;
        tintBlue = 0.0F;

        frameMs = 33;

        headerWidth = 240F;

        headerHeight = 32F;

        iconSize = 58F;

        iconRowHeight = 20F;

        gameModeChanged = false;

        variantChanged = false;

        initIdentityMatrix();

        context = ctx;

        // The shared profile manager is reached through the application object, so the application
        // must be a GameApplication.
        profiles = ((GameApplication) ctx.getApplicationContext()).state.profiles;

        int variant = profiles.getVariant();

        betIndex = 6;

        gameMode = 2;
        state = 0;
        dealt = false;

        holdFlags = new boolean[5];

        slotPayouts = new int[24];

        revealFlags = new boolean[5];

        options = new Settings(ctx);
        tableStyle = options.getBackStyle();
        lastWin = -1;

        holdStrategy = new HoldStrategy();

        gameLogic = new GameLogic();
        gameLogic.setVariant(variant);

        deck = new Deck();
        // The deck includes jokers only when the chosen variant uses them.
        deck.jokersEnabled = gameLogic.hasJokers();

        holdStrategy.holdJokers = gameLogic.hasJokers();
        holdStrategy.holdDeuces = gameLogic.hasWildDeuces();

        handler = gameHandler;

        dealRequested = false;

        cardTextures = new TextureManager.Texture[15];
        multiplierTextures = new TextureManager.Texture[2];

        for (int i = 0; i < 15; i++) {
            cardTextures[i] = textures.getTexture("tex/cards/" + i + ".png");
        }

        multiplierTextures[0] = textures.getTexture("tex/ui/multipliers1.png");
        multiplierTextures[1] = textures.getTexture("tex/ui/multipliers2.png");
        promptTexture = textures.getTexture("tex/ui/holdPrompt.png");
        background = new Background(textures);
        sounds = new SoundPlayer();
        sounds.init(ctx);
        // Sound ids 1 and 2 are the keys used by playClick, playGood and the looped sound of state
        // 3.
        sounds.loadSound(1, R.raw.click_a);
        sounds.loadSound(2, R.raw.good);
        cardSlots = new HandLayout(deck, cardTextures);
        cardSlots.setState(tableStyle);
        // 120 entries hold 24 hands of 5 cards.
        slotCards = new int[120];
        slotHands = new int[24];
        // Restores a saved round over the defaults above. GL buffers are still not built, which
        // waits for resize.
        loadState();
    }

    /**
     * GL reads this matrix through a buffer pointer, so it is a direct buffer in native byte order
     * with position 0. loadIdentityMatrix reuses it to reset whichever matrix mode is current.
     */
    private void initIdentityMatrix() {
        float identity[] = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(identity.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        identityMatrix = byteBuffer.asFloatBuffer();
        identityMatrix.put(identity);
        identityMatrix.position(0);
    }

    /**
     * All 24 entries are cleared, not just the current count, so no payout survives a mode change.
     */
    private void clearSlotRanks() {
        for (int index = 0; index < 24; index++) {
            slotPayouts[index] = 0;
        }
    }

    private void clearFlags() {
        for (int index = 0; index < 5; index++) {
            holdFlags[index] = false;
            revealFlags[index] = false;
        }
    }

    /**
     * Clears a round's results and flags. lastWin goes back to -1 so no win label shows while the
     * next round plays.
     */
    private void resetRound() {
        lastWin = -1;
        handPayout = 0;
        revealCount = 0;
        clearSlotRanks();
        clearFlags();
    }

    /**
     * Needs screenWidth and screenHeight to be set. The card buffers are sized by the current
     * gameMode, so this must run again after every mode change.
     */
    private void rebuildLayout() {
        backdrop = new ColoredQuad(screenWidth, screenHeight);
        background.setSize(screenWidth, screenHeight);
        buildCardVertices();
        layoutMainHand();
        buildIndices();
        layoutHoldPrompt();
        layoutBadges();
    }

    /**
     * Index layout is column-major: for each of the five card columns, one quad per hand in hand
     * order. That lets drawSlotBacks and drawSlotResults draw one card column across every hand in a
     * single call, starting at indexCount * column with indexCount = capacity / 5. A vertex index
     * is hand * 20 + column * 4, because buildCardVertices writes 5 quads of 4 vertices per hand.
     * In mode 2 there are 9 hands, so 270 shorts in all, 54 per column, and the highest vertex
     * index is 179.
     */
    private void buildIndices() {
        int slots = getSlotCount();

        // Each card takes 6 shorts, which is 12 bytes, so slots * 5 cards * 12 bytes, written here
        // as slots * 5 * 3 * 4.
        ByteBuffer buffer = ByteBuffer.allocateDirect(slots * 5 * 3 * 4);
        buffer.order(ByteOrder.nativeOrder());
        cardIndexBuffer = buffer.asShortBuffer();

        for (int col = 0; col < 5; col++) {
            int base = col * 4;

            for (int slot = 0; slot < slots; slot++) {
                int v = slot * 20 + base;
                cardIndexBuffer.put((short) v);
                cardIndexBuffer.put((short) (v + 1));
                cardIndexBuffer.put((short) (v + 2));

                cardIndexBuffer.put((short) v);
                cardIndexBuffer.put((short) (v + 2));
                cardIndexBuffer.put((short) (v + 3));
            }
        }

        // Rewinds the buffer so draw calls read from the first index. Draw code sets the position
        // again before each partial draw.
        cardIndexBuffer.position(0);
    }

    /**
     * Length of the extra-hand reveal in state 3, 165 ms per hand: 1485 ms in mode 2, 660 ms in
     * mode 1 and 0 in mode 0.
     */
    private int getRevealDuration() {
        return getSlotCount() * 165;
    }

    /**
     * Credits the win, turns every main card face up and clears holds so the next round starts
     * with none. dealt then makes draw show wins while state is 0. It posts message 0 to the
     * handler given to the constructor, as the other state changes in this class do.
     */
    private void finishRound() {
        updateWinAmount();

        for (int index = 0; index < 5; index++) {
            revealFlags[index] = true;
            holdFlags[index] = false;
        }

        dealt = true;
        state = 0;
        handler.sendEmptyMessage(0);
    }

    /**
     * Draws from the deck until the value differs from every held main-hand card, so an extra hand
     * never gets a second copy of a held card.
     */
    private int pickUnheldCard() {
        int card;
        do {
            card = deck.drawCard();
        } while ((holdFlags[0] && card == cardSlots.cards[0]) || (holdFlags[1] && card == cardSlots.cards[1]) || (holdFlags[2] && card == cardSlots.cards[2]) || (holdFlags[3] && card == cardSlots.cards[3]) || (holdFlags[4] && card == cardSlots.cards[4]));

        return card;
    }

    /**
     * Plays only when card sounds are on in the settings.
     */
    private void playClick() {
        if (options.isCardSound()) {
            sounds.playSound(1);
        }
    }

    private void playGood() {
        if (options.isWinSound()) {
            sounds.playSound(2);
        }
    }

    /**
     * Centres the 240 x 32 banner. At width 480, startX = 240 - 120 = 120, so it spans x 120 to
     * 360. drawHoldPrompt lifts it above the main hand.
     */
    private void layoutHoldPrompt() {
        float startX = (screenWidth / 2.0F - 120F);

        banner = new Quad(startX, 0.0F, 240F, 32F, 0.0F, 0.0F, 1.0F, 1.0F);
        titleBar = new CardFrameMesh(screenWidth, startX + 240F, 32F);
    }

    /**
     * The badge quad is laid out inside a cell slotPitch wide and centred in it. Example at width
     * 480: slotWidth 120, innerWidth 58.5, slotPitch 117, startX 29.5. cardWidth takes slotPitch,
     * and drawWins uses it to centre badges within each hand column.
     */
    private void layoutBadges() {
        int slotWidth = screenWidth / 4;
        float innerWidth = (slotWidth - slotWidth * 0.025F) / 2F;

        // This adds innerWidth to innerWidth, so slotPitch is twice innerWidth, which is the
        // column width less its 2.5% gap.
        float slotPitch = innerWidth + innerWidth / 4F * 4F;
        cardWidth = slotPitch;

        float startX = slotPitch / 2.0F - iconSize / 2;

        float positions[] = {
                startX, 0.0F, 0.0F,                              // left bottom
                startX + iconSize, 0.0F, 0.0F,                  // right bottom
                startX + iconSize, iconRowHeight, 0.0F,        // right top
                startX, iconRowHeight, 0.0F                      // left top
        };
        // UVs frame one badge cell of a multiplier atlas. applyMultiplierOffset then moves the
        // texture matrix to the wanted cell, one cell height (0.15625) per row.
        float uv[] = {
                        0.0F, 0.0F,
                        0.453125F, 0.0F,
                        0.453125F, 0.15625F,
                        0.0F, 0.15625F
        };
        // The four corners are drawn as one triangle fan by drawWins.
        short indices[] = {
                0, 1, 2, 3
        };
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(positions.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        iconVertices = byteBuffer.asFloatBuffer();
        iconVertices.put(positions);
        iconVertices.position(0);
        ByteBuffer texBuffer = ByteBuffer.allocateDirect(uv.length * 4);
        texBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = texBuffer.asFloatBuffer();
        texCoordBuffer.put(uv);
        texCoordBuffer.position(0);
        ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        indicesBuffer.order(ByteOrder.nativeOrder());
        iconIndexBuffer = indicesBuffer.asShortBuffer();
        iconIndexBuffer.put(indices);
        iconIndexBuffer.position(0);
        slotWinFrame = new CardFrameMesh(slotPitch, iconSize, iconRowHeight);

        slotWinFrame.setColors(tintRed, tintGreen, tintBlue, 1.0F, 1.0F, 0.0F);
    }

    /**
     * The bet is paid once for every hand in play. Example: bet index 6 (100) in mode 2 gives 100
     * * 10 = 1000.
     */
    private int getTotalBet() {
        return getBetValue() * getMultiplier();
    }

    /**
     * rebuildLayout runs before reset because the card buffers are sized by the new mode. The flag
     * is cleared only after the switch, and the handler is told so the change is seen outside this
     * class.
     */
    private void applyPendingGameMode() {
        if (gameModeChanged) {
            gameMode = pendingGameMode;
            dealt = false;
            rebuildLayout();
            reset();
            gameModeChanged = false;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Switching variant refreshes the deck's joker flag and the hold strategy from the game logic,
     * then drops the current round back to idle.
     */
    private void applyPendingVariant() {
        // The flag is cleared first. The profile stores the variant so it persists, and then
        // GameLogic gets it so the wild-card flags read next are current.
        if (variantChanged) {
            variantChanged = false;
            profiles.setVariant(pendingVariant);
            gameLogic.setVariant(pendingVariant);

            deck.jokersEnabled = gameLogic.hasJokers();

            holdStrategy.holdJokers = gameLogic.hasJokers();
            holdStrategy.holdDeuces = gameLogic.hasWildDeuces();
            state = 0;
            dealt = false;
            reset();
        }
    }

    /**
     * Columns of the extra-hand grid. Mode 1 is 2 x 2 and mode 2 is 3 x 3. Any other mode has no
     * grid, and callers check for 0.
     */
    private int getSlotColumns() {
        int columns = 0;

        switch (gameMode) {
            case 1:
                columns = 2;
                break;

            case 2:
                columns = 3;
                break;

            default:
                columns = 0;
        }

        return columns;
    }

    private int getSlotRows() {
        int rows = 0;

        switch (gameMode) {
            case 1:
                rows = 2;
                break;

            case 2:
                rows = 3;
                break;

            default:
                rows = 0;
        }

        return rows;
    }

    /**
     * Number of extra hands, always rows * columns: 4 in mode 1, 9 in mode 2 and 0 otherwise.
     */
    private int getSlotCount() {
        int count = 0;

        switch (gameMode) {
            case 1:
                count = 4;
                break;

            case 2:
                count = 9;
                break;

            default:
                count = 0;
        }

        return count;
    }

    /**
     * Lays out each extra hand as five overlapping cards. Hand h = row * columns + col takes quads
     * h * 5 to h * 5 + 4, which matches the vertex index h * 20 + column * 4 used by buildIndices.
     * Example at 480 x 800 in mode 2: rowHeight 266, columnWidth 160, gap 4, innerWidth 78, stepX
     * 19.5. Card k starts at x 2 + 19.5k and is 29.25 wide, and the fifth card spans the full 78.
     * In mode 0, rows is 0 and nothing is built.
     */
    private void buildCardVertices() {
        int rows = getSlotRows();

        if (rows != 0) {
            int count = getSlotCount() * 5;
            int columns = getSlotColumns();

            // Integer division. The extra band (rows + 1) is the bottom strip where layoutMainHand
            // places the main hand and where onTouch selects it.
            int rowHeight = screenHeight / (rows + 1);
            int columnWidth = screenWidth / columns;
            float gap = columnWidth * 0.025F;
            float innerWidth = (columnWidth - gap) / 2F;
            float cardHeight = innerWidth / CARD_ASPECT;

            float stepX = innerWidth / 4F;
            // stepX / innerWidth is 1/4, so a partly covered card shows 0.375 of the face's u
            // range: 0.3671875 * 0.375, about 0.1377.
            float uvStep = 0.3671875F * (1.5F * stepX / innerWidth);

            // Per card: 12 floats (x, y, z for 4 vertices) of 4 bytes.
            ByteBuffer buffer = ByteBuffer.allocateDirect(count * 48);
            buffer.order(ByteOrder.nativeOrder());
            cardVertices = buffer.asFloatBuffer();

            // Per card: 8 floats (u, v for 4 vertices) of 4 bytes.
            buffer = ByteBuffer.allocateDirect(count * 32);
            buffer.order(ByteOrder.nativeOrder());
            cardTexCoords = buffer.asFloatBuffer();

            // Per card: 6 shorts of 2 bytes.
            buffer = ByteBuffer.allocateDirect(count * 12);
            buffer.order(ByteOrder.nativeOrder());
            indexBuffer = buffer.asShortBuffer();

            short quadIndex = 0;
            rowOffset = rowHeight / 2F - cardHeight / 2F;

            for (int row = 0; row < rows; row++) {
                // y grows upwards in GL, so row 0 is the top row. rowOffset moves each card down
                // to centre it in its row.
                float y0 = (screenHeight - row * rowHeight) - rowOffset;
                float y1 = y0 - cardHeight;
                
                for (int col = 0; col < columns; col++) {
                    float xBase = col * columnWidth;
                    float xStart = xBase + gap * 0.5F;

                    for (int slot = 0; slot < 5; slot++) {
                        float x0 = slot * stepX + xStart;
                        float x1;
                        float uEnd;

                        // Only the last card of a hand is uncovered, so it gets the full width and
                        // the full face u range.
                        if (slot == 4) {
                            x1 = x0 + innerWidth;
                            uEnd = 0.3671875F;
                        } else {
                            x1 = (1.5F + slot) * stepX + xStart;
                            uEnd = uvStep;
                        }

                        // Vertices go bottom-left, bottom-right, top-right, top-left. v runs from
                        // 0 to 0.5, one row of the 2 x 2 atlas, and applyCellOffset picks the
                        // cell.
                        cardVertices.put(x0);
                        cardVertices.put(y1);
                        cardVertices.put(0.0F);
                        cardTexCoords.put(0.0F);
                        cardTexCoords.put(0.0F);

                        cardVertices.put(x1);
                        cardVertices.put(y1);
                        cardVertices.put(0.0F);
                        cardTexCoords.put(uEnd);
                        cardTexCoords.put(0.0F);

                        cardVertices.put(x1);
                        cardVertices.put(y0);
                        cardVertices.put(0.0F);
                        cardTexCoords.put(uEnd);
                        cardTexCoords.put(0.5F);

                        cardVertices.put(x0);
                        cardVertices.put(y0);
                        cardVertices.put(0.0F);
                        cardTexCoords.put(0.0F);
                        cardTexCoords.put(0.5F);

                        // Two triangles per quad, (0,1,2) and (0,2,3). At most 45 quads give a
                        // highest index of 179, well inside short range.
                        indexBuffer.put((short) (quadIndex * 4));
                        indexBuffer.put((short) (quadIndex * 4 + 1));
                        indexBuffer.put((short) (quadIndex * 4 + 2));
                        indexBuffer.put((short) (quadIndex * 4));
                        indexBuffer.put((short) (quadIndex * 4 + 2));
                        indexBuffer.put((short) (quadIndex * 4 + 3));

                        quadIndex++;
                    }
                }
            }

            cardVertices.position(0);
            cardTexCoords.position(0);
            indexBuffer.position(0);
        }
    }

    /**
     * Win = bet * (sum of extra-hand payouts + main payout), using the per-hand bet. Example: bet
     * 100, main payout 2 and two extra hands paying 1 each give 400. A zero win is still passed to
     * addChips.
     */
    private void updateWinAmount() {
        int bet = getBetValue();
        int count = getSlotCount();

        lastWin = 0;
        for (int i = 0; i < count; i++) {
            lastWin += bet * slotPayouts[i];
        }

        lastWin += bet * handPayout;
        profiles.addChips(lastWin);
    }

    private void computeHandScores() {
        handType = gameLogic.evaluateHand(cardSlots.cards);
        handPayout = gameLogic.getPayout(handType);
    }

    /**
     * Scores each extra hand from its five slotCards values. slotHands keeps the hand type for
     * getSelectedHand, and slotPayouts keeps the multiplier.
     */
    private void fillSlotScores() {
        int count = getSlotCount();

        for (int i = 0; i < count; i++) {
            int slotOffset = i * 5;

            slotHands[i] = gameLogic.evaluateHand(
                    slotCards[slotOffset],
                    slotCards[slotOffset + 1],
                    slotCards[slotOffset + 2],
                    slotCards[slotOffset + 3],
                    slotCards[slotOffset + 4]
            );
            slotPayouts[i] = gameLogic.getPayout(slotHands[i]);
        }
    }

    /**
     * Replaces the unheld main cards, scores the main hand, then fills every extra hand.
     * setDrawnCards gets the main cards with -69 in each held position, and clearDrawnCards is
     * called once every hand is filled.
     */
    private void dealCards() {
        int count = getSlotCount();

        deck.setDrawnCards(
                holdFlags[0] ? -69 : cardSlots.cards[0],
                holdFlags[1] ? -69 : cardSlots.cards[1],
                holdFlags[2] ? -69 : cardSlots.cards[2],
                holdFlags[3] ? -69 : cardSlots.cards[3],
                holdFlags[4] ? -69 : cardSlots.cards[4]
        );

        // Held cards stay face up and replaced cards start hidden until the final reveal of state
        // 3.
        for (int index = 0; index < 5; index++) {
            revealFlags[index] = holdFlags[index];
            if (!holdFlags[index]) {
                do {
                    // Redraws until the value repeats neither an earlier position of the main hand
                    // nor any held card.
                    cardSlots.cards[index] = deck.drawCard();
                }
                while (isDuplicateInHand(index) || isHeldValue(cardSlots.cards[index]));
            }
        }

        // The main hand is scored as soon as it is complete, before the extra hands are dealt.
        computeHandScores();

        // Each extra hand copies the held cards and fills the rest independently. pickUnheldCard
        // keeps held values out, and each loop rejects a value already used at an earlier position
        // of the same hand. A hand therefore never holds the same value twice. slotCards holds up
        // to 24 hands of 5, which is 120 entries.
        for (int index = 0; index < count; index++) {
            int slotOffset1 = index * 5;
            int slotOffset2 = slotOffset1 + 1;
            int slotOffset3 = slotOffset1 + 2;
            int slotOffset4 = slotOffset1 + 3;
            int slotOffset5 = slotOffset1 + 4;

            if (holdFlags[0]) {
                slotCards[slotOffset1] = cardSlots.cards[0];
            } else {
                slotCards[slotOffset1] = pickUnheldCard();
            }

            if (holdFlags[1]) {
                slotCards[slotOffset2] = cardSlots.cards[1];
            } else {
                do {
                    slotCards[slotOffset2] = pickUnheldCard();
                }
                while (slotCards[slotOffset2] == slotCards[slotOffset1]);
            }

            if (holdFlags[2]) {
                slotCards[slotOffset3] = cardSlots.cards[2];
            } else {
                do {
                    slotCards[slotOffset3] = pickUnheldCard();
                }
                while (slotCards[slotOffset3] == slotCards[slotOffset1]
                        || slotCards[slotOffset3] == slotCards[slotOffset2]);
            }

            if (holdFlags[3]) {
                slotCards[slotOffset4] = cardSlots.cards[3];
            } else {
                do {
                    slotCards[slotOffset4] = pickUnheldCard();
                }
                while (slotCards[slotOffset4] == slotCards[slotOffset1]
                        || slotCards[slotOffset4] == slotCards[slotOffset2]
                        || slotCards[slotOffset4] == slotCards[slotOffset3]);
            }

            if (holdFlags[4]) {
                slotCards[slotOffset5] = cardSlots.cards[4];
            } else {
                do {
                    slotCards[slotOffset5] = pickUnheldCard();
                }
                while (slotCards[slotOffset5] == slotCards[slotOffset1]
                        || slotCards[slotOffset5] == slotCards[slotOffset2]
                        || slotCards[slotOffset5] == slotCards[slotOffset3]
                        || slotCards[slotOffset5] == slotCards[slotOffset4]);
            }
        }

        // Extra hands are scored only after all of them are filled.
        fillSlotScores();
        deck.clearDrawnCards();
    }


    /**
     * Uses the same rowHeight as buildCardVertices, so the main hand gets the bottom band. In mode
     * 0 rows is 0 and the band is the whole height. winFrame gets the hand's width, and drawWins
     * centres it at winY.
     */
    private void layoutMainHand() {
        int rows = getSlotRows();
        int rowHeight = screenHeight / (rows + 1);

        cardSlots.layout(screenWidth, rowHeight);
        winWidth = cardSlots.getWidth();
        winFrame = new CardFrameMesh(winWidth, 58F, 20F);
        winFrame.setColors(tintRed, tintGreen, tintBlue, 1.0F, 1.0F, 0.0F);
        winY = cardSlots.getTop();
    }

    /**
     * The count comes from the current gameMode, so gameMode must be read before this, as
     * loadState does.
     */
    private void readSlotCards(DataInputStream stream) throws IOException {
        int count = getSlotCount();

        for (int index = 0; index < count; index++) {
            for (int position = 0; position < 5; position++)
                slotCards[index * 5 + position] = stream.readInt();
        }
    }

    /**
     * Writes the same hand-major order that readSlotCards reads.
     */
    private void writeSlotCards(DataOutputStream stream) throws IOException {
        int count = getSlotCount();

        for (int index = 0; index < count; index++) {
            for (int position = 0; position < 5; position++) {
                stream.writeInt(slotCards[index * 5 + position]);
            }
        }
    }

    /**
     * The card atlases hold four images in a 2x2 grid. The quad UVs cover only u 0 to 0.3671875
     * and v 0 to 0.5, and this translates the current matrix to pick the cell: 0 bottom left, 1
     * bottom right, 2 top right, 3 top left. It must be called while GL_TEXTURE is the matrix
     * mode, which drawSlotHands sets. Any index outside 1 to 3 leaves the identity in place.
     */
    private void applyCellOffset(GL10 gl, int index) {
        loadIdentityMatrix(gl);
        if (index == 1) {
            gl.glTranslatef(0.6328125F, 0.0F, 0.0F);
        } else if (index == 2) {
            gl.glTranslatef(0.6328125F, 0.5F, 0.0F);
        } else if (index == 3) {
            gl.glTranslatef(0.0F, 0.5F, 0.0F);
        }
    }

    /**
     * The stream holds the five main-hand values as ints, in position order.
     */
    private void readHand(DataInputStream stream) throws IOException {
        for (int index = 0; index < 5; index++)
            cardSlots.cards[index] = stream.readInt();
    }

    private void writeHand(DataOutputStream output) throws IOException {
        for (int slot = 0; slot < 5; slot++) {
            output.writeInt(cardSlots.cards[slot]);
        }
    }

    /**
     * Draws the extra hands before the draw. While nothing is held, every card is a back drawn in
     * one call through the row-major indexBuffer. Once a card is held, each grid column is drawn
     * in one call through the column-major cardIndexBuffer: a held column shows that main card in
     * every hand, and any other column shows the back. It expects GL_TEXTURE as the current matrix
     * mode, which drawSlotHands sets.
     */
    private void drawSlotBacks(GL10 gl) {
        boolean backDirty = false;

        for (int i = 0; i < 5; i++) {
            if (holdFlags[i]) {
                backDirty = true;
            }
        }

        if (backDirty) {
            int indexCount = cardIndexBuffer.capacity() / 5;

            int lastSuit = -1;
            for (int slot = 0; slot < 5; slot++) {
                int suit;
                if (holdFlags[slot]) {
                    // Value 0 uses texture 0 and cell 2.
                    if (cardSlots.cards[slot] == 0) {
                        suit = 2;
                    } else {
                        // Values 1 to 52 give cell (v - 1) / 13, from 0 to 3, and texture (v - 1)
                        // % 13 + 1, from 1 to 13. Example: 27 gives cell 2 and texture 1.
                        suit = (cardSlots.cards[slot] - 1) / 13;
                    }
                    if (suit != lastSuit) {
                        applyCellOffset(gl, suit);
                        lastSuit = suit;
                    }
                    if (cardSlots.cards[slot] == 0) {
                        cardTextures[0].bind();
                    } else {
                        cardTextures[(cardSlots.cards[slot] - 1) % 13 + 1].bind();
                    }
                } else {
                    bindCardBack(gl);

                    // bindCardBack loaded its own texture offset, so the cached cell must be
                    // forgotten or the next held card could skip applyCellOffset and use the
                    // back's cell.
                    lastSuit = -1;
                }

                // Column slot starts at indexCount * slot in the column-major buffer. Example in
                // mode 2: indexCount 54, so column 2 starts at 108.
                cardIndexBuffer.position(indexCount * slot);
                gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, cardIndexBuffer);
            }
        } else {
            indexBuffer.position(0);
            bindCardBack(gl);
            gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, indexBuffer);
            // Clears the back's cell offset so later draws start from identity.
            loadIdentityMatrix(gl);
        }
    }

    /**
     * Turns a payout value into a badge cell: u 0 or 0.546875 picks the column, and row * 0.15625
     * picks one of six rows. drawWins binds the first atlas for values 1 to 16 and the second for
     * 17 and up, so each case pairs a value for each atlas in the same cell. Example: 25 gives u 0
     * and v 0.15625 on the second atlas. A value not listed returns at once and leaves the texture
     * matrix and matrix mode untouched. It switches to GL_TEXTURE and then back to GL_MODELVIEW,
     * so the caller must be in modelview mode.
     */
    private void applyMultiplierOffset(GL10 gl, int value) {
        int row = 0;
        float u = 0.546875F;
        switch (value) {
            // offset u 0
            case 1:
            case 17:
                u = 0.0F;
                row = 0;
                break;

            case 2:
            case 25:
                u = 0.0F;
                row = 1;
                break;

            case 3:
            case 50:
                u = 0.0F;
                row = 2;
                break;

            case 4:
            case 80:
                u = 0.0F;
                row = 3;
                break;

            case 5:
            case 100:
                u = 0.0F;
                row = 4;
                break;

            case 6:
            case 160:
                u = 0.0F;
                row = 5;
                break;

            // offset u 0.546875
            case 7:
            case 200:
                u = 0.546875F;
                row = 0;
                break;

            case 8:
            case 400:
                u = 0.546875F;
                row = 1;
                break;

            case 9:
            case 800:
                u = 0.546875F;
                row = 2;
                break;

            case 12:
            case 1000:
                u = 0.546875F;
                row = 3;
                break;

            case 13:
            case 2000:
                u = 0.546875F;
                row = 4;
                break;

            case 15:
            case 40:
                u = 0.546875F;
                row = 5;
                break;

            default:

                return;
        }
        gl.glMatrixMode(GL10.GL_TEXTURE);
        loadIdentityMatrix(gl);
        gl.glTranslatef(u, 0.15625F * row, 0.0F);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * The stream holds the five hold flags as booleans, in the same order readHoldFlags reads
     * them.
     */
    private void writeHoldFlags(DataOutputStream output) throws IOException {
        for (int index = 0; index < 5; index++)
            output.writeBoolean(holdFlags[index]);

    }

    private void readHoldFlags(DataInputStream stream) throws IOException {
        for (int index = 0; index < 5; index++)
            holdFlags[index] = stream.readBoolean();

    }

    /**
     * The style picks the atlas and cell for the back: default texture 0 cell 0, alternate texture
     * 0 cell 3, third texture 14 cell 3, fourth texture 14 cell 1, fifth texture 14 cell 2. Any
     * other style binds texture 14 without a cell offset. The offset goes into the current matrix,
     * so GL_TEXTURE must be current.
     */
    private void bindCardBack(GL10 gl) {
        if (tableStyle == Settings.STYLE_DEFAULT || tableStyle == Settings.STYLE_ALT) {
            cardTextures[0].bind();
            if (tableStyle == Settings.STYLE_DEFAULT) {
                applyCellOffset(gl, 0);
            } else {
                applyCellOffset(gl, 3);
            }
        } else {
            cardTextures[14].bind();
            if (tableStyle == Settings.STYLE_THIRD) {
                applyCellOffset(gl, 3);
            } else if (tableStyle == Settings.STYLE_FOURTH) {
                applyCellOffset(gl, 1);
            } else if (tableStyle == Settings.STYLE_FIFTH) {
                applyCellOffset(gl, 2);
            }
        }
    }

    /**
     * Backs are drawn before a deal, while the first deal is revealed (state 1) and while holds
     * are chosen (state 2). Results are drawn in state 3 and after finishRound. The texture matrix
     * is reset and modelview restored afterwards, so later draws inherit no cell offset.
     */
    private void drawSlotHands(GL10 gl) {
        if (gameMode != 0) {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cardVertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cardTexCoords);
            gl.glMatrixMode(GL10.GL_TEXTURE);

            if (state == 0 && !dealt || state == 1 || state == 2) {
                drawSlotBacks(gl);
            } else {
                drawSlotResults(gl);
            }
            loadIdentityMatrix(gl);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
        }
    }

    /**
     * True when value equals a card in a held main-hand position.
     */
    private boolean isHeldValue(int value) {
        boolean found = false;

        for (int index = 0; index < 5; index++) {
            if (!holdFlags[index] || value != cardSlots.cards[index]) {
                continue;
            }

            found = true;

            break;
        }

        return found;
    }

    /**
     * Draws the extra hands after the draw. Held columns are drawn like in drawSlotBacks. Unheld
     * columns are drawn face by face, grouped by face texture, so each texture is bound at most
     * once per pass. position = hand * 5 + column, so comparing it with revealCount shows hands in
     * order as the reveal advances.
     */
    private void drawSlotResults(GL10 gl) {
        if (gameMode != 0) {
            // Count of indices per grid column. Each column block holds one 6-index quad per hand,
            // in hand order.
            int indexCount = cardIndexBuffer.capacity() / 5;
            int slots = getSlotCount();

            int lastSuit = -1;
            for (int slot = 0; slot < 5; slot++) {
                int suit;
                if (holdFlags[slot]) {
                    if (cardSlots.cards[slot] == 0) {
                        suit = 2;
                    } else {
                        suit = (cardSlots.cards[slot] - 1) / 13;
                    }
                    if (suit != lastSuit) {
                        applyCellOffset(gl, suit);
                        lastSuit = suit;
                    }
                    if (cardSlots.cards[slot] == 0) {
                        cardTextures[0].bind();
                    } else {
                        cardTextures[(cardSlots.cards[slot] - 1) % 13 + 1].bind();
                    }

                    cardIndexBuffer.position(indexCount * slot);
                    gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, cardIndexBuffer);
                } else {
                    int baseIndex = indexCount * slot;
                    int lastIndex = -1;

                    // The outer loop walks texture indices 0 to 13. A card matches an index when
                    // its value equals it or it plus 13, 26 or 39, and value 0 is handled as a
                    // joker first.
                    for (int rank = 0; rank <= 13; rank++) {
                        int rank2 = rank + 13;
                        int rank3 = rank + 26;
                        int rank4 = rank + 39;
                        boolean bound = false;

                        for (int index = 0; index < slots; index++) {
                            int position = index * 5 + slot;

                            // Only revealed positions are drawn face up. Positions grow with the
                            // hand index, so the revealed hands of a column form a prefix.
                            if (position <= revealCount) {
                                boolean draw = false;

                                if (rank == 0 && slotCards[position] == 0) { // joker
                                    if (!bound) {
                                        bound = true;
                                        cardTextures[rank].bind();
                                    }
                                    applyCellOffset(gl, 2);
                                    draw = true;
                                } else if (slotCards[position] == rank || slotCards[position] == rank2 || slotCards[position] == rank3 || slotCards[position] == rank4) {
                                    suit = (slotCards[position] - 1) / 13;
                                    if (!bound) {
                                        bound = true;
                                        cardTextures[rank].bind();
                                    }
                                    applyCellOffset(gl, suit);
                                    draw = true;
                                }
                                if (draw) {
                                    // Picks the quad of hand index inside this column's block.
                                    int drawOffset = baseIndex + index * 6;
                                    cardIndexBuffer.position(drawOffset);
                                    gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, cardIndexBuffer);

                                    if (drawOffset > lastIndex) {
                                        lastIndex = drawOffset;
                                    }
                                }
                            }
                        }
                    }
                    bindCardBack(gl);

                    // Backs cover from the quad after the last face drawn to the end of the
                    // column. Example in mode 2 at column 0 with hands 0 to 3 revealed: lastIndex
                    // is 18, so backs span indices 24 to 53. With no face drawn, the whole column
                    // gets backs.
                    int tableStart = lastIndex != -1 ? lastIndex + 6 : baseIndex;
                    int tableEnd = baseIndex + getSlotCount() * 6;

                    if (tableStart < tableEnd) {
                        cardIndexBuffer.position(tableStart);
                        gl.glDrawElements(GL10.GL_TRIANGLES, tableEnd - tableStart, GL10.GL_UNSIGNED_SHORT, cardIndexBuffer);
                    }

                    // Resets the texture matrix, and forgets the cached cell for the same reason
                    // as in drawSlotBacks.
                    loadIdentityMatrix(gl);
                    lastSuit = -1;
                }
            }
        }
    }

    /**
     * Checks only earlier positions. Filling positions 0 to 4 in order therefore keeps the whole
     * hand free of repeats.
     */
    private boolean isDuplicateInHand(int index) {
        boolean duplicate = false;
        int card = cardSlots.cards[index];

        for (int evalIndex = 0; evalIndex < index; evalIndex++) {
            if (card != cardSlots.cards[evalIndex]) {
                continue;
            }
            duplicate = true;
            break;
        }
        return duplicate;
    }

    /**
     * Lifts the prompt to 22 units above the main hand's bottom, draws the frame untextured and
     * the banner textured, then moves back so the modelview matrix is left as it was.
     */
    private void drawHoldPrompt(GL10 gl) {
        float offset = cardSlots.getBottom() + 22F;

        gl.glTranslatef(0.0F, offset, 0.0F);
        GlStateUtil.disableTexturedState(gl);
        titleBar.draw(gl);
        GlStateUtil.enableTexturedState(gl);
        promptTexture.bind();
        banner.draw(gl);
        gl.glTranslatef(0.0F, -offset, 0.0F);
    }

    /**
     * The texture matrix is set to identity before, so the main cards take no cell offset from
     * earlier draws, and again after for the draws that follow. Hold markers show only while holds
     * can be changed.
     */
    private void drawMainHand(GL10 gl) {
        gl.glMatrixMode(GL10.GL_TEXTURE);
        loadIdentityMatrix(gl);
        gl.glMatrixMode(GL10.GL_MODELVIEW);

        cardSlots.drawCards(gl, revealFlags);

        if (state == 2) {
            cardSlots.drawHolds(gl, holdFlags);
        }

        gl.glMatrixMode(GL10.GL_TEXTURE);
        loadIdentityMatrix(gl);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Runs three passes: untextured frames for every fully revealed paying extra hand, badges with
     * the first atlas for payouts 1 to 16, and badges with the second atlas for 17 and up. Each
     * atlas is then bound at most once. slotCount = revealCount / 5 counts fully revealed hands,
     * so frames and badges appear hand by hand during the reveal. The main hand's frame and badge
     * need all five main cards face up and a nonzero payout.
     */
    private void drawWins(GL10 gl) {
        int columns = getSlotColumns();
        int rows = getSlotRows();
        int rowHeight = screenHeight / (rows + 1);
        // In mode 0 there are no columns, so the width stays 0 instead of dividing by zero.
        int colWidth = columns != 0 ? (screenWidth / columns) : 0;
        float gap = colWidth * 0.025F;
        float innerWidth = (colWidth - gap) / 2F;
        float cardHeight = innerWidth / CARD_ASPECT;
        int indexCount = iconIndexBuffer.capacity();
        int slotCount = revealCount / 5;
        boolean allDrawn = true;

        for (int index = 0; index < 5; index++) {
            if (!revealFlags[index]) {
                allDrawn = false;
            }
        }

        boolean spriteBound = false;
        int slot = 0;

        if (gameMode != 0) {
            for (int row = 0; row < rows && slot < slotCount; row++) {
                // The bottom edge of the row's cards. Example at 480 x 800 in mode 2: 800 - 0 -
                // about 80.1 - about 105.9 gives about 614 for row 0.
                float y = screenHeight - row * rowHeight - rowOffset - cardHeight;

                int col = 0;
                for (; col < columns && slot < slotCount; slot++, col++) {
                    if (slotPayouts[slot] >= 1) {
                        float cellX = col * colWidth;
                        float holdX = cellX + gap * 0.5F;

                        holdX += colWidth / 2F - cardWidth / 2F;

                        if (!spriteBound) {
                            spriteBound = true;
                            GlStateUtil.disableTexturedState(gl);
                            GlStateUtil.setAlphaBlend(gl);
                            slotWinFrame.bindBuffers(gl);
                        }

                        loadIdentityMatrix(gl);
                        gl.glTranslatef(holdX, y, 0.0F);
                        slotWinFrame.drawIndices(gl);
                    }
                }
            }
        }

        // When no extra frame was drawn, the same untextured alpha-blend state is still set up for
        // the main hand's frame.
        if (!spriteBound) {
            GlStateUtil.disableTexturedState(gl);
            GlStateUtil.setAlphaBlend(gl);
            gl.glEnable(GL10.GL_BLEND);
        }

        if (allDrawn && handPayout != 0) {
            loadIdentityMatrix(gl);
            gl.glTranslatef(screenWidth / 2F - winWidth / 2F, winY, 0.0F);
            winFrame.draw(gl);
        }

        // Payout badges
        gl.glEnable(GL10.GL_BLEND);
        boolean iconBound = false;
        GlStateUtil.enableTexturedState(gl);
        // Badges are drawn textured with additive blending over the frames.
        GlStateUtil.setAdditiveBlend(gl);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, iconVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        slot = 0;
        if (gameMode != 0) {
            for (int row = 0; row < rows && slot < slotCount; row++) {
                float y = screenHeight - row * rowHeight - rowOffset - cardHeight;
                int col = 0;
                for (; col < columns && slot < slotCount; slot++, col++) {
                    if (slotPayouts[slot] >= 1 && slotPayouts[slot] <= 16) {
                        float cellX = col * colWidth;
                        float iconX = cellX + gap * 0.5F;
                        iconX += colWidth / 2F - cardWidth / 2F;

                        if (!iconBound) {
                            iconBound = true;
                            multiplierTextures[0].bind();
                        }

                        loadIdentityMatrix(gl);
                        gl.glTranslatef(iconX, y, 0.0F);
                        applyMultiplierOffset(gl, slotPayouts[slot]);
                        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, indexCount, GL10.GL_UNSIGNED_SHORT,
                                iconIndexBuffer);
                    }
                }
            }
        }

        if (allDrawn && handPayout >= 1 && handPayout <= 16) {
            if (!iconBound) {
                multiplierTextures[0].bind();
            }

            loadIdentityMatrix(gl);
            // The two translations together move x to screenWidth / 2 - iconSize, at height winY.
            gl.glTranslatef(-iconSize/2, 0.0F, 0.0F);
            gl.glTranslatef(screenWidth / 2F - iconSize/2, winY, 0.0F);

            applyMultiplierOffset(gl, handPayout);
            gl.glDrawElements(GL10.GL_TRIANGLE_FAN, indexCount, GL10.GL_UNSIGNED_SHORT, iconIndexBuffer);
            gl.glTranslatef(iconSize/2, 0.0F, 0.0F);
        }

        // Payouts of 17 and above use the second texture
        boolean holdBound = false;
        slot = 0;
        if (gameMode != 0) {
            for (int row = 0; row < rows; row++) {
                if (slot >= slotCount) {
                    break;
                }
                float y = screenHeight - row * rowHeight - rowOffset - cardHeight;

                int col = 0;
                for (; col < columns && slot < slotCount; slot++, col++) {
                    if (slotPayouts[slot] >= 17) {
                        float cellX = col * colWidth;
                        float iconX = cellX + gap * 0.5F;
                        iconX += colWidth / 2F - cardWidth / 2F;

                        if (!holdBound) {
                            holdBound = true;
                            multiplierTextures[1].bind();
                        }

                        loadIdentityMatrix(gl);
                        gl.glTranslatef(iconX, y, 0.0F);

                        applyMultiplierOffset(gl, slotPayouts[slot]);
                        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, indexCount, GL10.GL_UNSIGNED_SHORT,
                                iconIndexBuffer);
                    }
                }
            }
        }

        if (allDrawn && handPayout >= 17) {
            if (!holdBound) {
                multiplierTextures[1].bind();
            }

            loadIdentityMatrix(gl);
            gl.glTranslatef(-iconSize/2, 0.0F, 0.0F);
            gl.glTranslatef(screenWidth / 2F - iconSize/2, winY, 0.0F);
            applyMultiplierOffset(gl, handPayout);
            gl.glDrawElements(GL10.GL_TRIANGLE_FAN, indexCount, GL10.GL_UNSIGNED_SHORT, iconIndexBuffer);
            gl.glTranslatef(iconSize/2, 0.0F, 0.0F);
        }

    }

    /**
     * Replaces the matrix of whatever matrix mode is current.
     */
    private void loadIdentityMatrix(GL10 gl)
    {
        gl.glLoadMatrixf(identityMatrix);
    }

    /**
     * Clears the round's results and flags before cardSlots deals again.
     */
    public void reset() {
        resetRound();
        cardSlots.dealCards();
    }

    /**
     * The style is saved in the settings and passed on to the main hand's layout.
     */
    public void setStyle(int style) {
        tableStyle = style;
        options.setBackStyle(tableStyle);
        cardSlots.setState(tableStyle);
    }

    /**
     * Must run before the first draw, because the GL buffers are built only here and on mode
     * changes.
     */
    public void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        rebuildLayout();
    }

    /**
     * Pending mode and variant changes are applied first, so the step below sees the new layout.
     */
    public void update(long deltaMs) {
        applyPendingGameMode();
        applyPendingVariant();
        if (state == 0) {
            if (dealRequested) {
                dealRequested = false;
                // reset clears revealFlags, so the new hand starts face down.
                reset();
                state = 1;
                elapsedMs = 0L;
            }
        } else if (state == 1) {
            boolean anyReveal = false;
            long previous = elapsedMs;
            elapsedMs += deltaMs;
            // Card k turns over when the timer crosses (k + 1) * 220 ms, so the five cards turn at
            // 220, 440, 660, 880 and 1100 ms. A long frame can cross several times at once, and
            // one click then covers them.
            for (int idx = 0; idx < 5; idx++) {
                long slotTime = (idx + 1) * 220;
                if (previous < slotTime && elapsedMs >= slotTime) {
                    revealFlags[idx] = true;
                    anyReveal = true;
                }
            }
            if (anyReveal) {
                playClick();
            }
            // At 1100 ms the main hand is scored, and it is marked for auto-hold if that setting
            // is on, before holds can be changed.
            if (elapsedMs >= 1100L) {
                computeHandScores();
                if (options.isAutoHold()) {
                    holdStrategy.markHolds(cardSlots.cards, handType, holdFlags);
                }
                state = 2;
                handler.sendEmptyMessage(0);
            }
        } else if (state == 2) {
            if (dealRequested) {
                dealCards();
                dealRequested = false;
                elapsedMs = 0L;
                revealCount = 0;
                int heldCount = 0;
                for (int idx = 0; idx < 5; idx++) {
                    if (holdFlags[idx]) {
                        heldCount++;
                    }
                }
                // The animated reveal is skipped when all five cards are held or turbo is on.
                // Everything is revealed at once and the round ends straight away.
                if (heldCount != 5 && !options.isTurbo()) {
                    state = 3;
                    handler.sendEmptyMessage(0);
                    if (options.isCardSound()) {
                        soundPending = true;
                        soundHandle = sounds.playLooped(1);
                    }
                } else {
                    revealCount = getSlotCount() * 5;
                    for (int idx = 0; idx < 5; idx++) {
                        revealFlags[idx] = true;
                    }
                    finishRound();
                    if (lastWin > 0) {
                        playGood();
                    } else {
                        playClick();
                    }
                }
            }
        } else if (state == 3) {
            // The reveal has two phases. First the extra hands appear in proportion to time, then
            // the replaced main cards turn over. In mode 0 revealCount already equals 0 = endCount
            // * 5, so only the second phase runs and no division by a zero duration happens.
            int endCount = getSlotCount();
            if (revealCount != endCount * 5) {
                int prevReveal = revealCount / 5;
                int duration = getRevealDuration();
                elapsedMs += deltaMs;
                if (elapsedMs > duration) {
                    elapsedMs = duration;
                }
                int maxReveal = endCount * 5;
                // Example in mode 2 after 800 ms: (int)(45 * 800 / 1485) = 24, so 4 hands are
                // complete. Reaching the full duration gives exactly 45.
                revealCount = (int) (maxReveal * ((float) elapsedMs / duration));
                int currReveal = revealCount / 5;
                // Plays one win sound when any hand completed in this step pays.
                if (currReveal > prevReveal) {
                    boolean hasWin = false;
                    for (int idx = prevReveal; idx < currReveal; idx++) {
                        if (idx >= 0 && idx < 24 && slotPayouts[idx] != 0) {
                            hasWin = true;
                            break;
                        }
                    }
                    if (hasWin) {
                        playGood();
                    }
                }
                // Resets the timer at the end of the first phase so the second phase starts timing
                // from zero.
                if (elapsedMs >= duration) {
                    elapsedMs = 0L;
                }
            } else {
                long previous = elapsedMs;
                elapsedMs += deltaMs;
                for (int idx = 0; idx < 5; idx++) {
                    // Main cards turn over at 33 ms steps, and the round ends at 165 ms.
                    long slotTime = (idx + 1) * 33;
                    if (previous < slotTime && elapsedMs >= slotTime) {
                        revealFlags[idx] = true;
                    }
                }
                if (elapsedMs >= 165L) {
                    if (handPayout != 0) {
                        playGood();
                    }
                    if (soundPending) {
                        sounds.stopSound(soundHandle);
                        soundPending = false;
                    }
                    finishRound();
                }
            }
        }
    }

    /**
     * With the textured background the tiled texture is drawn. Otherwise a flat backdrop is drawn
     * with a colour array and no texture. Nothing else is drawn until the prompt texture has loaded.
     */
    public void draw(GL10 gl) {
        boolean framePainted = options.isTexturedBackground();
        if (!framePainted) {
            gl.glDisable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            backdrop.draw(gl);
        }
        // Texturing, blending and texture-coordinate arrays are set on every frame, whichever
        // backdrop was drawn, and the texture matrix starts from identity.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        loadIdentityMatrix(gl);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        if (framePainted) {
            background.draw(gl);
        }
        // Draws the main hand, then the extra hands, then the hold prompt in state 2 or the wins
        // during the reveal and after a finished round.
        if (promptTexture.loaded) {
            drawMainHand(gl);
            drawSlotHands(gl);
            if (state == 2) {
                drawHoldPrompt(gl);
            } else if (state == 3 || (state == 0 && dealt)) {
                drawWins(gl);
            }
        }
    }

    public void setCardSound(boolean flag) {
        options.setCardSound(flag);
    }

    /**
     * target must have at least five entries. It gets the main hand or the selected extra hand.
     */
    public void copySelectedHand(int target[]) {
        int idx;
        if (selectedIndex == -1) {
            for (idx = 0; idx < 5; idx++) {
                target[idx] = cardSlots.cards[idx];
            }
        } else {
            for (idx = 0; idx < 5; idx++) {
                target[idx] = slotCards[selectedIndex * 5 + idx];
            }
        }
    }

    /**
     * Returns true only when a finished round is on screen and the touch changes the selection. A
     * hold toggle in state 2 returns false. Touch y is flipped to GL's bottom-up y. Example at 480
     * x 800 in mode 2: rowHeight 266. A touch at (300, 100) gives flippedY 700, which is above 800
     * - 266, so row 0, column 1 and selectedIndex 1. Any flippedY below rowHeight selects the main
     * hand.
     */
    public boolean onTouch(float x, float y) {
        boolean flag = true;
        float flippedY = screenHeight - y;
        int gameState = getGameState();
        switch (gameState) {
            case 0:
                if (dealt) {
                    int slotRows = getSlotRows();
                    int rowHeight = screenHeight / (slotRows + 1);
                    if (flippedY < rowHeight) {
                        selectedIndex = -1;
                    } else {
                        int slotColumns = getSlotColumns();
                        float columnWidth = screenWidth / slotColumns;
                        selectedIndex = 0;
                        for (int row = 0; row < slotRows; row++) {
                            // Skips rows whose bottom edge is above the touch. The first row
                            // reached contains it.
                            if (flippedY <= screenHeight - (row + 1) * rowHeight) {
                                continue;
                            }
                            selectedIndex += row * slotColumns;
                            for (int column = 0; column < slotColumns; column++) {
                                if (x >= (column + 1) * columnWidth) {
                                    continue;
                                }
                                selectedIndex += column;
                                break;
                            }
                            break;
                        }
                    }
                } else {
                    return false;
                }
                break;

            case 2:
                int cardIndex = cardSlots.hitTest(x, flippedY);
                if (cardIndex != -1) {
                    playClick();
                    holdFlags[cardIndex] = !holdFlags[cardIndex];
                }
                return false;

            default:
                return false;
        }
        return flag;
    }

    /**
     * The request is handled by the next update, and only in states 0 and 2.
     */
    public void requestDeal() {
        dealRequested = true;
    }

    public void setBetIndex(int index) {
        betIndex = index;
    }

    public void setKeepScreenOn(boolean flag) {
        options.setKeepScreenOn(flag);
    }

    /**
     * A deal that is pending while idle is reported as state 1, so callers see the deal begin
     * before update has run.
     */
    public int getGameState()
    {
        if (dealRequested)
        {
            if (state == 0)
            {
                return 1;
            }
            else if (state == 2)
                return 2;
        }
        return state;
    }

    /**
     * A request for the current mode is ignored. Any other mode is applied by the next update.
     */
    public void setPendingGameMode(int level) {
        if (level != gameMode) {
            pendingGameMode = level;
            gameModeChanged = true;
        }
    }

    public void setTexturedBackground(boolean flag) {
        options.setTexturedBackground(flag);
    }

    public void setAutoHold(boolean flag) {
        options.setAutoHold(flag);
    }

    /**
     * False until the prompt texture exists and has loaded and the background reports one ready
     * part.
     */
    public boolean isLoaded() {
        return promptTexture != null ? promptTexture.loaded && background.getReadyCount() == 1 : false;
    }

    /**
     * Counts loaded parts against 19 until isLoaded reports 1.0. Only the first 14 card
     * textures are counted.
     */
    public float getLoadProgress() {
        float progress;
        if (isLoaded()) {
            progress = 1.0F;
        } else {
            int loaded = background.getReadyCount();
            int i = 0;
            for (; i < 14 && cardTextures[i] != null && cardTextures[i].loaded; i++) {
                loaded++;
            }
            i = 0;
            for (; i < 2 && multiplierTextures[i] != null && multiplierTextures[i].loaded; i++) {
                loaded++;
            }
            if (promptTexture != null && promptTexture.loaded) {
                loaded++;
            }
            progress = loaded / 19F;
        }
        return progress;
    }

    public void setTurbo(boolean flag) {
        options.setTurbo(flag);
    }

    public String getVariantName() {
        return gameLogic.getVariantName();
    }

    public void setWinSound(boolean enabled) {
        options.setWinSound(enabled);
    }

    public GameLogic getGameLogic() {
        return gameLogic;
    }

    public void setFullscreen(boolean flag) {
        options.setFullscreen(flag);
    }

    /**
     * Turns bet index 0 to 12 into a per-hand bet from 1 to 10000. An index outside that range
     * gives 0.
     */
    public int getBetValue() {
        int bet = 0;
        switch (betIndex) {
            case 0:
                bet = 1;
                break;

            case 1:
                bet = 2;
                break;

            case 2:
                bet = 5;
                break;

            case 3:
                bet = 10;
                break;

            case 4:
                bet = 20;
                break;

            case 5:
                bet = 50;
                break;

            case 6:
                bet = 100;
                break;

            case 7:
                bet = 200;
                break;

            case 8:
                bet = 500;
                break;

            case 9:
                bet = 1000;
                break;

            case 10:
                bet = 2500;
                break;

            case 11:
                bet = 5000;
                break;

            case 12:
                bet = 10000;
                break;
        }

        return bet;
    }

    /**
     * Number of hands played, the main hand included: 5 in mode 1, 10 in mode 2 and 1 otherwise.
     */
    public int getMultiplier() {
        int multiplier = 1;
        switch (gameMode) {
            case 1:
                multiplier = 5;
                break;

            case 2:
                multiplier = 10;
                break;

            default:
                multiplier = 1;
                break;
        }

        return multiplier;
    }

    /**
     * Deducts the bet for every hand and returns what deductChips reports.
     */
    public boolean payBet() {
        return profiles.deductChips(getTotalBet());
    }

    public boolean isTexturedBackground() {
        return options.isTexturedBackground();
    }

    public String getBetLabel() {
        return MoneyFormatter.format(getTotalBet());
    }

    /**
     * Null between resetRound and finishRound, while lastWin is -1.
     */
    public String getLastWinLabel() {
        return lastWin == -1 ? null : MoneyFormatter.format(lastWin);
    }

    /**
     * Stops the looped reveal sound so it does not keep playing while paused, then saves the
     * selected profile.
     */
    public void onPause() {
        if (soundPending) {
            sounds.stopSound(soundHandle);
            soundPending = false;
        }
        profiles.saveSelected();
    }

    public boolean isCardSound() {
        return options.isCardSound();
    }

    public boolean isWinSound() {
        return options.isWinSound();
    }

    public boolean isFullscreen() {
        return options.isFullscreen();
    }

    public boolean isKeepScreenOn() {
        return options.isKeepScreenOn();
    }

    /**
     * The read order must match saveState: a leading int that is ignored, state, profile variant,
     * gameMode, betIndex, then the per-state payload. The extra-hand count comes from the gameMode
     * just read. State 1 restarts the initial deal. State 3 restarts the reveal from zero and
     * recomputes scores instead of storing them. A missing file leaves the constructor defaults.
     */
    public void loadState() {
        String saveName = profiles.getSaveFileName();
        try {
            FileInputStream input = context.openFileInput(saveName);
            DataInputStream data = new DataInputStream(input);
            try {
                // The leading int written by saveState is read and ignored.
                data.readInt();
                state = data.readInt();
                profiles.setVariant(data.readInt());
                gameMode = data.readInt();
                betIndex = data.readInt();
                // Any animation restarts from zero after loading.
                elapsedMs = 0L;
                switch (state) {
                    case 1:
                        // resetRound clears flags and results, so the reveal of the restored first
                        // deal starts over.
                        resetRound();
                        readHand(data);
                        break;

                    case 2:
                        readHand(data);
                        readHoldFlags(data);
                        // While holds are being chosen, all main cards are face up.
                        for (int index = 0; index < 5; index++)
                            revealFlags[index] = true;
                        break;

                    case 3:
                        readHand(data);
                        readHoldFlags(data);
                        // The extra-hand count comes from the gameMode read just above.
                        readSlotCards(data);
                        revealCount = 0;
                        fillSlotScores();
                        computeHandScores();
                        for (int index = 0; index < 5; index++)
                            revealFlags[index] = holdFlags[index];
                        break;
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {}
    }

    /**
     * The layout read by loadState: int 1, state, profile variant, gameMode, betIndex, then 5 main
     * cards (states 1 to 3), 5 hold flags (states 2 and 3) and slots * 5 extra cards (state 3).
     * Mode 0 is 0 slots.
     */
    public void saveState() {
        String saveName = profiles.getSaveFileName();
        try {
            FileOutputStream fos = context.openFileOutput(saveName, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            try {
                // A leading int 1, which loadState reads and skips.
                dos.writeInt(1);
                dos.writeInt(state);
                dos.writeInt(profiles.getVariant());
                dos.writeInt(gameMode);
                dos.writeInt(betIndex);
                // In state 0 only the header is saved, so a loaded idle game starts with no cards
                // or results restored.
                if (state != 0) {
                    switch (state) {
                        case 1:
                            writeHand(dos);
                            break;

                        case 2:
                            writeHand(dos);
                            writeHoldFlags(dos);
                            break;

                        case 3:
                            writeHand(dos);
                            writeHoldFlags(dos);
                            writeSlotCards(dos);
                            break;
                    }
                }
                dos.flush();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {}
    }

    public int getSelected() {
        return selectedIndex;
    }

    /**
     * Cycles the selection through -1 (main hand) and then 0 up to multiplier - 2, which is the
     * last extra hand. Example in mode 2: -1, 0 ... 8, then back to -1. In mode 0 it always stays
     * at -1.
     */
    public void selectNext() {
        selectedIndex++;
        int multiplier = getMultiplier();
        if (selectedIndex >= multiplier - 1) {
            selectedIndex = -1;
        }
    }

    /**
     * Steps the other way. From -1 it wraps to the last extra hand, which is multiplier - 2.
     */
    public void selectPrevious() {
        if (selectedIndex <= -1) {
            selectedIndex = getMultiplier() - 2;
        } else {
            selectedIndex--;
        }
    }

    /**
     * Hand type of the selected hand, read from the main score or from slotHands.
     */
    public int getSelectedHand() {
        return selectedIndex == -1 ? handType : slotHands[selectedIndex];
    }

    public boolean isAutoHold() {
        return options.isAutoHold();
    }

    public boolean isTurbo() {
        return options.isTurbo();
    }
}
