/*
 * Builds a macro symbol from the symbol's parameters: load sorts each parameter into input, output
 * or plain-parameter rows, using the stored reference map in user data when one exists and
 * otherwise each parameter's exposure and direction. getBounds and getGraphic draw a 260-unit-wide
 * box with one 60-unit row per I/O slot, inputs on the left and outputs on the right. The write
 * methods emit the same layout as DVG text, a symbol definition, io points and a diagram page. All
 * of them share the index lists and row maxima that load fills.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.graphics.RenderContext;
import com.briririx.savvy.graphics.ShapeElement;
import com.briririx.savvy.graphics.ShapeGroup;
import com.briririx.savvy.graphics.ShapeStyle;
import com.briririx.savvy.graphics.TextElement;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MacroInfoDvg extends MacroInfo{
	
	// Parameter indexes into parameterInfos (which is stored in the super class).
	/** Zero-based indexes of input parameters. */
	private ArrayList inputIndexes=null;
	/** Zero-based indexes of output parameters. */
	private ArrayList outputIndexes=null;
	/** Zero-based indexes of parameters of type PARAMETER. */
	private ArrayList parameterIndexes=null;
	/**
	 * Largest row used on either I/O bar; symbolHeight and the diagram layout derive from it.
	 */
	private int maxIoRow=0;
	/**
	 * Largest plain-parameter row, taken from the low 6 bits of a reference position, used only to
	 * size the diagram background.
	 */
	private int maxParamRow=0;
	
	protected MacroInfoDvg(MacroInfoContext aContext) {
		super(aContext);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MacroInfoDvg)) return false;
		MacroInfoDvg that=(MacroInfoDvg)obj;
		this.load(false);
		that.load(false);
		if (!this.parameterInfos.equals(that.parameterInfos)) return false;
		// The index lists are compared as well, so two macros with equal infos but a different
		// split into input, output and parameter still differ.
		if (!this.inputIndexes.equals(that.inputIndexes)) return false;
		if (!this.outputIndexes.equals(that.outputIndexes)) return false;
		if (!this.parameterIndexes.equals(that.parameterIndexes)) return false;
		return true;
	}

	public int hashCode() {
		// Loading first makes sure parameterInfos is non-null before its hash is read.
		this.load(false);
		int result=this.parameterInfos.hashCode();
		int factor=37;
		int prime=629;
		result = factor * result + (prime + this.inputIndexes.hashCode());
		result = factor * result + (prime + this.outputIndexes.hashCode());
		result = factor * result + (prime + this.parameterIndexes.hashCode());
		return this.parameterInfos.hashCode();
	}
	
	public boolean isUsable() {
		return true;
	}
	public boolean isEditable() {
		return true;
	}
	public boolean isExportable() {
		return true;
	}
	
	protected void load(boolean refresh) {
		// Everything below is rebuilt from scratch, so a refresh discards the previous rows and
		// maxima.
		if (!refresh && (this.parameterInfos!=null)) return;
		inputIndexes=new ArrayList();
		outputIndexes=new ArrayList();
		parameterIndexes=new ArrayList();
		// this list includes all parameters:
		parameterInfos=new ArrayList();
		maxIoRow=0;
		maxParamRow=0;
		Map map=null;
		UserData data=symbol.owner.getUserData();
		if (data!=null){
			// force fresh read
			data.reload((MacroSymbol)symbol);
			map=data.getReferenceMap(symbol);
		}
		if (map!=null){
			//use the parameter references in map to place parameters on the I/O bars
			Iterator iter=((ArrayList)symbol.getParameters()).iterator();
			int index=0;
			while (iter.hasNext()){
				Parameter param=(Parameter)iter.next();
				int row=0;
				LabelKey direction=Parameter.DIR_NONE;
				// The map is keyed by the parameter's Integer index; a parameter with no entry
				// keeps row 0 and DIR_NONE and joins none of the lists.
				ParameterReference ref=(ParameterReference)map.get(Integer.valueOf(index));
				if (ref!=null){
					if (ref.type==ReferenceType.INPUT) {
						inputIndexes.add(Integer.valueOf(index));
						// Input and output rows come straight from the stored position and share
						// one maximum, because both bars share the symbol height.
						row=ref.position;
						if (row>maxIoRow) maxIoRow=row;
						direction=Parameter.DIR_INPUT;
					}else if (ref.type==ReferenceType.OUTPUT) {
						outputIndexes.add(Integer.valueOf(index));
						row=ref.position;
						if (row>maxIoRow) maxIoRow=row;
						direction=Parameter.DIR_OUTPUT;
					}else if (ref.type==ReferenceType.PARAMETER) {
						parameterIndexes.add(Integer.valueOf(index));
						row=ref.position;
						// A plain-parameter position packs the column above bit 6 and the row in
						// the low 6 bits, e.g. position 130 is column 2, row 2, as writeSymbolBody
						// decodes it.
						int y=row & 63;
						if (y>maxParamRow) maxParamRow=y;
						direction=Parameter.DIR_NONE;
					}
				}
				parameterInfos.add(new MacroParameterInfo(param, row, direction));
				index++;
			}
		}else{
			Iterator iter=((ArrayList)symbol.getParameters()).iterator();
			int index=0;
			while (iter.hasNext()){
				Parameter param=(Parameter)iter.next();
				int row=0;
				LabelKey direction=Parameter.DIR_NONE;
				// Without a map, rows are handed out in list order per kind: with exposed inputs
				// at indexes 0 and 2 and an output at 1, the inputs get rows 0 and 1, the output
				// row 0, and maxIoRow becomes 1.
				if ((param.info.access.isExposed())&&(param.info.direction==Parameter.DIR_INPUT)&&(!param.isReadOnly())) {
					inputIndexes.add(Integer.valueOf(index));
					row=inputIndexes.size()-1;
					if (row>maxIoRow) maxIoRow=row;
					direction=Parameter.DIR_INPUT;
				}else if ((param.info.access.isExposed())&&(param.info.direction==Parameter.DIR_OUTPUT)) {
					outputIndexes.add(Integer.valueOf(index));
					row=outputIndexes.size()-1;
					if (row>maxIoRow) maxIoRow=row;
					direction=Parameter.DIR_OUTPUT;
				}else if ((param.info.access.isExposed())&&(param.info.direction!=Parameter.DIR_INPUT)
						&&(param.info.direction!=Parameter.DIR_OUTPUT)) {
					parameterIndexes.add(Integer.valueOf(index));
					row=parameterIndexes.size()-1;
					if (row>maxParamRow) maxParamRow=row;
					direction=Parameter.DIR_NONE;
				}
				parameterInfos.add(new MacroParameterInfo(param, row, direction));
				index++;
			}
		}
	}
	
	private float symbolHeight(){
		// One 60-unit band per I/O row: maxIoRow 1 gives 120, spanning y -30 to 90 around row
		// centres 0 and 60.
		return 60f*(maxIoRow+1);
	}
	
	public Rectangle2D getBounds(){
		this.load(false);
		// Matches the outer extent of getGraphic: stubs reach x=0 and x=260, and the box starts 30
		// units above row 0.
		return new Rectangle2D.Float(0,-30,260,symbolHeight());
	}
	
	public ShapeGroup getGraphic(RenderContext params) {
		this.load(false);
		ArrayList list=new ArrayList();
		//outer and inner borders
		list.add(new ShapeElement(new Rectangle2D.Float(40f, -30f, 180f, symbolHeight()),
				ShapeStyle.COMPONENT));
		list.add(new ShapeElement(new Rectangle2D.Float(43f, -27f, 174f, symbolHeight()-6),
				ShapeStyle.COMPONENT));
		// Each input row draws a stub from x 0 to 20, a 100x20 block centred on y=60*row, and a
		// label inset 3 units into the block.
		for (int i=0;i<inputIndexes.size();i++){
			int index=((Integer)inputIndexes.get(i)).intValue();
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			int row=info.reference;
			//stub
			list.add(new ShapeElement(new Line2D.Float(
					0F, row*60F, 20F, row*60F), ShapeStyle.HEAVY));
			//block
			list.add(new ShapeElement(new Rectangle2D.Float(20f, row*60f-10f, 100f, 20f),
					ShapeStyle.COMPONENT));
			//label
			TextElement text=new TextElement(20f+3f, row*60f+5f, 100f-6f,
					MacroInfoContext.LABEL_FONT, 0,
					info.parameter.getFullName());
			list.add(text);
		}
		// Outputs mirror the inputs: stub from x 240 to 260, block from x 140 to 240, and the
		// label anchored 3 units inside the block's right edge.
		for (int i=0;i<outputIndexes.size();i++){
			int index=((Integer)outputIndexes.get(i)).intValue();
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			int row=info.reference;
			//stub
			list.add(new ShapeElement(new Line2D.Float(
					240f, row*60f, 260f, row*60f), ShapeStyle.HEAVY));
			//block
			list.add(new ShapeElement(new Rectangle2D.Float(140f, row*60f-10f, 100f, 20f),
					ShapeStyle.COMPONENT));
			//label
			TextElement text=new TextElement(240f-3f, row*60f+5f, 100f-6f,
					MacroInfoContext.LABEL_FONT, 2,
					info.parameter.getFullName());
			list.add(text);
		}
		return new ShapeGroup(list);
	}

	protected void exportToMacroXml(PrintWriter out) {
		// writeSymbolDefinition loads the data first, and writeIoElements, which does not load,
		// relies on that order.
		writeSymbolDefinition(out);
		writeIoElements(out);
		writePage(out, title);
	}
	
	private void writeSymbolDefinition(PrintWriter out){
		this.load(false);
		// Float concatenation prints values such as 0.0 and -30.0, and each line ends with CRLF.
		out.print("\t<symbol-dvg x=\""+0f+"\" y=\""+-30f+"\" w=\""+260f+"\" h=\""+symbolHeight()+"\" symbol=\"symb\">");out.print("\r\n");
		out.print("\t\t<symbol id=\"symb\">");out.print("\r\n");
		//outer and inner borders
		out.print("\t\t\t<shape name=\"outer\" path=\"R "+(40f)+" "+(-30f)+" "+(180f)+" "+symbolHeight()+"\" style=\"comp\"/>");out.print("\r\n");
		out.print("\t\t\t<shape name=\"inner\" path=\"R "+(40f+3f)+" "+(-30f+3f)+" "+(180f-6f)+" "+(symbolHeight()-6f)+"\" style=\"comp\"/>");out.print("\r\n");
		for (int i=0;i<inputIndexes.size();i++){
			int index=((Integer)inputIndexes.get(i)).intValue();
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			int row=info.reference;
			//stub
			float x0=0f;
			float x1=20f;
			float py=60f*row;
			out.print("\t\t\t<shape name=\"stub\" path=\"M "+x0+" "+py+" L "+x1+" "+py+"\" style=\"heavy\"/>");out.print("\r\n");
			//block
			out.print("\t\t\t<shape name=\"box\" path=\"R "+(20f)+" "+(60f*row-10f)+" "+(100f)+" "+(20f)+"\" style=\"comp\"/>");out.print("\r\n");
			//label
			float labelX=20f+3f;
			float labelY=60f*row+5f;
			float labelW=100f-6f;
			// The label text carries the same |en| prefix used for titles elsewhere in this
			// output.
			out.print("\t\t\t<string x=\""+labelX+"\" y=\""+labelY+"\" width=\""+labelW+"\" halign=\"left\" font=\"label\" text=\"|en|"+info.parameter.getFullName()+"\"/>");out.print("\r\n");
		}
		for (int i=0;i<outputIndexes.size();i++){
			int index=((Integer)outputIndexes.get(i)).intValue();
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			int row=info.reference;
			//stub
			float x0=240f;
			float x1=260f;
			float py=60f*row;
			out.print("\t\t\t<shape name=\"stub\" path=\"M "+x0+" "+py+" L "+x1+" "+py+"\" style=\"heavy\"/>");out.print("\r\n");
			//block
			out.print("\t\t\t<shape name=\"box\" path=\"R "+(140f)+" "+(60f*row-10f)+" "+(100f)+" "+(20f)+"\" style=\"comp\"/>");out.print("\r\n");
			//label
			float labelX=240f-3f;
			float labelY=60f*row+5f;
			float labelW=100f-6f;
			out.print("\t\t\t<string x=\""+labelX+"\" y=\""+labelY+"\" width=\""+labelW+"\" halign=\"right\" font=\"label\" text=\"|en|"+info.parameter.getFullName()+"\"/>");out.print("\r\n");
		}
		out.print("\t\t</symbol>");out.print("\r\n");
		// These style and font ids are the ones named by style="comp", style="heavy" and
		// font="label" in the shapes above.
		out.print("\t\t<style id=\"comp\" fill=\"ffffffff\"/>");out.print("\r\n");
		out.print("\t\t<style id=\"heavy\" width=\"2\"/>");out.print("\r\n");
		out.print("\t\t<font id=\"label\" name=\"sansserif\" size=\"14\" color=\"ff000000\"/>");out.print("\r\n");
		out.print("\t</symbol-dvg>");out.print("\r\n");
	}
	
	protected void exportToDvg(File file) throws FileNotFoundException, UnsupportedEncodingException{
		
		PrintWriter out=null;
		try{
			out=new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(file), "UTF-8"));
			// Produces a standalone file whose root names dwg, the symbol id that writeSymbolBody
			// defines.
			out.print("<?"+"xml version=\"1.0\" encoding=\"UTF-8\""+"?>");out.print("\r\n");
			out.print("<!DOCTYPE com.bardac.dvg SYSTEM \"http://vendor.example/tech/dtd/dvg-1.dtd\">");out.print("\r\n");
			out.print("<com.bardac.dvg symbol=\"dwg\" rule=\"base-rule\" title=\"|en|Macro\" model=\"FB\">");out.print("\r\n");out.print("\r\n");
			writeSymbolBody(out);
			out.print("</com.bardac.dvg>");out.print("\r\n");
		}finally{
			if (out!=null) out.close();
		}
	}
	
	private void writePage(PrintWriter out, String title){
		// Wraps the same body used by exportToDvg in a page-dvg element titled with the macro's
		// title.
		out.print("\t<page-dvg title=\"|en|"+title+"\" symbol=\"dwg\">");out.print("\r\n");
		writeSymbolBody(out);
		out.print("\t</page-dvg>");out.print("\r\n");
	}
	
	private void writeSymbolBody(PrintWriter out){
		this.load(false);
		out.print("\t<symbol id=\"dwg\">");out.print("\r\n");
		// device symbol
		out.print("\t\t<object x=\"20\" y=\"-12\" symbol=\"dw_dev\" model=\"D\" rule=\"dev-rule\"/>");out.print("\r\n");
		out.print("\t\t<object x=\"20\" y=\"-12\" symbol=\"dw_dev\" model=\"D\" rule=\"dev-rule\"/>");out.print("\r\n");
		// title
		out.print("\t\t<string x=\"60\" y=\"4\" width=\"200\" halign=\"left\" font=\"diagram-label\" model=\"D\"/>");out.print("\r\n");
		out.print("\t\t<string x=\"60\" y=\"24\" width=\"200\" halign=\"left\" font=\"diagram-label\" model=\"F\"/>");out.print("\r\n");
		// background
		out.print("\t\t<shape name=\"background\" path=\"S 15 30 470 "+(((maxIoRow+maxParamRow)*60)+140)+" 10 10\" style=\"bg\"/>");out.print("\r\n");
		// f/b module
		out.print("\t\t<object x=\"120\" y=\"70\" symbol=\"dw_fbm\" rule=\"base-rule\"/>");out.print("\r\n");
		// input parameters
		Iterator iter=inputIndexes.iterator();
		while (iter.hasNext()){
			int index=((Integer)iter.next()).intValue();
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			// Each object's model "M index" ties it to the parameter's position in the symbol
			// list; inputs sit at x 0 and outputs at x 380, both at y=50+60*row.
			out.print("\t\t<object x=\"0\" y=\""+(50+info.reference*60)+"\" symbol=\"dw_param\" rule=\"base-rule\" model=\"M "+index+"\"/>");out.print("\r\n");
		}
		iter=outputIndexes.iterator();
		while (iter.hasNext()){
			int index=((Integer)iter.next()).intValue();
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			out.print("\t\t<object x=\"380\" y=\""+(50+info.reference*60)+"\" symbol=\"dw_param\" rule=\"base-rule\" model=\"M "+index+"\"/>");out.print("\r\n");
		}
		iter=parameterIndexes.iterator();
		while (iter.hasNext()){
			int index=((Integer)iter.next()).intValue();
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			// Unpacks the reference: column = reference>>>6 at 155 units apart, row = reference&63
			// placed below the I/O rows, e.g. reference 65 with maxIoRow 1 gives x 190 and y 240.
			out.print("\t\t<object x=\""+(35+(info.reference>>>6)*155)+"\" y=\""+(60*maxIoRow+120+(info.reference & 63)*60)+"\" symbol=\"dw_param\" rule=\"base-rule\" model=\"M "+index+"\"/>");out.print("\r\n");
		}
		out.print("\t</symbol>");out.print("\r\n");out.print("\r\n");
		// Empty definitions for the symbol, style, font and rule ids that the body refers to;
		// dev-rule scales the device symbol to 0.12.
		out.print("\t<symbol id=\"dw_param\"/>");out.print("\r\n");
		out.print("\t<symbol id=\"dw_dev\"/>");out.print("\r\n");
		out.print("\t<symbol id=\"dw_fbm\"/>");out.print("\r\n");out.print("\r\n");
		out.print("\t<style id=\"base-style\"/>");out.print("\r\n");
		out.print("\t<font id=\"base-font\"/>");out.print("\r\n");
		out.print("\t<rule id=\"base-rule\"/>");out.print("\r\n");out.print("\r\n");
		out.print("\t<style id=\"bg\" fill=\"ffbbccdd\" pen=\"ff000000\" width=\"2\"/>");out.print("\r\n");
		out.print("\t<font id=\"diagram-label\" name=\"sansserif\" size=\"24\" face=\"bold\" color=\"ff000000\"/>");out.print("\r\n");
		out.print("\t<rule id=\"dev-rule\" transform=\"s 0.12 0.12\"/>");out.print("\r\n");
		out.print("\r\n");
	}
	
	private void writeIoElements(PrintWriter out){
		// Does not call load itself and depends on the caller having loaded; it writes the io
		// elements that MacroInfoCloud.parseIoParameter reads back by id.
		Iterator iter=inputIndexes.iterator();
		while (iter.hasNext()){
			int index=((Integer)iter.next()).intValue();
			float x0=0f;
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			float py=60f*info.reference;
			// Input io points sit at x=0 and output ones at x=260, each at y=60*row, with id being
			// the parameter's index in the symbol's parameter list.
			out.print("\t<io dir=\"input\" orientation=\"left\" x=\""+x0+"\" y=\""+py+"\" id=\""+index+"\"/>");out.print("\r\n");
		}
		iter=outputIndexes.iterator();
		while (iter.hasNext()){
			int index=((Integer)iter.next()).intValue();
			float x0=260f;
			MacroParameterInfo info=(MacroParameterInfo)this.parameterInfos.get(index);
			float py=60f*info.reference;
			out.print("\t<io dir=\"output\" orientation=\"right\" x=\""+x0+"\" y=\""+py+"\" id=\""+index+"\"/>");out.print("\r\n");
		}
	}

	public byte[] getReferenceBytes() {
		Map map=null;
		// Unlike load, this reads the map without forcing a reload.
		UserData data=symbol.owner.getUserData();
		if (data!=null) map=data.getReferenceMap(symbol);
		byte[] b;
		if (map==null){
			b=new byte[0];
		}else{
			// convert map to bytes
			// force symbol's numeric reference list to be id ordered
			TreeMap treeMap=new TreeMap(map);
			// Three bytes per reference: id, type code and position.
			b=new byte[treeMap.size()*3];
			Iterator iter=treeMap.values().iterator();
			int i=0;
			while (iter.hasNext()){
				ParameterReference ref=(ParameterReference)iter.next();
				b[i++]=(byte)(ref.id & 0xff);
				b[i++]=(byte)(ref.type.getCode() & 0xff);
				// Each value keeps only its low 8 bits, e.g. position 300 is stored as 44, and
				// values above 127 become negative bytes.
				b[i++]=(byte)(ref.position & 0xff);
			}
		}
		return b;
	}
	
}
