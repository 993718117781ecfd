package com.alvinor.blockpuzzle.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The class to keep track of the puzzle option to drag onto game board
 * each puzzle option has a option ID,
 * may have different direction,
 * has a random color of block inside it
 */
public class PuzzleOption {

    PuzzleOptionID optionID;
    PuzzleOptionDirectionID directionID;
    BlockColor blockColor;

    /**
     * Shape, direction and color are drawn independently. Gson calls this no-argument constructor
     * when one exists, so any field missing from the JSON keeps its random value.
     */
    public PuzzleOption() {
        this.optionID = PuzzleOptionID.randomPuzzleOptionID();
        this.directionID = PuzzleOptionDirectionID.randomPuzzleOptionDirectionID();
        this.blockColor = BlockColor.randomBlockColor();
    }

    public BlockColor getBlockColor() {
        return blockColor;
    }

    public void setBlockColor(BlockColor blockColor) {
        this.blockColor = blockColor;
    }

    public PuzzleOptionID getOptionID() {
        return optionID;
    }

    public void setOptionID(PuzzleOptionID optionID) {
        this.optionID = optionID;
    }

    public PuzzleOptionDirectionID getDirectionID() {
        return directionID;
    }

    public void setDirectionID(PuzzleOptionDirectionID directionID) {
        this.directionID = directionID;
    }

    /**
     * Enum for the ID of puzzle option in drag area of game board
     *  i.e. "1_1" means just 1 point
     *  "3_12" 3 points at a straight line, each point is the
     *  center of the game board rectangle,
     */
    public enum PuzzleOptionID {
        /**
         * JSON holds the serialized string, not the constant name, so "2_2" reads back as TWO_11.
         * Changing these strings breaks stored data.
         */
        @SerializedName("1_1")
        ONE_1,

        @SerializedName("2_2")
        TWO_11,

        @SerializedName("3_3")
        THREE_3,
        @SerializedName("3_12")
        THREE_12,

        @SerializedName("4_4")
        FOUR_4,
        @SerializedName("4_13")
        FOUR_13,
        @SerializedName("4_22")
        FOUR_22,
        @SerializedName("4_121")
        FOUR_121,

        @SerializedName("5_131")
        FIVE_131,
        @SerializedName("5_113")
        FIVE_113,

        @SerializedName("9_333")
        NINE_333;

        private static final List<PuzzleOptionID> VALUES =
                Collections.unmodifiableList(Arrays.asList(values()));
        private static final int SIZE = VALUES.size();
        private static final Random RANDOM = new Random();

        /**
         * Each of the eleven shapes is equally likely, one in eleven.
         */
        public static PuzzleOptionID randomPuzzleOptionID()  {
            return VALUES.get(RANDOM.nextInt(SIZE));
        }
    }


    /**
     * Enum for the direction ID of puzzle option in drag area of game board
     *  It has four directions:
     *  Head on north, east, west, south,
     *  tail on north, east, west, south
     */
    public enum PuzzleOptionDirectionID {
        @SerializedName("NH")
        NORTH_HEAD,
        @SerializedName("EH")
        EAST_HEAD,
        @SerializedName("SH")
        SOUTH_HEAD,
        @SerializedName("WH")
        WEST_HEAD,
        @SerializedName("NT")
        NORTH_TAIL,
        @SerializedName("ET")
        EAST_TAIL,
        @SerializedName("ST")
        SOUTH_TAIL,
        @SerializedName("WT")
        WEST_TAIL,;

        private static final List<PuzzleOptionDirectionID> VALUES =
                Collections.unmodifiableList(Arrays.asList(values()));
        private static final int SIZE = VALUES.size();
        private static final Random RANDOM = new Random();

        /**
         * Each of the eight directions is equally likely, one in eight.
         */
        public static PuzzleOptionDirectionID randomPuzzleOptionDirectionID()  {
            return VALUES.get(RANDOM.nextInt(SIZE));
        }
    }
}
