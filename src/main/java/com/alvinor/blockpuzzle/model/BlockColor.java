package com.alvinor.blockpuzzle.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Enum for the color in puzzle option blocks and game blocks
 */
public enum BlockColor {

    //randomly in light blue, purple, indigo, light green, green, pink, yellow, and orange
    @SerializedName("LIGHT_BLUE_1")
    LIGHT_BLUE_1,
    @SerializedName("LIGHT_BLUE_2")
    LIGHT_BLUE_2,

    @SerializedName("PURPLE")
    PURPLE,

    @SerializedName("INDIGO")
    INDIGO,

    @SerializedName("LIGHT_GREEN")
    LIGHT_GREEN,

    @SerializedName("GREEN")
    GREEN,

    @SerializedName("PINK")
    PINK,

    @SerializedName("YELLOW")
    YELLOW,

    @SerializedName("ORANGE_1")
    ORANGE_1,
    @SerializedName("ORANGE_2")
    ORANGE_2;

    /**
     * values() builds a new array on every call, so the list is made once and reused.
     */
    private static final List<BlockColor> VALUES =
            Collections.unmodifiableList(Arrays.asList(values()));
    private static final int SIZE = VALUES.size();
    private static final Random RANDOM = new Random();

    /**
     * Each of the ten constants is picked with equal chance, one in ten.
     */
    public static BlockColor randomBlockColor()  {
        return VALUES.get(RANDOM.nextInt(SIZE));
    }
}
