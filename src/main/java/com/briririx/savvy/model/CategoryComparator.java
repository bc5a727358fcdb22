/*
 * Orders function block types by category, then by label within a category, comparing both with
 * the default locale's Collator.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

class CategoryComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        Collator c = Collator.getInstance();
        FunctionBlockInfo r1 = (FunctionBlockInfo) a;
        FunctionBlockInfo r2 = (FunctionBlockInfo) b;
        if (r1.category.equals(r2.category)) {
            return c.compare(r1.label, r2.label);
        } else {
            return c.compare(r1.category, r2.category);
        }
    }

}
