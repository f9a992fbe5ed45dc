package de.mimeren.fleppo.lib.collection;

import java.util.List;

/**
 * Helpers for arrays.
 */
public class ArrayUtils {

    /**
     * @return the values of the list as an array.
     */
    public static int[] convertList(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
