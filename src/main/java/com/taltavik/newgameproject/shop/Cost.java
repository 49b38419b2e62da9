/*
 * Price holder with one float per way of paying. The copy constructor copies the array, the json
 * constructor reads a positional array, and convert turns premium currency into regular currency.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A price in the three ways an item can be paid for, indexed like the wallet's currency types:
 * 0 premium currency (PC, gold), 1 regular currency (RC, cash), 2 real money through the store.
 * A price of 0 in a currency means the item costs nothing in it.
 */
public class Cost {
    /**
     * Regular currency given for one unit of premium currency when a premium build turns PC
     * prices and rewards into RC.
     */
    public static final float RC_PER_PC = 100;

    public float[] values = new float[3];

    public Cost() {
    }

    public Cost(Cost other) {
        // Copies the values so later changes to either Cost do not affect the other.
        System.arraycopy(other.values, 0, values, 0, values.length);
    }

    /**
     * Reads [pc, rc, real]; a missing json or missing entries leave 0.
     */
    public Cost(JsonValue json) {
        // Entries past the third are ignored; for example [5, 200] gives pc 5, rc 200 and real 0.
        for (int i = 0; json != null && i < values.length && i < json.size; i++) {
            values[i] = json.getFloat(i);
        }
    }

    public static float convert(float pcAmount) {
        // Example: 2.5 PC gives 250 RC.
        return pcAmount * RC_PER_PC;
    }
}
