package main;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Small maths helpers.
 */
public class MoreMath {

    /**
     * Orders two objects for sort: negative, zero or positive as first comes before, with or
     * after second.
     */
    public interface Comparer {
        int compare(Object first, Object second);
    }

    public static double sqr(double x) {
        return x * x;
    }

    // sorts the array in place in the order the comparer gives
    public static void sort(Object[] array, final Comparer comparer) {
        // Arrays.sort on objects is a stable merge sort, so items the comparer calls equal keep
        // their order.
        Arrays.sort(array, new Comparator() {
            public int compare(Object first, Object second) {
                return comparer.compare(first, second);
            }
        });
    }
}
