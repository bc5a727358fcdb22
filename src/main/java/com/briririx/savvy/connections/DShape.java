/*
 * Builds drawable geometry from a compact text path language and paints it with a PaintStyle.
 * parsePath reads a string token by token into a GeneralPath and hands arrowheads, jumpers, dots
 * and centred arcs to private helpers. Constructors either parse such a string, optionally
 * translating it, or take a ready-made Shape. Many prebuilt instances are created during class
 * initialization. A style given at construction is kept; otherwise attach looks one up from the
 * element's style attribute. paint then fills and strokes the stored shape, while getBounds2,
 * toString, dump and appendPath report its area or its segments.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
* A non-editable shape defined as a Shape. This class does not define a save
* method.
*/
public class DShape extends Shape2
{
	//	Instance data members -----------------------------------------------
	private Shape shape = null;
	/**
	 * Supplies the fill colour, pen colour and stroke for paint. It can be null until attach
	 * resolves it from the element's style attribute.
	 */
	private PaintStyle style = null;
	/**
	 * When true, paint skips the fill and getBounds2 returns null, so the shape contributes no
	 * area.
	 */
	private boolean outlineOnly = false;
	
	//	Public static shape constants ---------------------------------------

	public static final DShape ROUNDED_BOX = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_STYLE);

	/**
	 * These rounded boxes share one geometry string and differ only in the PaintStyle. Each still
	 * gets its own parsed GeneralPath.
	 */
	public static final DShape ROUNDED_BOX_M = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_M_STYLE);

	public static final DShape ROUNDED_BOX_T = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_T_STYLE);

	public static final DShape ROUNDED_BOX_U = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_U_STYLE);

	public static final DShape ROUNDED_BOX_V = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_V_STYLE);

	public static final DShape ROUNDED_BOX_W = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_W_STYLE);

	public static final DShape ROUNDED_BOX_X = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_X_STYLE);

	public static final DShape ROUNDED_BOX_Y = new DShape("S 0 0 120 40 7 7", PaintStyle.ROUNDED_BOX_Y_STYLE);

	/**
	 * After the rounded box, two M/L pairs add separate line subpaths. A "+" made of these would
	 * cross from (40,15) to (80,35) and from (40,35) to (80,15) inside the box.
	 */
	public static final DShape CROSSED_BOX = new DShape
		("S 0 0 120 40 7 7 M 40 15 L 80 35 M 40 35 L 80 15",
		PaintStyle.ROUNDED_BOX_STYLE);

	/**
	 * The box starts 5 units up and to the left of the standard box and is 10 units larger each
	 * way, so it extends 5 units beyond a 120 by 40 box on every side.
	 */
	public static final DShape HIGHLIGHT_BOX = new DShape("S -5 -5 130 50 10 10", PaintStyle.HIGHLIGHT_STYLE);

	public static final DShape ROUNDED_BOX_AL = new DShape("S 0 0 120 40 7 7", PaintStyle.TAG_STYLE);

	/**
	 * "O" takes the top-left corner and a single size used for both width and height, not a centre
	 * and radius. This circle therefore spans x 105 to 115 and y 25 to 35.
	 */
	public static final DShape CIRCLE_RIGHT = new DShape
		("O 105 25 10", PaintStyle.CIRCLE_STYLE);

	public static final DShape CIRCLE_RIGHT_ALT = new DShape
		("O 105 25 10", PaintStyle.CIRCLE_ALT_STYLE);

	/**
	 * The closing Z joins the last point back to the first M, giving a filled three-point
	 * triangle.
	 */
	public static final DShape TRIANGLE_RIGHT_SMALL = new DShape
		("M 107.5 28.5 L 112.5 28.5 L 110 32.5 Z", PaintStyle.TRIANGLE_STYLE);

	public static final DShape PENTAGON_RIGHT = new DShape
		("M -6 2 L 4.57 2 L 14.42 20 L 4.57 38 L -6 38 Z", PaintStyle.TAG_STYLE);

	public static final DShape CIRCLE_LEFT = new DShape
		("O -4 25 10", PaintStyle.CIRCLE_STYLE);

	public static final DShape CIRCLE_LEFT_ALT = new DShape
		("O -4 25 10", PaintStyle.CIRCLE_ALT_STYLE);

	public static final DShape TRIANGLE_LEFT = new DShape
		("M -1.5 28.5 L 3.5 28.5 L 1 32.5 Z", PaintStyle.TRIANGLE_STYLE);

	public static final DShape PENTAGON_LEFT = new DShape
		("M 114 2 L 124.57 2 L 134.42 20 L 124.57 38 L 114 38 Z", PaintStyle.TAG_STYLE);

	public static final DShape CIRCLE_END = new DShape
		("O 116 25 10", PaintStyle.CIRCLE_STYLE);

	public static final DShape CIRCLE_END_ALT = new DShape
		("O 116 25 10", PaintStyle.CIRCLE_ALT_STYLE);

	public static final DShape TRIANGLE_END = new DShape
		("M 118.5 28.5 L 123.5 28.5 L 121 32.5 Z", PaintStyle.TRIANGLE_STYLE);

	/**
	 * Each Q rounds a corner: its control point is the box corner and its end point lies 5 units
	 * along the next edge. The final L segments then extend the right side outward to a point at x
	 * 131.
	 */
	public static final DShape TAG_RIGHT = new DShape(
		"M 120 5 Q 120 0 115 0 " +
		"L 5 0 Q 0 0 0 5 " +
		"L 0 35 Q 0 40 5 40 " +
		"L 115 40 Q 120 40 120 35 " +
		"L 123 35 L 131 20 L 123 5 Z", PaintStyle.TAG_STYLE);
		
	/**
	 * The path starts at the notch point (11,20), goes out to the left edge, runs around the
	 * rounded rectangle and returns to close at (3,35).
	 */
	public static final DShape TAG_LEFT = new DShape(
		"M 11 20 L 3 5 " + 		
		"L 0 5 Q 0 0 5 0 " +
		"L 115 0 Q 120 0 120 5 " +
		"L 120 35 Q 120 40 115 40 " +
		"L 5 40 Q 0 40 0 35 " +
		"L 3 35 Z", PaintStyle.TAG_STYLE);

    public static final DShape SMALL_BAR = new DShape("M 48 38 L 72 38 L 72 42 L 48 42 Z", PaintStyle.SMALL_BAR_STYLE);
    
    /**
     * This path has no Z, so it stays open. That only matters for the fill, which Graphics2D
     * closes implicitly.
     */
    public static final DShape HALF_LOOP_TOP = new DShape(
   		"M 3 37 L 3 31 L 5 31 Q 7 31 7 32.5 Q 7 34 5 34 L 3.5 34",
   		PaintStyle.HALF_LOOP_STYLE);
   		
    public static final DShape ARROW_UP_SMALL = new DShape(
   		"M 5 4 L 5 10 L 10 7 Z",
   		PaintStyle.ARROW_UP_STYLE);

    public static final DShape ARROW_DOWN_SMALL = new DShape(
   		"M 5 21 L 5 27 L 10 24 Z",
   		PaintStyle.ARROW_DOWN_STYLE);

    public static final DShape ARROW_DOWN_SMALL_ALT = new DShape(
   		"M 5 21 L 5 27 L 10 24 Z",
   		PaintStyle.ARROW_DOWN_ALT_STYLE);

    /**
     * Arc width and height of 1 give a 5 by 6 rectangle with barely rounded corners.
     */
    public static final DShape SWITCH_SYMBOL = new DShape(
   		"S 5 31 5 6 1 1",
   		PaintStyle.SWITCH_STYLE);

    public static final DShape WAVE_SEGMENT_1 = new DShape(
   		"M 13 37 L 13 31 L 15 31 Q 17 31 17 32.5 Q 17 34 15 34 L 13.5 34 " +
        "M 15.7 34.1 L 17 37",
   		PaintStyle.WAVE_SEGMENT_STYLE);

    public static final DShape WAVE_SEGMENT_2 = new DShape(
   		"M 19.2 36.8 L 21 37 Q 23 37 23 35.5 Q 23 34 21 34 Q 19 34 19 32.5 Q 19 31 21 31 L 22.8 31.2",
   		PaintStyle.WAVE_SEGMENT_STYLE);

    /**
     * One token string mixes a rounded rectangle and a separate line. The M starts a new subpath,
     * so the line is not joined to the rectangle.
     */
    public static final DShape WAVE_SEGMENT_3 = new DShape(
   		"S 25 31 4 6 4 4 M 29 37 L 27 35",
   		PaintStyle.WAVE_SEGMENT_STYLE);

    public static final DShape WAVE_SEGMENT_4 = new DShape(
   		"M 31 37 L 31 31 L 33 34 L 35 31 L 35 37",
   		PaintStyle.WAVE_SEGMENT_STYLE);
   		
   	/**
   	 * Two quadratic curves whose control points lie on opposite sides of y 3 make one up-then-down
   	 * wave between x 0 and 40.
   	 */
   	public static final DShape SINE_WAVE = new DShape(
   		"M 0 3 Q 10 -20 20 3 M 20 3 Q 30 25 40 3",
   		PaintStyle.ICON_STYLE);

   	public static final DShape	SAWTOOTH_WAVE = new DShape(
   		"M 0 3 L 0 -7 L 10 -7 L 10 13 L 20 13 L 20 -7 L 30 -7 L 30 13 L 40 13 L 40 0",
   		PaintStyle.ICON_STYLE);
   		
   	public static final DShape FAN_LINES = new DShape(
   		"M 5 12.5 L 10 12.5 L 15 5 L 35 5 " +
	    "M 10 12.5 L 15 10 L 35 10 " +
	    "M 10 12.5 L 15 15 L 35 15 " +
	    "M 10 12.5 L 15 20 L 35 20",
   		PaintStyle.ICON_STYLE);
   		
   	public static final DShape LEFT_ARROW_TAB = new DShape(
   		"M 0 6 L 24 6 L 24 0 L 34 9 L 24 18 L 24 12 L 0 12 Z",
   		PaintStyle.ARROW_TAB_STYLE);

   	/**
   	 * Built from an empty path string, so the instance carries a GeneralPath with no segments.
   	 */
   	public static final DShape EMPTY_PATH = new DShape(
   		"",
   		PaintStyle.ICON_STYLE);
   		
   	/**
   	 * "O" entries and M-started curves are mixed freely. Each O is appended as its own subpath, so
   	 * the current point afterwards is wherever that ellipse outline ends, which is why each
   	 * following segment begins with M.
   	 */
   	public static final DShape LINKED_CIRCLES = new DShape(
   		"O 5 5 15 " +
   		"M 20 12.5 L 40 12.5 O 40 5 15 " +
   		"M 55 12.5 Q 70 12.5 81.5 18 " +
   		"O 80 15 15 " +
   		"M 80 22.5 Q 65 22.5 52.5 18 " +
   		"M 81.5 27.5 Q 40 27.5 17.5 18 " +
   		"M 95 22.5 L 119 22.5 " +
   		"M 12.5 20 L 15 39 " +
   		"M 91 16 L 100 1",
   		PaintStyle.LINKED_CIRCLES_STYLE);

    public static final DShape ZIGZAG_WAVE = new DShape(
   		"M -3 3 L -3 -7 L 7 -7 L 7 7 L 17 7 L 17 -7 L 27 -7 L 27 7 L 37 7 L 37 3 " +
   		"M 0 3 L 0 -4 L 10 -4 L 10 10 L 20 10 L 20 -4 L 30 -4 L 30 10 L 40 10 L 40 3 " +
   		"M 3 3 L 3 -1 L 13 -1 L 13 13 L 23 13 L 23 -1 L 33 -1 L 33 13 L 43 13 L 43 3",
   		PaintStyle.ICON_STYLE);
   		
    /**
     * "B" adds a cubic Bézier through two control points to an end point. The final Q returns the
     * outline to its starting point (12,3) without a Z.
     */
    public static final DShape CLIP_LOOP = new DShape(
   		"M 12 3 B 5 3 5 13 12 13 L 30 13 B 37 13 37 3 30 3 B 32 -6 21 -8 18 -1 " +
		"Q 13 -2 12 3",
   		PaintStyle.ICON_STYLE);

    public static final DShape SMALL_WEDGE = new DShape(
   		"M 8 0 L 13 2 L 7 16 L 2 19 L 2 14 Z",
   		PaintStyle.ICON_STYLE);

    public static final DShape DIAGONAL_LINE = new DShape(
   		"M 0 0 L 15 19",
   		PaintStyle.DIAGONAL_LINE_STYLE);

    public static final DShape TAPERED_PLATE = new DShape(
   		"M 0 0 L " +
   		"6 0 L 14 15 L " +
   		"6 30 L 0 30 Z",
   		PaintStyle.TAPERED_PLATE_STYLE);

    public static final DShape HORIZONTAL_LINE_120 = new DShape(
   		"M 120 20 L 180 20",
   		PaintStyle.HORIZONTAL_LINE_STYLE);

    public static final DShape TRIANGLE_MARK_SMALL = new DShape(
   		"M 7.5 -4 L 14 7 L 1 7 Z",
   		PaintStyle.TRIANGLE_MARK_STYLE);

    /**
     * The second subpath is a zero-to-half-unit stub followed by Z, which closes it back to
     * (7.5,5).
     */
    public static final DShape TICK_MARK = new DShape(
   		"M 7.5 -0.5 L 7.5 3.5 M 7.5 5 L 7.5 5.5 Z",
   		PaintStyle.TICK_MARK_STYLE);

    /**
     * The outer panel below uses the same 20-unit arcs but starts 20 units further up-left and is
     * 30 units larger each way.
     */
    public static final DShape LARGE_PANEL = new DShape(
   		"S 10 10 240 290 20 20",
   		PaintStyle.LARGE_PANEL_STYLE);

    public static final DShape LARGE_PANEL_OUTER = new DShape(
   		"S -10 -10 270 320 20 20",
   		PaintStyle.LARGE_PANEL_OUTER_STYLE);

    public static final DShape CIRCLE_BIG_LEFT = new DShape(
   		"O 210 260 40",
   		PaintStyle.CIRCLE_BIG_LEFT_STYLE);

    public static final DShape CIRCLE_BIG_RIGHT = new DShape(
   		"O 210 260 40",
   		PaintStyle.CIRCLE_BIG_RIGHT_STYLE);

    public static final DShape TRIANGLE_BIG = new DShape(
   		"M 220 274 L 240 274 L 230 290 Z",
   		PaintStyle.TRIANGLE_BIG_STYLE);
   		
    public static final DShape ARROW_LEFT_HEAD = new DShape(
   		"M 0 0 L 10 -5 L 10 5 Z",
   		PaintStyle.ARROW_HEAD_STYLE);

    public static final DShape ARROW_RIGHT_HEAD = new DShape(
   		"M 35 0 L 25 -5 L 25 5 Z",
   		PaintStyle.ARROW_HEAD_STYLE);

    public static final DShape LINE_LONG = new DShape(
   		"M 10 0 L 25 0",
   		PaintStyle.LINE_LONG_STYLE);

    public static final DShape PANEL_TITLED = new DShape(
   		"S 1 -17 173 73 10 10",
   		PaintStyle.PANEL_TITLED_STYLE);

    public static final DShape PANEL_SMALL_TAB = new DShape(
   		"S 0 0 173.0 73.0 10 10",
   		PaintStyle.PANEL_SMALL_TAB_STYLE);

    /**
     * Trailing "R" entries are plain rectangles given as x, y, width and height. The trailing
     * space in the string is harmless because StringTokenizer skips whitespace.
     */
    public static final DShape RESISTOR_SYMBOL = new DShape(
   		"M 1.2 4.5 L 1.2 14 L 2 15 " +
        "L 9 15 L 10 14 L 10 4.5 " +
        "M 3.25 6 L 3.25 12.5 M 5.6 6 L 5.6 12.5 M 8 6 L 8 12.5 " +
        "R 0.5 2 10.1 2 R 3.6 0.5 4 1.5 ",
   		PaintStyle.RESISTOR_STYLE);

    public static final DShape LABEL_RECT = new DShape(
   		"R 0.2 -0.5 10.8 16.5",
   		PaintStyle.TAG_STYLE);
   		
    public static final DShape WIDE_PANEL = new DShape(
   		"S 0 0 1200.0 95.0 10 10",
   		PaintStyle.WIDE_PANEL_STYLE);

    public static final DShape SMALL_RECT_FRAME = new DShape(
   		"R 0 0 50 80",
   		PaintStyle.WIDE_PANEL_STYLE);

    public static final DShape BOX_161 = new DShape(
   		"S 0 0 161.8 100 5 5",
   		PaintStyle.BOX_161_STYLE);
   		
    public static final DShape BOX_161_ALT = new DShape(
   		"S 0 0 161.8 100 5 5",
   		PaintStyle.TAG_STYLE);

    public static final DShape TALL_PANEL = new DShape(
   		"S 0 0 250 300 20 20",
   		PaintStyle.TALL_PANEL_STYLE);
   		
    public static final DShape TALL_PANEL_OUTER = new DShape(
   		"S 0 0 250 300 20 20",
   		PaintStyle.TALL_PANEL_OUTER_STYLE);

    public static final DShape TALL_PANEL_ALT = new DShape(
   		"S 0 0 250 300 20 20",
   		PaintStyle.TALL_PANEL_ALT_STYLE);

    public static final DShape WIDE_BOX_120X70 = new DShape(
   		"S 0 0 120 70 20 20",
   		PaintStyle.BOX_120_STYLE);

    public static final DShape TALL_BOX_120X145 = new DShape(
   		"S 0 0 120 145 20 20",
   		PaintStyle.BOX_120_STYLE);

    /**
     * The path ends with "L 60 65" back at its start instead of Z, so the outline is geometrically
     * closed but not marked closed.
     */
    public static final DShape FLASK_SHAPE = new DShape(
   		"M 60 65 L " +
   		"89.44 65 Q 94.64 65 92.04 60.5 " +
   		"L 62.6 9.5 Q 60 5 57.4 9.5 " +
   		"L 27.96 60.5 Q 25.36 65 30.56 65 " +
   		"L 60 65",
   		PaintStyle.FLASK_STYLE);

    public static final DShape FLASK_SHAPE_ALT = new DShape(
   		"M 60 65 L " +
   		"89.44 65 Q 94.64 65 92.04 60.5 " +
   		"L 62.6 9.5 Q 60 5 57.4 9.5 " +
   		"L 27.96 60.5 Q 25.36 65 30.56 65 " +
   		"L 60 65",
   		PaintStyle.FLASK_ALT_STYLE);

    /**
     * A circle with its box corner at (57,54) and size 6, then a separate stem outline built from
     * line, quadratic and cubic segments.
     */
    public static final DShape VALVE_SYMBOL = new DShape(
   		"O 57 54 6 " +
        "M 60 51 L 59 50 Q 57 40 57 23 " +
        "B 57 15 63 15 63 23 " +
        "Q 63 40 61 50 L 60 51",
   		PaintStyle.VALVE_STYLE);

    public static final DShape CIRCLE_60 = new DShape(
   		"O 30 5 60",
   		PaintStyle.FLASK_STYLE);

    public static final DShape ARROW_DIAGONAL = new DShape(
   		"M 60 10 L 60 35 L 50 50",
   		PaintStyle.DIAGRAM_LINE_STYLE);

	/**
	 * Cubic B segments bulge the top edge up and the bottom edge down between x 20 and 100,
	 * drawing a cylinder outline.
	 */
	public static final DShape CYLINDER_TALL	= new DShape(
		"M 20 60 B 25 47 95 47 100 60 L 100 120 B 95 133 25 133 20 120 L 20 60",
		PaintStyle.CYLINDER_STYLE);
		
	public static final DShape HALF_ARC_BOTTOM = new DShape(
		"M 20 60 B 25 73 95 73 100 60",
		PaintStyle.HALF_ARC_STYLE);

	public static final DShape ARCH_TOP					= new DShape(
		"M 38 59 L 38 30 Q 38 10 60 10 Q 82 10 82 30 L 82 59",
			PaintStyle.ARCH_TOP_STYLE);

	public static final DShape CIRCLE_70			= new DShape(
		"O 70 100 40",
			PaintStyle.CIRCLE_70_STYLE);

	public static final DShape BOX_SMALL_ROUND			= new DShape(
		"R 74 117 32 6",
		PaintStyle.BOX_SMALL_ROUND_STYLE);

	public static final DShape GRID_STRUCTURE = new DShape(
		"M 15 35 L 105 35 " +

		"M 22 45 L 38 45 " +
		"M 22 50 L 38 50 " +
		"M 22 55 L 38 55 " +
		"M 30 45 L 30 35 " +
		
		"M 52 15 L 68 15 " +
		"M 52 20 L 68 20 " +
		"M 52 25 L 68 25 " +
		"M 60 25 L 60 35 " +

		"M 82 45 L 98 45 " +
		"M 82 50 L 98 50 " +
		"M 82 55 L 98 55 " +
		"M 90 45 L 90 35",

		PaintStyle.GRID_STYLE);

   	public static final DShape ZIGZAG_ARROW = new DShape(
   		"M 40 25 L 30 35 L 40 45 " +
   		"M 30 35 L 90 35 " +
   		"M 80 25 L 90 35 L 80 45 " +
   		"M 70 25 L 70 15 L 100 15 L 100 55 L 70 55 L 70 45",
   		PaintStyle.DIAGRAM_LINE_STYLE);
   		
   	public static final DShape STAIR_SHAPE = new DShape(
   		"M 15 30 L 35 30 L 35 10 L 55 10 L 55 30 L 75 30 L 75 10 L 95 10 L 95 30 L 105 30 " +
   		"M 15 60 L 25 60 L 25 40 L 45 40 L 45 60 L 65 60 L 65 40 L 85 40 L 85 60 L 105 60",
   		PaintStyle.DIAGRAM_LINE_STYLE);
   		
   	/**
   	 * R adds rectangles and O adds a circle whose box corner is (10,15) with size 40. Each is its
   	 * own subpath next to the opening polyline.
   	 */
   	public static final DShape CAP_SHAPE = new DShape(
   		"M 30 25 L 30 35 L 40 35 R 65 10 20 50 R 72.5 5 5 5 O 10 15 40",
   		PaintStyle.DIAGRAM_LINE_STYLE);
   		
   	public static final DShape BRACKET_SHAPE = new DShape(
   		"M 5 20 L 20 20 " +
   		"M 5 40 L 20 40 " +
   		"M 52 30 L 72 30 " +
   		"M 5 60 L 88 60 L 88 46 " +
   		"M 104 30 L 115 30 " +
   		"M 20 12 L 52 30 L 20 48 L 20 12 R 72 14 32 32",
   		PaintStyle.DIAGRAM_LINE_STYLE);
   		
   	public static final DShape ROUNDED_BOX_90 = new DShape(
   		"S 15 10 90 30 5 5",
   		PaintStyle.ROUNDED_BOX_90_STYLE);
   		
   	public static final DShape SMALL_BOX_40 = new DShape(
   		"S 0 0 40 14 2 2",
   		PaintStyle.SMALL_BOX_STYLE);
   		
   	public static final DShape SMALL_BOX_40_ALT = new DShape(
   		"S 0 0 40 14 2 2",
   		PaintStyle.SMALL_BOX_ALT_STYLE);
   		
   	public static final DShape ROUNDED_BOX_50 = new DShape(
   		"S 5 5 40 50 10 10",
   		PaintStyle.ROUNDED_BOX_50_STYLE);
   		
   	public static final DShape CAN_SHAPE = new DShape(
   		"M 10 27 B 12 22 38 22 40 27 " +
   		"L 40 47 " +
   		"B 38 52 12 52 10 47 L 10 27",
   		PaintStyle.CAN_STYLE);
   		
   	public static final DShape CAN_TOP_ARC = new DShape(
   		"M 10 27 B 12 32 38 32 40 27 " +
   		"L 40 47",
   		PaintStyle.CAN_TOP_ARC_STYLE);

   	public static final DShape ARCH_SMALL = new DShape(
   		"M 17 27 L 17 20 " +
   		"Q 17 10 25 10 Q 33 10 33 20 " +
   		"L 33 27",
   		PaintStyle.ARCH_SMALL_STYLE);
   		
   	public static final DShape ROUNDED_BOX_50_ALT = new DShape(
   		"S 5 5 40 50 10 10",
   		PaintStyle.ROUNDED_BOX_50_ALT_STYLE);
   		
   	public static final DShape CHECK_MARK = new DShape(
   		"M 15 32 L 23 40 L 35 18",
   		PaintStyle.CHECK_MARK_STYLE);

   	public static final DShape ROUNDED_BOX_FAR = new DShape(
   		"S 147 5 40 50 10 10",
   		PaintStyle.ROUNDED_BOX_FAR_STYLE);
   		
   	/**
   	 * A seven-point arrow outline closed with Z, pointing right from x 152 to a tip at x 182.
   	 */
   	public static final DShape ARROW_NOTCH = new DShape(
   		"M 152 25 L 152 35 L 172 35 L 172 40 L 182 30 L 172 20 L 172 25 Z",
   		PaintStyle.ARROW_NOTCH_STYLE);
    
	//	Constructors --------------------------------------------------------

	public DShape(Element el, RenderContext rc, float x, float y)
		throws PathSyntaxException
	{
		// This constructor sets no style, so attach must later resolve one from the element's
		// style attribute before paint can use it.
		super(el, rc);
		// Unlike the String constructors, a PathSyntaxException propagates to the caller here.
		// NumberFormatException or NoSuchElementException from malformed numbers also escape
		// unchecked.
		Shape s = parsePath(attribute("path"));
		// The parsed coordinates are relative to (x,y). The translation is applied in place to the
		// returned GeneralPath, so "M 0 0" ends up at (x,y).
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		((GeneralPath)s).transform(at);
		shape = s;
	}

	public DShape(String path, PaintStyle style)
	{
		// There is no element and no render context, so anything the superclass reads from
		// attributes is absent for these instances.
		super(null, null);
		try
		{
			// Catching Exception, not just PathSyntaxException, also covers missing tokens and bad
			// numbers in the string.
			shape = parsePath(path);
		}
		catch (Exception e)
		{
			// A parse failure is only reported, which leaves shape null; painting or getBounds2 on
			// such an instance will fail later.
			Toolbox.showError(e);
		}
		// The style is assigned even when parsing failed, so the instance keeps its style and only
		// lacks geometry.
		this.style = style;
	}

	public DShape(String path, PaintStyle style, Point2D p)
	{
		// Only the point's coordinates are used; they become the translation offset.
		this(path, style, p.getX(), p.getY());
	}

	public DShape(String path, PaintStyle style, double x, double y)
	{
		super(null, null);
		try
		{
			// The path is translated before it is stored. If parsing throws, shape stays null and
			// the transform is skipped.
			GeneralPath s = parsePath(path);
			AffineTransform at = AffineTransform.getTranslateInstance(x, y);
			s.transform(at);
			shape = s;
		}
		catch (Exception e)
		{
			// As in the untranslated constructor, a parse failure is only reported, and the style
			// below is still set.
			Toolbox.showError(e);
		}
		this.style = style;
	}

	/**
	 * The shape starts null and must be supplied through setShape before paint or getBounds2 use
	 * it.
	 */
	public DShape(PaintStyle style, boolean outlineOnly, RenderContext rc)
	{
		// Delegates to the four-argument constructor, which all Shape-taking constructors share.
		this(null, style, outlineOnly, rc);
	}

	public DShape(PaintStyle style, RenderContext rc)
	{
		this(null, style, false, rc);
	}

	public DShape(Shape shape, PaintStyle style)
	{
		this(shape, style, false, null);
	}

	public DShape(Shape shape, PaintStyle style, RenderContext rc)
	{
		this(shape, style, false, rc);
	}

	public DShape(Shape shape, PaintStyle style, boolean outlineOnly)
	{
		this(shape, style, outlineOnly, null);
	}

	public DShape(Shape shape, PaintStyle style, boolean outlineOnly, RenderContext rc)
	{
		// No element is passed, so attribute lookups such as "path" and "style" have nothing to
		// read. The style must come from this constructor or from setStyle.
		super(null, rc);
		// The Shape is stored as given, so later changes to that object show up when this instance
		// paints.
		this.shape = shape;
		this.style = style;
		this.outlineOnly = outlineOnly;
	}

	//	Instance methods -------------------------------------------

	public void setStyle(PaintStyle s)
	{
		// Replacing the style takes effect on the next paint, and it also stops attach from
		// looking one up.
		style = s;
	}

	public void setVisible(boolean v)
	{
		// paint checks this flag first and draws nothing at all while it is false.
		visible = v;
	}

	/**
	 * An outline-only shape is stroked but not filled.
	 */
	public void setOutlineOnly(boolean b)
	{
		outlineOnly = b;
	}

	public Shape getShape()
	{
		// Returns the stored reference itself, so transforming it changes what this instance
		// paints and reports as bounds.
		return shape;
	}
	
	public void setShape(Shape s)
	{
		// Null is accepted here, but paint and getBounds2 then have no geometry to work with.
		shape = s;
	}

	//	Static methods --------------------------------------------------------

	public static GeneralPath parsePath(String path) throws PathSyntaxException
	{
		// StringTokenizer splits on whitespace only, so commands and numbers must be
		// space-separated. "M0 0" would read '0'… as an unknown command, and "M0" is taken as M
		// with the next two tokens as its coordinates.
		StringTokenizer st = new StringTokenizer(path);
		// The initial capacity is only a guess at the segment count, about three tokens per
		// segment. "M 0 0 L 15 19" has 6 tokens and gives 2; the path grows as needed if the guess
		// is low.
		GeneralPath p = new GeneralPath(GeneralPath.WIND_NON_ZERO, st.countTokens() / 3);

		while (st.hasMoreTokens())
		{
			// Only the first character of the token is used as the command. A surplus number such
			// as the "5" in "M 0 0 5" becomes command '5' and reaches the default branch.
			char segment = st.nextToken().charAt(0);

			// Reused scratch values for the 'O' case only; the other cases parse their arguments
			// inline.
			float x, y, r;
			switch (segment)
			{
				// append with false keeps each rectangle, ellipse or arc as its own subpath
				// instead of joining it to the current point with a line.
				case 'R':
					p.append(new Rectangle2D.Float(
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken())),
						false);
					break;

				case 'O':
					x = Float.parseFloat(st.nextToken());
					y = Float.parseFloat(st.nextToken());
					r = Float.parseFloat(st.nextToken());
					// Width and height are both r, so r is the diameter and (x,y) is the bounding
					// box's corner. "O 105 25 10" covers 105 to 115 horizontally.
					p.append(new Ellipse2D.Float(x, y, r, r), false);
					break;

				case 'E':
					p.append(new Ellipse2D.Float(
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken())),
						false);
					break;

				case 'S':
					p.append(new RoundRectangle2D.Float(
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken())),
						false);
					break;

				case 'M':
					// M starts a new subpath. L, Q, B and the H/J helpers need a current point,
					// which M or an earlier segment provides.
					p.moveTo(Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()));
					break;

				case 'L':
					p.lineTo(Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()));
					break;

				case 'Q':
					p.quadTo(Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()));
					break;

				case 'B':
					p.curveTo(
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()));
					break;

				case 'Z':
					// Closing joins back to the last M point, so the Z in "M 5 4 L 5 10 L 10 7 Z"
					// draws the edge from (10,7) to (5,4).
					p.closePath();
					break;

				case 'H':
					// Fixed defaults of length 10, base width 4 and set-back 5. 'V' takes all
					// three from the string.
					addArrowhead(p,
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						10f, 4f, 5f);
					break;

				case 'V':
					addArrowhead(p,
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()));
					break;

				case 'J':
					// Fixed defaults of gap width 10 and bulge 5. 'K' reads both from the string.
					addJumper(p,
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						10f, 5f);
					break;

				case 'K':
					addJumper(p,
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()));
					break;

				case 'D':
					addDot(p,
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						4f);
					break;

				case 'A':
					// The deprecated arc forms still work. Their six numbers are the Arc2D box (x,
					// y, width, height) plus start and extent angles in degrees, and only the
					// closure type differs: OPEN, CHORD or PIE.
					Toolbox.logDeprecation("elliptical arc (A) in " + path);
					p.append(new Arc2D.Float(
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Arc2D.OPEN),
						false);
					break;

				case 'C':
					Toolbox.logDeprecation("elliptical arc (C) in " + path);
					p.append(new Arc2D.Float(
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Arc2D.CHORD),
						false);
					break;

				case 'P':
					Toolbox.logDeprecation("elliptical arc (P) in " + path);
					p.append(new Arc2D.Float(
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Arc2D.PIE),
						false);
					break;

				case 'a':
					// The centre-and-radius form is turned into a bounding box by addArc.
					addArc(p,
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()),
						Float.parseFloat(st.nextToken()));
					break;

				case 's':
					// Transforms apply only to segments already parsed; later tokens are
					// untouched. In "R 0 0 10 10 x 5 5 R 0 0 10 10" only the first rectangle moves
					// by (5,5).
					p.transform(AffineTransform.getScaleInstance(
						Double.parseDouble(st.nextToken()),
						Double.parseDouble(st.nextToken())));
					break;

				case 'r':
					// The three numbers are the angle in radians and the x and y of the rotation
					// centre, as AffineTransform.getRotateInstance(theta, x, y) takes them.
					p.transform(AffineTransform.getRotateInstance(
						Double.parseDouble(st.nextToken()),
						Double.parseDouble(st.nextToken()),
						Double.parseDouble(st.nextToken())));
					break;

				case 'x':
					p.transform(AffineTransform.getTranslateInstance(
						Double.parseDouble(st.nextToken()),
						Double.parseDouble(st.nextToken())));
					break;

				case 'k':
					p.transform(AffineTransform.getShearInstance(
						Double.parseDouble(st.nextToken()),
						Double.parseDouble(st.nextToken())));
					break;

				case 'W':
					// The winding rule belongs to the whole path, so W anywhere in the string
					// makes every subpath fill even-odd.
					p.setWindingRule(GeneralPath.WIND_EVEN_ODD);
					break;

				default:
					// Reached for any unrecognised first character, including digits from surplus
					// numbers. The message names the offending character and repeats the full
					// path.
					throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_PATH") +
						" (" + segment + ") in " + path);
			}
		}

		// An empty or whitespace-only string returns a path with no segments.
		return p;
	}

	private static void addArrowhead(GeneralPath p,
		float x, float y, float height, float width, float offset) throws PathSyntaxException
	{
		// The arrow's direction comes from the current point to (x,y). That point must share
		// exactly one coordinate with (x,y), because float equality is required.
		Point2D lastPoint = p.getCurrentPoint();
		// The shaft is drawn first, so the arrowhead sits on top of a drawn line.
		p.lineTo(x, y);
		if (lastPoint.getX() == x)								/* vertical arrow */
		{
			if (lastPoint.getY() > y)							/* up */
			{
				// The tip is set back by offset from (x,y) toward the start, and the base lies a
				// further height back. From (0,100) with "H 0 50", the tip is at (0,55) and the
				// base runs from (-2,65) to (2,65).
				p.moveTo(x, y + offset);
				p.lineTo(x - 0.5f * width, y + (height + offset));
				p.lineTo(x + 0.5f * width, y + (height + offset));
				p.lineTo(x, y + offset);
			}
			else if (lastPoint.getY() < y)						/* down */
			{
				// Mirror of the upward case. After the triangle the current point is the tip, not
				// (x,y), so a following L starts from the tip.
				p.moveTo(x, y - offset);
				p.lineTo(x - 0.5f * width, y - (height + offset));
				p.lineTo(x + 0.5f * width, y - (height + offset));
				p.lineTo(x, y - offset);
			}
			else								/* from last point to last point! */
				throw new PathSyntaxException
					(Toolbox.getString("DVG_INVALID_ARROWHEAD"));
		}
		else if (lastPoint.getY() == y)							/* horizontal arrow */
		{
			if (lastPoint.getX() > x)							/* left */
			{
				p.moveTo(x + offset, y);
				p.lineTo(x + (height + offset), y - 0.5f * width);
				p.lineTo(x + (height + offset), y + 0.5f * width);
				p.lineTo(x + offset, y);
			}
			else if (lastPoint.getX() < x)						/* right */
			{
				p.moveTo(x - offset, y);
				p.lineTo(x - (height + offset), y - 0.5f * width);
				p.lineTo(x - (height + offset), y + 0.5f * width);
				p.lineTo(x - offset, y);
			}
			else								/* from last point to last point! */
				throw new PathSyntaxException
					(Toolbox.getString("DVG_INVALID_ARROWHEAD"));
		}
		else									/* must be vertical or horizontal */
			throw new PathSyntaxException
				(Toolbox.getString("DVG_INVALID_ARROWHEAD"));
	}

	private static void addJumper(GeneralPath p,
		float x, float y, float width, float curve) throws PathSyntaxException
	{
		// Draws a straight line up to half the width short of (x,y), then a quadratic hop across
		// the gap that ends half the width past it. The control point is pushed sideways by curve.
		Point2D lastPoint = p.getCurrentPoint();
		if (lastPoint.getX() == x)								/* vertical jumper */
		{
			if (lastPoint.getY() > y)							/* up */
			{
				// Going up, the control point moves left by curve, so the hop bulges toward
				// negative x.
				p.lineTo(x, y + 0.5f * width);
				p.quadTo(x - curve, y, x, y - 0.5f * width);
			}
			else if (lastPoint.getY() < y)						/* down */
			{
				p.lineTo(x, y - 0.5f * width);
				p.quadTo(x + curve, y, x, y + 0.5f * width);
			}
			else								/* from last point to last point! */
				throw new PathSyntaxException
					(Toolbox.getString("DVG_INVALID_JUMPER"));
		}
		else if (lastPoint.getY() == y)							/* horizontal jumper */
		{
			if (lastPoint.getX() > x)							/* left */
			{
				p.lineTo(x + 0.5f * width, y);
				p.quadTo(x, y + curve, x - 0.5f * width, y);
			}
			else if (lastPoint.getX() < x)						/* right */
			{
				// From (0,0) with "J 20 0", this draws a line to (15,0), then a curve with control
				// point (20,-5) ending at (25,0). The current point is left 5 units beyond the
				// jumper centre.
				p.lineTo(x - 0.5f * width, y);
				p.quadTo(x, y - curve, x + 0.5f * width, y);
			}
			else								/* from last point to last point! */
				throw new PathSyntaxException
					(Toolbox.getString("DVG_INVALID_JUMPER"));
		}
		else									/* must be vertical or horizontal */
			throw new PathSyntaxException
				(Toolbox.getString("DVG_INVALID_JUMPER"));
	}

	private static void addDot(GeneralPath p, float x, float y, float size)
	{
		// The dot is a closed circle of diameter size centred on (x,y), kept as its own subpath.
		p.append(new Ellipse2D.Float(x - 0.5f * size, y - 0.5f * size, size, size), false);
		// append leaves the current point on the ellipse outline. Moving back to the centre lets
		// the next L or arrowhead start from the dot's middle.
		p.moveTo(x, y);
	}

	private static void addArc(GeneralPath p, float x, float y, float r, float ang1, float ang2)
	{
		// The centre and radius become a bounding box: x 10, y 10, r 5 gives a box at (5,5) of
		// size 10 by 10. ang1 is the start and ang2 the extent, both in degrees.
		p.append(new Arc2D.Float(x - r, y - r, 2 * r, 2 * r, ang1, ang2, Arc2D.OPEN), false);
	}

	//	Shape2 methods ----------------------------------------------------------

	@Override
	public void attach(Shape2 parent, boolean onRender)
	{
		// The superclass attach runs before the style lookup here.
		super.attach(parent, onRender);
		// A style set by a constructor or setStyle always wins. Only a null style triggers the
		// lookup by the element's style attribute.
		if (style == null)
		{
			String styleName = attribute("style");
			// The symbol found under that name is cast to PaintStyle, so a symbol of another type
			// throws ClassCastException here.
			style = (PaintStyle)context.getSymbol(styleName);
		}
	}

	//	Object methods ----------------------------------------------------------
	
	@Override
	public String toString()
	{
		// The identity hash in hex tells instances apart when several print the same path text.
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("DShape: ");
		sBuf.append(Integer.toHexString(hashCode()));
		sBuf.append(" (");
		// The source path text, when present, is more readable than the Shape's own string form,
		// so it is shown in preference.
		String path = attribute("path");
		if (path != null)
			sBuf.append(path);
		else
			sBuf.append(shape);
		sBuf.append(")");
		return sBuf.toString();
	}
	
	//	Module methods --------------------------------------------------------
	
	@Override
	public void dump(StringBuffer desc, int indent)
	{
		// One tab per indent level, matching the nesting used by appendPath.
		for (int i = 0; i < indent; i++)
			desc.append("\t");
		desc.append("DShape: ");
		desc.append(Integer.toHexString(hashCode()));

		// With a path attribute, the whole entry fits on one line. Otherwise the geometry is
		// listed segment by segment, one level deeper.
		String path = attribute("path");
		if (path != null)
		{
			desc.append(" (");
			desc.append(path);
			desc.append(")\n");
		}
		else
		{
			desc.append("\n");
			// A null transform lists the segments in their stored coordinates.
			appendPath(shape.getPathIterator(null), desc, indent + 1);
		}
	}

	//	Render methods ------------------------------------------------------

	/**
	* Fills the shape (unless outline-only) and then strokes its outline,
	* skipping any colour whose alpha is zero.
	*/
	@Override
	public void paint(Graphics2D g, boolean quick)
	{
		if (visible)
		{
			// A zero-alpha fill is skipped instead of painted, which saves a pass that would show
			// nothing.
			if (!outlineOnly && style != null)
			{
				Color fill = style.getFill();
				if (fill.getAlpha() != 0)
				{
					// Both the fill and the pen go through this helper with the quick flag, the
					// same flag the stroke factory receives below.
					ViewUtils.setPaintMaybeTranslucent(g, quick, fill);
					g.fill(shape);
				}
			}

			// The outline is drawn after the fill so the whole stroke width stays visible on top
			// of the filled interior.
			Color outline = style.getPen();
			if (outline.getAlpha() != 0)
			{
				// The stroke is set before the paint colour and the draw call, so the pen width
				// from the style applies to this outline.
				g.setStroke(style.createStroke(g, quick));
				ViewUtils.setPaintMaybeTranslucent(g, quick, outline);
				g.draw(shape);
			}
		}
	}

	/**
	 * Outline-only shapes report no area. Otherwise a new Area is built on every call, and open
	 * subpaths are treated as implicitly closed when it is formed.
	 */
	@Override
	public Area getBounds2()
	{
		if (outlineOnly)
			return null;
		else
			return new Area(shape);
	}

	//	Debug methods -------------------------------------------------------

	public static void appendPath(PathIterator p, StringBuffer desc, int indent)
	{
		// Six floats hold the largest segment, a cubic with three points. Each segment type reads
		// only as many as it fills.
		float[] coords = new float[6];
		while (!p.isDone())
		{
			// Each segment gets its own line at the same indent, so nested dumps line up under
			// their owner.
			for (int i = 0; i < indent; i ++)
				desc.append("\t");
			// The float values print in Java's default form, for example "line to (15.0, 19.0)".
			switch (p.currentSegment(coords))
			{
				case PathIterator.SEG_MOVETO:
					desc.append("move to (");
					desc.append(coords[0]);
					desc.append(", ");
					desc.append(coords[1]);
					desc.append(")\n");
					break;

				case PathIterator.SEG_LINETO:
					desc.append("line to (");
					desc.append(coords[0]);
					desc.append(", ");
					desc.append(coords[1]);
					desc.append(")\n");
					break;

				case PathIterator.SEG_QUADTO:
					desc.append("quad to (");
					desc.append(coords[0]);
					desc.append(", ");
					desc.append(coords[1]);
					desc.append("; ");
					desc.append(coords[2]);
					desc.append(", ");
					desc.append(coords[3]);
					desc.append(")\n");
					break;

				case PathIterator.SEG_CUBICTO:
					desc.append("cubic to (");
					desc.append(coords[0]);
					desc.append(", ");
					desc.append(coords[1]);
					desc.append("; ");
					desc.append(coords[2]);
					desc.append(", ");
					desc.append(coords[3]);
					desc.append("; ");
					desc.append(coords[4]);
					desc.append(", ");
					desc.append(coords[5]);
					desc.append(")\n");
					break;

				// A close segment fills no coordinates, so only the word is written.
				case PathIterator.SEG_CLOSE:
					desc.append("close\n");
					break;
			}
			// Advancing after every segment, even one of an unlisted type, keeps the loop from
			// stalling.
			p.next();
		}
	}
}
