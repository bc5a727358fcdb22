/*
 * Holds a fill color, a pen color and a StrokeStyle for drawing a shape, built either from an XML
 * element's attributes or directly from Java values. The XML constructor parses ARGB hex colors,
 * width, cap, join, an optional dash list and a screenwidth flag into a fresh StrokeStyle, and
 * throws PathSyntaxException for an unknown cap or join. A static initializer builds a shared
 * palette of StrokeStyle and PaintStyle constants in dependency order, and the role-named
 * constants after it are aliases of those same objects. Drawing code calls createStroke for a
 * java.awt Stroke, and StrokeStyle sizes that stroke against the Graphics2D transform.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/*------------------------------------------------------------------------------------------------
	PaintStyle - Paint styles for graphics
------------------------------------------------------------------------------------------------*/

public class PaintStyle extends SymbolBase {
	/**
	 * Color used to fill the shape; it is built with alpha, so the XML form can make it
	 * translucent.
	 */
	private Color fill;
	/**
	 * Color used to outline the shape, also carrying alpha from its hex value.
	 */
	private Color pen;
	/**
	 * Starts as a default StrokeStyle (width 1, round cap and join, miter limit 10, no dash, scale
	 * flag off), which the XML constructor then edits in place; the other constructors replace it
	 * with an instance they are given, which may be shared.
	 */
	private StrokeStyle stroke = new StrokeStyle();
	
	/**
	 * Calls super first because getAttribute and hasAttribute come from SymbolBase, then fills
	 * colors and stroke in order; a bad cap or join aborts construction before any later attribute
	 * is read.
	 */
	public PaintStyle(Element xml, RenderContext rc) throws PathSyntaxException {
		super(xml, rc);
		// Colors are 8-digit ARGB hex, parsed as long because a value with the top bit set, such
		// as 80FF0000 (2164195328), is out of Integer.parseInt's range; the int cast keeps the low
		// 32 bits, so with hasalpha true that value gives alpha 0x80 and red 0xFF. A 6-digit value
		// leaves alpha at 0, which makes the color invisible.
		fill = new Color((int) Long.parseLong(getAttribute("fill"), 16), true);
		pen = new Color((int) Long.parseLong(getAttribute("pen"), 16), true);
		
		// Stroke style
		
		float w = Float.parseFloat(getAttribute("width")); // may want to try/catch design error if parse fails
		// The width is stored as given; whether it stays in drawing units or is held at screen
		// thickness is settled by the screenwidth flag read at the end.
		stroke.setWidth(w);
		
		String c = getAttribute("cap");
		// Matching is exact and case-sensitive, so "Round" or " round" falls through to the
		// exception.
		if (c.equals("butt")) {
			stroke.setCap(BasicStroke.CAP_BUTT);
		} else if (c.equals("round")) {
			stroke.setCap(BasicStroke.CAP_ROUND);
		} else if (c.equals("square")) {
			stroke.setCap(BasicStroke.CAP_SQUARE);
		} else {
			// The message text is looked up by key through Toolbox; throwing here means the caller
			// never receives a partly built style.
			throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_CAP"));
		}
		
		String j = getAttribute("join");
		// Same exact-match rule as for cap; with miter, the miter limit stays at the default of
		// 10, because the XML form never sets one.
		if (j.equals("bevel")) {
			stroke.setJoin(BasicStroke.JOIN_BEVEL);
		} else if (j.equals("miter")) {
			stroke.setJoin(BasicStroke.JOIN_MITER);
		} else if (j.equals("round")) {
			stroke.setJoin(BasicStroke.JOIN_ROUND);
		} else {
			throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_JOIN"));
		}
		
		// Without a dash attribute the stroke keeps a null dash array, which BasicStroke draws as
		// a solid line.
		if (hasAttribute("dash")) {
			// Splits on spaces only, with runs of spaces skipped: "4 2" gives {4, 2}, that is on
			// for 4, off for 2, repeating. Commas or tabs are not separators, so "4,2" is one
			// token and Float.parseFloat throws NumberFormatException.
			StringTokenizer st = new StringTokenizer(getAttribute("dash")," ");
			// Counting the tokens first sizes the array exactly, so the loop's nextToken calls
			// never run past the last token.
			int d_len = st.countTokens();
			float d[] = new float[d_len];
			for (int ix = 0; ix < d_len; ix++) {
				String s = st.nextToken();
				d[ix] = Float.parseFloat(s);
			}
			stroke.setDash(d);
		}
		
		// Only the exact text "true" turns the flag on; when it is on, StrokeStyle.createStroke
		// divides the width by the graphics x-scale, so the line keeps the same on-screen
		// thickness at any zoom.
		stroke.setScaleWithZoom(getAttribute("screenwidth").equals("true"));
	}	
	
