package de.mimeren.tools;

/**
 * Helpers for arrays.
 */
public class ArrayUtils {

    /**
     * @return the index of the first element equal to obj, or -1.
     */
    public static int getObjPositionInArray(Object obj, Object[] array) {
        for (int i = 0; i < array.length; i++) {
            if (obj == null ? array[i] == null : obj.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
