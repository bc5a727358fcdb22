/*
 * A fixed marker entry showing a bold "->" label; its drag and selection behaviour comes from
 * ArrowBlockBase.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

class ArrowBlock extends ArrowBlockBase {

    ArrowBlock(EditorHost host, int treePosition) {
        super(host, treePosition);
    }

    @Override
    protected ArrayList createChildren() {
        ArrayList swc = new ArrayList();
        swc.add(new BoldLabel("->"));
        return swc;
    }

}