	/**
	 * Builds a style from ready values with no XML behind it; the stroke is stored by reference,
	 * so when a shared constant such as THIN is passed, a later setter call on it changes this
	 * style too.
	 */
	public PaintStyle(Color f, Color p, StrokeStyle st) {
		super(null,null);
		fill = f;
		pen = p;
		stroke = st;
	}
	
	/**
	 * Takes a new fill but reuses the other style's pen and its StrokeStyle object itself, not a
	 * duplicate, so the two styles keep drawing with the same stroke.
	 */
	public PaintStyle(PaintStyle copy, Color f) {
		super(null, null);
		fill = f;
		pen = copy.getPen();
		stroke = copy.getStroke();
	}

	/**
	 * Package-private accessors that return the stored objects themselves; the StrokeStyle they
	 * hand out can be changed through its setters.
	 */
	Color getFill() { return fill; }
	Color getPen() { return pen; }
	StrokeStyle getStroke() { return stroke; }
	
		// Make Stroke from paint style
	Stroke createStroke(Graphics2D g, boolean useScreen) {
		// Builds a new BasicStroke on each call; useScreen and the transform of g decide the final
		// width inside StrokeStyle.
		return stroke.createStroke(g, useScreen);
	}
	
	@Override
	public String toString() {
		// Shows only the inherited name after a fixed prefix; a style named frame prints as
		// "DStyle: frame".
		StringBuffer sb = new StringBuffer();
		sb.append("DStyle: ");
		sb.append(getName());
		return sb.toString();
	}
	
	/**
	 * Shared stroke definitions reused by the palette below and by callers; each is one mutable
	 * object, so a setter call on, say, THIN changes every PaintStyle built on it.
	 */
	public static final StrokeStyle			HAIRLINE, HAIRLINE_MITER, DASH_2_2, DASH_1_2, DASH_4_8,
											DASH_1_4_SCREEN, DASH_3_4, DASH_3_6, THIN, SCREEN_THIN,
											THIN_BUTT, SOLID_1_5, SOLID_2, SOLID_2_5, SOLID_2_BUTT,
											SOLID_2_FLAT, SOLID_3, SOLID_3_5_SQUARE, SOLID_4, SOLID_5,
											SOLID_5_BUTT, SOLID_6, SOLID_7, SOLID_8, SOLID_10,
											SOLID_12, SOLID_20, SOLID_2_SQUARE,
											DASH_30_4, DASH_14_2_14_4, DASH_10_4, DASH_4_2_4_4;
	/**
	 * Shared paint styles. Some names refer to the same object (MID_GRAY_ALT, PALE_GRAY_ALT,
	 * INVISIBLE_ALIAS), so == against their source is true, while styles built separately with
	 * equal values are distinct objects.
	 */
	public static final PaintStyle			INVISIBLE, WHITE_HAIRLINE, CLEAR, LIGHT_FRAME, GRAY_OUTLINE,
											SHADOW_SQUARE, SHADOW_SOLID2, SHADOW_3, TRANSLUCENT_GLASS, BLACK_THIN,
											BLACK_DASH_30, BLACK_DASH_DOTS, BLACK_DASH_10, BLACK_DASH_DOT_2, BLACK_DASH_4_2_4_4,
											LIGHT_GRAY_FILL,
											GRAY_FILL_SQUARE, MID_GRAY, MID_GRAY_ALT, PALE_GRAY,
											PALE_GRAY_ALT, GRAY_OUTLINE_NO_FILL, DARK_OUTLINE, TRANSLUCENT_BLACK_FILL,
											BLACK_SQUARE, ORANGE_FILL, BLACK_SOLID_1, WHITE_SHADOW_DASH,
											SELECT_SOLID2, SELECT_THIN, SELECT_THIN_ALT, SELECT_ALT1,
											SELECT_ALT2, SELECT_ALT3, SELECT_SOLID4, SELECT_SOLID4_ALT,
											SELECT_ALT2_SOLID4, SELECT_ALT3_SOLID4, ALT_FLAT, BLACK_THIN_ALT,
											BLACK_SOLID2, LIGHT_FRAME_ALT, LIGHT_FRAME_ALT2, WHITE_DARK_OUTLINE,
											LIGHT_FRAME_ALT3, WHITE_BACK_HAIRLINE, WHITE_BACK_HAIRLINE_ALT, SOLID2_BLACK_FILL,
											BLACK_SCREEN_THIN, DASH_SCREEN, RED_SCREEN_THIN, WHITE_HAIRLINE_ALT,
											BLUE_SCREEN_THIN, LIGHT_SCREEN_THIN, BLACK_THIN_WHITE, BLACK_SOLID2_ALT,
											BLACK_SOLID2_ALT2, BLACK_SOLID2_ALT3, BLACK_THIN_F,
											BLACK_SOLID2_E, TEXT_PAIR1, TEXT_PAIR2, TEXT_PAIR3, 
											TEXT_PAIR4, TEXT_PAIR5, FRAME_SOLID2_Q, FRAME_SOLID2_R,
											FRAME_SOLID2_S, SOLID_3_6_PEN, DASH_3_4_BLUE, INVISIBLE_ALIAS,
											HAIRLINE_FILL_AA, HAIRLINE_FILL_T, HAIRLINE_FILL_U, SELECT_PAIR_PO,
											BLACK_THIN_F2, SOLID2_GRAY_PEN, BLACK_THIN_F3, TRANSLUCENT_PAIR,
											TRANSLUCENT_SOLID5, SOLID5_NOFILL, SOLID10_NOFILL, SOLID3_RED,
											HAIRLINE_MITER_BLACK, SOLID2_RED_PEN, SOLID2_DARK_RED,
											BLACK_HAIRLINE, SOLID5_BUTT_NOFILL, SOLID5_NOFILL_ALT,
											BLACK_THIN_WHITE2, HAIRLINE_SHADOW, HAIRLINE_SHADOW2,
											HAIRLINE_SHADOW3, TRANSLUCENT_PAIR2, TRANSLUCENT_PAIR3,
											HAIRLINE_GLOW, GLOW_THIN, BLACK_THIN_NOFILL, SOLID4_NOFILL,
											HAIRLINE_GLOW2, SOLID3_PEN, HAIRLINE_GLOW3, SOLID3_PEN2,
											SOLID2_BLUE;
	
