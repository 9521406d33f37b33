/*
 * Runs a 10x10 board on which the player taps two blocks of the same type, and they clear when a
 * path with at most two turns through passable cells joins them, always inside the board. The
 * board lives in the view's children, each child carrying its own grid coordinates; toGrid
 * rebuilds the gridObjects lookup from them and fills gaps with AirObj, so nearly every query
 * starts with it. Taps enter through the shared listener, go through clearBlock and its three path
 * tests, then removeObject, which thaws frozen neighbours and calls needBorn to deal a new layout
 * once no block is left. Props, the bonus phase and reshuffles share the same scratch arrays, and
 * completeAction blocks taps while any cell or the actor still runs an action.
 */
package com.calvarex.llk.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.calvarex.gdx.game.animates.AnimateSystem;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ContactListener;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.views.AnimateView;
import com.calvarex.gdx.game.scene2d.views.ParticleView;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;
import com.calvarex.llk.GameData;

import java.util.Comparator;
import java.util.Iterator;

/**
 * As a Comparator it orders children by descending y, so higher rows are drawn first and lower
 * rows, whose 84-high views overlap the 72-high pitch, are drawn over them.
 */
public class GridGroup extends ViewGroup implements Comparator<View> {

    /**
     * Indexed [gridX][gridY]. After toGrid no cell is null: each holds a child or a fresh AirObj.
     */
    private final GridObject[][] gridObjects = new GridObject[10][10];
    /**
     * Cell pitch in pixels: a cell at (3, 4) sits at (180, 288). Views are 59 wide and 84 tall, so
     * rows overlap by 12.
     */
    private final float gridW = 60;
    private final float gridH = 72;
    private TextureAtlas stateAtlas = getTextureAtlas("data/animate/State.txt");
    private AnimateSystem stateList = AnimateSystem.create(this, stateAtlas);

    /**
     * Blocks the player has tapped. It holds one or two entries, because a second tap either forms
     * a same-type pair that is tested at once or resets the selection.
     */
    private Array<GridObject> selected = new Array();
    /**
     * Scratch list refilled by allBlock or bonusBlock in random, useProp2, prop3Animation,
     * shuffleIfStuck, sortBlocks and starBouns; anything kept in it across those calls is
     * overwritten.
     */
    private Array<Block> allBlock = new Array();
    /**
     * Combo counter: back to 1 after a mismatch or a failed pair, raised by comboUp and capped at
     * 10.
     */
    int combo = 1;
    /**
     * While true, the next block that starts a same-type pair takes gameScreen.needCandy's type;
     * setTypes turns it off after one use, and loadBlock and bornBlock turn it on for their deal.
     */
    private boolean needtarget = true;

    public GridGroup(Screen screen) {
        super(screen);
        // These must be set before setOn and loadBlock, because Block's constructor reads
        // gameScreen, noCandy and the textures setOn loads. Field initializers such as listener
        // and the scratch arrays run before this body, so loadBlock may use them though they are
        // declared further down.
        gameScreen = (GameScreen) screen;
        animateEffect = gameScreen.getAnimateEffect();
        effectSystem = gameScreen.effectSystem;
        mapData = gameScreen.getMapData();
        noCandy = gameScreen.gameCsvData.getNoCandyType();
        setOn();
        loadBlock(); //加载地图上的方块
        // actor is still null until here, and completeAction reads it, so nothing in loadBlock may
        // call completeAction.
        actor = new View(getScreen());
        bounsView = new View(getScreen());
        addView(actor);
        addView(bounsView);
    }

    /**
     * Tap handler for blocks. With prop 2 armed it blasts the tapped block after a delay;
     * otherwise it builds a selection and, once two same-type blocks are chosen, tries to clear
     * them.
     */
    private ContactListener listener = new ContactListener() {

        @Override
        public void contact(InputEvent event, View target, float x, float y) {
            // Taps are ignored while any cell or the actor still animates, and during bonus time.
            if (completeAction() && !gameScreen.bonusTime) {
                if (target instanceof Block) {
                    System.out.println(((Block) target).getGridX() + "--" + ((Block) target).getGridY());
                    if (gameScreen.use_prop2) {
                        if (GameData.guideProp2) {
                            GameData.guideProp2 = false;
                        } else {
                            // A pending guide use is spent first; otherwise one prop 2 is taken
                            // from the stock.
                            GameData.propType[2]--;
                        }
                        toGrid();
                        resetSelect();
                        gameScreen.popAnimation(target.getX(), target.getY());
                        // The blast runs 1.2 s later. use_prop2 is cleared only after useProp2
                        // returns, because useProp2 does nothing unless the flag is still set.
                        target.addAction(action().delay(1.2f, action().run(new Runnable() {

                            @Override
                            public void run() {
                                // A frozen target only loses its ice: removeObject on a frozen
                                // block thaws it and keeps it unless propClear is set.
                                if (((Block) target).isFrozen()) {
                                    ((Block) target).removeObject();
                                } else {
                                    useProp2((Block) target);
                                }
                                playSound(GameCsvData.getAudioPath(34));
                                gameScreen.getRoot().addAction(action().repeat(action().shake(10.0f, 0.0f, 0.1f), 3));
                                effectSystem.addView(effectSystem.showEffect(7, target.getX(), target.getY()));
                                gameScreen.use_prop2 = false;
                                gameScreen.showPropEffect();
                                gameScreen.refresh(); //刷新界面
                            }
                        })));
                        return;
                    }
                    // Frozen blocks can't be selected.
                    if (((Block) target).isFrozen()) {
                        return;
                    }
                    if (selected.size != 0) {
                        if (!
                                ((Block) target).isSelect()) {
                            // A same-type block joins the selection but keeps its unselected
                            // background. A different type ends the combo, costs a step outside
                            // timed levels and drops the whole selection without selecting the new
                            // block.
                            if (((Block) selected.first()).getType() == ((Block) target).getType()) {
                                selected.add((Block) target);
                            } else {

                                comboClear();
                                if (!gameScreen.isTimeLevel) {
                                    gameScreen.setStep(-1);
                                }
                                resetSelect();
                                selected.clear(); //先清理
                            }
                        } else {
                            ((Block) target).setSelect(false);
                            // Tapping the selected block again cancels the selection.
                            selected.clear();
                        }
                    } else {
                        ((Block) target).setSelect(true);
                        selected.add((Block) target);
                        System.out.println("" + ((Block) target).Type);
                    }
                    // Reached only after a same-type second tap added the second entry.
                    if (selected.size > 1) {
                        // clearBlock empties the array on failure, so size 2 means a path was
                        // found and lineObj holds its points for showLine.
                        if (clearBlock(selected, true).size == 2) {
                            showLine(lineObj, selected); //显示特效
                            // Each removeObject may thaw neighbours and call needBorn on its own.
                            for (int i = selected.size - 1; i >= 0; i--) {
                                animateEffect.addView(animateEffect.showBomb(selected.get(i).getX(), selected.get(i).getY(), "E"));
                                selected.get(i).removeObject();
                            }
                            // Uses the combo count before comboUp: 50 for the first clear, 70 at
                            // combo 3, and 140 at the cap of 10.
                            gameScreen.setBarProgress((combo - 1) * 10 + 50, selected.first(), selected.peek());
                            comboUp();
                            selected.clear();
                            // shuffleIfStuck reshuffles when no move is left, and needBorn deals
                            // again when the last block is gone.
                            shuffleIfStuck();
                            needBorn();
                            toGrid();
                            // A successful pair also costs a step outside timed levels.
                            if (!gameScreen.isTimeLevel) {
                                gameScreen.setStep(-1);
                            }

                        } else {
                            // No path: the combo resets and the step is still spent.
                            selected.clear();

                            resetSelect();
                            comboClear();

                            if (!gameScreen.isTimeLevel) {
                                gameScreen.setStep(-1);
                            }

                        }

                    }
                }
            } else {
                System.out.println("completeAction----");
            }
        }
    };
    View actor;  //整体设置项
    View bounsView; //奖励的view
    private GameScreen gameScreen;
    private AnimateEffect animateEffect;
    private EffectSystem effectSystem;
    private MapData mapData;
    private int[] noCandy;

