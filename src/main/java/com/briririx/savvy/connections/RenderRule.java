/*
 * Describes how a symbol is drawn: an affine transform, an optional clip shape, and an
 * AlphaComposite rule for blending. A rule is either parsed from an XML element, from its
 * transform, mask and composite attributes, or built directly from code. The preset rules are
 * created when the class loads. Package code reads the three parts through the accessors, and
 * equals compares rules by those three parts rather than by identity.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;

import java.awt.AlphaComposite;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class RenderRule extends SymbolBase {

  /**
   * Many presets are aliases of the single identityRule object, while scaleTenthA and scaleTenthB
   * are separate objects that are still equal under equals. The six-number constructor takes m00,
   * m10, m01, m11, m02, m12, so rotate90 sends the point (1,0) to (0,1).
   */
  public static final RenderRule
    identityRule = new RenderRule(new AffineTransform()),
    flipYRule = new RenderRule( AffineTransform.getScaleInstance( 1.0, -1.0 ) ),
    identityAliasD = identityRule,
    identityAliasE = identityRule,
    valueRule = identityRule,
    identityAliasG = identityRule,
    identityAliasH = identityRule,
    identityAliasK = identityRule,
    identityAliasL = identityRule,
    scaleTenthA = new RenderRule( AffineTransform.getScaleInstance( 0.1, 0.1 ) ),
     scaleTenthB = new RenderRule( AffineTransform.getScaleInstance( 0.1, 0.1 ) ),
     scaleQuarter = new RenderRule( AffineTransform.getScaleInstance( 0.25, 0.25 ) ),
     scaleUnit = new RenderRule( AffineTransform.getScaleInstance( 1.0, 1.0 ) ),
     scaleTwelfth = new RenderRule( AffineTransform.getScaleInstance( 0.12, 0.12 ) ),
     identityAliasR = identityRule,
     identityAliasS = identityRule,
     rotate90 = new RenderRule(new AffineTransform( 0,1,-1,0,0,0)),
     rotate180 = new RenderRule(new AffineTransform( -1,0,0,-1,0,0)),
     rotateMinus90 = new RenderRule(new AffineTransform( 0,-1,1,0,0,0)),
     flipX = new RenderRule(new AffineTransform( -1,0,0,1,0,0)),
     rotateMinus135 = new RenderRule(new AffineTransform( 0,-1,-1,0,0,0)),
     flipY = new RenderRule(new AffineTransform( 1,0,0,-1,0,0)),
     rotate45 = new RenderRule(new AffineTransform( 0,1,1,0,0,0)),
     scaledShear;
   static {
     // Each call concatenates on the right, so a point is sheared first, then translated, then
     // scaled. For example, (0,0) shears to (0,0), translates to (3,3), and scales to (1.2,1.2).
     AffineTransform t = AffineTransform.getScaleInstance( 0.4, 0.4 );
     t.translate( 3, 3 );
     t.shear( -0.3, 0 );
     scaledShear = new RenderRule( t );
   }
  
   
  private AffineTransform transform;
  private Shape clip;
  private AlphaComposite composite;
  
  public RenderRule ( Element e, RenderContext dc )
    throws PathSyntaxException
  {
    super(e, dc);

    // Starting from the identity means a missing transform attribute leaves drawing untransformed.
    transform = new AffineTransform();
    clip = null;
    
    if ( hasAttribute("transform" ) )
    {
      // Commands are separated by spaces and applied in order, each concatenated on the right. For
      // "x 10 0 s 2 2", the point (1,0) scales to (2,0) and then translates to (12,0). A missing
      // operand makes nextToken throw NoSuchElementException.
      StringTokenizer st = 
	new StringTokenizer(getAttribute("transform"), " " );
      char command;
      while ( st.hasMoreTokens() )
      {
	// Only the first character of each command token is checked, and upper and lower case mean the
	// same command.
	switch ( command = st.nextToken().charAt(0) )
	{
	case 'X':
	case 'x':
	  transform.translate(Double.parseDouble(st.nextToken()),
			      Double.parseDouble(st.nextToken()));
	  break;
	case 'K':
	case 'k':
	  transform.shear(Double.parseDouble(st.nextToken()),
			  Double.parseDouble(st.nextToken()));
	  break;
	case 'S':
	case 's':
	  transform.scale(Double.parseDouble(st.nextToken()),
			  Double.parseDouble(st.nextToken()));
	  break;
	case 'R':
	// Takes three numbers: an angle in radians, then the x and y of the point to rotate about.
	case 'r':
	  transform.rotate(Double.parseDouble(st.nextToken()),
			   Double.parseDouble(st.nextToken()),
			   Double.parseDouble(st.nextToken()));
	  break;
	// The message includes the bad letter and the whole transform text.
	default:
	throw new PathSyntaxException
	  (Toolbox.getString("DVG_INVALID_TRANSFORM")+" ("+command+") "+
	   getAttribute("transform"));
	}
      }
      
    }
    
    // Without a mask attribute the clip stays null.
    if ( hasAttribute("mask" ) )
    {
      clip = DShape.parsePath(getAttribute("mask"));
    }
    
    // The composite must name exactly one of the twelve AlphaComposite rules below; there is no
    // default, and unknown text throws.
    String compositeType = getAttribute("composite");
    if ( compositeType.equals("src-over") )
      composite = AlphaComposite.SrcOver;
    else if (compositeType.equals("src"))
      composite = AlphaComposite.Src;
    else if (compositeType.equals("src-in"))
      composite = AlphaComposite.SrcIn;
    else if (compositeType.equals("src-out"))
      composite = AlphaComposite.SrcOut;
    else if (compositeType.equals("dst-over"))
      composite = AlphaComposite.DstOver;
    else if (compositeType.equals("dst-in"))
      composite = AlphaComposite.DstIn;
    else if (compositeType.equals("dst-out"))
      composite = AlphaComposite.DstOut;
    else if (compositeType.equals("clear"))
      composite = AlphaComposite.Clear;
    else if (compositeType.equals("src-atop"))
      composite = AlphaComposite.SrcAtop;
    else if (compositeType.equals("dst-atop"))
      composite = AlphaComposite.DstAtop;
    else if (compositeType.equals("dst"))
      composite = AlphaComposite.Dst;
    else if (compositeType.equals("xor"))
      composite = AlphaComposite.Xor;
    else
      throw new PathSyntaxException( Toolbox.getString("DVG_INVALID_COMPOSITE"));
  }
  
  // Code to create new rendering rules on the fly (not parsed):
  
  public RenderRule( AffineTransform xf, Shape clp, AlphaComposite comp )
  {
    super(null, null);
    transform = xf;
    clip = clp;
    composite = comp;
  }

  /**
   * Leaves the clip null and uses SrcOver, so every preset built this way blends normally and has
   * no clip.
   */
  public RenderRule ( AffineTransform f )
  {
    super(null, null);
    transform = f;
    composite = AlphaComposite.SrcOver;
  }
  
  // equals() method:

  public boolean equals(Object other)
  {
    // Transforms are compared by matrix values. Two null clips count as equal, a null and a
    // non-null clip do not, and non-null clips use the clip's own equals.
    if ( !(other instanceof RenderRule) )
      return false;
    RenderRule r = (RenderRule) other;
    if ( ! transform.equals(r.transform) )
      return false;
    if ( clip == null ? r.clip != null
	 : ! clip.equals(r.clip) )
      return false;
    if ( ! composite.equals(r.composite) )
      return false;
    return true;
  }
  
  // Accessors:

  AffineTransform getTransform()
  {
    return transform;
  }
  
  Shape getClip()
  {
    return clip;
  }

  AlphaComposite getComposite()
  {
    return composite;
  }
  
  // Utilities:

  public String toString()
  {
    StringBuffer s = new StringBuffer();
    // Only the name is shown; the transform, clip and composite are left out.
    s.append("DRule: "+getName());
    return s.toString();
  }

}
