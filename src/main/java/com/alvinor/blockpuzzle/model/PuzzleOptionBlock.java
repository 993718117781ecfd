package com.alvinor.blockpuzzle.model;

/**
 * An structure for building a puzzle option shape when it is at
 * choosing area for user to select one,
 * it has a block color and shape point x, y
 */
public class PuzzleOptionBlock {
    BlockColor blockColor;
    float x;
    float y;

    /**
     * Maps a shape point, given as an offset from the origin, through one of the four rotations or
     * four mirror images. Every enum case is handled, so x and y are always set, and a null
     * direction throws NullPointerException at the switch.
     */
    public PuzzleOptionBlock(BlockColor blockColor, float x, float y,
                             PuzzleOption.PuzzleOptionDirectionID directionID) {
        this.blockColor = blockColor;
        switch (directionID) {
            case NORTH_HEAD: {
                // keep the same, head point to north, tail is south
                this.x = x;
                this.y = y;
                break;
            }
            // For example, (1, 2) becomes (2, -1), and applying this case four times returns the
            // original point.
            case EAST_HEAD: {
                // 90 degree turn right, head point to east, tail is west
                this.x = y;
                this.y = -x;
                break;
            }
            case SOUTH_HEAD: {
                // 90 degree turn right 2 times, head point to south
                this.x = -x;
                this.y = -y;
                break;
            }
            case WEST_HEAD: {
                // 90 degree turn right 3 times, head point to west
                this.x = -y;
                this.y = x;
                break;
            }
            // For example, (1, 2) becomes (-1, 2), and applying this case twice returns the
            // original point.
            case NORTH_TAIL: {
                // flip (y not changed) then turn point to west
                this.x = -x;
                this.y = y;
                break;
            }
            case EAST_TAIL: {
                // flip then turn point to north
                this.x = y;
                this.y = x;
                break;
            }
            case SOUTH_TAIL: {
                // flip then turn point to east
                this.x = x;
                this.y = -y;
                break;
            }
            case WEST_TAIL: {
                // flip then turn point to south
                this.x = -y;
                this.y = -x;
                break;
            }
        }
    }

    public BlockColor getBlockColor() {
        return blockColor;
    }

    public void setBlockColor(BlockColor blockColor) {
        this.blockColor = blockColor;
    }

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
}
