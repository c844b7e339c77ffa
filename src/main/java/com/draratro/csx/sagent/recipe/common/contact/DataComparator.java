/*
 * Orders ContactItemSearch wrappers by descending score; any other argument type throws
 * ClassCastException.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import java.util.Comparator;

public class DataComparator implements Comparator<Object> {
    @Override
    public int compare(final Object x, final Object y) {
        ContactItemSearch dataX = ((ContactItemSearch) x);
        ContactItemSearch dataY = ((ContactItemSearch) y);

        // If x scores 5 and y scores 8, the result is 3, which places y first.
        return dataY.getScore() - dataX.getScore();
    }
}
