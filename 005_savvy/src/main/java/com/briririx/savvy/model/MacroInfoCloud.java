/*
 * Represents a macro whose layout is read from an already-parsed DVG document instead of being
 * generated: parameter connection points come from the document's io elements, and the symbol's
 * bounds and graphic come from its first symbol-dvg element. load fills parameterInfos,
 * symbolBounds and symbolGraphic together, and it runs lazily on the first call of equals,
 * hashCode, getGraphic or getBounds. Parse failures are reported through Toolbox and leave the
 * affected entry or value unset. The macro reports itself as neither editable nor exportable, and
 * its only export rewrites the document's page as a standalone dvg file.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.graphics.RenderContext;
import com.briririx.savvy.graphics.ShapeGroup;
import com.briririx.savvy.graphics.SymbolParser;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MacroInfoCloud extends MacroInfo{

	/**
	 * Parsed source document whose tree holds the io, symbol-dvg and page-dvg elements read by the
	 * methods below; its descriptor id also decides usability.
	 */
	private final com.briririx.savvy.DvgDocument dvgSource;
	/**
	 * Filled by loadSymbolBounds; stays null when the symbol-dvg element is missing or cannot be
	 * parsed.
	 */
	private ShapeGroup symbolGraphic=null;
	private Rectangle2D symbolBounds=null;
	
	protected MacroInfoCloud(MacroInfoContext aContext,
			com.briririx.savvy.DvgDocument aDvgSource) {
		super(aContext);
		dvgSource=aDvgSource;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MacroInfoCloud)) return false;
		MacroInfoCloud that=(MacroInfoCloud)obj;
		// Both sides are loaded first because parameterInfos stays null until load has run.
		this.load(false);
		that.load(false);
		return this.parameterInfos.equals(that.parameterInfos)&&this.dvgSource.equals(that.dvgSource);
	}

	public int hashCode() {
		// parameterInfos is null until loaded, so load must run before its hash is read.
		this.load(false);
		int result=this.parameterInfos.hashCode();
		int factor=37;
		int prime=629;
		result = factor * result + (prime + this.dvgSource.hashCode());
		return this.parameterInfos.hashCode();
	}
	
	public boolean isUsable() {
		// Usability is a permission lookup keyed by the source document's descriptor id, not a
		// property of the parameters.
		return com.briririx.savvy.Permissions.isPermitted(dvgSource.descriptor.id);
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isExportable() {
		return false;
	}
	
	protected byte[] getReferenceBytes() {
		return new byte[0];
	}

	protected void load(boolean refresh) {
		// Reparses only on an explicit refresh or on first use, so later calls reuse the parsed
		// lists.
		if (refresh||(this.parameterInfos==null)){
			// Parse parameter I/O data from dvgSource, which should conform to dvg.dtd
			// for symbol.
			parameterInfos=new ArrayList();
			int index=0;
			// index counts parameters in the symbol's own order and is matched against each io
			// element's id attribute.
			Iterator iter=((ArrayList)symbol.getParameters()).iterator();
			while (iter.hasNext()){
				Parameter parameter=(Parameter)iter.next();
				try{
					// index++ runs before the call, so a parameter whose parsing throws is left
					// out of the list but still uses up its index.
					parameterInfos.add(parseIoParameter(index++, parameter));
				}catch(Exception ex){
					Toolbox.reportException(ex);
				}
			}
			loadSymbolBounds();
		}
	}

	// load symbol graphics and geometry from dvgSource
	private void loadSymbolBounds(){
		try{
			// Only the first symbol-dvg element is used; if none exists the null node makes
			// getAttribute throw, and the exception is reported below.
			Node symbolNode=dvgSource.document.getElementsByTagName(
					"symbol-dvg").item(0);
			Element symbolElement=(Element)symbolNode;
			// An empty or non-numeric attribute throws NumberFormatException, which leaves
			// symbolBounds unchanged.
			double x=Double.parseDouble(symbolElement.getAttribute("x"));
			double y=Double.parseDouble(symbolElement.getAttribute("y"));
			double w=Double.parseDouble(symbolElement.getAttribute("w"));
			double h=Double.parseDouble(symbolElement.getAttribute("h"));
			symbolBounds=new Rectangle2D.Double(x,y,w,h);
			// Bounds are assigned before the graphic is parsed, so a failure in SymbolParser
			// leaves the bounds set but the graphic unset.
			symbolGraphic=SymbolParser.parse(symbolNode);
		}catch(Exception ex){
			Toolbox.reportException(ex);
		}
	}

	private MacroParameterInfo parseIoParameter(int index, 
			Parameter parameter){
		// Scans every io element on each call; the first one whose id equals index wins.
		NodeList ioList=dvgSource.document.getElementsByTagName("io");
		for (int i=0;i<ioList.getLength();i++){
			Element el=(Element)ioList.item(i);
			// A non-numeric id throws NumberFormatException out of this method, to be reported by
			// load.
			if (index==Integer.parseInt(el.getAttribute("id"))){
				LabelKey direction=Parameter.DIR_NONE;
				String dir=el.getAttribute("dir");
				if ("input".equals(dir)) direction=Parameter.DIR_INPUT;
				else if ("output".equals(dir)) direction=Parameter.DIR_OUTPUT;
				MacroParameterInfo info=new MacroParameterInfo(parameter,
						index,direction);
				String orientation=el.getAttribute("orientation");
				// Only these four values override the orientation that the constructor derived
				// from direction.
				if ("left".equals(orientation)) info.orientation=Parameter.LEFT;
				else if ("right".equals(orientation)) info.orientation=Parameter.RIGHT;
				else if ("top".equals(orientation)) info.orientation=Parameter.ORIENT_TOP;
				else if ("bottom".equals(orientation)) info.orientation=Parameter.ORIENT_BOTTOM;
				// The document's coordinates replace the default location that the constructor
				// computed.
				info.locX=Double.parseDouble(el.getAttribute("x"));
				info.locY=Double.parseDouble(el.getAttribute("y"));
				return info;
			}
		}
		// No io element carries this id, so the parameter gets a direction-less placement at the
		// origin.
		return new MacroParameterInfo(parameter,index,Parameter.DIR_NONE);
	}

	public ShapeGroup getGraphic(RenderContext params) {
		this.load(false);
		return symbolGraphic;
	}

	public Rectangle2D getBounds() {
		this.load(false);
		return(symbolBounds);
	}

	protected void exportToDvg(File file) throws FileNotFoundException,
			UnsupportedEncodingException, TransformerException {
		PrintWriter out=null;
		try{
			out=new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8"));
			// copy the dvg and cloud-ify it for macro use
			Element page=(Element)dvgSource.document.getElementsByTagName(
					"page-dvg").item(0);
			// The new root element is created in the source document but never attached to it;
			// only the detached copy is serialized.
			Element dvg=dvgSource.document.createElement("com.bardac.dvg");
			dvg.setAttribute("symbol",page.getAttribute("symbol"));
			dvg.setAttribute("title",page.getAttribute("title"));
			dvg.setAttribute("rule","base-rule");
			dvg.setAttribute("model","FB");
			dvg.setAttribute("container","$fbe");
			NodeList children=page.getChildNodes();
			// Every child of the page is deep-imported, so the exported tree holds copies and the
			// page is not moved.
			for (int i=0;i<children.getLength();i++){
				dvg.appendChild(dvgSource.document.importNode(
						children.item(i),true));
			}
			Source source=new DOMSource(dvg);
			Result result=new StreamResult(out);
			Transformer t=TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// Output is indented and declares the dvg DTD as its system identifier.
			t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, 
					"http://vendor.example/tech/dtd/dvg-1.dtd");
			t.transform(source,result);
		}finally{
			if (out!=null) out.close();
		}
	}

	protected void exportToMacroXml(PrintWriter out) {
		// Always fails; rethrow lets a checked Exception escape this method, which declares none.
		throw rethrow(new Exception(
				"exportToMacroXml is not supported for MacroInfoCloud"));
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		// The cast to T is erased at runtime, so the checked exception propagates unchanged, and
		// the RuntimeException return type lets callers write throw rethrow(...).
		throw (T)thrown;
	}

}
