package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventSource;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.BoundValueElement;
import com.briririx.savvy.model.GraphicItem;
import com.briririx.savvy.model.ParameterGraphic;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class DString extends Shape2 implements Listener
{
    private float		xPos, yPos;		// offset to locate the string
	private float		maxWidth;		// if nonzero, compress to fit only this wide
	private String		text = "";		// text representation
	private FontStyle	font = null;	// how to rasterize it
	private int			alignment;		// where it should hang off the xpos (0 left, 1 center, 2 right)
    private String model = null;
	private Interactor modelObj = null;	// Optional model object followed by the text
	private int			offset = -1;	// which char to show (0: rightmost; from 32768 on, counted from the left)

	/**
	Static string for "SAVE"
	*/
	static public final DString save =
		new DString(60F, 32F, FontStyle.boldTeal20, Toolbox.getString("SAVE"));

	/**
	Static string for the adorn design version
	*/
	static public final DString adornVers =
		new DString(60F, 32F, FontStyle.italicTitle24, Toolbox.getString("ADORN_VERS"));
		
	/**
	Footer message for soak
	*/
	static public final DString soak =
		new DString(125f, 50f, FontStyle.italicDarkGray50, "SOAK");

	/**
	Footer message for success
	*/
	static public final DString ok =
		new DString(125f, 290f, FontStyle.italicGreen50, "OK");
		
	/**
	Footer message for warning
	*/
	static public final DString warning =
		new DString(125f, 290f, FontStyle.italicOrange50, "WARNING");
		
	/**
	Footer message for error
	*/
	static public final DString error =
		new DString(125f, 290f, FontStyle.italicRed50, "ERROR");
		
	/** Font test strings */
	static public final DString loremIpsum =
		new DString(60f, 18f, FontStyle.italicLightSmall8, "Lorem ipsum dolor sit amet");
	static public final DString consectetur =
		new DString(60f, 27f, FontStyle.italicLightSmall8, "consectetur adipisicing elit");
	static public final DString sedDo =
		new DString(60f, 36f, FontStyle.italicLightSmall8, "sed do eiusmod tempor inci");

	/**
	@param e: the parsed element. If there is a model attribute, the named model
	is resolved to point at a model object or null if it cannot be resolved.
	@exception PathSyntaxException: something wrong in the contents of the graphic */
    public DString (
    Element e,
    RenderContext g,
    float xTranslate,
    float yTranslate)
	throws PathSyntaxException, UnknownHostException
	{
		super(e, g);
		xPos = Float.parseFloat(attribute("x")) + xTranslate;
		yPos = Float.parseFloat(attribute("y")) + yTranslate;
		maxWidth = Float.parseFloat(attribute("width"));
		text = Toolbox.selectLocalizedValue(attribute("text"));
		
		// Graphics text alignment is controlled by three separate strings
		String s = attribute("halign");
		// Any value other than left, right or center is rejected. A missing attribute is not
		// treated as left.
		if(s.equals("left"))
			alignment = 0;
		else if(s.equals("right"))
			alignment = 2;
		else if(s.equals("center"))
			alignment = 1;
		else
			throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_HALIGN"));
		if(hasAttribute("model"))
		{
			model = attribute("model");
			// An unresolved model leaves modelObj null, and update tries to resolve it again
			// later.
			modelObj = resolveModel();
			// Register as an overlay so the model's events reach handleEvent.
			if (modelObj instanceof EventSource)
			{
				((EventSource) modelObj).addListener(this);
			}
		}
	}
	
	/*
	@param alignment: 0 left, 1 center, 2 right
	*/
	public DString(
	RenderContext g,
	float x,
	float y,
	float width,
	FontStyle font,
	int alignment,
	Interactor model,
	String value)
	{
		super(null, g);
		this.xPos = x;
		this.yPos = y;
		this.maxWidth = width;
		this.font = font;
		this.alignment = alignment;
		this.modelObj = model;
		if (model instanceof EventSource)
		{
			((EventSource) model).addListener(this);
		}
		this.text = value;
	}
	
	public DString(
	RenderContext g,
	float x,
	float y,
	float width,
	FontStyle font,
	int alignment,
	String value)
	{
		this(g, x, y, width, font, alignment, null, value);
	}
	
	public DString(
	float x,
	float y,
	float width,
	FontStyle font,
	int alignment,
	String value)
	{
		this(null, x, y, width, font, alignment, null, value);
	}

	public DString(
	float x,
	float y,
	FontStyle font,
	int alignment,
	String value)
	{
		this(null, x, y, 0F, font, alignment, null, value);
	}
	
	/**
	Centered string without a width limit
	*/
	public DString(
	float x,
	float y,
	FontStyle font,
	String value)
	{
		this(null, x, y, 0F, font, 1, null, value);
	}
	
	/**
	After attachment to its parent shape, resolve the named font.
    */
	@Override
    public void attach(Shape2 s, boolean onRender)
	{
		super.attach(s, onRender);
		if (font == null)
		{
			// The font is looked up by name only when no constructor supplied one. This happens
			// after super.attach so that context is set.
			font = (FontStyle) context.getSymbol(attribute("font"));
		}
	}

	/**
	If we're hooked to a model, remove ourself as a 'view'
	*/
	@Override
	public void detach()
	{
		// Only EventSource models were registered, so only they need removing.
		if (modelObj instanceof EventSource)
		{
			((EventSource) modelObj).removeListener(this);
		}
	}

	/**
	Resolve the model string to its model object, return that object or null if
	it can't be resolved.
	*/
	private Interactor resolveModel()
	throws PathSyntaxException, UnknownHostException
	{
		StringTokenizer st = new StringTokenizer(model);

		DeviceContext dc = new DeviceContext(context.getContext());
		int fbOffset = 0;
		while (st.hasMoreTokens())
		{
			switch (st.nextToken().charAt(0))
			{
				case 'A':
					// Device address
					dc.setDevice(Directory.getDevice(DeviceAddress.parse(st.nextToken())));
					continue;
				case 'B':
					// Offset from the start of the string.
					offset = Integer.decode(st.nextToken()).intValue() + 32768;
					continue;
				case 'D':
					if (dc.hasDevice())
					{
						// Prefix rather than replace, so any text already held by this string
						// follows the device name.
						text = dc.getDevice().getDisplayName() + text;
						return dc.getDevice();
					}
					else
					{
						text = "Unknown Device " + text;
						return null;
					}
				case 'F':
					// Current function block
					if (dc.hasContext())
					{
						text = dc.getContext().toString() + text;
						return dc.getContext();
					}
					else
					{
						text = "Unknown Function Block " + text;
						return null;
					}
				case 'G':
					// Function Block,
					String fbTag = st.nextToken();
					if (dc.hasDevice())
					{
						DeviceFunctionBlock fb = dc.getDevice().findDataViewByName(fbTag);
						if (fb != null)
						{
							text = fb.toString() + text;
							return fb;
						}
						else
						{
							text = "Unknown Function Block " + fbTag;
							return null;
						}
					}
					else
					{
						text = "No device for FB context " + fbTag;
						return null;
					}
				case 'I':
					// Instance value
					String instance = st.nextToken();
					if (dc.hasInstances())
					{
						String instVal = dc.getInstances().getProperty(instance);
						if (instVal != null)
						{
							text = instVal + text;
						}
					}
					// 'I' never returns a model object. It only prefixes the instance value when
					// that value is found.
					return null;
				case 'N':
					// Parameter name, or one of its labels when an offset is set
					break;
				case 'R':
					// Use the current function block to find this parameter
					if (dc.hasContext())
					{
						fbOffset = dc.getContext().getBaseId();
					}
				// 'R' falls through into 'P' on purpose, so the parameter number that follows is
				// taken relative to the current function block's parameter base.
				case 'P':
		           	// Without a preceding 'R', fbOffset is 0 and the number is an absolute
		           	// parameter index.
		           	int paramIndex = fbOffset + Integer.parseInt(st.nextToken());
					if (dc.hasDevice())
					{
						Parameter param = dc.getDevice().getParameter(paramIndex);
						if (offset != -1)
						{
							text = charFromValue(
								offset, param.getValueText());
						}
						else
						{
							text = param.getValueText();
						}
						return param;
					}
					else
					{
						// Without a device, the raw model string is shown, or "?" when only a
						// single character was asked for.
						text = (offset == -1) ? model : "?";
						return null;
					}
				case 'T':
					// Like 'N', relative to the current function block
					if (dc.hasContext())
					{
						fbOffset = dc.getContext().getBaseId();
					}
					break;
				case 'U':
					int id = Integer.parseInt(st.nextToken());
					// No text is set here. The text arrives later through events.
					return new BoundValueElement(id);
				case 'b':
					offset = Integer.decode(st.nextToken()).intValue();
					continue;
				default:
					throw new PathSyntaxException
						(Toolbox.getString("DVG_INVALID_MODEL"));
			}
			// 'N' and 'T': show the parameter's name or label
			int paramIndex = fbOffset + Integer.parseInt(st.nextToken());
			if (dc.hasDevice())
			{
				Parameter param = dc.getDevice().getParameter(paramIndex);
				if (offset == -1)
				{
					text = param.getName();
				}
				else
				{
					text = extractChar(param, offset);
				}
			}
			else
			{
				text = model;
			}
			return null;
		}
		// Reached only when the model string has no tokens, or has only 'A', 'B' or 'b' tokens
		// that never select what to show.
		throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_MODEL"));
	}

	/**
	Label of the parameter at the given offset
	*/
	private String extractChar(Parameter p, int offset)
	{
		// Strip the left-counting marker. For labels, both 'B' and 'b' offsets end up as a plain
		// index into the label list.
		if (offset >= 32768)
		{
			offset = offset - 32768;
		}
		return p.info.labels[offset];
	}

	/**
	@param g2: a Graphics2D to paint this into, with the origin at the upper-left
	*/
    @Override
	public void paint(Graphics2D g2, boolean quick)
	{
		if (!visible)
		{
			return;
		}
		Font f = font.getFont();
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D.Float r = (Rectangle2D.Float)
			f.getStringBounds(text, frc);
		// Work on a copy so the scale applied below does not leak into the caller's Graphics2D.
		// The copy is released with dispose at the end.
		Graphics2D g = (Graphics2D) g2.create();
		
		// Compress to fit maxWidth, if necessary
		float aspect = 1f;
		// A maxWidth of 0 means no limit. Narrower text is never stretched.
		if (maxWidth != 0f && r.width > maxWidth)
		{
			aspect = maxWidth / r.width;
			g.scale(aspect, aspect);
		}
		
		// Finally pin the appropriate corner of the string bounds to
		// our reference point. (0, 0) is configured by our parent
		// shape's transformation. If the font covers a range of ascents
		// (for example, between a string of digits and a string of digits
		// and alphabetics), it's best to fix the baseline to our reference
		// point.
		float xOrigin;
		// The graphics are already scaled by aspect, so positions are divided by it to land on the
		// unscaled reference point. For example, with maxWidth 50 and a text width of 100, aspect
		// is 0.5 and an xPos of 60 is drawn at 120 in scaled space.
		float yOrigin = yPos / aspect;
		switch (alignment)
		{
			case 1:
				xOrigin = xPos / aspect - r.width / 2f;
				break;
			case 2:
				xOrigin = xPos / aspect - r.width;
				break;
			default:
				xOrigin = xPos / aspect;
		}
		ViewUtils.setPaintMaybeTranslucent(g, quick, font.getColor());
		g.setFont(f);
		g.drawString(text, xOrigin, yOrigin);
		g.dispose();
	}

	/**
	When one of our interactors changes, set its value and update ourselve.
	*/
	@Override
	public void onEvent(SceneEvent e)
	{
		// Update my value
		setText(Double.toString(e.getValue()));

		// Pass the update on to the model, or try again to resolve it
		if (this.modelObj != null)
		{
			// When a model exists the update is passed on to it. Otherwise resolution is retried
			// below.
			modelObj.attach(e);
		}
		else if (this.model != null)
		{
			try
			{
				// Clear the text first, because resolveModel prefixes some results onto the
				// existing text and a retry would otherwise stack them.
				text = "";
				modelObj = resolveModel();
				if (modelObj instanceof EventSource)
				{
					((EventSource) modelObj).addListener(this);
				}
			}
			catch (Exception ex)
			{
				// Resolution failures are logged rather than thrown, so one bad model does not
				// stop the update.
				Toolbox.logException(ex);
			}
		}
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DString: ");
		sb.append(text);
		
		return sb.toString();
	}
	
	/** A border host visiting: a bound info text ('U' model) takes its text from the host. */
	@Override
	public void accept(Visitor v)
	{
		if (v instanceof SymbolHost && modelObj instanceof BoundValueElement)
			((BoundValueElement) modelObj).attach((SymbolHost) v);
		super.accept(v);
	}

	/**
	Pick the graphic, paramter or string that we're following, and adopt its value.
	@param evt: a DeviceEvent
	*/
    @Override
	public boolean handleEvent(DeviceEvent evt)
	{
		Object s = evt.getSource();
		ParameterGraphic gi = null;
		Parameter p = null;
		if (s instanceof ParameterGraphic)
		{
			gi = (ParameterGraphic) s;
			p = gi.getParameter();
		}
		else if (s instanceof Parameter)
		{
			p = (Parameter) s;
		}

		switch (evt.getType())
		{
			case 9:
				setText(((Firmware) evt.getSource()).getName());
				break;
			case 19:
				setText(((GraphicItem) evt.getSource()).getName2());
				break;
			case 20:
			case 30:
				// These event types only apply when the source is, or carries, a parameter.
				// Otherwise the event is reported as not handled.
				if (p != null)
				{
					if (offset == -1)
					{
						setText(p.getValueText());
					}
					else
					{
						// Show only one character from the format
						setText(charFromValue(offset, p.getValueText()));
					}
				}
				else
				{
					// Returning false reports that this string did not consume the event.
					return false;
				}
				break;
			case 22:
				if (gi != null)
				{
					setText(gi.getName2());
				}
				break;
			case 24:
				setText(((BoundValueElement) (evt.getSource())).toString());
				break;
			case 37:
				if (p != null)
				{
					setText(p.getValueText());
				}
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	@return the set of events that we're interested in.
	*/
    @Override
	public EventType2 getEventType()
	{
		return DeviceEvent.dispatcher;
	}
	
	private String charFromValue(int offset, String value)
	{
		// The decimal point is dropped so offsets index digits only. For example, "12.34" becomes
		// "1234", and a left-counted offset of 32768 + 1 gives "2".
		String truncated = ParamType.removeChar(value, '.');
		if (offset >= 32768)
		{
			offset = (offset - 32768);
			// An offset past the end of the digits shows "?" rather than throwing.
			if (offset >= truncated.length())
			{
				return "?";
			}
			return truncated.substring(offset, offset + 1);
		}
		else
		{
			if (offset >= truncated.length())
			{
				return "?";
			}
			// The offset counts back from the right end. For "1234", offset 0 gives "4" and offset
			// 3 gives "1".
			int pos = truncated.length() - offset;
			return truncated.substring(pos - 1, pos);
		}
	}

	/**
	Set the string shown by this overlay, and report the changed area to the
	attached graphic.
	*/
	public void setText(String newValue)
	{
		// A null value is ignored, and an unchanged value causes no repaint.
		if (newValue != null && !newValue.equals(text))
		{
			// Capture the old bounds before the text changes, so the invalidated area covers both
			// the old and the new string even when the new one is shorter.
			Area a = getBounds2();
			text = newValue;
			// Without a parent there is nothing to invalidate, but the text is still updated.
			if (context != null)
			{
				a.add(getBounds2());
				context.repaintArea(this, a);
			}
		}
	}
	
	@Override
	public Area getBounds2()
	{
		Rectangle2D ret = null;
		if (text == null || text.length() == 0)
        {
			// Empty or null text still reports a 1 by 1 area, so that invalidation has a non-empty
			// region to work with.
			ret = new Rectangle2D.Double(0d, 0d, 1d, 1d);
        }
		else
		{
			Font f;
			if (this.font == null)
			{
				Toolbox.logFine("null font in " + this);
				f = FontStyle.plainBody12.getFont();
			}
			else
			{
				f = this.font.getFont();
			}
			// Bounds are measured with a fixed anti-aliased, fractional-metrics context that does
			// not depend on any particular Graphics2D.
			FontRenderContext frc =
				new FontRenderContext(null, true, true);
			TextLayout l = new TextLayout(text, f, frc);
			Rectangle2D b = l.getBounds();
			// Compress to fit maxWidth, if necessary
			if (maxWidth != 0f && b.getWidth() > maxWidth)
			{
				double aspect = maxWidth / b.getWidth();
				// The height is scaled the same way paint scales the text, and the top is measured
				// up from the baseline at yPos.
				double offset = yPos - b.getHeight() * aspect;
				double x;
				switch (alignment)
				{
					case 1:
						x = xPos - maxWidth / 2;
						break;
					case 2:
						x = xPos - maxWidth;
						break;
					default:
						x = xPos;
				}
				ret = new Rectangle2D.Double(x, offset, maxWidth,
					(b.getHeight() + l.getDescent()) * aspect);
			}
			else
			{
				double offset = yPos - b.getHeight();
				double x;
				switch (alignment)
				{
					case 1:
						x = xPos - b.getWidth() / 2;
						break;
					case 2:
						x = xPos - b.getWidth();
						break;
					default:
						x = xPos;
				}
				ret = new Rectangle2D.Double(x, offset, b.getWidth(),
					(b.getHeight() + l.getDescent()));
			}
        }
		return new Area(ret);
	}
	
	@Override
	public AffineTransform getTransform()
	{
		AffineTransform af = parent.getTransform();
		// The string's offset is applied after the parent's transform, so it is measured in the
		// parent's coordinates.
		af.translate(xPos, yPos);
		return af;
	}
}
