/*
 * Debug menu item that checks where the pins of each function block in the device's data views are
 * placed, and prints any problems to standard output. For each non-null block it reads the
 * parameter infos of the block type and runs two passes over them. The placement pass checks that
 * each pin lies on the edge its rotation names and within that edge's span. The collision pass
 * reports pins with identical coordinates. Nothing is modified; only messages are printed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.FunctionBlockDevInfo;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CheckFunctionBlockIosMenuItem extends DMenuItem { // DEBUG

    private Device device;

    public CheckFunctionBlockIosMenuItem(Device d) {
        super("Check function block IOs");
        device = d;
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction() {
        System.out.println("starting test...");

        // The list is raw, so each element is cast to DeviceFunctionBlock below and any other type
        // would throw ClassCastException. An empty list prints one notice and skips both passes.
        ArrayList dataViews = device.getDataViews();
        if (dataViews.isEmpty()) {
            System.out.println("\tNo device function blocks found");
        } else {
            for (Iterator iterator = dataViews.iterator(); iterator.hasNext();) {
                DeviceFunctionBlock fb = (DeviceFunctionBlock) iterator.next();
                if (fb == null) continue;
                System.out.println("\tchecking " + fb);
                // The cast requires blockType to be a FunctionBlockDevInfo. Both passes walk this
                // same collection, and the bounds are re-read from blockType each time they are
                // needed.
                Collection avail = ((FunctionBlockDevInfo) fb.blockType).getParameterInfos();

                // Check for location errors
                for (Iterator ai = avail.iterator(); ai.hasNext();) {
                    ParameterInfo p = (ParameterInfo) ai.next();
                    // A RIGHT pin must sit exactly on the right edge (x + width), with its y
                    // between the top and bottom edges. For example, bounds x=10, width=40 give an
                    // expected x of 50.
                    if (p.rotation == Parameter.RIGHT) {
                        // Comparison is exact on doubles, so a pin off by any fraction is
                        // reported.
                        if (p.iconX != (fb.blockType.getBounds().getX() + fb.blockType.getBounds().getWidth()))
                            System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " : [" + p.rotation + "] should be at x=" + (fb.blockType.getBounds().getX() + fb.blockType.getBounds().getWidth()) + " but is at x=" + p.iconX);
                        // The vertical span is inclusive. For y=20, height=30, a pin at iconY 20
                        // or 50 passes, while 55 prints "> 50". The else-if reports at most one
                        // span error per pin.
                        double upper = fb.blockType.getBounds().getY();
                        double lower = fb.blockType.getBounds().getY() + fb.blockType.getBounds().getHeight();
                        if (p.iconY < upper) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block y=" + p.iconY + " < " + upper);
                        else if (p.iconY > lower) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block y=" + p.iconY + " > " + lower);
                    } else if (p.rotation == Parameter.UP) {
                        // An UP pin must sit on the top edge (y equal to the bounds' y). Its x
                        // must lie between the left edge, held in lower, and the right edge, held
                        // in upper, inclusive.
                        if (p.iconY != fb.blockType.getBounds().getY())
                            System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " : [" + p.rotation + "] should be at y=" + fb.blockType.getBounds().getY() + " but is at y=" + p.iconY);
                        double lower = fb.blockType.getBounds().getX();
                        double upper = fb.blockType.getBounds().getX() + fb.blockType.getBounds().getWidth();
                        if (p.iconX < lower) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block x=" + p.iconX + " < " + lower);
                        else if (p.iconX > upper) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block x=" + p.iconX + " > " + upper);
                    } else if (p.rotation == Parameter.LEFT) {
                        // LEFT mirrors RIGHT: x must equal the bounds' x, with the same inclusive
                        // vertical span check.
                        if (p.iconX != fb.blockType.getBounds().getX())
                            System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " :  [" + p.rotation + "] should be at x=" + fb.blockType.getBounds().getX() + " but is at x=" + p.iconX);
                        double upper = fb.blockType.getBounds().getY();
                        double lower = fb.blockType.getBounds().getY() + fb.blockType.getBounds().getHeight();
                        if (p.iconY < upper) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block y=" + p.iconY + " < " + upper);
                        else if (p.iconY > lower) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block y=" + p.iconY + " > " + lower);
                    } else if (p.rotation == Parameter.DOWN) {
                        // A DOWN pin must sit on the bottom edge; y=20, height=30 expects iconY
                        // 50. Its x span is checked as for UP. A rotation matching none of the
                        // four constants gets no placement check.
                        if (p.iconY != fb.blockType.getBounds().getY() + fb.blockType.getBounds().getHeight())
                            System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " : [" + p.rotation + "] should be at y=" + (fb.blockType.getBounds().getY() + fb.blockType.getBounds().getHeight()) + " but is at y=" + p.iconY);
                        double lower = fb.blockType.getBounds().getX();
                        double upper = fb.blockType.getBounds().getX() + fb.blockType.getBounds().getWidth();
                        if (p.iconX < lower) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block x=" + p.iconX + " < " + lower);
                        else if (p.iconX > upper) System.out.println("\t\tPlacement Error: " + p.index + ")" + p.title + " is outside function block x=" + p.iconX + " > " + upper);
                    }
                }
                // Check for collisions
                for (Iterator it = avail.iterator(); it.hasNext();) {
                    ParameterInfo p = (ParameterInfo) it.next();
                    for (Iterator it2 = avail.iterator(); it2.hasNext();) {
                        ParameterInfo p2 = (ParameterInfo) it2.next();
                        // Stopping at p means p is compared only with entries yielded before it,
                        // as long as both iterators yield the same order. No pin is matched with
                        // itself, and each colliding pair is printed once, under the later pin.
                        if (p == p2) break;
                        // Only exact matches on both x and y count as a collision.
                        if (p.iconX == p2.iconX && p.iconY == p2.iconY)
                            System.out.println("\t\tCollision Error: " + p.index + ")" + p.title + " <-> " + p2.title + " at (" + p.iconX + ", " + p.iconY + ")");
                    }
                }
            }
        }
        System.out.println("test complete");
    }
}