	static {
		// Global stroke styles (defaults)
		HAIRLINE 				= new StrokeStyle(0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		// Width 0 asks BasicStroke for the thinnest line the target device can draw, whatever the
		// scale; HAIRLINE and HAIRLINE_MITER differ only in join.
		HAIRLINE_MITER 			= new StrokeStyle(0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		// Dashed strokes pass miter limit 10 and dash phase 0, so each pattern starts at the
		// beginning of its first on-segment; {2, 2} draws 2 units and skips 2, repeating.
		DASH_2_2				= new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 2f,2f },0f);
		DASH_1_2				= new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 1f,2f },0f);
		DASH_4_8				= new StrokeStyle(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 4f,8f },0f);
		// The trailing true sets the scale flag, so createStroke divides this 1-unit width by the
		// zoom and it keeps its thickness on screen.
		DASH_1_4_SCREEN			= new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 1f,4f },0f,true);
		DASH_3_4				= new StrokeStyle(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 3f,4f },0f);
		DASH_3_6				= new StrokeStyle(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 3f,6f },0f);
		// The three-argument form gives miter limit 10, no dash and the scale flag off, so the
		// width grows and shrinks with the drawing's transform.
		THIN 					= new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		// Same values as THIN except that the scale flag is on.
		SCREEN_THIN 			= new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,true);
		THIN_BUTT 				= new StrokeStyle(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		SOLID_1_5				= new StrokeStyle(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_2 				= new StrokeStyle(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_2_5				= new StrokeStyle(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		// Same width, cap and join as SOLID_2_FLAT on the next line, but a separate object, so
		// changing one leaves the other unchanged.
		SOLID_2_BUTT			= new StrokeStyle(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		SOLID_2_FLAT 			= new StrokeStyle(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		SOLID_3 				= new StrokeStyle(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_3_5_SQUARE		= new StrokeStyle(3.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
		SOLID_4 				= new StrokeStyle(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_5 				= new StrokeStyle(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_5_BUTT			= new StrokeStyle(5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
		SOLID_6 				= new StrokeStyle(6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_7 				= new StrokeStyle(7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_8 				= new StrokeStyle(8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_10				= new StrokeStyle(10f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_12				= new StrokeStyle(12f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_20 = new StrokeStyle(20f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		SOLID_2_SQUARE = new StrokeStyle(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
		DASH_30_4 = new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 30f,4f },0f);
		// A four-entry dash runs on 14, off 2, on 14, off 4 and then repeats from the start.
		DASH_14_2_14_4 = new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 14f,2f,14f,4f },0f);
		DASH_10_4 = new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 10f,4f },0f);
		DASH_4_2_4_4 = new StrokeStyle(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 4f,2f,4f,4f },0f);
		
		// Global paint styles
		INVISIBLE 				= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		// Every StrokeStyle is assigned above because the compiler rejects reading a blank static
		// final before the block assigns it; these paint styles store those references.
		WHITE_HAIRLINE 			= new PaintStyle(Color.white, Color.white, HAIRLINE);
		// Color(int, true) takes the top byte as alpha: 0x80000000 is black at alpha 128, about
		// half opaque, used for both fill and pen.
		CLEAR 					= new PaintStyle(new Color(0x80000000, true), new Color(0x80000000, true), HAIRLINE);
		LIGHT_FRAME 			= new PaintStyle(Color.white, Color.lightGray, THIN);
		GRAY_OUTLINE 			= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.lightGray, THIN);
		SHADOW_SQUARE			= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0x30000000, true), SOLID_2_SQUARE);
		SHADOW_SOLID2			= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0x30000000, true), SOLID_2);
		SHADOW_3				= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0x30FF0000, true), SOLID_3);
		TRANSLUCENT_GLASS		= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0x30000000, true), THIN);
		// Both colors carry alpha 0xAA (170 of 255), so the light fill and the black pen both let
		// what lies beneath show through.
		BLACK_THIN = new PaintStyle(new Color(0xAAE0E0E0, true), new Color(0xAA000000, true), THIN);
		BLACK_DASH_30 			= new PaintStyle(Color.white, Color.black, THIN);
		BLACK_DASH_DOTS			= new PaintStyle(Color.white, Color.black, DASH_30_4);
		BLACK_DASH_10			= new PaintStyle(Color.white, Color.black, DASH_14_2_14_4);
		BLACK_DASH_DOT_2		= new PaintStyle(Color.white, Color.black, DASH_10_4);
		BLACK_DASH_4_2_4_4		= new PaintStyle(Color.white, Color.black, DASH_4_2_4_4);
		// The one-argument Color ignores any top byte and is always opaque, unlike the (int, true)
		// form used elsewhere in this block.
		LIGHT_GRAY_FILL 		= new PaintStyle(new Color(0xE0E0E0), Color.black, THIN);
		GRAY_FILL_SQUARE = new PaintStyle(new Color(0xDDAA88), Color.black, SOLID_2_SQUARE);
		MID_GRAY = new PaintStyle(new Color(0xD0D0D0), new Color(0xD0D0D0), THIN);
		// An alias, not a copy: MID_GRAY_ALT and MID_GRAY are the same object, as are
		// PALE_GRAY_ALT and PALE_GRAY below.
		MID_GRAY_ALT = MID_GRAY;
		PALE_GRAY = new PaintStyle(new Color(0xf0f0f0), new Color(0xD0D0D0), THIN);
		PALE_GRAY_ALT = PALE_GRAY;
		GRAY_OUTLINE_NO_FILL = new PaintStyle(ViewUtils.TRANSPARENT_WHITE,new Color(0xD0D0D0), THIN);
		DARK_OUTLINE = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0x4040F0), THIN);
		TRANSLUCENT_BLACK_FILL = new PaintStyle(new Color(0xAA006696, true), Color.black, THIN);
		BLACK_SQUARE = new PaintStyle(Color.black, Color.black, SOLID_2_SQUARE);
		ORANGE_FILL = new PaintStyle(new Color(0xFFC000), Color.black, THIN);
		BLACK_SOLID_1 = new PaintStyle(Color.black, Color.black, THIN);
		WHITE_SHADOW_DASH		= new PaintStyle(Color.white, new Color(0x66000000, true), DASH_4_8);
		
		// SELECT_SOLID2, SELECT_THIN and SELECT_THIN_ALT use the same fill and pen and differ only
		// in stroke; the last two have equal values but are separate objects.
		SELECT_SOLID2			= new PaintStyle(ViewUtils.SHADE_C, ViewUtils.COLOR_GRAY, SOLID_2);
		SELECT_THIN				= new PaintStyle(ViewUtils.SHADE_C, ViewUtils.COLOR_GRAY, THIN);
		SELECT_THIN_ALT			= new PaintStyle(ViewUtils.SHADE_C, ViewUtils.COLOR_GRAY, THIN);
		SELECT_ALT1				= new PaintStyle(ViewUtils.BORDER_GRAY, ViewUtils.COLOR_GRAY, THIN);
		SELECT_ALT2				= new PaintStyle(ViewUtils.WHITE, ViewUtils.COLOR_GRAY, THIN);
		SELECT_ALT3				= new PaintStyle(ViewUtils.CHARCOAL, ViewUtils.CHARCOAL, THIN);
		SELECT_SOLID4			= new PaintStyle(ViewUtils.SHADE_C, ViewUtils.COLOR_GRAY, SOLID_4);
		SELECT_SOLID4_ALT		= new PaintStyle(ViewUtils.SHADE_C, ViewUtils.COLOR_GRAY, SOLID_4);
		SELECT_ALT2_SOLID4		= new PaintStyle(ViewUtils.WHITE, ViewUtils.COLOR_GRAY, SOLID_4);
		SELECT_ALT3_SOLID4		= new PaintStyle(ViewUtils.CHARCOAL, ViewUtils.CHARCOAL, SOLID_4);
		
		ALT_FLAT 				= new PaintStyle(ViewUtils.COLOR_DARK_GRAY, ViewUtils.COLOR_DARK_GRAY, THIN);
		BLACK_THIN_ALT 			= new PaintStyle(Color.black, Color.black, THIN);
		BLACK_SOLID2 			= new PaintStyle(Color.black, Color.black, SOLID_2);
		LIGHT_FRAME_ALT 		= new PaintStyle(Color.white, Color.lightGray, THIN);
		LIGHT_FRAME_ALT2		= new PaintStyle(Color.white, Color.lightGray, THIN);
		WHITE_DARK_OUTLINE		= new PaintStyle(Color.white, new Color(0x303030), THIN);
		LIGHT_FRAME_ALT3		= new PaintStyle(Color.white, Color.lightGray, THIN);
		WHITE_BACK_HAIRLINE = new PaintStyle(ViewUtils.OK_GREEN_2, Color.white, HAIRLINE);
		WHITE_BACK_HAIRLINE_ALT = new PaintStyle(ViewUtils.ORANGE_2, Color.white, HAIRLINE);
		SOLID2_BLACK_FILL 		= new PaintStyle(ViewUtils.STEEL, Color.black, SOLID_2);
		BLACK_SCREEN_THIN		= new PaintStyle(Color.white, Color.black, SCREEN_THIN);
		DASH_SCREEN				= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, DASH_1_4_SCREEN);
		RED_SCREEN_THIN			= new PaintStyle(Color.white, Color.red, SCREEN_THIN);
		WHITE_HAIRLINE_ALT 			= new PaintStyle(Color.white, Color.white, HAIRLINE);
		BLUE_SCREEN_THIN		= new PaintStyle(Color.white, Color.blue, SCREEN_THIN);
		LIGHT_SCREEN_THIN		= new PaintStyle(Color.white, Color.lightGray, SCREEN_THIN);
		BLACK_THIN_WHITE		= new PaintStyle(Color.white, Color.black, THIN);
		BLACK_SOLID2_ALT		= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, SOLID_2);
		BLACK_SOLID2_ALT2		= new PaintStyle(Color.black, Color.black, SOLID_2);
		BLACK_SOLID2_ALT3		= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, SOLID_2);
		BLACK_THIN_F 			= new PaintStyle(ViewUtils.SHADE_D, Color.black, THIN);
		BLACK_SOLID2_E			= new PaintStyle(ViewUtils.STEEL, Color.black, SOLID_2);
		TEXT_PAIR1 = new PaintStyle(ViewUtils.PALE_GRAY, ViewUtils.DARK_SLATE, THIN);
		TEXT_PAIR2 = new PaintStyle(ViewUtils.COLOR_BURNT_ORANGE, ViewUtils.MID_BLUE, THIN);
		TEXT_PAIR3 = new PaintStyle(ViewUtils.COLOR_SLATE, ViewUtils.SILVER, THIN);
		TEXT_PAIR4 = new PaintStyle(ViewUtils.LIGHT_GRAY_ALT, ViewUtils.MID_BLUE_ALT, THIN);
		TEXT_PAIR5 = new PaintStyle(ViewUtils.PALE_GRAY_2, ViewUtils.DARK_SLATE_2, THIN);
		FRAME_SOLID2_Q = new PaintStyle(ViewUtils.TRANSPARENT_WHITE,ViewUtils.COLOR_DARK_BROWN, SOLID_2);
		FRAME_SOLID2_R = new PaintStyle(ViewUtils.TRANSPARENT_WHITE,ViewUtils.BLUE_SHADE, SOLID_2);
		FRAME_SOLID2_S = new PaintStyle(ViewUtils.TRANSPARENT_WHITE,ViewUtils.TEAL, SOLID_2);
		SOLID_3_6_PEN = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0xEE4400), DASH_3_6);
		// The one-argument Color with 0xE0 sets only the blue component, to 224, with red and
		// green 0, and is opaque.
		DASH_3_4_BLUE = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0xE0), DASH_3_4);
		// An alias of INVISIBLE, not a new style.
		INVISIBLE_ALIAS = INVISIBLE;
		HAIRLINE_FILL_AA = new PaintStyle(ViewUtils.SHADE_B, ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		HAIRLINE_FILL_T = new PaintStyle(ViewUtils.LAVENDER, ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		HAIRLINE_FILL_U = new PaintStyle(ViewUtils.SKY, ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		SELECT_PAIR_PO			= new PaintStyle(ViewUtils.FADE, ViewUtils.ORANGE_TINT, THIN);
		BLACK_THIN_F2 			= new PaintStyle(ViewUtils.SHADE_D, Color.black, THIN);
		SOLID2_GRAY_PEN = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0xAAAACC), SOLID_2);
		BLACK_THIN_F3 			= new PaintStyle(ViewUtils.SHADE_D, Color.black, THIN);
		// Both fill and pen carry their own alpha (0xA0 and 0x80), so this outline is more
		// transparent than its fill.
		TRANSLUCENT_PAIR = new PaintStyle(new Color(0xA0C0C0C0, true), new Color(0x80808080, true), THIN);
		TRANSLUCENT_SOLID5 = new PaintStyle(new Color(0xC0CC1100, true), Color.black, SOLID_5);
		SOLID5_NOFILL = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, SOLID_5);
		SOLID10_NOFILL = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, SOLID_10);
		SOLID3_RED = new PaintStyle(new Color(0xCC1100), Color.white, SOLID_3);
		HAIRLINE_MITER_BLACK = new PaintStyle(Color.white,Color.black,HAIRLINE_MITER);
		// Only the fill carries alpha (0xB0, 176 of 255); the pen comes from the one-argument
		// Color and is opaque.
		SOLID2_RED_PEN = new PaintStyle(new Color(0xB0FFC000, true), new Color(0xC00000), SOLID_2);
		SOLID2_DARK_RED = new PaintStyle(new Color(0xB0FF3000, true), new Color(0xA00000), SOLID_2);
		BLACK_HAIRLINE = new PaintStyle(Color.black, Color.black, HAIRLINE);
		SOLID5_BUTT_NOFILL = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, SOLID_5_BUTT);
		SOLID5_NOFILL_ALT = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, SOLID_5);
		BLACK_THIN_WHITE2		= new PaintStyle(Color.white, Color.black, THIN);
		// Fills with alpha 0x30 (48 of 255), so only a faint tint shows; the pen is
		// ViewUtils.TRANSPARENT_WHITE drawn with the HAIRLINE stroke.
		HAIRLINE_SHADOW 		= new PaintStyle(new Color(0x3000FF30, true), ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		HAIRLINE_SHADOW2		= new PaintStyle(new Color(0x30FF8C00, true), ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		HAIRLINE_SHADOW3		= new PaintStyle(new Color(0x30FF2020, true), ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		TRANSLUCENT_PAIR2 = new PaintStyle(new Color(0xE0F0F0F0, true), new Color(0xE0C0C0C0, true), THIN);
		TRANSLUCENT_PAIR3 = new PaintStyle(new Color(0xE0B0F0B0, true), new Color(0xE070C070, true), THIN);
		HAIRLINE_GLOW 				= new PaintStyle(new Color(0x80E0D0D0, true), ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		GLOW_THIN = new PaintStyle(new Color(0x80CC1100, true), Color.black, THIN);
		BLACK_THIN_NOFILL = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, THIN);
		SOLID4_NOFILL = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.black, SOLID_4);
		HAIRLINE_GLOW2	 		= new PaintStyle(new Color(0x80E0F0E0, true), ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		SOLID3_PEN 				= new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0x708070), SOLID_3);
		HAIRLINE_GLOW3			= new PaintStyle(new Color(0x80E0E0F0, true), ViewUtils.TRANSPARENT_WHITE, HAIRLINE);
		SOLID3_PEN2 = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, new Color(0x707080), SOLID_3);
		// Last assignment in the block; the role-named aliases that follow are field initializers
		// that run after this block in textual order, so they read the values set here.
		SOLID2_BLUE 				= new PaintStyle(Color.white, Color.blue, SOLID_2);
	}

	// Stroke styles by the role their callers give them (third argument of a PaintStyle).
	public static final StrokeStyle		FILL = HAIRLINE, FILLED = HAIRLINE, FILL_ONLY = HAIRLINE, LAMP = HAIRLINE,
											NORMAL = THIN, DEFAULT = THIN, OUTLINE = THIN, OUTLINED = THIN,
											OUTLINE_THIN = THIN, MEDIUM = SOLID_2, NEEDLE = SOLID_2, ALTERNATE = SOLID_2,
											OUTLINE_NORMAL = SOLID_2, DEFAULT_STYLE = SOLID_2, THICK = SOLID_3, POINTER = SOLID_3, MARKER = SOLID_4,
											HEAVY = SOLID_4, OUTLINE_HEAVY = SOLID_4, WIDE = SOLID_5, BAR = SOLID_8;

	// Paint styles by the role their callers give them.
	public static final PaintStyle			ROUNDED_BOX_STYLE = BLACK_THIN_F, ROUNDED_BOX_M_STYLE = TEXT_PAIR1,
											ROUNDED_BOX_T_STYLE = HAIRLINE_FILL_T, ROUNDED_BOX_U_STYLE = HAIRLINE_FILL_U,
											ROUNDED_BOX_V_STYLE = TEXT_PAIR2, ROUNDED_BOX_W_STYLE = TEXT_PAIR3,
											ROUNDED_BOX_X_STYLE = TEXT_PAIR4, ROUNDED_BOX_Y_STYLE = TEXT_PAIR5,
											HIGHLIGHT_STYLE = SELECT_SOLID4, TAG_STYLE = BLACK_THIN_F2,
											CIRCLE_STYLE = BLACK_THIN_WHITE, CIRCLE_ALT_STYLE = BLACK_SOLID_1,
											TRIANGLE_STYLE = BLACK_HAIRLINE, SMALL_BAR_STYLE = BLACK_SOLID_1,
											HALF_LOOP_STYLE = BLACK_SOLID2_ALT, ARROW_UP_STYLE = BLACK_HAIRLINE,
											ARROW_DOWN_STYLE = BLACK_HAIRLINE, ARROW_DOWN_ALT_STYLE = SOLID3_RED,
											SWITCH_STYLE = BLACK_THIN_NOFILL, WAVE_SEGMENT_STYLE = BLACK_SOLID2_ALT3,
											ICON_STYLE = BLACK_THIN_NOFILL, ARROW_TAB_STYLE = ORANGE_FILL,
											LINKED_CIRCLES_STYLE = BLACK_THIN_NOFILL, DIAGONAL_LINE_STYLE = SOLID4_NOFILL,
											TAPERED_PLATE_STYLE = GRAY_FILL_SQUARE, HORIZONTAL_LINE_STYLE = SOLID5_NOFILL,
											TRIANGLE_MARK_STYLE = SOLID2_DARK_RED, TICK_MARK_STYLE = SOLID5_BUTT_NOFILL,
											LARGE_PANEL_STYLE = TRANSLUCENT_PAIR2, LARGE_PANEL_OUTER_STYLE = SHADOW_SOLID2,
											CIRCLE_BIG_LEFT_STYLE = TRANSLUCENT_SOLID5, CIRCLE_BIG_RIGHT_STYLE = TRANSLUCENT_PAIR3,
											TRIANGLE_BIG_STYLE = BLACK_HAIRLINE, ARROW_HEAD_STYLE = BLACK_HAIRLINE,
											LINE_LONG_STYLE = BLACK_SOLID2_ALT, PANEL_TITLED_STYLE = FRAME_SOLID2_Q,
											PANEL_SMALL_TAB_STYLE = FRAME_SOLID2_R, RESISTOR_STYLE = BLACK_THIN_NOFILL,
											WIDE_PANEL_STYLE = FRAME_SOLID2_S, BOX_161_STYLE = LIGHT_FRAME_ALT,
											TALL_PANEL_STYLE = LIGHT_FRAME_ALT2, TALL_PANEL_OUTER_STYLE = SHADOW_SQUARE,
											TALL_PANEL_ALT_STYLE = LIGHT_FRAME_ALT3, BOX_120_STYLE = WHITE_DARK_OUTLINE,
											FLASK_STYLE = HAIRLINE_GLOW, FLASK_ALT_STYLE = HAIRLINE_GLOW2,
											VALVE_STYLE = SOLID3_PEN, DIAGRAM_LINE_STYLE = SOLID2_GRAY_PEN,
											CYLINDER_STYLE = HAIRLINE_GLOW3, HALF_ARC_STYLE = SOLID3_PEN2,
											ARCH_TOP_STYLE = SOLID3_PEN, CIRCLE_70_STYLE = HAIRLINE_SHADOW,
											BOX_SMALL_ROUND_STYLE = SOLID2_RED_PEN, GRID_STYLE = SOLID3_PEN2,
											ROUNDED_BOX_90_STYLE = WHITE_BACK_HAIRLINE, SMALL_BOX_STYLE = WHITE_BACK_HAIRLINE_ALT,
											SMALL_BOX_ALT_STYLE = SOLID2_BLACK_FILL, ROUNDED_BOX_50_STYLE = HAIRLINE_SHADOW2,
											CAN_STYLE = HAIRLINE_FILL_AA, CAN_TOP_ARC_STYLE = BLACK_SOLID2_ALT,
											ARCH_SMALL_STYLE = BLACK_SOLID2_ALT, ROUNDED_BOX_50_ALT_STYLE = HAIRLINE_SHADOW3,
											CHECK_MARK_STYLE = SOLID10_NOFILL, ROUNDED_BOX_FAR_STYLE = HAIRLINE_SHADOW,
											ARROW_NOTCH_STYLE = SOLID2_BLUE, ROUNDED_BOX_FAR = HAIRLINE_SHADOW,
											ARROW_NOTCH = SOLID2_BLUE, ROUNDED_BOX_50_ALT = HAIRLINE_SHADOW3,
											BORDER_OK = HAIRLINE_SHADOW, BORDER_WARNING = HAIRLINE_SHADOW3,
											PLAIN = INVISIBLE, ACTIVE = MID_GRAY, HOVER = PALE_GRAY,
											HIGHLIGHT = SELECT_SOLID2, HOVER_HIGHLIGHT = SELECT_THIN, HOVER_FRAME = SELECT_ALT1,
											SELECTION = SELECT_THIN_ALT, SELECTED_OUTLINE = SELECT_SOLID4_ALT,
											SELECTION_OUTLINE = SELECT_ALT2, TILE_FRAME = GRAY_OUTLINE,
											LABEL_BOX = LIGHT_GRAY_FILL, LABEL_RECT = GRAY_OUTLINE_NO_FILL,
											MISMATCHED_LABEL = SOLID2_RED_PEN, VALUE_BOX = LIGHT_FRAME,
											CONNECTION_LINE = BLACK_SOLID2_ALT2, EXPORT_LINE = SOLID_3_6_PEN,
											EXPORT_BOX = DASH_3_4_BLUE, READ_ONLY_ARROW = DASH_SCREEN,
											NORMAL_ARROW = BLACK_SOLID2, MISMATCHED_ARROW = SOLID2_RED_PEN,
											MERGEABLE_ARROW = SOLID2_BLUE, MACRO_BORDER = BLACK_DASH_DOTS,
											MENU_BUTTON = LIGHT_FRAME, MENU_BUTTON_HOT = SELECT_PAIR_PO,
											MENU_BUTTON_HOVER = PALE_GRAY_ALT, MENU_ARROW = BLACK_HAIRLINE,
											BUTTON = LIGHT_FRAME, BUTTON_ACTIVE = SELECT_PAIR_PO, BUTTON_ARROW = BLACK_HAIRLINE,
											LINK_MARKER = ORANGE_FILL, SLOPE_LINE = RED_SCREEN_THIN,
											SMALL_BOX_40 = BLACK_THIN_WHITE2, SMALL_BOX_40_ALT = BLACK_THIN_ALT,
											PLOT_AXIS = BLACK_SCREEN_THIN, PLOT_DATA = BLUE_SCREEN_THIN,
											PLOT_FRAME = BLACK_THIN_WHITE, PLOT_GRID = LIGHT_SCREEN_THIN,
											barFull = HAIRLINE_MITER_BLACK,
											barPartial = GRAY_OUTLINE_NO_FILL, fbeDrawing = BLACK_SOLID2_ALT,
											fbeBase = BLACK_SOLID2_E, commsBase = SOLID2_BLACK_FILL,
											valueBox = LIGHT_FRAME, wirePreview = DASH_SCREEN;
}
