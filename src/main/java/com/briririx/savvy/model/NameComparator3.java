/*
 * Orders function block types by their sort names using the default locale's Collator, so a label
 * like T5 sorts before T12.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

class NameComparator3 implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        FunctionBlockInfo r1 = (FunctionBlockInfo) o1;
        FunctionBlockInfo r2 = (FunctionBlockInfo) o2;
        return Collator.getInstance().compare(r1.getSortName(), r2.getSortName());
    }
}
