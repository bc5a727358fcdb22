/*
 * Holds one tile of a user panel: its type, page, grid cell and renderer, plus the parameter, link
 * destination, password, auxiliary binding and extra data that its type uses. A tile is built from
 * explicit values, from a binary ByteStream record or from a DOM element, and is written back
 * through write or writeXml. The binary reader and writer use one field layout per type, and the
 * XML reader's defaults match the attributes writeXml leaves out. Range checks go through
 * validate, and checked failures are rethrown unchecked by sneakyThrow. The owning device is
 * reached through the Link, and describe, equals and hashCode depend on it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.TileLabels;
import com.briririx.savvy.panel.TileRules;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * Instances change through setPosition, setStyle and setData, and equals and hashCode depend on
 * those fields, so a tile should not be changed while it is a key in a hash-based collection.
 */
public
class PanelTile implements UserData.PanelTileD {

    // Tile type in the low four bits; 0x10 flags that auxiliary values follow
    int type;
    
    /**
     * Page the tile sits on, 0-255; it is also the default destination, meaning no link.
     */
    int page;
    /**
     * Grid column, 0-15, packed into the high nibble of the location byte.
     */
    private int x;
    /**
     * Grid row, 0-15, packed into the low nibble of the location byte.
     */
    private int y;
    /**
     * Renderer index, 0-255, one byte on the wire; describe turns it into a name.
     */
    private int renderer;
    
    // Parameter id, 0 if the tile shows no parameter
    int parmId = 0;
    
    // Target page; equal to page when the tile links nowhere
    int destination = 0;
    
    // 0 for tiles w/o password
    int password = 0; 
    
    // Only written when auxType != 0
    private int auxType = 0;
    /**
     * Parameter id of the auxiliary binding, 0-65535; appendAux prints the binding only when this
     * is nonzero.
     */
    private int auxId = 0;  
    
    // Extra data for login and units tiles
    private byte[] data = null;

    // Every PanelTile must have a Link
    final Link layout;

    /**
     * Builds a tile from explicit values; validate rejects any value outside its wire width before
     * any field is set, and data is kept as the same array reference.
     */
    public
    PanelTile(Link layout, int type, int page, int x, int y, 
              int renderer,
              int parmId, 
              int destination,
              int password,
              int auxType,
              int auxId,
              byte[] data) {
        // Checked first so a tile never exists without a Link, which getDevice dereferences.
        Objects.requireNonNull(layout);
        this.layout = layout;

        validate(type, page, x, y, renderer, parmId, destination, password, auxType, auxId);
        
        this.type = type;
        this.page = page;
        this.x = x;
        this.y = y;
        this.renderer = renderer;
        this.parmId = parmId;
        this.destination = destination;
        this.password = password;
        this.auxType = auxType;
        this.auxId = auxId;
        this.data = data;
    }
    
