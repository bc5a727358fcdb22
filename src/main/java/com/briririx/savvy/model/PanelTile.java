/*
 * Holds one tile of a user panel: a type code, page, grid position and renderer, plus fields that
 * depend on the type (parameter id, destination page, password, aux pair, raw data). A tile is
 * built from explicit values, read from a compact binary record, or parsed from an XML element,
 * and writeBinary and writeXml write it back in matching layouts. The low four bits of type choose
 * which fields a binary record carries, and bit 4 marks a trailing aux pair. The owning
 * DefaultUserData supplies the device, which is used for parameter lookups, naming, equality and
 * hashing.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelLinkTile;
import com.briririx.savvy.panel.PTMeter;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * Equality and hashing cover the owning device plus every field, with data compared by content, so
 * tiles match only when all values agree.
 */
public class PanelTile implements UserData.PanelTileD {
    
    /**
     * Holds up to five bits. The low nibble picks the tile kind, 0 through 13, and bit 4 flags the
     * aux pair. Only the binary reader can leave bit 4 set, since typeFromName yields 0 through
     * 13.
     */
    int type;
    /**
     * Also the default destination: both readers start destination at page, and writeXml omits
     * destination when the two are equal.
     */
    int page;
    /**
     * Limited to 0..15 because writeBinary packs x and y into the two nibbles of one byte.
     */
    private int x;
    private int y;
    private int renderer;
    int parmId = 0;
    /**
     * For link kinds this is the target page. Background tiles store their size here instead, as
     * width in the high nibble and height in the low nibble.
     */
    int destination = 0;
    /**
     * A 16-bit value where 0 means none; getName shows 0xFFFF as a confirmation prompt rather than
     * a number.
     */
    int password = 0;
    private int auxType = 0;
    private int auxId = 0;
    /**
     * Read and written only for kinds 12 and 13, and null for every other kind unless setData
     * assigns it.
     */
    private byte[] data = null;
    
    /**
     * getDevice reads panel.owner.device, so naming, equality and hashing all depend on this
     * owner.
     */
    final DefaultUserData panel;
    
