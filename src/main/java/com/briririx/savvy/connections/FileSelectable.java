package com.briririx.savvy.connections;

import com.briririx.savvy.ui.AbstractFrame;

/**
 * A component that opens the files chosen in it in its owner frame.
 */
public interface FileSelectable {

    AbstractFrame getOwnerFrame();
}