    /**
     * Reads one binary tile record: a header byte, a page byte, a location byte and a renderer
     * byte, then the fields its type calls for, then auxType and auxId if the header's 0x10 bit is
     * set. Values read here are not passed through validate.
     */
    public
    PanelTile(Link layout, ByteStream bis) {
        Objects.requireNonNull(layout);
        this.layout = layout;
        
        try {
            int tempTileType = bis.readByte();
            // The top three header bits must be 110; this is checked only when Java assertions are
            // enabled.
            assert((tempTileType & 0xE0) == 0xC0);
            // Keeps bit 4 as well, so type carries the aux flag on stream-read tiles; later
            // switches mask with 0xf to ignore it.
            type = (tempTileType & 0x1f); // bits 0 - 4
            page = bis.readByte();
            int loc = bis.readByte();
            // The location byte holds x in its high nibble and y in its low nibble, so 0x35 gives
            // x 3 and y 5.
            x = loc >>> 4;
            y = loc & 0xf;
                
            renderer = bis.readByte();
                
            // Only link-bearing types read a destination, so the other types keep page, which
            // appendDestination and writeXml treat as no link.
            destination = page; // init destination in case one is not provided
            // Each case must read the same fields in the same order as the matching case in write;
            // for example, type 7 reads a parmId short, a destination byte and then a password
            // short.
            switch (type & 0xf) {
                case 1: {
                        break;
                    }
                case 2: {
                        destination = bis.readByte();
                        break;
                    }
                case 3: {
                        parmId = bis.readShort();
                        break;
                    }
                case 4: {
                        destination = bis.readByte();
                        password = bis.readShort();
                        break;
                    }
                case 5: {
                        parmId = bis.readShort();
                        destination = bis.readByte();
                        break;
                    }
                case 6: {
                        parmId = bis.readShort();
                        password = bis.readShort();
                        break;
                    }
                case 7: {
                        parmId = bis.readShort();
                        destination = bis.readByte();
                        password = bis.readShort();
                        break;
                    }
                case 0: {
                        parmId = bis.readShort();
                        break;
                    }
                case 8: {
                        break;
                    }
                case 9: {
                        parmId = bis.readShort();
                        destination = bis.readByte();
                        break;
                    }
                case 10: {
                        parmId = bis.readShort();
                        destination = bis.readByte();
                        password = bis.readShort();
                        break;
                    }
                case 11: {
                        destination = bis.readByte();
                        password = bis.readShort();
                        break;
                    }
                case 12: {
                        // Login and units tiles carry only a byte block, read with readBytes to
                        // match writeBytes in write.
                        data = bis.readBytes();
                        break;
                    }
                case 13: {
                        data = bis.readBytes();
                        break;
                    }
                // Low nibbles 14 and 15 have no layout, and they fail the whole read.
                default: {
                        throw new Exception("type invalid");
                    }
            }    
            
            // The flag alone decides whether the trailing auxType byte and auxId short are
            // present.
            if ((type & 0x10) == 0x10) {
                auxType = bis.readByte();
                auxId = bis.readShort();
            }
        } catch (Exception ex) {
            // Any failure, including one from the stream, leaves unchanged without a throws
            // clause.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Builds a tile from a user-panel-tile element in the form writeXml produces. type, page, x, y
     * and renderer are required: non-numeric values make Integer.parseInt throw
     * NumberFormatException, and parseType rejects unknown type names.
     */
    public
    PanelTile(Link layout, Element el) {
        Objects.requireNonNull(layout);
        this.layout = layout;
        
        int temptype = parseType(el.getAttribute("type"));
        int tempPage = Integer.parseInt(el.getAttribute("page"));
        int tempX = Integer.parseInt(el.getAttribute("x"));
        int tempY = Integer.parseInt(el.getAttribute("y"));
        int tempR = Integer.parseInt(el.getAttribute("renderer"));
        
        int tempP = 0; // default
        int temptarget = tempPage; // default
        
        // An id attribute, when present, takes the place of both parmId and destination, and those
        // two attributes are then not read at all.
        if (!el.hasAttribute("id")) {
            if (el.hasAttribute("parmId")) {
                tempP = Integer.parseInt(el.getAttribute("parmId"));
            }  
            if (el.hasAttribute("destination")) {
                temptarget = Integer.parseInt(el.getAttribute("destination"));
            }  
        } else {
            // Types 0 and 3 take id as parmId, and types 2 and 4 take it as destination; for any
            // other type id is ignored and both fields keep their defaults of 0 and page.
            switch (temptype) {
                case 0: {
                    tempP = Integer.parseInt(el.getAttribute("id")); 
                    break;
                    }
                case 2: {
                    temptarget = Integer.parseInt(el.getAttribute("id"));
                    break;
                    }
                case 3: {
                    tempP = Integer.parseInt(el.getAttribute("id"));
                    break;
                    }
                case 4: {
                    temptarget = Integer.parseInt(el.getAttribute("id"));
                    break;
                    }
                default: {
                    // do nothing
                }     
            }
        }
        
        // Absent optional attributes default to 0, the same values that writeXml omits.
        int tempPW = el.hasAttribute("password") ? Integer.parseInt(el.getAttribute("password")) : 0;
        int tempAT = el.hasAttribute("auxType") ? Integer.parseInt(el.getAttribute("auxType")) : 0;
        int tempAI = el.hasAttribute("auxId") ? Integer.parseInt(el.getAttribute("auxId")) : 0;
        
        // Check validity
        validate(temptype, tempPage, tempX, tempY, tempR, tempP, temptarget, tempPW, tempAT, tempAI);

        // Assign values
        this.type = temptype;
        this.page = tempPage;
        this.x = tempX;
        this.y = tempY;
        this.renderer = tempR;
        this.parmId = tempP;
        this.destination = temptarget;
        this.password = tempPW;
        this.auxType = tempAT;
        this.auxId = tempAI;
        this.data = data;
        
        // Only login and units tiles take a data block, decoded with Device.parseBytes; writeXml
        // emits it with Device.formatBytes.
        if (type == 12 || type == 13) {
            if (el.hasAttribute("data")) {
                this.data = Device.parseBytes(el.getAttribute("data"));
            }
        }
    }

    /**
     * Checks each value against the range its field occupies on the wire: 4 bits for x and y; one
     * byte for page, renderer, destination and auxType; a short for parmId, password and auxId;
     * and 5 bits for type, so the aux flag is allowed. The first failure is thrown as a plain
     * Exception through sneakyThrow.
     */
    private
    void validate(int type, int page, int x, int y, 
            int renderer,
            int parmId, 
            int destination,
            int password,
            int auxType,
            int auxId) {
        try {
            if (type < 0 || type > 31) {
                    throw new Exception("type invalid");
            }
            if (page < 0 || page > 255) {
                    throw new Exception("page invalid");
            }
            if (x < 0 || x > 15) {
                    throw new Exception("x invalid");
            }
            if (y < 0 || y > 15) {
                    throw new Exception("y invalid");
            }
            if (renderer < 0 || renderer > 255) {
                    throw new Exception("renderer invalid");
            }
            if (parmId < 0 || parmId > 65535) {
                    throw new Exception("parmId invalid");
            }
            if (destination < 0 || destination > 255) {
                    throw new Exception("destination invalid");
            }
            if (password < 0 || password > 65535) {
                    throw new Exception("password invalid");
            }
            if (auxType < 0 || auxType > 255) {
                    throw new Exception("auxType invalid");
            }
            if (auxId < 0 || auxId > 65535) {
                    throw new Exception("auxId invalid");
            }  
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Only a tile that references a parameter can be compatible; with parmId 0, TileRules is never
     * consulted.
     */
    @Override // PanelTileD
    public 
    boolean isCompatible(Parameter parm) {
        boolean compatible = false;
        if (parmId != 0) {
            compatible = TileRules.isCompatible(parm, this);
        }
        return compatible;
    }
    
    /**
     * Returns a copy of this tile when newParm belongs to the same device object (compared by
     * reference) and its id equals parmId or auxId; otherwise it returns null. In the copy, a
     * matching parmId becomes 0 and a matching auxId clears both auxType and auxId, while all
     * other fields carry over. The copy goes through Link.register and that call's result is
     * returned; an exception is logged and null is returned.
     */
    public
    PanelTile rebind(Parameter newParm) {
        PanelTile newPT = null;
        
        boolean hasX = (newParm.device == this.getDevice() &&  newParm.id  == this.getX());
        boolean hasAuxId = (newParm.device == this.getDevice() && newParm.id == this.getAuxId());

        if (hasX || hasAuxId) {

            try {
                // getRow, getColumn, getRowSpan, getColSpan, getX, getY and getWidthPx return
                // type, x, y, renderer, parmId, destination and password, so these arguments line
                // up with the constructor's parameter order.
                newPT = new PanelTile(layout,
                                this.getRow(),
                                this.getPage(),
                                this.getColumn(),
                                this.getRowSpan(),
                                this.getColSpan(),
                                hasX ? 0 : this.getX(),
                                this.getY(),
                                this.getWidthPx(),
                                hasAuxId ? 0 : this.getAuxType(),
                                hasAuxId ? 0 : this.getAuxId(),
                                this.getData());
                
                newPT = Link.register(newPT);
            } catch (Exception e) {
                Toolbox.logException(e);
            }
        }
        
        return newPT;
    }
    
    @Override // PanelTileD
    public
    boolean isHidden() {
        // Background tiles are the hidden ones; the mask ignores the aux flag.
        return (type & 0x0f) == 11;
    }
    
    @Override // PanelTileD
    public                       
    boolean setSize(int pcol, int prow) {
        if (isHidden()) {
            // destination holds the background's width and height in its two nibbles
            int maxCol = (x + (destination >> 4));
            int maxRow = (y + (destination & 0xf));
            return (pcol >= x && pcol < maxCol &&
                    prow >= y && prow < maxRow);
        } else {
            return false;
        }
    }
       
    /**
     * Writes the tile as one user-panel-tile element and leaves out each optional attribute that
     * holds the default the XML constructor would supply. Reading the output back gives the same
     * fields, except the aux flag bit in type, because typeName masks it.
     */
    @Override // PanelTileD
    public 
    void writeXml(PrintWriter out) {
        // Each attribute prints the closing quote of the one before it and then its own name, and
        // the final " /> closes the last value; any added attribute has to follow the same
        // pattern.
        out.print("\t\t\t<user-panel-tile type=\"");
        out.print(typeName());
        out.print("\" page=\"");
        out.print(page);
        out.print("\" x=\"");
        out.print(x);
        out.print("\" y=\"");
        out.print(y);
        out.print("\" renderer=\"");
        out.print(renderer);

        if (parmId != 0) {
            out.print("\" parmId=\"");
            out.print(parmId);
        }
        if (destination != page) {
            out.print("\" destination=\"");
            out.print(destination);
        }
        if (password != 0) {
            out.print("\" password=\"");
            out.print(password);
        }
        if (auxType != 0) {
            out.print("\" auxType=\"");
            out.print(auxType);
        }            
        if (auxId != 0) {
            out.print("\" auxId=\"");
            out.print(auxId);
        }    
        if (((type & 0xf) == 12 || (type & 0xf) == 13)
                && data != null) {
            out.print("\" data=\"");
            out.print(Device.formatBytes(data));
        }
        out.print("\" />");
    }

    /**
     * Writes the binary record that the ByteStream constructor reads. The header is 0xC0 plus the
     * low type nibble, with 0x10 set only when auxType is nonzero; for example, a background tile
     * (11) with auxType 1 writes 0xDB.
     */
    public
    void write(ByteStream bos) {
            try {
                int tempTypeFlags = 0xc0 | (type & 0xf);
                // The flag depends on auxType only, so auxId reaches the stream only when auxType
                // is nonzero.
                if (auxType != 0) { // only if tile has auxiliary value
                    tempTypeFlags |= 0x10;
                }
                bos.writeByte(tempTypeFlags);
                bos.writeByte(page);

                // Packs x into the high nibble and y into the low one, so x 3 and y 5 give 0x35;
                // the 0-15 ranges from validate keep the two from overlapping.
                int loc = x << 4 | y;
                bos.writeByte(loc); 
                   
                bos.writeByte(renderer);

                // Each case writes the same fields in the same order as the matching case in the
                // ByteStream constructor; changing one side alone breaks reading.
                switch (type & 0xf) { // ignore flag bit
                    case 1: {
                            break;
                        }
                    case 2: {
                            bos.writeByte(destination);
                            break;
                        }
                    case 3: {
                            bos.writeShort(parmId);
                            break;
                        }
                    case 4: {
                            bos.writeByte(destination);
                            bos.writeShort(password);
                            break;
                        }
                    case 5: {
                            bos.writeShort(parmId);
                            bos.writeByte(destination);
                            break;
                        }
                    case 6: {
                            bos.writeShort(parmId);
                            bos.writeShort(password);
                            break;
                        }
                    case 7: {
                            bos.writeShort(parmId);
                            bos.writeByte(destination);
                            bos.writeShort(password);
                            break;
                    }
                    case 0: {
                            bos.writeShort(parmId);
                            break;
                        }
                    case 8: {
                            break;
                        }
                    case 9: {
                            bos.writeShort(parmId);
                            bos.writeByte(destination);
                            break;
                        }
                    case 10: {
                            bos.writeShort(parmId);
                            bos.writeByte(destination);
                            bos.writeShort(password);
                            break;
                        }
                    case 11: {
                            bos.writeByte(destination);
                            bos.writeShort(password);
                            break;
                        }
                    case 12: {
                            bos.writeBytes(data);
                            break;
                        }
                    case 13: {
                            bos.writeBytes(data);
                            break;
                        }
                    // Low nibbles 14 and 15 have no layout and abort the write after the four
                    // header bytes have already been written.
                    default: {
                            throw new Exception("type invalid");
                        }
                }

                if (auxType != 0) { // only if tile has auxiliary value
                    bos.writeByte(auxType);
                    bos.writeShort(auxId);
                }
            } catch (Exception ex) {
                throw sneakyThrow(ex);
            }
    }

    /**
     * Maps an XML type name to its type number 0-13, the reverse of typeName; an unknown name
     * throws, which ends the XML constructor.
     */
    private
    int parseType(String type) {
        try {
            if (type.equals("parameter")) {
                return 0;
            } else if (type.equals("device")) {
                return 1;
            } else if (type.equals("page-link")) {
                return 2;
            } else if (type.equals("parameter-on-graphic")) {
                return 3;
            } else if (type.equals("page-link-password")) {
                return 4;
            } else if (type.equals("parameter-page-link")) {
                return 5;
            } else if (type.equals("parameter-password")) {
                return 6;
            } else if (type.equals("parameter-page-link-password")) {
                return 7;
            } else if (type.equals("graphic")) {
                return 8;
            } else if (type.equals("parameter-on-graphic-page-link")) {
                return 9;
            } else if (type.equals("parameter-on-graphic-page-link-password")) {
                return 10;
            } else if (type.equals("background")) {
                return 11;
            } else if (type.equals("login")) {
                return 12;
            } else if (type.equals("units")) {
                return 13;
            } else {
                throw new Exception("type invalid");
            }
         } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Gives the XML name for the low type nibble, so the aux flag never affects it; 14 and 15 give
     * invalid, which parseType rejects on reading.
     */
    private
    String typeName() {
        switch (type & 0xf) { // Mask upper bits
            case 1: {
                return "device";
            }
            case 2: {
                return "page-link";
            }
            case 3: {
                return "parameter-on-graphic";
            }
            case 4: {
                return "page-link-password";
           }
            case 5: {
                return "parameter-page-link";
            }
            case 6: {
                return "parameter-password";
            }
            case 7: {
                return "parameter-page-link-password";
            }
            case 0: {
                return "parameter";
            }
            case 8: {
                return "graphic";
            }
            case 9: {
                return "parameter-on-graphic-page-link";
            }
            case 10: {
                return "parameter-on-graphic-page-link-password";
            }
            case 11: {
                return "background";
            }
            case 12: {
                return "login";
            }    
            case 13: {
                return "units";
            }    
            default: {
                return "invalid";
            }
        }
    }
    
    /**
     * Reaches the device through the layout's owner; describe, equals and hashCode all rely on
     * this.
     */
    @Override // PanelTileD
    public
    Device getDevice() {
        return layout.owner.device;
    }
        
    /**
     * Returns the full type field, which includes the 0x10 flag on tiles read from a stream.
     */
    @Override // PanelTileD
    public
    int getRow() {
        return type;
    }
    
    @Override // PanelTileD
    public
    int getPage() {
        return page;
    }

    /**
     * Returns x, the grid column.
     */
    @Override // PanelTileD
    public
    int getColumn() {
        return x;
    }
    
    /**
     * Returns y, the grid row.
     */
    @Override // PanelTileD
    public
    int getRowSpan() {
        return y;
    }
    
    /**
     * Moves the tile; all three values are checked before any is assigned, so an out-of-range
     * argument leaves the position unchanged.
     */
    @Override // PanelTileD
    public
    void setPosition(int newPage, int newCol, int newRow) {
        try {
            if (newPage < 0 || newPage > 255) {
                    throw new Exception("page invalid");
            }
            if (newCol < 0 || newCol > 15) {
                    throw new Exception("x invalid");
            }
            if (newRow < 0 || newRow > 15) {
                    throw new Exception("y invalid");
            }

            page = newPage;
            x = newCol;
            y = newRow;
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns parmId, which is 0 when the tile shows no parameter.
     */
    @Override // PanelTileD
    public
    int getX() {
        return parmId;
    }
        
    /**
     * Returns destination, which on a background tile holds the width and height nibbles that
     * setSize reads.
     */
    @Override // PanelTileD
    public
    int getY() {
        return destination;
    }
       
    /**
     * Overwrites destination with a value in 0-255; on a background tile this changes the area
     * that setSize tests.
     */
    @Override // PanelTileD
    public
    void setStyle(int newStyle) {
        try {
            if (newStyle < 0 || newStyle > 255) {
                throw new Exception("destination invalid");
            }
            destination = newStyle;
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }
        
    /**
     * Returns password; describe shows 65535 as a confirmation and 0 as no passcode.
     */
    @Override // PanelTileD
    public
    int getWidthPx() {
        return password;
    }
        
    /**
     * Returns renderer.
     */
    @Override // PanelTileD
    public 
    int getColSpan() {
        return renderer;
    }
        
    @Override // PanelTileD
    public
    int getAuxId() {
        return auxId;
    }
        
    @Override // PanelTileD
    public 
    int getAuxType() {
        return auxType;
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller also affect this tile's
     * equals and hashCode.
     */
    @Override // PanelTileD
    public
    byte[] getData() {
        return data;
    }

    /**
     * Stores the given array reference without checking the type; write and writeXml use it only
     * for login and units tiles.
     */
    @Override // PanelTileD
    public
    void setData(byte[] newData) {
        data = newData;
    }

    /**
     * Builds a one-line summary for the user: the position, then a renderer name and the details
     * that fit the type, then any auxiliary binding. Types 0, 5, 6 and 7 take the renderer name
     * from TileRules, the other renderer-bearing types take it from TileLabels, and types 11-13
     * use fixed text.
     */
    @Override // PanelTileD
    public
    String describe() {
        StringBuffer buf = new StringBuffer();
        buf.append(" page ");
        buf.append(page);
        buf.append(" @ (");
        buf.append(x);
        buf.append(", ");
        buf.append(y);
        buf.append(") ");

        switch (type & 0xf) { // Mask upper bits
            case 0: {
                buf.append(TileRules.getRendererName(renderer));
                appendParm(buf);
                break;
            }
            case 1: {
                buf.append(TileLabels.getRendererName(renderer));
                buf.append(Toolbox.getString("LINKING_TO_DEV"));
                break;
            }
            case 2: {
                buf.append(TileLabels.getRendererName(renderer));
                appendDestination(buf);
                appendPasscode(buf);
                break;
            }
            case 3: {
                buf.append(TileLabels.getRendererName(renderer));
                appendParm(buf);
                break;
            }
            case 4: {
                buf.append(TileLabels.getRendererName(renderer));
                appendDestination(buf);
                appendPasscode(buf);
                break;
            }
            case 5: {
                buf.append(TileRules.getRendererName(renderer));
                appendParm(buf);
                appendDestination(buf);
                break;
            }
            case 6: {
                buf.append(TileRules.getRendererName(renderer));
                appendParm(buf);
                appendPasscode(buf);
                break;
            }
            case 7: {
                buf.append(TileRules.getRendererName(renderer));
                appendParm(buf);
                appendDestination(buf);
                appendPasscode(buf);
                break;
            }
            case 8: {
                buf.append(TileLabels.getRendererName(renderer));
                break;
            }
            case 9: {
                buf.append(TileLabels.getRendererName(renderer));
                appendParm(buf);
                appendDestination(buf);
                break;
            }
            case 10: {
                buf.append(TileLabels.getRendererName(renderer));
                appendParm(buf);
                appendDestination(buf);
                appendPasscode(buf);
                break;
            }
            case 11: {
                buf.append("Background Tile");
                break;
            }
            case 12: {
                buf.append("Login Tile");
                break;
            }
            case 13: {
                buf.append("Display Units Tile");
                break;
            }
            // Reached only for nibbles 14 and 15; the text shows the full type, including any flag
            // bit.
            default: {
                buf.append("unknown type "
                        +type);
            }
        }
        appendAux(buf);
        return buf.toString();
    }
    
    /**
     * Appends whatever getParameter returns for parmId, converted by string append.
     */
    private
    void appendParm(StringBuffer buf) {
        buf.append(" ");
        buf.append(Toolbox.getString("WITH"));
        buf.append(" ");
        buf.append(getDevice().getParameter(parmId));
        buf.append(" ");
    }
    
    /**
     * Adds a link target only when destination differs from page.
     */
    private
    void appendDestination(StringBuffer buf) {
        if (page != destination) {
            buf.append(" ");
            buf.append(Toolbox.getString("LINKING_TO"));
            buf.append(" ");
            buf.append(destination);
            buf.append(" ");
        }
    }
    
    /**
     * 65535 is printed as a confirmation without a number, 0 prints nothing, and any other value
     * is shown as the passcode.
     */
    private
    void appendPasscode(StringBuffer buf) {
        if (password == 65535) {
            buf.append(Toolbox.getString("WITH_CONFIRMATION"));
            buf.append(" ");
        } else if (password != 0) {
            buf.append(Toolbox.getString("WITH_PASSCODE"));
            buf.append(" ");
            buf.append(password);
            buf.append(" ");
        }
    }

    /**
     * Appends the auxiliary binding only when auxId is nonzero, so an auxType with auxId 0 is not
     * shown.
     */
    private
    void appendAux(StringBuffer buf) {
        if (auxId != 0) {
            buf.append(", ");
            buf.append(auxTypeName());
            buf.append(" ");
            buf.append(Toolbox.getString("WITH"));
            buf.append(" ");
            buf.append(getDevice().getParameter(auxId));
            buf.append(" ");
        }
    }
    
    /**
     * Names auxType values 0-5; any other value prints as Unknown followed by the number.
     */
    private
    String auxTypeName() {
        switch (auxType) {
            case 0: {
                return "None";
            }
            case 1: {
                return "Hide Tile";
            }
            case 2: {
                return "Disable Tile";
            }
            case 3: {
                return "Body Color";
            }
            case 4: {
                return "Outer Color";
            }
             case 5: {
                return "Inner Color";
            }
            default: {
                return "Unknown " + auxType;
            }
        }
    }

    /**
     * Appends every field whatever the type, unlike describe, plus the device and the data bytes
     * when present; toString uses it.
     */
    public
    void appendDescription(StringBuffer buf) {
        buf.append("Panel Tile (");
        buf.append(typeName());
        buf.append(") page ");
        buf.append(page);
        buf.append(" @ (");
        buf.append(x);
        buf.append(", ");
        buf.append(y);
        buf.append(")");
        buf.append("; renderer = ");
        buf.append(renderer);
        buf.append("; parmId = ");
        buf.append(parmId);
        buf.append("; destination = ");
        buf.append(destination);
        buf.append("; password = ");
        buf.append(password);
        buf.append("; auxType = ");
        buf.append(auxType);
        buf.append("; auxId = ");
        buf.append(auxId);
        buf.append("; device = ");
        buf.append(getDevice());
        if (data != null) {
            buf.append("; data = ");
            buf.append(Device.formatBytes(data));
        }
    }

    @Override // Object
    public
    String toString() {
        StringBuffer buf = new StringBuffer();
        appendDescription(buf);
        return buf.toString();
    }

    /**
     * Adds the parameter for parmId to set, and skips the tile when parmId is 0, the device is
     * null or the device returns null for that id.
     */
    private
    void addParameters(HashSet set) {
        if (parmId != 0) {
            Parameter parm = null;
            Device device = getDevice();
            if (device != null) {
                parm = device.getParameter(parmId);
            }
            if (parm != null) {
                set.add(parm);
            }
        }
    }

    /**
     * Two tiles are equal when their devices are equal and every field matches, with data compared
     * by content. type is compared in full, so a stream-read tile with the aux flag differs from
     * an otherwise identical tile without it.
     */
    @Override // Object
    public
    boolean equals(Object o) {
        if (!(o instanceof PanelTile)) {
            return false;
        }

        PanelTile pt = (PanelTile)o;

        if (!getDevice().equals(pt.getDevice())) {
            return false;
        }
        if (type != pt.type) {
            return false;
        }
        if (page != pt.page) {
            return false;
        }
        if (x != pt.x) {
            return false;
        }
        if (y != pt.y) {
            return false;
        }
        if (renderer != pt.renderer) {
            return false;
        }
        if (parmId != pt.parmId) {
            return false;
        }
        if (destination != pt.destination) {
            return false;
        }
        if (password != pt.password) {
            return false;
        }
        if (auxType != pt.auxType) {
            return false;
        }
        if (auxId != pt.auxId) {
            return false;
        }
        if (!Arrays.equals(data, pt.data)) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same fields that equals compares; each step computes 37 * (629 + hash) + field in
     * wrapping int arithmetic. With a device hash of 0 and type 2, the first step gives 37 * 629 +
     * 2 = 23275.
     */
    @Override // Object
    public
    int hashCode() {
        int hash = getDevice().hashCode();
        hash = 37 * (629 + hash) + type;
        hash = 37 * (629 + hash) + page;
        hash = 37 * (629 + hash) + x;
        hash = 37 * (629 + hash) + y;
        hash = 37 * (629 + hash) + renderer;
        hash = 37 * (629 + hash) + parmId;
        hash = 37 * (629 + hash) + destination;
        hash = 37 * (629 + hash) + password;
        hash = 37 * (629 + hash) + auxType;
        hash = 37 * (629 + hash) + auxId;
        hash = 37 * (629 + hash) + Arrays.hashCode(data);
        return hash;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static
    <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception leaves as it is. At
        // call sites T is inferred as RuntimeException, which lets callers skip a throws clause,
        // and the declared return type only serves the throw sneakyThrow(ex) form, since the
        // method never returns.
        throw (T) thrown;
    }
}
