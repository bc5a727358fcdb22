/*
 * Stands for one of eight drawing orientations, numbered 0 to 7. fromCode and fromName return the
 * matching UserData constant. toString gives the name that fromName parses back. getTransform
 * turns the orientation into a scaled affine transform about the origin, and two instances are
 * equal when their codes are.
 */
package com.briririx.savvy.model;

import java.awt.AlphaComposite;
import java.awt.geom.AffineTransform;

import com.briririx.savvy.connections.RenderRule;

/**
 * One of eight orientations (rotations and flips) in which a
 * graphic can be drawn.
 */

public class GraphicOrientation {

	/**
	 * Going by the names, codes 0 to 3 turn in 90-degree steps and codes 4 to 7 do the same with a
	 * flip added.
	 */
	public final int code;

	/**
	 * The constructor is package-private, so instances are made within this package, such as the
	 * UserData constants.
	 */
	GraphicOrientation(int code) {
		this.code = code;
	}
	
	public static GraphicOrientation fromCode(int c) {
		switch (c) {
			case 0: return UserData.ORIENTATION_0;
			case 1: return UserData.ORIENTATION_1;
			case 2: return UserData.ORIENTATION_2;
			case 3: return UserData.ORIENTATION_3;
			case 4: return UserData.ORIENTATION_4;
			case 5: return UserData.ORIENTATION_5;
			case 6: return UserData.ORIENTATION_6;
			case 7: return UserData.ORIENTATION_7;
			// Any code outside 0 to 7 is rejected here rather than mapped to a default.
			default: throw new RuntimeException("invalid GraphicOrientation code " + c);
		}
	}
		
	public static GraphicOrientation fromName (String s) {
		try {
			// Matching is exact and case-sensitive. A null name throws NullPointerException, and
			// an unknown name throws a checked Exception unchecked through sneakyThrow.
			if (s.equals("standard"))
				return UserData.ORIENTATION_0;
			if (s.equals("rotated 90"))
				return UserData.ORIENTATION_1;
			if (s.equals("rotated 180"))
				return UserData.ORIENTATION_2;
			if (s.equals("rotated 270"))
				return UserData.ORIENTATION_3;
			if (s.equals("flipped"))
				return UserData.ORIENTATION_4;
			if (s.equals("flipped and rotated 90"))
				return UserData.ORIENTATION_5;
			if (s.equals("flipped and rotated 180"))
				return UserData.ORIENTATION_6;
			if (s.equals("flipped and rotated 270"))
				return UserData.ORIENTATION_7;
			throw new Exception("invalid GraphicOrientation \"" + s + "\"");
		} catch (final RuntimeException x) {
			throw x;
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		} 
	}
	
	public String toString () {
		switch (code) {
			case 0: return "standard";
			case 1: return "rotated 90";
			case 2: return "rotated 180";
			case 3: return "rotated 270";
			case 4: return "flipped";
			case 5: return "flipped and rotated 90";
			case 6: return "flipped and rotated 180";
			case 7: return "flipped and rotated 270";
			default: return "invalid GraphicOrientation code " + code;
		}
	} 

	public boolean equals (Object o) {
		if (!(o instanceof GraphicOrientation))
			return false;
		GraphicOrientation go = (GraphicOrientation) o;
		// Only the code is compared, so separate instances with the same code are equal and share
		// hashCode.
		if (this.code != go.code)
			return false;
		return true;
	}

	public int hashCode () {
		return code;
	}

	/**
	 * Returns the <code>RenderRule</code> required to render an 
	 * image in this <code>GraphicOrientation</code>,
	 * described with an affine transform.
	 * @param scale image scale
	 * @return render rule for this <code>GraphicOrientation</code>
	 */
	public RenderRule getTransform(double scale) {
		// The arguments are m00, m10, m01, m11, m02 and m12, mapping (x, y) to (m00·x + m01·y,
		// m10·x + m11·y). For case 1, (1, 0) maps to (0, scale) and (0, 1) to (-scale, 0), a
		// 90-degree turn. Case 4 negates only x, a horizontal mirror.
		switch (code) {
			case 0:	// "standard"
				return new RenderRule(new AffineTransform(scale, 0, 0, scale, 0, 0), null, AlphaComposite.SrcOver);
			case 1:	// "rotated 90"
				return new RenderRule(new AffineTransform(0, scale, -scale, 0, 0, 0), null, AlphaComposite.SrcOver);	
			case 2:	// "rotated 180"
				return new RenderRule(new AffineTransform(-scale, 0, 0, -scale, 0, 0), null, AlphaComposite.SrcOver);	
			case 3:	// "rotated 270"
				return new RenderRule(new AffineTransform(0, -scale, scale, 0, 0, 0), null, AlphaComposite.SrcOver);	
			case 4:	// "flipped"
				return new RenderRule(new AffineTransform(-scale, 0, 0, scale, 0, 0), null, AlphaComposite.SrcOver);	
			case 5:	// "flipped and rotated 90"
				return new RenderRule(new AffineTransform(0, -scale, -scale, 0, 0, 0), null, AlphaComposite.SrcOver);	
			case 6:	// "flipped and rotated 180"
				return new RenderRule(new AffineTransform(scale, 0, 0, -scale, 0, 0), null, AlphaComposite.SrcOver);	
			case 7:	// "flipped and rotated 270"
				return new RenderRule(new AffineTransform(0, scale, scale, 0, 0, 0), null, AlphaComposite.SrcOver);	
		}
		// A code outside 0 to 7 falls back to the standard transform.
		return new RenderRule(new AffineTransform(scale, 0, 0, scale, 0, 0), null, AlphaComposite.SrcOver);			
	}

	/** Rethrows the given throwable unchanged, checked or not. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