    /**
     * checkRanges runs before any field is assigned, so an out-of-range value throws before this
     * tile's fields take the given values. The data array is stored as given, without checks.
     */
    public PanelTile(DefaultUserData panel, int type, int page, int x, int y, int renderer, int parmId, int destination, int password, int auxType, int auxId, byte[] data) throws Exception {
        this.panel = panel;
        
        checkRanges(type,  page,  x,  y,  renderer,  parmId,  destination,  password,  auxType,  auxId);
        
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
    
    public PanelTile(DefaultUserData panel, ExportBuffer in) throws Exception {
        this.panel = panel;
        
        // The lead byte packs a fixed marker in its top three bits, the aux flag in bit 4 and the
        // kind in the low nibble.
        int typeByte = in.readUByte();
        // Takes effect only when assertions are enabled; otherwise a wrong marker passes silently.
        assert ((typeByte & 0xE0) == 0xC0);
        // Masking with 0x1F keeps bit 4, so the aux test below can use type directly. For example,
        // lead byte 0xD4 gives type 0x14: kind 4 with an aux pair.
        type = typeByte & 0x1F;
        page = in.readUByte();
        // Example: a position byte of 0x3A gives x 3 and y 10.
        int posByte = in.readUByte();
        x = posByte >>> 4;
        y = posByte & 0x0F;
        renderer = in.readUByte();
        // Only kinds that carry a destination overwrite this default.
        destination = page;
        
        // The order of reads in each case must match writeBinary's writes exactly, or every later
        // field shifts. Example: type 0x15 reads a parameter id, then a destination byte, then the
        // aux byte and short.
        switch (type & 0x0F) {
            case 0:
                // parm only
                parmId = in.readUShort();
                break;
            case 1:
            case 8:
                // nothing
                break;
            case 2:
                // destination only
                destination = in.readUByte();
                break;
            case 3:
                // parm only
                parmId = in.readUShort();
                break;
            case 4:
                // destination and passcode
                destination = in.readUByte();
                password = in.readUShort();
                break;
            case 5:
                // parm and destination
                parmId = in.readUShort();
                destination = in.readUByte();
                break;
            case 6:
                // parm and passcode
                parmId = in.readUShort();
                password = in.readUShort();
                break;
            case 7:
                // parm, destination, and passcode
                parmId = in.readUShort();
                destination = in.readUByte();
                password = in.readUShort();
                break;
            case 9:
                // parm and destination
                parmId = in.readUShort();
                destination = in.readUByte();
                break;
            case 10:
                // parm, destination, and passcode
                parmId = in.readUShort();
                destination = in.readUByte();
                password = in.readUShort();
                break;
            case 11:
                // destination and passcode
                destination = in.readUByte();
                password = in.readUShort();
                break;
            case 12:
            case 13:
                // Login and units kinds carry only the byte array, so their parmId, destination
                // and password stay at their defaults.
                data = in.readByteArray();
                break;
            default:
                // Low nibbles 14 and 15 are rejected here, so a tile read from binary always has a
                // kind between 0 and 13.
                throw new Exception("type invalid");
        }
        
        // The aux pair is present only when bit 4 of the lead byte is set. writeBinary sets that
        // bit when auxType is non-zero or type carries it, and then writes the pair.
        if ((type & 0x10) == 0x10) {
            auxType = in.readUByte();
            auxId = in.readUShort();
        }
    }
    
    /**
     * The page, x, y and renderer attributes are required. DOM getAttribute returns an empty
     * string for a missing attribute, and Integer.parseInt then throws NumberFormatException.
     */
    public PanelTile(DefaultUserData panel, Element tileElement) throws Exception {
        this.panel = panel;
        
        int type      = typeFromName(tileElement.getAttribute("type"));
        int page      = Integer.parseInt(tileElement.getAttribute("page"));
        int x         = Integer.parseInt(tileElement.getAttribute("x"));
        int y         = Integer.parseInt(tileElement.getAttribute("y"));
        int renderer  = Integer.parseInt(tileElement.getAttribute("renderer"));
        
        int parmId=0;
        // Defaulting to page lets a destination omitted by writeXml read back as the same value.
        int destination=page;
        
        // When an id attribute is present, any parmId or destination attributes are ignored.
        if (! tileElement.hasAttribute("id")) {
            if (tileElement.hasAttribute("parmId"))
                parmId = Integer.parseInt(tileElement.getAttribute("parmId"));
            if (tileElement.hasAttribute("destination"))
                destination = Integer.parseInt(tileElement.getAttribute("destination"));
        } else {
            // a single id attribute holds either the parameter id or the destination, depending on type
            switch (type) {
                case 0:
                case 3:
                    parmId = Integer.parseInt(tileElement.getAttribute("id"));
                    break;
                case 2:
                case 4:
                    destination = Integer.parseInt(tileElement.getAttribute("id"));
                    break;
            }
        }
        
        // password, auxType and auxId default to 0 when absent, since writeXml omits them when
        // zero.
        int password  = tileElement.hasAttribute("password") ? Integer.parseInt(tileElement.getAttribute("password")) : 0;
        int auxType   = tileElement.hasAttribute("auxType") ? Integer.parseInt(tileElement.getAttribute("auxType")) : 0;
        int auxId     = tileElement.hasAttribute("auxId") ? Integer.parseInt(tileElement.getAttribute("auxId")) : 0;
        
        // this.data still holds its null initializer here, so data is set only by the hex
        // attribute after the checks.
        byte[] data = this.data;
        
        // Same validation as the explicit-value constructor, applied before any field is assigned.
        checkRanges(type,  page,  x,  y,  renderer,  parmId,  destination,  password,  auxType,  auxId);
        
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
        
        // Data is accepted only for kinds 12 and 13, and is parsed after the range checks without
        // any length limit.
        if ((type == 12) || (type == 13)) if (tileElement.hasAttribute("data")) this.data = Device.parseHexBytes(tileElement.getAttribute("data"));
    }
    
    /**
     * The limits mirror the binary field widths: five bits for type, a nibble each for x and y, a
     * byte for page, renderer, destination and auxType, and 16 bits for parmId, password and
     * auxId. The first field that fails names itself in the exception message.
     */
    private void checkRanges(int type, int page, int x, int y, int renderer, int parmId, int destination, int password, int auxType, int auxId) throws Exception {
        if ((type < 0) || (type > 0x1F)) throw new Exception("type invalid");
        if ((page < 0) || (page > 0xFF)) throw new Exception("page invalid");
        if ((x < 0) || (x > 0x0F)) throw new Exception("x invalid");
        if ((y < 0) || (y > 0x0F)) throw new Exception("y invalid");
        if ((renderer < 0) || (renderer > 0xFF)) throw new Exception("renderer invalid");
        if ((parmId < 0) || (parmId > 0xFFFF)) throw new Exception("parmId invalid");
        if ((destination < 0) || (destination > 0xFF)) throw new Exception("destination invalid");
        if ((password < 0) || (password > 0xFFFF)) throw new Exception("password invalid");
        if ((auxType < 0) || (auxType > 0xFF)) throw new Exception("auxType invalid");
        if ((auxId < 0) || (auxId > 0xFFFF)) throw new Exception("auxId invalid");
    }
    
    /**
     * Determine if this tile is using the given parameter.
     */
    @Override
    public boolean usesParameter(Parameter p) {
        // A parmId of 0 means no parameter, so PTMeter is consulted only for tiles that reference
        // one.
        if (this.parmId != 0) {
            return PTMeter.isPartOf(p, this);
        } else {
            return false;
        }
    }
    
    /**
     * Create a copy of this tile based on the parameter, if it is one that could be used based on device ID or ID of a linked parameter.
     * Except for any matching references, the copy will be identical to the source.
     */
    public PanelTile copyForParameter(Parameter p) {
        // Devices are compared by reference. Both flags can be true when parmId equals auxId, and
        // then both references are cleared in the copy.
        boolean isParm = (p.device == getDevice()) && (p.id == getParmId()),
                isLinked = (p.device == getDevice()) && (p.id == getAuxId());
        
        PanelTile copy = null;
        // Returns null when the parameter matches neither reference. Example: with parmId 12,
        // auxId 40 and p.id 40 on the same device, the copy keeps parmId 12 and has auxType and
        // auxId set to 0.
        if (isParm || isLinked) {
            try {
                copy = new PanelTile(
                        panel,
                        getType(),
                        getIndex(),
                        getX(),
                        getY(),
                        getRenderer(),
                        (isParm) ? 0 : getParmId(),
                        getDestination(),
                        getPassword(),
                        (isLinked) ? 0 : getAuxType(),
                        (isLinked) ? 0 : getAuxId(),
                        getData()
                );
                // The canonical tile replaces the constructed one. If the constructor throws, copy
                // stays null and the exception is only logged. The constructed copy shares this
                // tile's data array reference.
                copy = DefaultUserData.canonicalTile(copy);
            } catch (Exception ex) {
                Toolbox.logException(ex);
            }
        }
        
        return copy;
    }
    
    /**
     * The tile is a background if its type is 0x0B.
     */
    @Override
    public boolean isBackground() {
        // The low nibble is masked, so a background tile with the aux bit set, such as 0x1B, still
        // counts.
        return ((type & 0x0F) == 0x0B);
    }
    
    /**
     * Is the given point within the bounds of this tile?
     * Always return false for non-background tiles.
     */
    @Override
    public boolean containsPoint(int x, int y) {
        /* Only background tiles are treated this way; they use the
         * destination member to hold their size.
         */
        
        if (! isBackground()) return false;
        
        /* widthHeight: high nibble = width, low nibble = height
         */
        int widthHeight = destination;
        
        int tileX = this.x;
        int tileY = this.y;
        // Example: x 2, y 3 and destination 0x42 give width 4 and height 2, so the tile covers
        // columns 2 to 5 and rows 3 to 4.
        int tileEndX = tileX + (widthHeight >> 4);
        int tileEndY = tileY + (widthHeight & 0x0F);
        
        // The bounds are half-open, so a point at column tileEndX or row tileEndY falls outside.
        return (x >= tileX && x < tileEndX && y >= tileY && y < tileEndY);
    }
    
    @Override
    public void writeXml(PrintWriter out) {
        // Attributes that equal their reader defaults are omitted, so the XML constructor can
        // rebuild the same field values. The aux bit is not written itself; the aux pair travels
        // as attributes.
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
        // The attribute is compared with page rather than 0 because the XML reader defaults
        // destination to page.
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
        // Like typeName, this tests the masked type, so a units or login tile with bit 4 set
        // also writes its data attribute.
        if ((((type & 0x0F) == 12) || ((type & 0x0F) == 13)) && (data != null)) {
            out.print("\" data=\"");
            out.print(Device.hexDump(data));
        }
        // The element closes itself and no newline is printed, so the caller handles line breaks.
        out.print("\" />");
    }
    
    public void writeBinary(ExportBuffer out) throws Exception {
        // 0xC0 is the marker that the binary reader asserts in the top three bits.
        int typeByte = 0xC0;
        // Example: type 4 with auxType 2 gives 0xC4, then 0xD4 once the aux bit is added below.
        typeByte |= type;
        // The aux bit is forced on when auxType is non-zero. Because type may already contain bit
        // 4, the bit can also appear with auxType 0; the aux pair is then still written, as the
        // reader expects.
        if (auxType != 0) typeByte |= 0x10;
        out.writeUByte(typeByte);
        out.writeUByte(page);
        // Depends on x and y staying within 0..15, which both constructors and setPosition
        // enforce. Otherwise the nibbles would overlap.
        out.writeUByte((x << 4) | y);
        out.writeUByte(renderer);
        
        // Must list the same fields in the same order as the reader's switch for each kind.
        switch (type & 0x0F) {
            case 0:
                out.writeUShort(parmId);
                break;
            case 1:
            case 8:
                // nothing for this data member
                break;
            case 2:
                out.writeUByte(destination);
                break;
            case 3:
                out.writeUShort(parmId);
                break;
            case 4:
                out.writeUByte(destination);
                out.writeUShort(password);
                break;
            case 5:
                out.writeUShort(parmId);
                out.writeUByte(destination);
                break;
            case 6:
                out.writeUShort(parmId);
                out.writeUShort(password);
                break;
            case 7:
                out.writeUShort(parmId);
                out.writeUByte(destination);
                out.writeUShort(password);
                break;
            case 9:
                out.writeUShort(parmId);
                out.writeUByte(destination);
                break;
            case 10:
                out.writeUShort(parmId);
                out.writeUByte(destination);
                out.writeUShort(password);
                break;
            case 11:
                out.writeUByte(destination);
                out.writeUShort(password);
                break;
            case 12:
            case 13:
                out.writeByteArray(data);
                break;
            default:
                throw new Exception("type invalid");
        }
        
        // The aux pair is written only when the lead byte has bit 4 set. So a tile with a non-zero
        // auxId but an auxType of 0 and no bit 4 in type writes no aux pair.
        if ((typeByte & 0x10) != 0) {
            out.writeUByte(auxType);
            out.writeUShort(auxId);
        }
    }
    
    /**
     * Inverse of typeName for kinds 0 through 13. Any other name throws, which makes the XML
     * constructor fail.
     */
    private int typeFromName(String typeName) throws Exception {
        if (typeName.equals("parameter")) return 0;
        if (typeName.equals("device")) return 1;
        if (typeName.equals("page-link")) return 2;
        if (typeName.equals("parameter-on-graphic")) return 3;
        if (typeName.equals("page-link-password")) return 4;
        if (typeName.equals("parameter-page-link")) return 5;
        if (typeName.equals("parameter-password")) return 6;
        if (typeName.equals("parameter-page-link-password")) return 7;
        if (typeName.equals("graphic")) return 8;
        if (typeName.equals("parameter-on-graphic-page-link")) return 9;
        if (typeName.equals("parameter-on-graphic-page-link-password")) return 10;
        if (typeName.equals("background")) return 11;
        if (typeName.equals("login")) return 12;
        if (typeName.equals("units")) return 13;
        throw new Exception("type invalid");
    }
    
    /**
     * Low nibbles 14 and 15 produce "invalid", a name that typeFromName rejects when read back.
     */
    private String typeName() {
        switch (type & 0x0F) {
            case 0:
                return "parameter";
            case 1:
                return "device";
            case 2:
                return "page-link";
            case 3:
                return "parameter-on-graphic";
            case 4:
                return "page-link-password";
            case 5:
                return "parameter-page-link";
            case 6:
                return "parameter-password";
            case 7:
                return "parameter-page-link-password";
            case 8:
                return "graphic";
            case 9:
                return "parameter-on-graphic-page-link";
            case 10:
                return "parameter-on-graphic-page-link-password";
            case 11:
                return "background";
            case 12:
                return "login";
            case 13:
                return "units";
            default:
                return "invalid";
        }
    }
    
    // Defined in PanelTileD
    @Override
    public Device getDevice() {return panel.owner.device;}
    @Override
    public int getType() {return type;}
    /**
     * getIndex and getLink both return page; getSecondaryLink returns destination.
     */
    @Override
    public int getIndex() {return page;}
    @Override
    public int getX() {return x;}
    @Override
    public int getY() {return y;}
    /**
     * Every argument is checked before any is assigned, so a failed call leaves the position
     * unchanged.
     */
    @Override
    public void setPosition(int page, int x, int y) throws Exception {
        if (page < 0 || page > 0xFF) throw new Exception("page invalid");
        if (x < 0 || x > 0x0F) throw new Exception("x invalid");
        if (y < 0 || y > 0x0F) throw new Exception("y invalid");
        this.page = page;
        this.x = x;
        this.y = y;
    }
    @Override
    public int getParmId() {return parmId;}
    @Override
    public int getDestination() {return destination;}
    @Override
    public void setDestination(int destination) throws Exception {
        // Uses the same byte limit as checkRanges. For background tiles this value also sets the
        // size used by containsPoint.
        if (destination < 0 || destination > 0xFF) throw new Exception("destination invalid");
        this.destination = destination;
    }
    @Override
    public int getLink() {return page;}
    @Override
    public int getSecondaryLink() {return destination;}
    @Override
    public int getAuxType() {return auxType;}
    @Override
    public int getAuxId() {return auxId;}
    @Override
    public int getRenderer() {return renderer;}
    @Override
    public int getPassword() {return password;}
    @Override
    public byte[] getData() {return data;}
    /**
     * Stores the reference without checks, and writeBinary then writes it for kinds 12 and 13.
     */
    @Override
    public void setData(byte[] data) {this.data = data;}
    @Override
    public String getName() {
        // Builds a display label from position, a renderer name, and localized phrases chosen by
        // kind. Unlike describeTo, this label shows only the fields that matter for the kind.
        StringBuffer name = new StringBuffer();

        name.append(" page ");
        name.append(page);
        name.append(" @ (");
        name.append(x);
        name.append(", ");
        name.append(y);
        name.append(") ");
        
        // Kinds 0, 5, 6 and 7 take renderer names from PTMeter; the other link and graphic kinds
        // take them from PanelLinkTile.
        switch (type & 0x0F) {
            case 0:
                name.append(PTMeter.getRendererName(renderer));
                appendParameter(name);
                break;
            case 1:
                name.append(PanelLinkTile.rendererName(renderer));
                name.append(Toolbox.getString("LINKING_TO_DEV"));
                break;
            case 2:
                name.append(PanelLinkTile.rendererName(renderer));
                appendDestination(name);
                appendPasscode(name);
                break;
            case 3:
                name.append(PanelLinkTile.rendererName(renderer));
                appendParameter(name);
                break;
            case 4:
                name.append(PanelLinkTile.rendererName(renderer));
                appendDestination(name);
                appendPasscode(name);
                break;
            case 5:
                name.append(PTMeter.getRendererName(renderer));
                appendParameter(name);
                appendDestination(name);
                break;
            case 6:
                name.append(PTMeter.getRendererName(renderer));
                appendParameter(name);
                appendPasscode(name);
                break;
            case 7:
                name.append(PTMeter.getRendererName(renderer));
                appendParameter(name);
                appendDestination(name);
                appendPasscode(name);
                break;
            case 8:
                name.append(PanelLinkTile.rendererName(renderer));
                break;
            case 9:
                name.append(PanelLinkTile.rendererName(renderer));
                appendParameter(name);
                appendDestination(name);
                break;
            case 10:
                name.append(PanelLinkTile.rendererName(renderer));
                appendParameter(name);
                appendDestination(name);
                appendPasscode(name);
                break;
            case 11:
                name.append("Background Tile");
                break;
            case 12:
                name.append("Login Tile");
                break;
            case 13:
                name.append("Display Units Tile");
                break;
            default:
                name.append("unknown type " + type);
        }
        
        // Aux text is added for every kind, but only when auxId is non-zero.
        appendAux(name);
        
        return name.toString();
    }
    
    /**
     * Looks up parmId on the owning device and appends the result between localized spacing words.
     */
    private void appendParameter(StringBuffer name) {
        name.append(" ");
        name.append(Toolbox.getString("WITH"));
        name.append(" ");
        name.append(getDevice().getParameter(parmId));
        name.append(" ");
    }
    
    /**
     * Adds nothing when destination equals page, matching the default both readers use.
     */
    private void appendDestination(StringBuffer name) {
        if (page != destination) {
            name.append(" ");
            name.append(Toolbox.getString("LINKING_TO"));
            name.append(" ");
            name.append(destination);
            name.append(" ");
        }
    }
    
    /**
     * 0xFFFF is shown as a confirmation prompt, any other non-zero value as the passcode itself,
     * and 0 adds nothing.
     */
    private void appendPasscode(StringBuffer name) {
        if (password == 0xFFFF) {
            name.append(Toolbox.getString("WITH_CONFIRMATION"));
            name.append(" ");
        } else if (password != 0) {
            name.append(Toolbox.getString("WITH_PASSCODE"));
            name.append(" ");
            name.append(password);
            name.append(" ");
        }
    }
    
    /**
     * Keyed on auxId, not auxType, so an auxId with auxType 0 still appears, labeled "None".
     */
    private void appendAux(StringBuffer name) {
        if (auxId != 0) {
            name.append(", ");
            name.append(auxTypeName());
            name.append(" ");
            name.append(Toolbox.getString("WITH"));
            name.append(" ");
            name.append(getDevice().getParameter(auxId));
            name.append(" ");
        }
    }
    
    /**
     * Codes above 5 are labeled with their number rather than rejected.
     */
    private String auxTypeName() {
        switch (auxType) {
            case 0: return "None";
            case 1: return "Hide Tile";
            case 2: return "Disable Tile";
            case 3: return "Body Color";
            case 4: return "Outer Color";
            case 5: return "Inner Color";
            default: return "Unknown " + auxType;
        }
    }
    
    /**
     * Writes every field regardless of kind, plus the device and a hex dump of data when present,
     * for diagnostics. toString uses this output.
     */
    public void describeTo(StringBuffer out) {
        out.append("Panel Tile (");
        out.append(typeName());
        out.append(") page ");
        out.append(page);
        out.append(" @ (");
        out.append(x);
        out.append(", ");
        out.append(y);
        out.append(")");
        out.append("; renderer = ");
        out.append(renderer);
        out.append("; parmId = ");
        out.append(parmId);
        out.append("; destination = ");
        out.append(destination);
        out.append("; password = ");
        out.append(password);
        out.append("; auxType = ");
        out.append(auxType);
        out.append("; auxId = ");
        out.append(auxId);
        out.append("; device = ");
        out.append(getDevice());
        if (data != null) {
            out.append("; data = ");
            out.append(Device.hexDump(data));
        }
    }
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        describeTo(buf);
        return buf.toString();
    }

