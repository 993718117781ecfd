package com.alvinor.blockpuzzle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The class of the current game progress, which can be saved and recovered
 * when the activity start and finish
 */
public class GameProgress {
    // two dimension array to keep track of the block board status
    // which means if the base game block has block or not
    public List<List<BlockStatus>> blockBoard;
    // three puzzle options available
    public List<PuzzleOption> puzzleOptions;
    // the score of the current board game status
    public int score;
    // if board game status is finished (game over)
    public boolean finished;

    /**
     * Builds an empty board of ten lists of ten cells, so blockBoard.get(i).get(j) is valid for i
     * and j from 0 to 9. Score starts at 0 and finished at false.
     */
    public GameProgress(){
        blockBoard = new ArrayList<>();
        for(int i = 0;i < 10; i++) {
            List<BlockStatus> blockStatusList = new ArrayList<>();
            blockBoard.add(blockStatusList);
            for (int j = 0; j < 10; j++) {
                blockStatusList.add(new BlockStatus());
            }
        }
        score = 0;
        puzzleOptions = new ArrayList<>();
        // Each new PuzzleOption draws its own random shape, direction and color.
        for(int i = 0;i < 3;i++) {
            puzzleOptions.add(new PuzzleOption());
        }
    }

    public List<List<BlockStatus>> getBlockBoard() {
        return blockBoard;
    }

    public void setBlockBoard(List<List<BlockStatus>> blockBoard) {
        this.blockBoard = blockBoard;
    }

    public List<PuzzleOption> getPuzzleOptions() {
        return puzzleOptions;
    }

    public void setPuzzleOptions(List<PuzzleOption> puzzleOptions) {
        this.puzzleOptions = puzzleOptions;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
