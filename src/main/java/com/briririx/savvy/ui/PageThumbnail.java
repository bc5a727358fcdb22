package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * One page of a print preview: the rendered page image drawn at the thumbnail size.
 */
class PageThumbnail extends JComponent {
    final PrintPreview preview;
    private final Image pageImage;
    private Dimension size;

    PageThumbnail(PrintPreview preview, int width, int height, Image pageImage) {
        this.preview = preview;
        this.pageImage = pageImage;
        this.size = new Dimension(width, height);
    }

    /** The page is only rescaled when painted; it is never rendered again. */
    void setThumbnailSize(int width, int height) {
        size = new Dimension(width, height);
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        return size;
    }

    public Dimension getMinimumSize() {
        return size;
    }

    public Dimension getMaximumSize() {
        return size;
    }

    protected void paintComponent(Graphics g) {
        g.drawImage(pageImage, 0, 0, size.width, size.height, this);
        g.setColor(Color.gray);
        g.drawRect(0, 0, size.width - 1, size.height - 1);
    }
}
