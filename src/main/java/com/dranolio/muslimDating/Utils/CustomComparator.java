/*
 * Orders Cartas by comparing their lMTM strings in natural lexicographic order.
 */
package com.dranolio.muslimDating.Utils;

import java.util.Comparator;

public class CustomComparator implements Comparator<Cartas> {

    @Override
    public int compare(Cartas o1, Cartas o2) {
        return o1.getlMTM().compareTo(o2.getlMTM());
    }

}