    /**
     * Adds the parameter only when parmId is non-zero, the device exists and the lookup returns a
     * value. The HashSet keeps duplicates out of the result.
     */
    private void collectParameters(HashSet<Parameter> result) {
        if (parmId != 0) {
            Parameter p = null;
            Device d = getDevice();
            if (d != null) p = d.getParameter(parmId);
            if (p != null) result.add(p);
        }
    }
    @Override
    public boolean equals(Object obj) {
        if (! (obj instanceof PanelTile)) return false;
        PanelTile other = (PanelTile)obj;
        
        // Devices are compared with equals here, whereas copyForParameter compares them by
        // reference.
        if (! getDevice().equals(other.getDevice())) return false;
        if (type != other.type) return false;
        if (page != other.page) return false;
        if (x != other.x) return false;
        if (y != other.y) return false;
        if (renderer != other.renderer) return false;
        if (parmId != other.parmId) return false;
        if (destination != other.destination) return false;
        if (password != other.password) return false;
        if (auxType != other.auxType) return false;
        if (auxId != other.auxId) return false;
        // Arrays.equals treats two null arrays as equal and compares non-null arrays element by
        // element.
        if (Arrays.equals(data, other.data) == false) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Combines the same values that equals compares, so tiles that are equal always hash the
        // same.
        int hash = getDevice().hashCode();

        // Example: with a device hash of 0 and type 3, this gives 37 * 629 + 3 = 23276. Overflow
        // in later steps simply wraps.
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
        // Arrays.hashCode returns 0 for a null array, consistent with equals treating two null
        // arrays as equal.
        hash = 37 * (629 + hash) + Arrays.hashCode(data);
        return hash;
    }

}
