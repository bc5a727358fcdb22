package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The units dialog (UnitsDialog's type combo) offers Unit.categories: every category Unit defines. */
class UnitCategoriesTest {

    @Test
    void everyDefinedCategoryIsOffered() throws Exception {
        List<UnitCategory> offered = Arrays.asList(Unit.categories);
        for (Field f : Unit.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == UnitCategory.class)
                assertTrue(offered.contains(f.get(null)), f.getName() + " is not offered");
        }
        assertTrue(offered.contains(Unit.areaUnits));
        assertTrue(offered.contains(Unit.heatFlowUnits));
    }
}
