/*
 * Paints a Swing slider thumb at a fixed 48 by 48 size: a black rounded rim, a white rounded face
 * and three dark gray grip bars.
 */
package com.briririx.savvy.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider UI with a large rounded thumb showing three grip lines.
 */

public class SliderThumbUI extends BasicSliderUI {

    public SliderThumbUI(JSlider slider) {
        super(slider);
    }


    @Override
    protected Dimension getThumbSize() {
        return new Dimension(48, 48);
    }


    @Override
    public void paintThumb(Graphics g) {

        final Rectangle thumbRect = this.thumbRect;
        final int w = thumbRect.width;
        final int h = thumbRect.height;

        g.translate(thumbRect.x, thumbRect.y);

        g.setColor(Color.BLACK);
        // At 48 pixels, the black shape is 46 wide from x 1 and the white one is 40 wide from x 4,
        // which leaves a 3 pixel black ring.
        g.fillRoundRect(1, 1, w - 2, h - 2, 18, 18);

        g.setColor(Color.WHITE);
        g.fillRoundRect(4, 4, w - 8, h - 8, 16, 16);

        g.setColor(Color.DARK_GRAY);
        // The bars run from x 10 to 38 at y 14, 22 and 30, each 4 high. At 48 pixels this spans 14
        // to 34, leaving equal margins.
        g.fillRect(10, 14, 28, 4);
        g.fillRect(10, 22, 28, 4);
        g.fillRect(10, 30, 28, 4);

        // Undoing the translation returns the Graphics unchanged to later painting.
        g.translate(-thumbRect.x, -thumbRect.y);
    }
}