    /**
     * Loads the 13 block faces, indexed 0..12 by block type, plus the background, ice and wall
     * textures that Block and Barrier read in their constructors, so it must run before any block
     * is created.
     */
    public void setOn() {

        block_Type = new Texture[13];
        for (int i = 0; i < 13; i++) {
            block_Type[i] = getTexture("data/ui/target/" + (i + 1) + ".png");
        }
        texBlock_UnSelected = getTexture("data/images/block/blockBgUnSelected.png");
        texBlock_Selected = getTexture("data/images/block/blockBgSelected.png");
        texBlock_Ice = getTexture("data/images/block/blockFgIce.png");
        texBlock_Wall = getTexture("data/images/block/blockBgWall.png");
        stateList.setDuration("State", 1.0f);
        animateView = new AnimateView(getScreen());
        animateView.setKeepImageSize(true);
        animateView.setUsingSystem(stateList);
        animateView.play("State", AnimateView.AnimateMode.loop);
    }

    /**
     * True only when no cell object and not the actor has a running action. The actor carries the
     * 5.5 s wait of prop3Animation, so taps stay blocked through the whole shuffle animation.
     */
    public boolean completeAction() {
        boolean result = false;
        GridObject[][] grid = gridObjects;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (grid[x][y] != null && grid[x][y].hasActions()) {
                    return result;
                }
            }
        }
        if (!actor.hasActions()) {
            result = true;
        }
        return result;
    }

    /**
     * delayTime counts down here, and comboUp uses it to keep toasts at least 1 s apart.
     */
    public void update(float delta) {
        super.update(delta);
        actor.update(delta);
        bounsView.update(delta);
        if (delayTime > 0) {
            delayTime -= delta;
        }
    }

    /**
     * Launches bonus effects at two blocks drawn from shuffled type buckets and returns true only
     * when two were launched. Candidates are selectable blocks with state below 1 and no running
     * action; a bucket must hold at least two, and blocks already in readyBlock are skipped. When
     * a bucket yields one launch, the second may come from another bucket, so the two need not
     * share a type.
     */
    public boolean starBouns(final float sx, final float sy) {
        boolean result = false;
        allBlock.clear();
        bonusBlock(allBlock);
        if (allBlock.size >= 1) {
            sortBlocks(allBlock);
            // shuffle reorders the buckets themselves, so after this a bucket's index no longer
            // equals its type.
            blocksByType.shuffle();
            int launched = 0;
            for (int i = blocksByType.size - 1; i >= 0; i--) {
                Array<Block> bs = blocksByType.get(i);
                if (bs.size > 1) {
                    for (final Block block : bs) {
                        if (!readyBlock.contains(block, true)) {
                            launched++;
                            starBouns(sx, sy, block);
                        }
                        if (launched == 2) {
                            break;
                        }
                    }
                    if (launched == 2) {
                        break;
                    }
                }
            }
            if (launched == 2) {
                result = true;
            }
        }
        return result;

    }

    /**
     * The flying effect starts 120 px below (sx, sy). When the sequence ends the block gets state
     * 1, which swaps its face for the award image, takes the second effect as a child and adds 100
     * to the progress bar.
     */
    private void starBouns(final float sx, final float sy, final Block block) {
        float ex = block.getX();
        float ey = block.getY();

        final ParticleView effectView = new ParticleView(getScreen());
        effectView.play("data/effect/bouns");
        effectView.setTransform(true);
        effectView.setPosition(sx, sy - 120);
        effectView.setSize(30, 30);
        effectView.setAutoRemoveListener();
        // Duration keeps a speed of 800 px/s: a block 400 px away is reached in 0.5 s.
        float time = Vector2.dst(sx, sy, ex, ey) / 800;
        final ParticleView effectView2 = new ParticleView(getScreen());
        effectView2.play("data/effect/newbomb");
        effectView2.setPosition(0, 0);
        effectView2.setAutoRemoveListener();

        // Added at launch, before the flight ends, so a later starBouns call skips this block.
        readyBlock.add(block);
        block.addAction(action().sequence(action().moveTo(ex, ey, time, effectView), action().run(new Runnable() {
            @Override
            public void run() {
                gameScreen.playSound(GameCsvData.getAudioPath(41), 200);
                block.setState(1);
                block.addView(effectView2);
                effectView.remove();
                gameScreen.setBarProgress(100, block, block);
            }
        })));
        effectSystem.addView(effectView);
    }

    Array<Block> readyBlock = new Array();
    Array<Block> newBornBlock = new Array();
    Array<Block> prop2 = new Array();

    /**
     * Clears readyBlock two at a time, each pair 0.2 s after the previous one, then shows the
     * stage clear 0.5 s after the last pair's slot. With five ready blocks, pairs go at 0 s and
     * 0.2 s, the fifth stays in readyBlock, and the stage clear comes at 0.9 s.
     */
    public void readyBonus() {
        System.out.println(readyBlock.size + "readyBlock");
        int pairIndex = 0;
        while (readyBlock.size > 1) {
            System.out.println("readyBonus");
            // Index 1 is removed before index 0, so index 0 still names the pair's other block.
            for (int i = 1; i >= 0; i--) {
                System.out.println("i--" + i);
                final Block block = readyBlock.get(i);
                block.addAction(action().delay(pairIndex * 0.2f, action().run(new Runnable() {

                    @Override
                    public void run() {
                        // propClear makes removeObject take the whole block even if it is frozen.
                        block.propClear = true;
                        ParticleView particleView = new ParticleView(getScreen());
                        particleView.setPosition(block.getX(), block.getY());
                        if (MathUtils.randomBoolean()) {
                            particleView.play("data/effect/shu");
                            effectSystem.addView(particleView);
                        } else {
                            particleView.play("data/effect/heng");
                            effectSystem.addView(particleView);
                        }
                        playSound(GameCsvData.getAudioPath(40));
                        block.removeObject();
                    }
                })));
                readyBlock.removeIndex(i);
            }
            pairIndex++;
        }

        // A separate child carries the delay because the cleared blocks leave the group.
        final View view = new View(getScreen());
        view.addAction(action().delay(pairIndex * 0.2f + 0.5f, action().run(new Runnable() {

            @Override
            public void run() {
                gameScreen.showStageClear();
            }
        })));
        addView(view);
    }

    /**
     * Scans columns in order and returns true at the first block with state 1, adding it to
     * readyBlock, or at the first block still running an action, whichever comes first; false when
     * neither exists. One block at most is added per call.
     */
    private boolean hasBomb() { //查找准备好的点
        boolean result = true;
        GridObject[][] grid = gridObjects;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (grid[x][y] != null && grid[x][y].isBlock()) {
                    Block block = (Block) grid[x][y];
                    if (block.getState() == 1) {
                        readyBlock.add(block);
                        return result;
                    } else if (block.hasActions()) {
                        return result;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the opening board from getBlock1 and getIce1. Ids 12 and 11 are placed first as
     * random blocks and barriers, then ids below 11 as fixed blocks of type id - 1. Every Block
     * constructor draws a type through setTypes, where consecutive constructions share a type, so
     * random blocks arrive in matching pairs.
     */
    private void loadBlock() {
        gameScreen.needCandy();
        needtarget = true;
        Block block;
        Barrier barrier;
        GridObject[][] grid = gridObjects;

        Array<MapData.GridPoint> block1 = mapData.getBlock1();
        for (MapData.GridPoint p : block1) {
            if (p.id == 12) {
                block = new Block(getScreen());
                block.setGridXY(p.x, p.y);
                block.toGridPosXY();
                addView(block);
            } else if (p.id == 11) {
                // 障碍物
                barrier = new Barrier(getScreen());
                barrier.setGridXY(p.x, p.y);
                barrier.toGridPosXY();
                addView(barrier);
            }
        }
        for (MapData.GridPoint point : block1) {
            if (point.id < 11) {
                block = new Block(getScreen());
                block.setGridXY(point.x, point.y);
                block.toGridPosXY();
                // setFix keeps the block out of random for its first second, so the shuffles below
                // leave map-given types where the map put them.
                block.setFix(true);
                block.setType(point.id - 1);
                addView(block);
            }
        }
        toGrid();
        for (MapData.GridPoint p : mapData.getIce1()) {
            // Ice id 10 assumes a Block stands on that cell; the cast fails if a barrier or air
            // cell is there.
            if (p.id == 10) {
                (((Block) grid[p.x][p.y])).setFrozen(true);
            }
        }

        toGrid();
        // Shuffle until classifyClear finds a pair, keeping the last arrangement after 100
        // retries.
        random(true);
        int tries = 0;
        while (!classifyClear() && tries < 100) {
            tries++;
            random(true);

            System.out.println("c----" + tries);
        }
        // Sorting by y fixes the draw order of overlapping rows.
        getChildren().sort(this);
        needtarget = false;
    }

    /**
     * A tile with a type index 0..12 into block_Type, plus frozen, lucid, sight, fix and selection
     * flags. Frozen blocks block paths, can't be tapped and lose only their ice on removeObject;
     * lucid blocks are drawn faint, let paths through, ignore removeObject and turn back after 1
     * s.
     */
    public class Block extends GridObject {

        private TextureRegion image;
        private TextureRegion award;
        private TextureRegion Block_bg;
        private TextureRegion Block_Ice;
        /**
         * Index into block_Type, one less than the type numbers the map data and setTargetNum use.
         */
        private int Type;
        private boolean sight;
        private boolean frozen;

        private boolean lucid;

        private boolean select;

        public Block(Screen screen) {
            super(screen);
            image = new TextureRegion();
            award = getTextureRegion("data/ui/target/15.png");
            Block_bg = new TextureRegion();
            Block_Ice = new TextureRegion();
            // height is already 84 here because field initializers run before this body; with
            // gridH 72 the block overhangs its row by 12.
            setSize(gridW - 1, height);
            setAnchor(0.5f, 0.5f);

            // Must run after image is created, because setType writes into it.
            setTypes();

            // All blocks share the group's one listener.
            addListener(listener);
            setFrozen(false);
            Block_bg.setRegion(texBlock_UnSelected);
        }

        /**
         * bonusBlock uses this to pick bonus targets; the tap handler checks only isFrozen.
         */
        public boolean isSelectable() {
            return !frozen && !lucid && !sight;
        }

        @Override
        public boolean canPass() {
            // A lucid block counts as an empty cell in path tests.
            return lucid;
        }

        private boolean fix = false;

        @Override
        public boolean canRandom() {
            // Fixed blocks stay out of allBlock, so random, useProp2's extra picks and
            // classifyClear's buckets skip them until setFix releases them.
            return !fix;
        }

        /**
         * Maps a 1-based type to a block_Type index, replacing types listed in noCandy. A null or
         * empty list, or a leading 0, excludes nothing, and score levels keep an excluded type.
         * Otherwise an excluded type becomes a random entry of gameScreen.candyType when the level
         * has candy data, or is redrawn from 1..12 and checked again. Example: with noCandy {3}
         * and no candy data, type 3 is redrawn until something other than 3 comes up.
         */
        private int allowedTypeIndex(int type) {
            if (noCandy == null || noCandy.length == 0 || noCandy[0] == 0) {
                return type - 1;
            }
            int[] candyType = gameScreen.candyType;
            for (int i = 0; i < noCandy.length; i++) {
                if (type == noCandy[i]) {
                    if (gameScreen.isScoreLevel) {
                        return type - 1;
                    } else if (gameScreen.gameCsvData.getCandy() != null) {
                        return candyType[MathUtils.random(0, candyType.length - 1)] - 1;
                    } else {
                        return allowedTypeIndex(MathUtils.random(1, 12));

                    }

                }
            }
            return type - 1;
        }

        private void setTypes() {
            // Constructions alternate: the first draws a type and stores it in lastType, the next
            // copies it and resets lastType, so blocks are made in same-type pairs.
            if (lastType == -1) {
                // random(0, 12) + 1 gives a 1-based type 1..13, which allowedTypeIndex turns into
                // an index 0..12 into block_Type.
                Type = allowedTypeIndex(MathUtils.random(0, 12) + 1);
                // The first pair started while needtarget is on takes gameScreen.needCandy's type
                // instead, except on score levels or when needCandy is -1; its partner copies that
                // type through lastType.
                if (needtarget) {
                    if (!gameScreen.isScoreLevel) {
                        if (gameScreen.needCandy != -1) {
                            needtarget = false;
                            Type = gameScreen.needCandy - 1;
                        }
                    }
                }
                lastType = Type;
            } else {
                Type = lastType;
                lastType = -1;
            }
            setType(Type);
        }

        /**
         * type must be 0..12, the range of block_Type.
         */
        public void setType(int type) {
            System.out.println("type--" + type);
            this.Type = type;
            image.setRegion(block_Type[type]);
        }

        public int getType() {
            return Type;
        }

        public void setSight(boolean sight) {
            this.sight = sight;
        }

        /**
         * -1 for a normal block; a landed bonus sets 1, and any state of 0 or more draws the award
         * face instead of the type image.
         */
        private int state = -1;

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        public boolean isFrozen() {
            return frozen;
        }

        public void setLucid(boolean lucid) {
            this.lucid = lucid;
            // Turning it on schedules its own reset after 1 s; bornBlock uses this for blocks
            // falling into id 12 cells.
            if (lucid) {
                setAlpha(0.2f);
                addAction(action().delay(1, action().run(new Runnable() {

                    @Override
                    public void run() {
                        setLucid(false);
                        setAlpha(1);
                    }
                })));
            }
        }

        /**
         * Same 1 s timer as lucid; while fix is set, canRandom is false.
         */
        public void setFix(boolean fix) {
            this.fix = fix;
            if (fix) {
                addAction(action().delay(1, action().run(new Runnable() {

                    @Override
                    public void run() {
                        setFix(false);
                    }
                })));
            }
        }

        public boolean isLucid() {
            return lucid;
        }

        /**
         * The ice region is set only when freezing; render draws it only while frozen, so the
         * region left after thawing isn't shown.
         */
        public void setFrozen(boolean frozen) {
            this.frozen = frozen;
            if (frozen) {
                Block_Ice.setRegion(texBlock_Ice);
            }
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
            if (select) {
                Block_bg.setRegion(texBlock_Selected);
                // Jumps 10 right and 10 down, then slides back over 0.1 s; while the slide runs,
                // completeAction reports busy and taps are ignored.
                moveBy(10, -10);
                addAction(action().moveBy(-10, 10, 0.1f));
            } else {
                Block_bg.setRegion(texBlock_UnSelected);

            }
        }

        private float height = 84;
        private boolean propClear;
        /**
         * Debug outline colour; classifyClear sets red on the pair it finds.
         */
        Color shapeColor = new Color(Color.GREEN);

        public void setShapeColor(Color shapeColor) {
            this.shapeColor = shapeColor;
        }

        /**
         * Outlines blocks in hit with shapeColor and others in green.
         */
        protected void renderShapeBounds(ShapeRenderer renderer) {
            if (isShapeable()) {
                float width = getWidth();
                float height = getHeight();
                float originX = getAnchorX() * width;
                float originY = getAnchorY() * height;
                renderer.set(ShapeRenderer.ShapeType.Line);
                if (hit.contains(this, true)) {
                    renderer.setColor(shapeColor);
                } else {
                    renderer.setColor(Color.GREEN);
                }
                renderer.rect(getX() - originX, getY() - originY, originX, originY, width - 1, height - 1, getScaleX(), getScaleY(), getRotation());
            }
        }

        public void render(ImageRenderer batch, float parentAlpha) {
            batch.setColor(getRed(), getGreen(), getBlue(), getAlpha());
            batch.draw(Block_bg, getX() - getWidth() / 2, getY() - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

            if (state >= 0) {

                // Faces are drawn at the image region's size, 1 px left of centre and (84 - 72) /
                // 2 = 6 px above it; the award face is scaled to 0.9.
                batch.draw(award, getX() - image.getRegionWidth() / 2 - 1, (getHeight() - gridH) / 2 + getY() - image.getRegionHeight() / 2, getOriginX(), getOriginY(), image.getRegionWidth(), image.getRegionHeight(), 0.9f * getScaleX(), 0.9f * getScaleY(), getRotation());
            } else {

                batch.draw(image, getX() - image.getRegionWidth() / 2 - 1, (getHeight() - gridH) / 2 + getY() - image.getRegionHeight() / 2, getOriginX(), getOriginY(), image.getRegionWidth(), image.getRegionHeight(), getScaleX(), getScaleY(), getRotation());
            }
            // The ice overlay covers the face.
            if (frozen) {
                batch.draw(Block_Ice, getX() - getWidth() / 2, getY() - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
            // Children such as the landed bonus effect draw last, over the block.
            super.render(batch, parentAlpha);
        }

        /**
         * Lucid blocks ignore removal. A frozen block loses its ice, counts -1 toward the target
         * and stays, unless propClear is set, in which case it is also counted by type, thaws its
         * neighbours and leaves. A normal block is counted by type unless it holds a landed bonus,
         * thaws its neighbours and leaves. Both paths end in needBorn, which may deal a new board.
         */
        @Override
        public void removeObject() {
            if (lucid) {
                return;
            } else if (frozen) {
                gameScreen.setBarProgress(50, this, this);
                gameScreen.setTargetNum(-1, this.getX(),this.getY()); //减冰棒！
                addView(animateEffect.showIce(0, 0));
                setFrozen(false);
                gameScreen.playSound(GameCsvData.getAudioPath(36), 200);
                if (propClear) {
                    gameScreen.setTargetNum(Type + 1, this.getX(), this.getY());
                    // A thawed neighbour with propClear set is removed too and thaws its own
                    // neighbours, so removal can chain through removeCold.
                    removeCold(getGridX(), getGridY());
                    remove();
                }
                needBorn();
            } else {
                // State 1 marks a bonus block, which isn't counted toward the target.
                if (state <= 0) {
                    gameScreen.setTargetNum(Type + 1, this.getX(), this.getY());
                }
                effectSystem.addView(effectSystem.showEffect(10, this.getX(), this.getY()));
                removeCold(getGridX(), getGridY());
                remove();
                if (state > -1) {
                    if (state == 1) {
                        state = -1;
                    }
                }
                needBorn();
            }
        }

    }

    /**
     * Fills empty cells. toGrid creates new ones each time it runs, so an AirObj reference goes
     * stale after the next toGrid and is meaningful only for its coordinates.
     */
    public class AirObj extends GridObject {

        public AirObj(Screen screen) {
            super(screen);
            setSize(gridW - 1, gridH + 12);
            setAnchor(0.5f, 0.5f);

        }

        @Override
        public boolean canPass() {
            return true;
        }
    }

    /**
     * Wall cell: impassable and never shuffled, with the wall drawn over any children.
     */
    public class Barrier extends GridObject {

        TextureRegion Block_Wall = new TextureRegion();

        public Barrier(Screen screen) {
            super(screen);
            setSize(gridW - 1, gridH + 12);
            setAnchor(0.5f, 0.5f);
            Block_Wall.setRegion(texBlock_Wall);
        }

        @Override
        public void removeObject() {
            remove();
        }

        @Override
        public void render(ImageRenderer batch, float parentAlpha) {
            super.render(batch, parentAlpha);

            batch.draw(Block_Wall, getX() - getWidth() / 2, getY() - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        }
    }

    float time = 2;
    private Texture texBlock_Selected;
    private Texture texBlock_UnSelected;
    private Texture[] block_Type;
    private Texture texBlock_Ice;
    private Texture texBlock_Wall;

    /**
     * -1 when the next Block starts a new pair, otherwise the type its partner took.
     */
    int lastType = -1;
    private AnimateView animateView;

    /**
     * Deals a new layout into the current board from getBlock2 and getIce2, or from the opening
     * layout when block2 is empty. New blocks go only into cells not already holding one, lucid in
     * id 12 cells and fixed in id below 11 cells; ice is skipped when bouns is true. The new
     * blocks are swapped among themselves, the board is shuffled and, outside bonus, reshuffled up
     * to 100 times for a pair, then the new blocks drop in.
     */
    public void bornBlock(boolean bouns) { //发牌
        gameScreen.needCandy();
        needtarget = true;
        newBornBlock.clear();
        toGrid();
        Barrier barrier;
        Block block;
        GridObject[][] grid = gridObjects;
        Array<MapData.GridPoint> block2 = mapData.getBlock2();
        Array<MapData.GridPoint> ice2 = mapData.getIce2();
        if (block2.size < 1) {
            block2 = mapData.getBlock1();
            ice2 = mapData.getIce1();
        }
        // Restart pairing so the first new block begins a pair.
        lastType = -1;
        for (MapData.GridPoint p : block2) {
            if (p.id == 12) {
                // No cell is null here, because toGrid just filled the gaps with AirObj.
                if (!grid[p.x][p.y].isBlock()) {
                    block = new Block(getScreen());
                    block.setGridXY(p.x, p.y);
                    block.toGridPosXY();
                    block.setLucid(true);
                    newBornBlock.add(block);
                    grid[p.x][p.y] = block;
                    addView(block);
                }
            } else if (p.id == 11 && !grid[p.x][p.y].isBarrier()) {
                // 障碍物
                barrier = new Barrier(getScreen());
                barrier.setGridXY(p.x, p.y);
                barrier.toGridPosXY();
                grid[p.x][p.y] = barrier;
                addView(barrier);
            }
        }
        for (MapData.GridPoint point : block2) {
            if (point.id < 11) {
                if (!grid[point.x][point.y].isBlock()) {

                    block = new Block(getScreen());
                    block.setGridXY(point.x, point.y);
                    block.toGridPosXY();
                    block.setFix(true);
                    newBornBlock.add(block);
                    block.setType(point.id - 1);
                    grid[point.x][point.y] = block;
                    addView(block);
                }
            }
        }
        toGrid();
        //冰
        if (!bouns) {
            for (MapData.GridPoint p : ice2) {
                if (p.id == 10) {
                    if (grid[p.x][p.y].isBlock()) {
                        (((Block) grid[p.x][p.y])).setFrozen(true);
                        newBornBlock.add((Block) grid[p.x][p.y]);
                    }
                }
            }
        }
        // Fixed blocks fail canRandom, so these swaps mix only the rest; ice stays on its cell
        // because exchangeBlock swaps frozen flags too.
        for (int i = 0; i < newBornBlock.size; i++) {
            newBornBlock.shuffle();
            if (newBornBlock.first().canRandom() && newBornBlock.peek().canRandom())
                exchangeBlock(newBornBlock.first(), newBornBlock.peek(), true);
        }
        toGrid();
        random(true);

        int tries = 0;
        if (!bouns) {
            while (!classifyClear() && tries < 100) {
                tries++;
                random(true);
            }
        }
        newBornBlock.shuffle();
        // Each block starts 960 px up and falls over 0.2 s, staggered 0.05 s apart: with 20 blocks
        // the last starts at 0.95 s and lands at 1.15 s. The loop stops at the first block already
        // holding an action named "diaoluo".
        for (int i = 0; i < newBornBlock.size; i++) {
            if (newBornBlock.get(i).hasAction("diaoluo")) {
                return;
            }
            newBornBlock.get(i).moveBy(0, 12 * 80);
            newBornBlock.get(i).addAction(action().sequence(action().delay(i * 0.05f), action().moveBy(0, -12 * 80, 0.2f), action().run(new Runnable() {

                @Override
                public void run() {
                    // Re-sort once each block lands, since draw order follows y.
                    getChildren().sort(GridGroup.this);
                }
            })));
        }
        needtarget = false;
    }
    
    
    

    /**
     * Counts entries in newBornBlock from the last bornBlock, where a new block on an ice cell
     * appears twice.
     */
    public int getNewBornBlock() {
        return  newBornBlock.size;
    }

    /**
     * Rebuilds gridObjects from the children. Children whose grid coordinates fall outside 0..9
     * are dropped from the group, a non-air child displaces an AirObj already in its cell, and
     * otherwise the first child met, scanning from the end, keeps a shared cell. Remaining gaps
     * get fresh AirObj instances that are not added as children, and the children are re-sorted by
     * y.
     */
    private void toGrid() {
        GridObject[][] grid = gridObjects;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                grid[x][y] = null;
            }
        }
        Array<View> objects = getChildren();
        for (int i = objects.size - 1; i >= 0; i--) {
            if (objects.get(i) instanceof GridObject) {
                GridObject object = (GridObject) objects.get(i);
                int gx = object.getGridX();
                int gy = object.getGridY();
                if (gx < 0 || gx >= 10 || gy < 0 || gy >= 10) {
                    // Removes straight from the child array, which is why the scan runs backwards.
                    objects.removeIndex(i);
                } else if (grid[gx][gy] != null) {
                    if (grid[gx][gy].isAirObj() && !(object.isAirObj())) {
                        grid[gx][gy].remove();
                        grid[gx][gy] = object;
                    }
                } else {
                    grid[gx][gy] = object;
                }
            }
        }
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (grid[x][y] == null) {
                    grid[x][y] = new AirObj(getScreen());
                    grid[x][y].setGridXY(x, y);
                    grid[x][y].toGridPosXY();
                }

            }
        }

        getChildren().sort(this);
    }

    /**
     * Once per randomisable block, swaps the first and last entries of a freshly shuffled list: 30
     * blocks mean 30 swaps. With toGrid false only grid coordinates change, leaving views for
     * prop3Animation to move.
     */
    public void random(boolean toGrid) {
        allBlock.clear();
        allBlock(allBlock);
        for (int i = 0; i < allBlock.size; i++) {
            allBlock.shuffle();
            exchangeBlock(allBlock.first(), allBlock.peek(), toGrid);
        }
        getChildren().sort(this);
    }

    /**
     * Appends each block whose canRandom is true, which leaves out fixed blocks, barriers and air
     * cells, after rebuilding the grid.
     */
    private void allBlock(Array<Block> array) {
        toGrid();
        GridObject[][] grid = gridObjects;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (grid[x][y] != null && grid[x][y].canRandom()) {
                    array.add((Block) grid[x][y]);
                }
            }
        }
    }

    /**
     * Appends selectable blocks that carry no landed bonus (state below 1) and run no action, the
     * ones starBouns may still launch at.
     */
    private void bonusBlock(Array<Block> array) {
        toGrid();
        GridObject[][] grid = gridObjects;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (grid[x][y] != null && grid[x][y].isSelectable()) {
                    Block block = (Block) grid[x][y];
                    if (block.getState() < 1 && !block.hasActions()) {
                        array.add(block);
                    }
                }
            }

        }
    }

    /**
     * The pair classifyClear last found, read by useProp1.
     */
    Array<GridObject> hit = new Array();
    /**
     * findClearPair's working pair; classifyClear copies it into hit.
     */
    Array<GridObject> temp = new Array();
    /**
     * Points of the path clearBlock last found, for showLine; emptied at the start of every
     * clearBlock.
     */
    Array<GridObject> lineObj = new Array();
    /**
     * Working pairs for the one-turn and two-turn tests; wheel2Clear passes wheel2Block into
     * wheelClear, which then refills wheelBlock.
     */
    Array<GridObject> wheelBlock = new Array();
    Array<GridObject> wheel2Block = new Array();

    /**
     * Drops the player's selection, clears the pair classifyClear left in hit, then reshuffles if
     * no move remains.
     */
    public void useProp1() {
        resetSelect();
        if (classifyClear()) {
            // Run again with drawLine true to fill lineObj, since classifyClear's search ran
            // without it.
            if (clearBlock(hit, true).size == 2) {
                showLine(lineObj, hit); //显示特效
                gameScreen.setBarProgress((combo - 1) * 10 + 50, hit.first(), hit.peek());
                for (int i = hit.size - 1; i >= 0; i--) {
                    animateEffect.addView(animateEffect.showBomb(hit.get(i).getX(), hit.get(i).getY(), "E"));
                    hit.get(i).removeObject();
                    System.out.println("hit----removeObject");
                }
                comboUp();
                hit.clear();
            } else {
                System.out.println("hit失败");
            }
        }
        // Reshuffle even after a clear, since the removal may have left no pair.
        shuffleIfStuck();
        gameScreen.refresh();
    }
    /**
     * Thirteen buckets, one per type index, rebuilt by sortBlocks; classifyClear empties them and
     * starBouns shuffles their order.
     */
    final Array<Array<Block>> blocksByType = new Array();

    /**
     * Blasts the centre block and any blocks in its four orthogonal cells, then balances types:
     * for each type with an odd count in the blast, one more randomisable block of that type is
     * added from elsewhere. Each is removed with propClear set after 0.2 s per unit of grid
     * distance from the centre, so neighbours go at 0.2 s and an extra block at (x + 3, y + 4) at
     * 1.0 s. Progress is 50 per whole pair: 5 blocks give 100.
     */
    private void useProp2(Block center) {
        if (gameScreen.use_prop2) { //引爆道具
            GridObject[][] grid = gridObjects;
            prop2.clear();
            int x = center.getGridX();
            int y = center.getGridY();
            prop2.add(center);
            int i = -1;
            while (true) {
                // i runs -1, 0, 1; at 2 the neighbourhood is complete.
                if (i >= 2) {
                    sortBlocks(prop2);
                    for (int ii = blocksByType.size - 1; ii >= 0; ii--) {
                        if (blocksByType.get(ii).size > 0 && blocksByType.get(ii).size % 2 == 1) {
                            int type = blocksByType.get(ii).peek().Type;
                            allBlock.clear();
                            allBlock(allBlock);
                            for (int j = allBlock.size - 1; j >= 0; j--) {
                                // Takes the first same-type block, scanning allBlock from the end,
                                // that isn't already in the blast.
                                if (!prop2.contains(allBlock.get(j), true) && allBlock.get(j).Type == type) {
                                    prop2.add(allBlock.get(j));
                                    break;
                                }
                            }
                        }
                    }
                    for (int t = prop2.size - 1; t >= 0; t--) {
                        int tx = prop2.get(t).getGridX();
                        int ty = prop2.get(t).getGridY();
                        final Block block = prop2.get(t);
                        block.addAction(action().sequence(action().delay(Vector2.dst(tx, ty, x, y) * 0.2f, action().run(new Runnable() {
                            @Override
                            public void run() {
                                block.propClear = true;
                                block.removeObject();
                                playSound(GameCsvData.getAudioPath(40));
                                animateEffect.addView(animateEffect.showBomb(block.getX(), block.getY(), "bomb"));
                            }
                        }))));
                    }

                    comboUp();
                    gameScreen.setBarProgress((prop2.size / 2) * 50, center, center);
                    break;
                } else {
                    if (i != 0) {
                        for (int ii = 0; ii < 2; ii++) {
                            // ii 0 steps along x, ii 1 along y.
                            int gx = (ii == 0 ? i : 0) + x;
                            int gy = (ii == 0 ? 0 : i) + y;
                            // neighbours outside the board are skipped
                            if (gx < 0 || gx >= 10 || gy < 0 || gy >= 10) {
                                continue;
                            }
                            GridObject gridObject = grid[gx][gy];
                            if (gridObject != null && gridObject.isBlock()) {
                                Block block2 = (Block) gridObject;
                                if (!prop2.contains(block2, true)) {
                                    prop2.add(block2);
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }
    }

    UiImageView bottle_1;

    /**
     * Shuffles the board behind a bottle animation, and only when nothing is moving. The grid is
     * reshuffled logically, with up to 100 retries for a pair, before any view moves; each block
     * then shrinks to 0.8, flies to (350, 440) and (270, 360), waits, and 2.2 s in hides the
     * bottles and glides to its new cell over 0.6 s. The actor's 5.5 s delay before toGrid keeps
     * completeAction false, so taps are blocked until then.
     */
    public void prop3Animation() { //洗牌动画
        if (completeAction()) {

            allBlock.clear();
            allBlock(allBlock);
            final GridObject[][] grid = gridObjects;
            // Objects in these three cells are captured before the shuffle; barriers among them
            // are sent to the back 0.6 s in.
            final GridObject gridObject1 = grid[5][6];
            final GridObject gridObject2 = grid[5][5];
            final GridObject gridObject3 = grid[6][5];
            bottle_1 = gameScreen.bottle_1;
            UiImageView bottle_2 = (UiImageView) gameScreen.bottle.findViewByName("bottle_2");
            bottle_2.moveBy(60, 60);
            bottle_2.addAction(action().delay(1.2f, action().moveBy(-60, -60, 0.2f)));
            gameScreen.bottle.addAction(action().delay(1.6f, action().repeat(action().sequence(action().moveBy(20, 20, 0.1f), action().moveBy(-20, -20, 0.1f)), 3)));
            int tries = 0;
            // false: only grid coordinates change now; the views move in the sequences below.
            random(false);
            while (!classifyClear() && tries < 100) {
                tries++;
                random(false);
            }
            bottle_2.addAction(action().delay(1f));
            bottle_1.setVisible(true);
            bottle_1.toFront();
            bottle_1.addAction(action().delay(0.6f, action().run(new Runnable() {

                @Override
                public void run() {
                    bottle_1.toBack();
                    if (gridObject1.isBarrier()) {
                        gridObject1.toBack();
                    }
                    if (gridObject2.isBarrier()) {
                        gridObject2.toBack();
                    }
                    if (gridObject3.isBarrier()) {
                        gridObject3.toBack();
                    }
                    bottle_1.addAction(action().delay(1f, action().run(new Runnable() {

                        @Override
                        public void run() {
                            playSound(GameCsvData.getAudioPath(11));
                        }
                    })));
                    bottle_1.addAction(action().delay(1f, action().repeat(action().sequence(action().moveBy(20, 20, 0.1f), action().moveBy(-20, -20, 0.1f)), 3)));
                }
            })));
            for (int i = allBlock.size - 1; i >= 0; i--) {
                final Block block = allBlock.get(i);
                block.setScale(0.8f, 0.8f);
                block.addAction(action().sequence(action().moveTo(350, 440, 0.6f), action().delay(0.2f), action().moveTo(270, 360, 0.4f), action().delay(1f), action().run(new Runnable() {
                    @Override
                    public void run() {
                        gameScreen.bottle.setVisible(false);
                        bottle_1.setVisible(false);
                        // Reads the new grid coordinates set by the shuffle above when the action
                        // runs.
                        block.addAction(action().parallel(
                                action().scaleTo(1, 1, 0.6f), action().moveTo(block.getGridX() * gridW, block.getGridY() * gridH, 0.6f)));
                    }
                })));
            }
            actor.addAction(action().delay(5.5f, action().run(new Runnable() {

                @Override
                public void run() {
                    toGrid();
                }
            })));
            gameScreen.bottle.setVisible(true);
        }
    }

    /**
     * Seconds before comboUp may show another toast; counted down in update.
     */
    float delayTime = 0;

    /**
     * The sound index is read before the increment, so combo sounds run from 13 to 22. A toast
     * fires, at most once per second through delayTime, when combo after the increment is odd and
     * at least 7. Once at the cap, every clear passes through 11 before clamping, so each one
     * qualifies.
     */
    private void comboUp() {
        gameScreen.playSound(GameCsvData.getAudioPath(combo + 12), 300);
        combo++;
        if (combo >= 6 && combo % 2 == 1 && delayTime <= 0) {
            delayTime = 1;
            int t = MathUtils.random(1, 4);
            gameScreen.showToast(t - 1);
            gameScreen.playSound(GameCsvData.getAudioPath(t + 22), 500);
        }
        if (combo > 10) {
            combo = 10;
        }
    }

    /**
     * Called on a mismatched tap or a failed pair; plays its sound even when combo is already 1.
     */
    private void comboClear() {
        combo = 1;
        gameScreen.playSound(GameCsvData.getAudioPath(28), 500);
    }

    /**
     * Orders arrays by size, largest first.
     */
    final Comparator<Array> comparator = new Comparator<Array>() {

        @Override
        public int compare(Array o1, Array o2) {
            return o2.size - o1.size;
        }
    };

    /**
     * Fills blocksByType with 13 buckets indexed by type 0..12, matching the 13 textures in
     * block_Type; a type outside that range throws. blocksByType.clear() runs first, so the pop
     * loop never runs and all 13 arrays come from Pools on every call.
     */
    private void sortBlocks(Array<Block> source) {
        blocksByType.clear();
        while (blocksByType.size > 13) {
            Pools.free(blocksByType.pop());
        }
        while (blocksByType.size < 13) {
            blocksByType.add(Pools.obtain(Array.class));
        }
        for (Array bucket : blocksByType) {
            bucket.clear();
        }
        for (Block block : source) {
            blocksByType.get(block.getType()).add(block);
        }
    }

    /**
     * Same bucketing as sortBlocks(source), but over allBlock, so fixed blocks are left out and
     * classifyClear ignores them during their first second.
     */
    private void sortBlocks() {
        blocksByType.clear();
        while (blocksByType.size > 13) {
            Pools.free(blocksByType.pop());
        }
        while (blocksByType.size < 13) {
            blocksByType.add(Pools.obtain(Array.class));
        }
        for (Array bucket : blocksByType) {
            bucket.clear();
        }
        allBlock.clear();
        allBlock(allBlock);
        for (Block block : allBlock) {
            blocksByType.get(block.getType()).add(block);
        }
    }

    /**
     * True when at least one connectable same-type pair exists. That pair is left in hit, outlined
     * red, for useProp1. The buckets are emptied as a side effect, so blocksByType must be rebuilt
     * before reuse.
     */
    private boolean classifyClear() {
        boolean result = true;
        sortBlocks();
        // Buckets are tried from type 12 down; hit is emptied before each one, so only the pair
        // found stays.
        for (int i = blocksByType.size - 1; i >= 0; i--) {
            Array<Block> bs = blocksByType.get(i);
            hit.clear();
            if (bs.size > 1) {
                if (findClearPair(bs).size > 1) {
                    hit.addAll(temp);
                    for (GridObject gridObject : hit) {
                        ((Block) gridObject).setShapeColor(Color.RED);
                    }
                    return result;
                }
            }
        }
        result = false;
        return result;
    }

    /**
     * Runs prop3Animation at most once, and only when a randomisable block exists and
     * classifyClear finds no pair. prop3Animation does nothing while completeAction is false, so a
     * call during an animation shuffles nothing.
     */
    private void shuffleIfStuck() {
        allBlock.clear();
        allBlock(allBlock);

        if (allBlock.size >= 1) {
            int i = 0;
            while (!classifyClear() && i == 0) {
                i++;
                prop3Animation();
            }
        }
    }

    /**
     * Searches one type bucket for a connectable pair, consuming it: it pops the last unfrozen
     * block and tests it against each remaining one from the end, dropping frozen ones, then
     * repeats with the new last block. Returns temp holding the pair, or fewer than two entries
     * when none was found. Each failed test goes through clearBlock, which also drops the player's
     * selection.
     */
    private Array<GridObject> findClearPair(Array<Block> blocks) {
        temp.clear();
        while (blocks.size > 1) {
            System.out.println("while-----" + blocks.size);
            if (blocks.peek().isFrozen()) {
                blocks.pop();
                continue;
            }
            temp.clear();
            Block last = blocks.pop();
            temp.add(last);

            for (int i = blocks.size - 1; i >= 0; i--) {
                Block b = blocks.get(i);
                if (b.isFrozen()) {
                    blocks.removeIndex(i);
                } else {
                    temp.add(b);
                    if (clearBlock(temp, false).size == 2) {
                        return temp;
                    } else {
                        System.out.println("temp----" + i);
                        // clearBlock emptied temp on failure; the popped block is tried again
                        // against the next candidate.
                        temp.add(last);
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Swaps two blocks' cells and frozen flags, so ice stays on its cell while the tiles move, and
     * writes both into gridObjects without a full toGrid. With toGrid true the views jump to their
     * new positions as well.
     */
    private void exchangeBlock(Block block, Block block2, boolean toGrid) {
        GridObject[][] grid = gridObjects;
        int x1 = block.getGridX();
        int y1 = block.getGridY();
        int x2 = block2.getGridX();
        int y2 = block2.getGridY();
        boolean cold = block.isFrozen();
        block.setFrozen(block2.isFrozen());
        block2.setFrozen(cold);
        block.setGridXY(block2.getGridX(), block2.getGridY());
        block2.setGridXY(x1, y1);
        if (toGrid) {
            block.toGridPosXY();
            block2.toGridPosXY();
        }
        grid[x2][y2] = block;
        grid[x1][y1] = block2;

    }

    /**
     * Base for every board cell: not selectable, not passable and not shuffled unless a subclass
     * says so, with integer grid coordinates kept apart from the pixel position.
     */
    public class GridObject extends ViewGroup {

        public GridObject(Screen screen) {
            super(screen);
        }

        public boolean isSelectable() {
            return false;
        }

        public boolean canPass() {
            return false;
        }

        public boolean canRandom() {
            return false;
        }

        public boolean isBlock() {
            return this instanceof Block;
        }

        public boolean isAirObj() {
            return this instanceof AirObj;
        }

        public boolean isBarrier() {
            return this instanceof Barrier;
        }

        public int getGridX() {
            return gridX;
        }

        public int getGridY() {
            return gridY;
        }

        public void setGridX(int gridX) {
            this.gridX = gridX;
        }

        public void setGridY(int gridY) {
            this.gridY = gridY;
        }

        public void setGridXY(int gridX, int gridY) {
            this.gridX = gridX;
            this.gridY = gridY;
        }

        public void toGridPosX() {
            setX(getGridX() * gridW);
        }

        public void toGridPosY() {
            setY(getGridY() * gridH);
        }

        /**
         * Pixel position is grid position times the pitch; with anchor 0.5 it marks the view's
         * centre.
         */
        public void toGridPosXY() {
            setPosition(getGridX() * gridW, getGridY() * gridH);
        }

        public void removeObject() {
            remove();
        }

        private int gridX;
        private int gridY;
    }

    @Override
    public int compare(View o1, View o2) {
        // The difference is cut to an int, so views less than 1 px apart compare as equal.
        return (int) (o2.getY() - o1.getY());
    }

    /**
     * Outside bonus time, deals a new board through bornBlock(false) once no cell holds a block;
     * barriers and air cells don't count. The break leaves only the inner loop, which is enough
     * because born stays false.
     */
    private void needBorn() { //补充位置
        if (!gameScreen.bonusTime) {
            boolean born = true;
            toGrid();
            GridObject[][] grid = gridObjects;
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) {
                    if (grid[x][y].isBlock()) {
                        born = false;
                        break;
                    }
                }
            }
            if (born) {
                bornBlock(false);
            }
        }
    }

    /**
     * Hands the path points and the pair to animateEffect to draw.
     */
    private void showLine(Array<GridObject> linePoints, Array<GridObject> pair) { //显示轨迹
        System.out.println("Line---" + linePoints.size);
        animateEffect.showLine(linePoints, pair);
    }

    /**
     * Tests straight, one-turn and two-turn paths between the first and last entries, in that
     * order, filling lineObj when drawLine is set. On failure it empties lineObj, deselects every
     * block, clears the player's selection and empties blocks itself, so callers read success from
     * the returned size.
     */
    private Array<GridObject> clearBlock(Array<GridObject> blocks, boolean drawLine) { //消除元素
        lineObj.clear();
        if (lineClear(blocks, drawLine)) {
            System.out.println("lineClear");
        } else {
            lineObj.clear(); //清空之前的点
            if (wheelClear(blocks, drawLine)) {
                System.out.println("wheel---Clear");
            } else {

                lineObj.clear(); //清空之前的点
                if (wheel2Clear(blocks, drawLine)) {
                    System.out.println("wheel---2---Clear");
                } else {
                    lineObj.clear(); //清空之前的点
                    resetSelect();
                    blocks.clear();
                }
            }
        }
        return blocks;
    }

    /**
     * True when both ends share a column or row and every cell strictly between them can be
     * passed; adjacent ends pass at once, and a frozen end fails. Example: (2, 1) and (2, 5) need
     * cells (2, 2) to (2, 4) passable. Calls toGrid first, which the later tests rely on.
     */
    private boolean lineClear(Array<GridObject> blocks, Boolean drawLine) {
        boolean result = false;
        toGrid();
        GridObject[][] grid = gridObjects;
        GridObject gridObject1 = blocks.first();
        GridObject gridObject2 = blocks.peek();
        int x1 = gridObject1.getGridX();
        int y1 = gridObject1.getGridY();
        int x2 = gridObject2.getGridX();
        int y2 = gridObject2.getGridY();
        if (gridObject1.isBlock() && ((Block) gridObject1).isFrozen() || (gridObject2.isBlock() && ((Block) gridObject2).isFrozen())) {
            return result;
        }
        if (x1 == x2) {
            Boolean firstIsGreater;
            firstIsGreater = y1 > y2;
            for (int i = (firstIsGreater ? y2 + 1 : y1 + 1); i < (firstIsGreater ? y1 : y2); i++) {
                if (grid[x1][i] != null && !grid[x1][i].canPass()) {
                    lineObj.removeAll(blocks, true);
                    return result;
                }
            }
            if (drawLine) {
                add(lineObj, blocks);
            }
            return true;
        } else if (y1 == y2) {
            Boolean firstIsGreater;
            firstIsGreater = x1 > x2;
            for (int i = (firstIsGreater ? x2 + 1 : x1 + 1); i < (firstIsGreater ? x1 : x2); i++) {

                if (grid[i][y1] != null && !grid[i][y1].canPass()) {
                    lineObj.removeAll(blocks, true);
                    return result;
                }
            }
            if (drawLine) {
                add(lineObj, blocks);
            }
            return true;
        }
        return result;
    }

    /**
     * One-turn test through corner (x1, y2), then corner (x2, y1): the corner must be passable and
     * both legs must pass lineClear. It reads gridObjects without rebuilding it, relying on the
     * toGrid in the lineClear that ran just before. When the ends share a row or column the corner
     * is one of the ends, which fails unless that end is lucid.
     */
    private boolean wheelClear(Array<GridObject> blocks, boolean drawLine) {
        boolean result = true;
        GridObject[][] gridObjects = this.gridObjects;
        GridObject gridObject1 = blocks.first();
        GridObject gridObject2 = blocks.peek();
        int x1 = gridObject1.getGridX();
        int y1 = gridObject1.getGridY();
        int x2 = gridObject2.getGridX();
        int y2 = gridObject2.getGridY();
        wheelBlock.clear();
        if (gridObjects[x1][y2].canPass()) {
            wheelBlock.add(gridObjects[x1][y2]);
            wheelBlock.add(gridObject1);
            if (lineClear(wheelBlock, drawLine)) {
                wheelBlock.removeValue(gridObject1, true);
                wheelBlock.add(gridObject2);
                if (lineClear(wheelBlock, drawLine)) {
                    if (drawLine) {
                        add(lineObj, wheelBlock);
                    }
                    return result;
                } else {
                    if (drawLine) {
                        lineObj.removeValue(gridObjects[x1][y2], true);
                    }
                }
            }
        }
        wheelBlock.clear();
        if (gridObjects[x2][y1].canPass()) {
            wheelBlock.add(gridObjects[x2][y1]);
            wheelBlock.add(gridObject1);
            if (lineClear(wheelBlock, drawLine)) {
                wheelBlock.removeValue(gridObject1, true);
                wheelBlock.add(gridObject2);
                if (lineClear(wheelBlock, drawLine)) {
                    if (drawLine) {
                        add(lineObj, wheelBlock);
                    }
                    return result;
                } else {
                    if (drawLine) {
                        lineObj.removeValue(gridObjects[x2][y1], true);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Two-turn test: walks from the first block in each of four directions while cells are
     * passable and, at each cell, tries a one-turn path from there to the second block. Example: a
     * first block at (2, 3) with air at (3, 3) and (4, 3) tries wheelClear from each of those
     * before turning to the other directions.
     */
    private boolean wheel2Clear(Array<GridObject> blocks, boolean drawLine) {
        boolean result = true;
        GridObject[][] gridObjects = this.gridObjects;
        GridObject gridObject1 = blocks.first();
        GridObject gridObject2 = blocks.peek();
        int x1 = gridObject1.getGridX();
        int y1 = gridObject1.getGridY();
        wheel2Block.clear();
        // The && stops the walk at the first impassable cell, and the bound keeps every path
        // inside the 10x10 grid.
        for (int i = x1 + 1; i < 10 && gridObjects[i][y1].canPass(); i++) {
            wheel2Block.clear();
            wheel2Block.add(gridObject2);
            wheel2Block.add(gridObjects[i][y1]);
            if (wheelClear(wheel2Block, drawLine)) {
                lineObj.add(gridObject1);
                if (drawLine) {
                    add(lineObj, wheel2Block);
                }
                return result;
            }
        }
        wheel2Block.clear();
        for (int i = x1 - 1; i >= 0 && gridObjects[i][y1].canPass(); i--) {
            wheel2Block.clear();
            wheel2Block.add(gridObject2);
            wheel2Block.add(gridObjects[i][y1]);
            if (wheelClear(wheel2Block, drawLine)) {
                lineObj.add(gridObject1);
                if (drawLine) {
                    add(lineObj, wheel2Block);
                }
                return result;
            }
        }
        wheel2Block.clear();
        for (int i = y1 + 1; i < 10 && gridObjects[x1][i].canPass(); i++) {
            wheel2Block.clear();
            wheel2Block.add(gridObject2);
            wheel2Block.add(gridObjects[x1][i]);
            if (wheelClear(wheel2Block, drawLine)) {
                lineObj.add(gridObject1);
                if (drawLine) {
                    add(lineObj, wheel2Block);
                }
                return result;
            }
        }
        wheel2Block.clear();
        for (int i = y1 - 1; i >= 0 && gridObjects[x1][i].canPass(); i--) {
            wheel2Block.clear();
            wheel2Block.add(gridObject2);
            wheel2Block.add(gridObjects[x1][i]);
            if (wheelClear(wheel2Block, drawLine)) {
                lineObj.add(gridObject1);
                if (drawLine) {
                    add(lineObj, wheel2Block);
                }
                return result;
            }
        }
        return false;
    }

    /**
     * Appends entries of array2 that array doesn't already hold, comparing by identity.
     */
    private void add(Array<GridObject> array, Array<GridObject> array2) {
        int count = array2.size;
        for (int i = 0; i < count; i++) {
            GridObject object = array2.get(i);
            if (!array.contains(object, true)) {
                array.add(object);
            }
        }
    }

    /**
     * Calls removeObject on each frozen block in the four orthogonal cells, which thaws it, or
     * removes it as well when its propClear is set; edge checks keep the lookups on the board.
     */
    private void removeCold(int gridX, int gridY) {
        toGrid();
        GridObject[][] grid = gridObjects;
        if (gridY > 0 && grid[gridX][gridY - 1] != null && grid[gridX][gridY - 1].isBlock() && ((Block) grid[gridX][gridY - 1]).isFrozen()) {
            grid[gridX][gridY - 1].removeObject();
        }
        if (gridX > 0 && grid[gridX - 1][gridY] != null && grid[gridX - 1][gridY].isBlock() && ((Block) grid[gridX - 1][gridY]).isFrozen()) {
            grid[gridX - 1][gridY].removeObject();
        }
        if (gridY < 9 && grid[gridX][gridY + 1] != null && grid[gridX][gridY + 1].isBlock() && ((Block) grid[gridX][gridY + 1]).isFrozen()) {
            grid[gridX][gridY + 1].removeObject();
        }
        if (gridX < 9 && grid[gridX + 1][gridY] != null && grid[gridX + 1][gridY].isBlock() && ((Block) grid[gridX + 1][gridY]).isFrozen()) {
            grid[gridX + 1][gridY].removeObject();
        }
    }

    /** Deselects every block and empties the selection. */
    private void resetSelect() {
        selected.clear();
        GridObject[][] grid = gridObjects;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                // Every cell must be non-null, which holds once toGrid has run; the constructor
                // runs it through loadBlock.
                if (grid[x][y].isBlock()) {
                    ((Block) grid[x][y]).setSelect(false);
                }
            }
        }
    }

}
