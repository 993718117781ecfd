/*
 * Draws and runs a drag-and-drop block puzzle: a board of ten by ten cells with a row of three
 * pieces under it. All drawing happens in a space 100 units wide, where onDraw scales the canvas
 * by width/100 and onTouchEvent divides touch points by the same factor, so both share one set of
 * coordinates: a score header above y 20, the board from y 20 to 120, and piece slots centred at y
 * 140. A touch on a slot creates a SelectedPuzzleOption that follows the finger, and on release it
 * writes the piece into the shared GameProgress board, clears full lines, adds to the score and
 * calls the listeners. The drag, drop, cleared-cell, new-piece and score animations are timed with
 * System.currentTimeMillis, and onDraw keeps calling invalidate until each has run out. A user
 * must be set before a non-null GameProgress is drawn.
 */
package com.alvinor.blockpuzzle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alvinor.blockpuzzle.R;
import com.alvinor.blockpuzzle.model.BlockColor;
import com.alvinor.blockpuzzle.model.BlockStatus;
import com.alvinor.blockpuzzle.model.GameProgress;
import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.PuzzleOption;
import com.alvinor.blockpuzzle.model.PuzzleOptionBlock;
import com.alvinor.blockpuzzle.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameView extends ViewGroup {
    /**
     * Holds the board and the three current pieces; release() changes it in place, so whoever
     * passed it in sees the new board and score.
     */
    GameProgress gameProgress;
    /**
     * Read only by drawText for the best score; it must be non-null once gameProgress is set,
     * because drawText dereferences it on every frame.
     */
    User user;
    UpdateScoreListener updateScoreListener;
    GameOverListener gameOverListener;

    /**
     * The live floating "+points" text; drawScoreAnimation sets it back to null 800 ms after it
     * starts.
     */
    ScoreAnimation scoreAnimation;
    /**
     * Slots that are growing in; onDraw drops it once 200 ms have passed.
     */
    NewPuzzleAnimation newPuzzleAnimation;
    /**
     * The piece being held or, after release, still animating; null when there is none.
     * drawSelectPuzzleOption nulls it 200 ms after release, and ACTION_CANCEL nulls it at once.
     */
    SelectedPuzzleOption selectedPuzzleOption = null;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context) {
        super(context);
    }

    public GameOverListener getGameOverListener() {
        return gameOverListener;
    }

    public void setGameOverListener(GameOverListener gameOverListener) {
        this.gameOverListener = gameOverListener;
    }

    public UpdateScoreListener getUpdateScoreListener() {
        return updateScoreListener;
    }

    public void setUpdateScoreListener(UpdateScoreListener updateScoreListener) {
        this.updateScoreListener = updateScoreListener;
    }

    /**
     * Places nothing; all game content is painted in onDraw.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both axes use this one factor, so a unit is square and the layout keeps its shape at any
        // width.
        float width = getWidth();
        Paint backgroundPaint = new Paint();
        Paint gridPaint = new Paint();
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.transparent));
        gridPaint.setColor(getContext().getResources().getColor(R.color.black));
        super.onDraw(canvas);
        if (gameProgress != null) {
            // Paired with the restore at the end of this block so the width/100 scale is undone
            // before onDraw returns.
            canvas.save();
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
            canvas.scale(width / 100, width / 100);

            drawText(canvas);

            // A black square under the board: drawBlockBoard paints each cell a little smaller
            // than its slot, so the black shows through as grid lines and a thin border.
            canvas.drawRect(0, 20, 100, 120, gridPaint);

            drawBlockBoard(canvas);

            for (int i = 0; i < gameProgress.getPuzzleOptions().size(); i++) {
                // An option's slot stays empty while it is dragged and, when the piece goes back,
                // for 200 ms after release, while drawSelectPuzzleOption animates it. Once placed,
                // the slot at once draws the new option at index i, which grows in.
                if (selectedPuzzleOption == null
                        || i != selectedPuzzleOption.getPuzzleOptionIndex()
                        || (selectedPuzzleOption.getReleaseTime() > 0
                        && (selectedPuzzleOption.getFillingPosition() != null
                        || selectedPuzzleOption.getReleaseTime() + 200 < System.currentTimeMillis()))) {
                    float animationScale = 1;
                    if (newPuzzleAnimation != null
                            && newPuzzleAnimation.getPuzzleIndex().contains(i)) {
                        // Grows the slot from nothing over 200 ms with a square-root ease. After
                        // 50 ms the factor is sqrt(50/200) = 0.5, so the piece is drawn at 0.5 ×
                        // 0.5 = 0.25 of board size.
                        animationScale = (float) Math.min(Math.sqrt((System.currentTimeMillis() - newPuzzleAnimation.getStartTime()) / 200f), 1);
                    }
                    canvas.save();
                    // Slot centres are x 20, 50 and 80 at y 140, with pieces at half the board's
                    // cell size. onTouchEvent's hit boxes and the SelectedPuzzleOption origin use
                    // the same centres, so all three must change together.
                    canvas.translate(20 + i * 30, 140);
                    canvas.scale(0.5f * animationScale, 0.5f * animationScale);
                    drawPuzzleOption(canvas, gameProgress.getPuzzleOptions().get(i));
                    canvas.restore();
                }
            }

            // The factor is capped at 1, so once 200 ms have passed, dropping the animation
            // changes nothing on screen and only stops the frame loop.
            if (newPuzzleAnimation != null
                    && newPuzzleAnimation.getStartTime() + 200 < System.currentTimeMillis()) {
                newPuzzleAnimation = null;
            }

            // The drawing order sets the stacking: the drop outline goes over the board, the held
            // piece over the outline and slots, and the score text over everything.
            drawPuzzleOptionTarget(canvas, selectedPuzzleOption);

            drawSelectPuzzleOption(canvas);

            drawScoreAnimation(canvas);

            canvas.restore();
        }
        // Requests more frames while a piece is held (release time 0) or for 1000 ms after
        // release, and while either timed animation exists. Each animation nulls itself when done,
        // so the loop stops on its own once the view is idle.
        if ((selectedPuzzleOption != null
                && (selectedPuzzleOption.getReleaseTime() == 0
                || selectedPuzzleOption.getReleaseTime() + 1000 > System.currentTimeMillis()))
                || scoreAnimation != null
                || newPuzzleAnimation != null) {
            invalidate();
        }
    }

    /**
     * Replaces all three pieces at once and lets every slot grow in. The options list must already
     * hold at least three entries, since set replaces entries and does not add them.
     */
    public void refreshOptions() {
        gameProgress.getPuzzleOptions().set(0, new PuzzleOption());
        gameProgress.getPuzzleOptions().set(1, new PuzzleOption());
        gameProgress.getPuzzleOptions().set(2, new PuzzleOption());
        newPuzzleAnimation = new NewPuzzleAnimation();
        newPuzzleAnimation.setPuzzleIndex(new ArrayList<Integer>());
        newPuzzleAnimation.getPuzzleIndex().add(0);
        newPuzzleAnimation.getPuzzleIndex().add(1);
        newPuzzleAnimation.getPuzzleIndex().add(2);
        newPuzzleAnimation.setStartTime(System.currentTimeMillis());
        invalidate();
    }

    /**
     * True as soon as any current piece fits somewhere on the board; release() uses it to detect
     * the end of the game after each drop.
     */
    public boolean stillCanMove() {
        for (PuzzleOption puzzleOption : gameProgress.getPuzzleOptions()) {
            if (checkPuzzleOption(puzzleOption)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the piece at every half-cell step, 20 by 20 centres, and returns on the first where
     * toFillingPosition finds all cells free. xx and yy are in board units, where a cell is 10,
     * and each sits 1 unit past a cell centre or edge, so the floor in xyToBlockIndex never falls
     * on a boundary. For example, x = 1 gives xx = 11, where a two-wide piece with blocks at ±5
     * covers cells 0 and 1.
     */
    private boolean checkPuzzleOption(PuzzleOption puzzleOption) {
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                float xx = x * 5 + 6, yy = y * 5 + 6;

                // Applying * .99 and + .5 / + 20.5 reproduces drawBlockBoard's translate and
                // scale, so the point is in the same view units as a held piece's centre.
                if (toFillingPosition(puzzleOption, xx * .99f + .5f, yy * .99f + 20.5f) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawBlockBoard(Canvas canvas) {
        Paint paint = new Paint();
        canvas.save();
        // After this transform each cell is 10 units square inside a 99-unit board inset 0.5 into
        // the black square, so one cell spans 9.9 view units. xyToBlockIndex, fillingPositionToXy
        // and checkPuzzleOption all invert or repeat this transform.
        canvas.translate(.5f, 20.5f);
        canvas.scale(.99f, .99f);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                int colourCode = getContext().getResources().getColor(R.color.white);
                // The board is indexed get(x).get(y), column first. Empty cells are white and
                // filled ones take their stored colour.
                if (gameProgress.getBlockBoard().get(x).get(y).isWithBlock()) {
                    paint.setColor(blockColorToColorCode(gameProgress.getBlockBoard().get(x).get(y).getBlockColor()));
                } else {
                    paint.setColor(colourCode);
                }
                // 9.8 of the 10-unit cell leaves a 0.2 gap where the black square shows as grid
                // lines.
                float rectWidth = 9.8f, rectHeight = 9.8f;
                canvas.save();
                canvas.translate(x * 10 + 5, y * 10 + 5);
                canvas.drawRect(-rectWidth / 2, -rectHeight / 2, rectWidth / 2, rectHeight / 2, paint);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    /**
     * Inverts the board transform: take off the 0.5 and 20.5 offset, undo the .99 scale, divide by
     * the 10-unit cell and floor. For x = 55.95, (55.45 × 100 / 99) / 10 = 5.6, which floors to
     * column 5. Points before the board give negative indices and points past it give 10 or more,
     * and toFillingPosition rejects both. Floor keeps -0.3 at -1, where a plain cast would give 0.
     */
    private Position xyToBlockIndex(float x, float y) {
        int xx = (int) Math.round(Math.floor((x - .5f) * 100 / 99 / 10)), yy = (int) Math.round(Math.floor((y - 20.5f) * 100 / 99 / 10));
        Position position = new Position();
        position.setX(xx);
        position.setY(yy);
        return position;
    }

    private void drawScoreAnimation(Canvas canvas) {
        if (scoreAnimation != null) {
            // The text rises 30 units and fades over 800 ms on a square-root ease. At 200 ms the
            // factor is sqrt(0.25) = 0.5, so alpha is 127 and the text has risen 15 units. Size 10
            // makes it one board cell high.
            float animationScale = (float) Math.min(Math.sqrt((System.currentTimeMillis() - scoreAnimation.getStartTime()) / 800f), 1);
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(10f);
            textPaint.setARGB((int) ((1 - animationScale) * 255), 0x11, 0x11, 0x11);
            String text = scoreAnimation.getScoreText();
            Rect textBound = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBound);
            canvas.drawText(text, scoreAnimation.getX() - textBound.width() / 2, scoreAnimation.getY() - textBound.height() / 2 - animationScale * 30, textPaint);
            // Cleared after drawing, so the last frame past 800 ms draws it at alpha 0 before it
            // goes.
            if (scoreAnimation.getStartTime() + 800 < System.currentTimeMillis()) {
                scoreAnimation = null;
            }
        }
    }

    /**
     * Takes the piece's position and scale from one of three 200 ms timelines, each eased by the
     * square root of elapsed time over 200. While held, it moves from slot to finger and grows
     * from 0.5 to 0.99. After a failed drop it moves back and shrinks. After a successful drop it
     * slides onto the centre of its cells at board size.
     */
    private void drawSelectPuzzleOption(Canvas canvas) {
        if (selectedPuzzleOption == null) {
            return;
        }
        canvas.save();
        if (selectedPuzzleOption.getReleaseTime() > 0) {
            // The start point after release is currentX/Y, the last drag position, which is also
            // what release() placed the piece from.
            float animationScale = (float) Math.min(Math.sqrt((System.currentTimeMillis() - selectedPuzzleOption.getReleaseTime()) / 200f), 1);
            if (selectedPuzzleOption.getFillingPosition() == null) {
                canvas.translate(selectedPuzzleOption.getOriginX() * animationScale + selectedPuzzleOption.getCurrentX() * (1 - animationScale),
                        selectedPuzzleOption.getOriginY() * animationScale + selectedPuzzleOption.getCurrentY() * (1 - animationScale));
                // 0.99 − s × 0.49 runs from board size 0.99 at s = 0 to slot size 0.5 at s = 1,
                // the reverse of the grow on pickup.
                canvas.scale(.99f - animationScale * 49 / 100,
                        .99f - animationScale * 49 / 100);
            } else {
                // fillingPositionToXy gives the view-space centre of the cells the piece now
                // occupies, so the piece settles exactly over them.
                List<Float> fillingXY = fillingPositionToXy(selectedPuzzleOption.getFillingPosition());
                canvas.translate(fillingXY.get(0) * animationScale + selectedPuzzleOption.getCurrentX() * (1 - animationScale),
                        fillingXY.get(1) * animationScale + selectedPuzzleOption.getCurrentY() * (1 - animationScale));
                canvas.scale(.99f, .99f);
            }
        } else {
            // At 50 ms after pickup s = 0.5, so the piece sits halfway between slot and finger at
            // scale 0.5 × 49 / 100 + 0.5 = 0.745.
            float animationScale = (float) Math.min(Math.sqrt((System.currentTimeMillis() - selectedPuzzleOption.getSelectTime()) / 200f), 1);
            canvas.translate(selectedPuzzleOption.getCurrentX() * animationScale + selectedPuzzleOption.getOriginX() * (1 - animationScale),
                    selectedPuzzleOption.getCurrentY() * animationScale + selectedPuzzleOption.getOriginY() * (1 - animationScale));
            canvas.scale(animationScale * 49 / 100 + .5f, animationScale * 49 / 100 + .5f);
        }
        // When lines were cleared the piece itself is skipped: its kept cells are already on the
        // board, and its cleared ones are drawn shrinking below.
        if (selectedPuzzleOption.getClearPosition() == null
                || selectedPuzzleOption.getClearPosition().size() == 0) {
            drawPuzzleOption(canvas, selectedPuzzleOption.getPuzzleOption());
        }
        canvas.restore();
        if (selectedPuzzleOption.getClearPosition() != null
                && selectedPuzzleOption.getClearPosition().size() > 0) {
            Paint paint = new Paint();
            canvas.save();
            canvas.translate(.5f, 20.5f);
            canvas.scale(.99f, .99f);
            // Cleared cells shrink from 9.8 units to nothing over the 200 ms after release, drawn
            // over the white that drawBlockBoard now paints there.
            float animationScale = (float) Math.min(Math.sqrt((System.currentTimeMillis() - selectedPuzzleOption.getReleaseTime()) / 200f), 1);
            for (Position position : selectedPuzzleOption.getClearPosition()) {
                // The colour is still stored on the board because release() only turned withBlock
                // off.
                paint.setColor(blockColorToColorCode(gameProgress.getBlockBoard().get(position.getX()).get(position.getY()).getBlockColor()));
                float rectWidth = 9.8f, rectHeight = 9.8f;
                canvas.save();
                canvas.translate(position.getX() * 10 + 5, position.getY() * 10 + 5);
                canvas.drawRect(-rectWidth / 2 * (1 - animationScale),
                        -rectHeight / 2 * (1 - animationScale),
                        rectWidth / 2 * (1 - animationScale),
                        rectHeight / 2 * (1 - animationScale), paint);
                canvas.restore();
            }
            canvas.restore();
        }
        // Ends the drop 200 ms after release whichever way it went, which also lets onDraw's frame
        // loop end.
        if (selectedPuzzleOption.getReleaseTime() > 0
                && selectedPuzzleOption.getReleaseTime() + 200 < System.currentTimeMillis()) {
            selectedPuzzleOption = null;
        }
    }

    /**
     * Returns the view-space centre of the bounding box of the cells, x at index 0 and y at index
     * 1. For columns 4 and 5 in row 3: x = (4.5 + 0.5) × 9.9 + 0.5 = 50 and y = (3 + 0.5) × 9.9 +
     * 20.5 = 55.15. Each shape in toPuzzleOptionBlocks is laid out around its own bounding-box
     * centre, so drawing it there lines its blocks up with the cells. The list must not be empty,
     * because get(0) is read first.
     */
    private List<Float> fillingPositionToXy(List<Position> fillingPosition) {
        List<Float> XY = new ArrayList<>();
        int minX = fillingPosition.get(0).getX(), maxX = fillingPosition.get(0).getX();
        int minY = fillingPosition.get(0).getY(), maxY = fillingPosition.get(0).getY();
        for (Position pos : fillingPosition) {
            if (minX > pos.getX()) {
                minX = pos.getX();
            }
            if (maxX < pos.getX()) {
                maxX = pos.getX();
            }
            if (minY > pos.getY()) {
                minY = pos.getY();
            }
            if (maxY < pos.getY()) {
                maxY = pos.getY();
            }
        }
        XY.add(((minX + maxX) / 2f + .5f) * 9.9f + .5f);
        XY.add(((minY + maxY) / 2f + .5f) * 9.9f + 20.5f);
        return XY;
    }

    /**
     * Maps each block, placed around the centre (translateX, translateY) in view units with its
     * offset scaled by .99 like the board, to a board cell. Returns the cells in block order if
     * every one is on the board and empty. Otherwise it returns null, stopping at the first
     * failing block.
     */
    private List<Position> toFillingPosition(PuzzleOption puzzleOption, float translateX, float translateY) {
        List<PuzzleOptionBlock> option = toPuzzleOptionBlocks(puzzleOption);
        boolean allSet = true;
        List<Position> fillingPosition = new ArrayList<>();
        for (PuzzleOptionBlock block : option) {
            float xx = block.getX() * .99f + translateX, yy = block.getY() * .99f + translateY;
            Position blockIndex = xyToBlockIndex(xx, yy);
            fillingPosition.add(blockIndex);
            // The bounds tests come before the board lookup in the same short-circuit condition,
            // so an off-board index never reaches blockBoard.
            if (blockIndex.getX() < 0 || blockIndex.getX() > 9
                    || blockIndex.getY() < 0 || blockIndex.getY() > 9
                    || gameProgress.blockBoard.get(blockIndex.getX()).get(blockIndex.getY()).isWithBlock()) {
                allSet = false;
                break;
            }
        }
        if (allSet) {
            return fillingPosition;
        }
        return null;
    }

    /**
     * Outlines in grey the cells a held piece would fill if let go now. Nothing is drawn after
     * release or when the piece would not fit there.
     */
    private void drawPuzzleOptionTarget(Canvas canvas, SelectedPuzzleOption selectedPuzzleOption) {
        if (selectedPuzzleOption == null) {
            return;
        }
        if (selectedPuzzleOption.getReleaseTime() > 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.grey));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.save();
        canvas.translate(.5f, 20.5f);
        canvas.scale(.99f, .99f);
        List<Position> fillingPosition = toFillingPosition(selectedPuzzleOption.getPuzzleOption(), selectedPuzzleOption.getCurrentX(), selectedPuzzleOption.getCurrentY());
        if (fillingPosition != null) {
            for (Position position : fillingPosition) {
                // A 2-unit stroke centred on a 7.4 square reaches 9.4 at its outer edge, so the
                // outline stays inside the 9.8 cell.
                float rectWidth = 7.4f, rectHeight = 7.4f;
                canvas.save();
                canvas.translate(position.getX() * 10 + 5, position.getY() * 10 + 5);
                canvas.drawRect(-rectWidth / 2, -rectHeight / 2, rectWidth / 2, rectHeight / 2, paint);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    /**
     * Maps each colour to its resource. A value with no case returns 0, a fully transparent
     * colour, and a null colour throws NullPointerException at the switch.
     */
    private int blockColorToColorCode(BlockColor blockColor) {
        int colorCode = 0;
        switch (blockColor) {
            case ORANGE_1:
                colorCode = getContext().getResources().getColor(R.color.orange1);
                break;
            case ORANGE_2:
                colorCode = getContext().getResources().getColor(R.color.orange2);
                break;
            case YELLOW:
                colorCode = getContext().getResources().getColor(R.color.yellow);
                break;
            case PINK:
                colorCode = getContext().getResources().getColor(R.color.pink);
                break;
            case GREEN:
                colorCode = getContext().getResources().getColor(R.color.green);
                break;
            case LIGHT_GREEN:
                colorCode = getContext().getResources().getColor(R.color.lightgreen);
                break;
            case INDIGO:
                colorCode = getContext().getResources().getColor(R.color.indigo);
                break;
            case PURPLE:
                colorCode = getContext().getResources().getColor(R.color.purple);
                break;
            case LIGHT_BLUE_2:
                colorCode = getContext().getResources().getColor(R.color.lightblue2);
                break;
            case LIGHT_BLUE_1:
                colorCode = getContext().getResources().getColor(R.color.lightblue);
                break;
        }
        return colorCode;
    }

    private void drawPuzzleOption(Canvas canvas, PuzzleOption puzzleOption) {
        Paint paint = new Paint();
        // The caller's canvas transform sets the size: 0.5 in a slot, up to 0.99 while held.
        paint.setColor(blockColorToColorCode(puzzleOption.getBlockColor()));
        // Pieces that fit nowhere are dimmed to alpha 100 of 255, the same test onTouchEvent uses
        // to refuse picking them up. setAlpha must follow setColor, because setColor also sets the
        // alpha from the colour.
        if (!checkPuzzleOption(puzzleOption)) {
            paint.setAlpha(100);
        }
        List<PuzzleOptionBlock> puzzleOptionBlocks = toPuzzleOptionBlocks(puzzleOption);
        for (PuzzleOptionBlock block : puzzleOptionBlocks) {
            canvas.save();
            // 9.4 of 10 leaves small gaps between a piece's own blocks.
            float rectWidth = 9.4f, rectHeight = 9.4f;
            canvas.translate(block.getX(), block.getY());
            canvas.drawRect(-rectWidth / 2, -rectHeight / 2, rectWidth / 2, rectHeight / 2, paint);
            canvas.restore();
        }
    }

    /**
     * Gives each shape's blocks as offsets from the shape's centre in board units, where one cell
     * is 10, so shapes an even number of cells across use half-cell offsets such as ±5 and ±15.
     * Every block gets the piece's colour and direction ID unchanged; nothing here rotates the
     * offsets. An ID with no case falls back to the same two-block horizontal pair as TWO_11.
     */
    public List<PuzzleOptionBlock> toPuzzleOptionBlocks(PuzzleOption puzzleOption) {
        List<PuzzleOptionBlock> puzzleOptionBlocks = new ArrayList<>();
        switch (puzzleOption.getOptionID()) {
            case ONE_1:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        0, 0, puzzleOption.getDirectionID()));
                break;
            case TWO_11:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, 0, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        10 / 2f, 0, puzzleOption.getDirectionID()));
                break;
            // Three blocks in a row.
            case THREE_3:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -20 / 2f, 0, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        0, 0, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        20 / 2f, 0, puzzleOption.getDirectionID()));
                break;
            // Three blocks: a left column of two with one more to the right of the lower block.
            case THREE_12:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, -10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, 10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        10 / 2f, 10 / 2f, puzzleOption.getDirectionID()));
                break;
            // Four blocks in a row.
            case FOUR_4:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -30 / 2f, 0, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, 0, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        10 / 2f, 0, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        30 / 2f, 0, puzzleOption.getDirectionID()));
                break;
            // A two-by-two square.
            case FOUR_22:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, -10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, 10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        10 / 2f, -10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        10 / 2f, 10 / 2f, puzzleOption.getDirectionID()));
                break;
            // A row of three with one block above its left end.
            case FOUR_13:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -20 / 2f, -10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -20 / 2f, 10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        0 / 2f, 10 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        20 / 2f, 10 / 2f, puzzleOption.getDirectionID()));
                break;
            // A left column of three with one block to the right of the middle.
            case FOUR_121:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, -20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        10 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -10 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                break;
            // A left column of three and a bottom row of three that share the corner.
            case FIVE_113:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -20 / 2f, -20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -20 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -20 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        0 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        20 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                break;
            // Five blocks in a plus shape.
            case FIVE_131:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        0 / 2f, -20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        -20 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        0 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        20 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(),
                        0 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                break;
            // A three-by-three square.
            case NINE_333:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), -20 / 2f, -20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), 0 / 2f, -20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), 20 / 2f, -20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), -20 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), 0 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), 20 / 2f, 0 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), -20 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), 0 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), 20 / 2f, 20 / 2f, puzzleOption.getDirectionID()));
                break;
            default:
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), -10 / 2f, 0, puzzleOption.getDirectionID()));
                puzzleOptionBlocks.add(new PuzzleOptionBlock(puzzleOption.getBlockColor(), 10 / 2f, 0, puzzleOption.getDirectionID()));
                break;
        }
        return puzzleOptionBlocks;
    }

    /**
     * Writes the last down, move and up touch points in view units as six numbers along the top
     * edge, at text size 2 and 10 units apart.
     */
    private void drawTouch(Canvas canvas) {
        int colorCode = getContext().getResources().getColor(R.color.textblack);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(2);
        textPaint.setColor(colorCode);
        String text1 = String.format("%.2f", touchXStart);
        Rect textBound = new Rect();
        textPaint.getTextBounds(text1, 0, text1.length(), textBound);
        canvas.drawText(text1, 0, textBound.height(), textPaint);
        String text2 = String.format("%.2f", touchYStart);
        canvas.drawText(text2, 10, textBound.height(), textPaint);
        String text3 = String.format("%.2f", touchX);
        canvas.drawText(text3, 20, textBound.height(), textPaint);
        String text4 = String.format("%.2f", touchY);
        canvas.drawText(text4, 30, textBound.height(), textPaint);
        String text5 = String.format("%.2f", touchXEnd);
        canvas.drawText(text5, 40, textBound.height(), textPaint);
        String text6 = String.format("%.2f", touchYEnd);
        canvas.drawText(text6, 50, textBound.height(), textPaint);
    }

    /**
     * Kept across frames by drawFrameRate: the smoothed rate and the time of the previous call.
     */
    double framerate = 0;
    long lastupdate = 0;

    /**
     * Smooths the frame rate with an exponential moving average: each call moves it 1% of the way
     * toward 1000 divided by the gap since the last call, so a steady 16 ms gap settles near 62.5.
     * The first call only records the time. The value is printed at x 94, near the top right.
     */
    private void drawFrameRate(Canvas canvas) {
        int colorCode = getContext().getResources().getColor(R.color.textblack);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(2);
        textPaint.setColor(colorCode);
        long currentTime = System.currentTimeMillis();
        if (lastupdate == 0) lastupdate = currentTime;
        else {
            double a = 1.0 - 0.01;
            framerate = framerate * a + 1000.0 / (currentTime - lastupdate) * 0.01;
            lastupdate = currentTime;
        }
        String text = String.format("%.2f", framerate);
        Rect textBound = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBound);
        canvas.drawText(text, 100 - 6, textBound.height(), textPaint);
    }

    /**
     * Lays out the header: bold labels at size 5, the current score under the left label and the
     * best score under the right. The right column is aligned to x 100 by subtracting each text's
     * measured width.
     */
    private void drawText(Canvas canvas) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(5);
        int colorCode = getContext().getResources().getColor(R.color.textblack);
        textPaint.setColor(colorCode);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        TextPaint numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setTextSize(5);
        numberPaint.setColor(colorCode);

        String text1 = getContext().getResources().getString(R.string.score);
        Rect text1Bound = new Rect();
        textPaint.getTextBounds(text1, 0, text1.length(), text1Bound);
        canvas.drawText(text1, 0, text1Bound.height() + 3, textPaint);

        String text2 = getContext().getResources().getString(R.string.highest_score);
        Rect text2Bound = new Rect();
        textPaint.getTextBounds(text2, 0, text2.length(), text2Bound);
        canvas.drawText(text2, 100 - text2Bound.width(), text2Bound.height() + 3, textPaint);

        String text3 = Integer.toString(gameProgress.getScore());
        Rect text3Bound = new Rect();
        numberPaint.getTextBounds(text3, 0, text3.length(), text3Bound);
        canvas.drawText(text3, 0, 10 + text3Bound.height(), numberPaint);

        String text4;
        // The best score is the first entry of the user's game records, or 0 when the list is null
        // or empty.
        if (user.getGameRecords() == null
                || user.getGameRecords().size() <= 0) {
            text4 = "0";
        } else {
            text4 = Integer.toString(user.getGameRecords().get(0).getScore());
        }
        Rect text4Bound = new Rect();
        numberPaint.getTextBounds(text4, 0, text4.length(), text4Bound);
        canvas.drawText(text4, 100 - text4Bound.width(), 10 + text4Bound.height(), numberPaint);
    }

    public GameProgress getGameProgress() {
        return gameProgress;
    }

    /**
     * Invalidates so the new board shows at once; setUser does not invalidate, so the user has to
     * be in place first.
     */
    public void setGameProgress(GameProgress gameProgress) {
        this.gameProgress = gameProgress;
        invalidate();
    }


    /**
     * Last down, move and up touch points in view units, kept for drawTouch.
     */
    float touchX = 0;
    float touchY = 0;
    float touchXStart = 0;
    float touchYStart = 0;
    float touchXEnd = 0;
    float touchYEnd = 0;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth();
        float fullSize = 100;
        // rate turns pixels into the 100-unit view space. On a view 1080 pixels wide, a touch at x
        // 540 becomes 50.
        float rate = fullSize / width;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchXStart = event.getX() * rate;
                touchYStart = event.getY() * rate;
                touchX = event.getX() * rate;
                touchY = event.getY() * rate;
                // Slot i is hit inside a 28-unit square around its centre: x between i × 30 + 6
                // and i × 30 + 34, y between 126 and 154. Slot 1, for example, spans x 36 to 64
                // around 50. A touch outside all three leaves any earlier selection as it is.
                for (int i = 0; i < 3; i++) {
                    if (touchXStart < i * 30 + 34 && touchXStart > i * 30 + 6) {
                        if (touchYStart > 126 && touchYStart < 154) {
                            // Only a piece that fits somewhere can be picked up, and touching a
                            // dimmed one drops any current selection. The piece starts at its slot
                            // centre and then follows a point 20 units above the finger (touchY −
                            // 20).
                            if (checkPuzzleOption(gameProgress.getPuzzleOptions().get(i))) {
                                selectedPuzzleOption = new SelectedPuzzleOption(i,
                                        gameProgress.getPuzzleOptions().get(i),
                                        System.currentTimeMillis(),
                                        20 + i * 30, 140,
                                        touchXStart, touchY - 20);
                            } else {
                                selectedPuzzleOption = null;
                            }
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX() * rate;
                touchY = event.getY() * rate;
                if (selectedPuzzleOption != null) {
                    selectedPuzzleOption.setCurrentX(touchX);
                    // The same 20-unit lift as on pickup. currentX/Y is the piece centre that
                    // toFillingPosition and the outline read.
                    selectedPuzzleOption.setCurrentY(touchY - 20);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchXEnd = event.getX() * rate;
                touchYEnd = event.getY() * rate;
                if (selectedPuzzleOption != null) {
                    // The release time is set before release() runs, because the score animation
                    // created there uses it as its start. Placement comes from currentX/Y, the
                    // last move position.
                    selectedPuzzleOption.setReleaseTime(System.currentTimeMillis());
                    selectedPuzzleOption.setReleaseX(touchX);
                    selectedPuzzleOption.setReleaseY(touchY - 20);
                    selectedPuzzleOption.release();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag taken away from the view puts the piece back in its slot.
                selectedPuzzleOption = null;
                break;
        }
        // Returning true keeps the touch stream on this view, so the MOVE and UP events that
        // follow a DOWN are delivered here.
        invalidate();
        return true;
    }

    /**
     * One pickup, from touch down to the end of its drop animation. releaseTime 0 means the piece
     * is still held. fillingPosition stays null until release and after a failed drop, and
     * clearPosition is set only by a successful drop.
     */
    private class SelectedPuzzleOption {
        int score = 0;
        int puzzleOptionIndex;
        PuzzleOption puzzleOption;
        long selectTime;
        long releaseTime = 0;
        float originX;
        float originY;
        float currentX;
        float currentY;
        float releaseX;
        float releaseY;
        List<Position> fillingPosition;
        List<Position> clearPosition;

        public SelectedPuzzleOption(int puzzleOptionIndex, PuzzleOption puzzleOption, long selectTime, float originX, float originY, float currentX, float currentY) {
            this.puzzleOptionIndex = puzzleOptionIndex;
            this.puzzleOption = puzzleOption;
            this.selectTime = selectTime;
            this.originX = originX;
            this.originY = originY;
            this.currentX = currentX;
            this.currentY = currentY;
        }

        /**
         * Places the piece where it was let go, in this order: write its cells to the board,
         * replace the option at its index, scan for full lines both ways, clear them, score, then
         * notify. Both scans finish before any cell is cleared, so a cell shared by a full column
         * and a full row lets both lines count. A failed drop changes nothing here except leaving
         * fillingPosition null, which sends the piece back.
         */
        public void release() {
            List<Position> fillingPosition = toFillingPosition(getPuzzleOption(), getCurrentX(), getCurrentY());
            setFillingPosition(fillingPosition);
            if (fillingPosition != null) {
                // Non-null but possibly empty after a successful drop; drawSelectPuzzleOption
                // reads an empty list as no lines cleared.
                setClearPosition(new ArrayList<Position>());
                for (Position position : fillingPosition) {
                    gameProgress.blockBoard.get(position.getX()).get(position.getY()).setBlockColor(getPuzzleOption().getBlockColor());
                    gameProgress.blockBoard.get(position.getX()).get(position.getY()).setWithBlock(true);
                }
                // Only the game state moves on to a new piece. This object keeps the placed one,
                // so the drop animation still draws what was placed.
                gameProgress.getPuzzleOptions().set(getPuzzleOptionIndex(), new PuzzleOption());
                NewPuzzleAnimation newPuzzleAnimation = new NewPuzzleAnimation();
                newPuzzleAnimation.setPuzzleIndex(new ArrayList<Integer>());
                newPuzzleAnimation.getPuzzleIndex().add(getPuzzleOptionIndex());
                newPuzzleAnimation.setStartTime(System.currentTimeMillis());
                GameView.this.newPuzzleAnimation = newPuzzleAnimation;

                int blockLinesFull = 0;
                // This pass has x as the outer index, so each line here is one column of the
                // board; the next pass checks rows.
                for (int x = 0; x < 10; x++) {
                    boolean lineFull = true;
                    for (int y = 0; y < 10; y++) {
                        if (!gameProgress.blockBoard.get(x).get(y).isWithBlock()) {
                            lineFull = false;
                        }
                    }
                    if (lineFull) {
                        for (int y = 0; y < 10; y++) {
                            Position position = new Position();
                            position.setX(x);
                            position.setY(y);
                            // contains uses Position.equals, so a cell at the crossing of a full
                            // column and a full row is listed once even though both lines are
                            // counted.
                            if (!clearPosition.contains(position)) {
                                clearPosition.add(position);
                            }
                        }
                        blockLinesFull++;
                    }
                }
                for (int y = 0; y < 10; y++) {
                    boolean lineFull = true;
                    for (int x = 0; x < 10; x++) {
                        if (!gameProgress.blockBoard.get(x).get(y).isWithBlock()) {
                            lineFull = false;
                        }
                    }
                    if (lineFull) {
                        for (int x = 0; x < 10; x++) {
                            Position position = new Position();
                            position.setX(x);
                            position.setY(y);
                            if (!clearPosition.contains(position)) {
                                clearPosition.add(position);
                            }
                        }
                        blockLinesFull++;
                    }
                }
                // Only withBlock is cleared; the stored colour stays, and the shrink animation
                // reads it.
                for (Position position : getClearPosition()) {
                    gameProgress.blockBoard.get(position.getX()).get(position.getY()).setWithBlock(false);
                }
                // The score grows with the square of the lines cleared at once: one line gives
                // 100, two give 400, three give 900, and none gives 0.
                setScore(100 * blockLinesFull * blockLinesFull);
                gameProgress.setScore(gameProgress.getScore() + getScore());

                // The score text and the listener run only when points were scored.
                if (getScore() > 0) {
                    ScoreAnimation scoreAnimation = new ScoreAnimation();
                    scoreAnimation.setScoreText("+" + getScore());
                    // Starts at the release time, so the text begins rising together with the
                    // drop.
                    scoreAnimation.setStartTime(getReleaseTime());
                    scoreAnimation.setX(getCurrentX());
                    scoreAnimation.setY(getCurrentY());
                    GameView.this.scoreAnimation = scoreAnimation;
                    if (updateScoreListener != null) {
                        updateScoreListener.onUpdateScore(gameProgress.getScore());
                    }
                }

                // Runs after the replacement piece is in place and lines are cleared, so the check
                // sees the board and pieces the player will actually face.
                if (!stillCanMove() && gameOverListener != null) {
                    gameOverListener.onGameOver();
                }
            }
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public PuzzleOption getPuzzleOption() {
            return puzzleOption;
        }

        public void setPuzzleOption(PuzzleOption puzzleOption) {
            this.puzzleOption = puzzleOption;
        }

        public long getSelectTime() {
            return selectTime;
        }

        public void setSelectTime(long selectTime) {
            this.selectTime = selectTime;
        }

        public long getReleaseTime() {
            return releaseTime;
        }

        public void setReleaseTime(long releaseTime) {
            this.releaseTime = releaseTime;
        }

        public float getOriginX() {
            return originX;
        }

        public void setOriginX(float originX) {
            this.originX = originX;
        }

        public float getOriginY() {
            return originY;
        }

        public void setOriginY(float originY) {
            this.originY = originY;
        }

        public float getCurrentX() {
            return currentX;
        }

        public void setCurrentX(float currentX) {
            this.currentX = currentX;
        }

        public float getCurrentY() {
            return currentY;
        }

        public void setCurrentY(float currentY) {
            this.currentY = currentY;
        }

        public List<Position> getFillingPosition() {
            return fillingPosition;
        }

        public void setFillingPosition(List<Position> fillingPosition) {
            this.fillingPosition = fillingPosition;
        }

        public float getReleaseX() {
            return releaseX;
        }

        public void setReleaseX(float releaseX) {
            this.releaseX = releaseX;
        }

        public float getReleaseY() {
            return releaseY;
        }

        public void setReleaseY(float releaseY) {
            this.releaseY = releaseY;
        }

        public int getPuzzleOptionIndex() {
            return puzzleOptionIndex;
        }

        public void setPuzzleOptionIndex(int puzzleOptionIndex) {
            this.puzzleOptionIndex = puzzleOptionIndex;
        }

        public List<Position> getClearPosition() {
            return clearPosition;
        }

        public void setClearPosition(List<Position> clearPosition) {
            this.clearPosition = clearPosition;
        }
    }

    /**
     * Floating "+points" text, anchored at the piece centre at the moment of release.
     */
    private class ScoreAnimation {
        String scoreText;
        long startTime;
        float x, y;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public String getScoreText() {
            return scoreText;
        }

        public void setScoreText(String scoreText) {
            this.scoreText = scoreText;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Slot indices that grow in together from one start time.
     */
    private class NewPuzzleAnimation {
        List<Integer> puzzleIndex;
        long startTime;

        public List<Integer> getPuzzleIndex() {
            return puzzleIndex;
        }

        public void setPuzzleIndex(List<Integer> puzzleIndex) {
            this.puzzleIndex = puzzleIndex;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Called with the new total after a drop that scored points.
     */
    public interface UpdateScoreListener {
        void onUpdateScore(int score);
    }

    /**
     * Called after a drop that leaves no current piece able to fit.
     */
    public interface GameOverListener {
        void onGameOver();
    }


    /**
     * A board cell given as column x and row y.
     */
    private class Position {
        int x;
        int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        /**
         * Equal by coordinates alone, which release() relies on through List.contains to keep
         * cleared cells unique.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Position)) {
                return false;
            }

            Position position = (Position) obj;
            if (this.getX() != position.getX() || this.getY() != position.getY()) {
                return false;
            }
            return true;
        }
    }
}
