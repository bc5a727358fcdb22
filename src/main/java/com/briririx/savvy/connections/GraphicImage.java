package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

import org.w3c.dom.Element;

/**
 * A picture in a document: an image drawn at (x, y), scaled by a factor.
 */
public class GraphicImage extends Shape2 {

    private final double x;
    private final double y;
    private final double scale;
    private final Image image;

    /** Fails where the picture is missing (a device's badge then falls back to its drawn shape). */
    public GraphicImage(double x, double y, double scale, Image image) {
        super(null, null);
        if (image == Toolbox.NO_IMAGE) throw new IllegalArgumentException("no picture");
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.image = image;
    }

    /**
     * Reads an "image" element: "src" (relative to the document), "x", "y" and an optional
     * "scale"; the offset of an include is added to the position.
     */
    public GraphicImage(Element elem, RenderContext context, float xOffset, float yOffset)
        throws MalformedURLException
    {
        super(elem, context);
        this.x = xOffset + Double.parseDouble(attribute("x"));
        this.y = yOffset + Double.parseDouble(attribute("y"));
        this.scale = hasAttribute("scale") ? Double.parseDouble(attribute("scale")) : 1.0;
        String src = attribute("src");
        URL base = context == null ? null : context.getUrl();
        this.image = base == null ? Toolbox.getImage(src) : new ImageIcon(new URL(base, src)).getImage();
    }

    public Image getImage() {
        return image;
    }

    @Override
    public void paint(Graphics2D g, boolean flag) {
        if (visible && image != null) {
            AffineTransform at = AffineTransform.getTranslateInstance(x, y);
            at.scale(scale, scale);
            g.drawImage(image, at, null);
        }
    }

    @Override
    public Area getBounds2() {
        if (image == null) {
            return null;
        }
        return new Area(new Rectangle2D.Double(x, y,
            image.getWidth(null) * scale, image.getHeight(null) * scale));
    }
}
