package com.alvinor.blockpuzzle.model;

/**
 * a class to keep track of the block on position x and y
 */
public class BlockStatus {
    /**
     * A new cell has no block and a null color.
     */
    boolean withBlock;
    // the enum of the block color
    BlockColor blockColor;

    public boolean isWithBlock() {
        return withBlock;
    }

    public void setWithBlock(boolean withBlock) {
        this.withBlock = withBlock;
    }

    public BlockColor getBlockColor() {
        return blockColor;
    }

    public void setBlockColor(BlockColor blockColor) {
        this.blockColor = blockColor;
    }
}
