/*
 * Builds the panel tile that works as a clickable link button to another panel page, drawing one
 * of the renderer graphics numbered 0 to 72 and, when a parameter is bound, that parameter's name
 * and current value. The static create factory reads a PanelTileD, checks the renderer id, sends
 * id 55 to SpecialLinkTile and otherwise builds this tile, with or without a Parameter looked up
 * by its stored id. Each time the tile is drawn, addShapes lays out the frame, button body, title,
 * graphic and parameter frames, and refreshShapes later writes the value text into the binding
 * string created there. The mouse, popup-menu and drag-and-drop handlers all branch on whether the
 * tile is linked (isPendingChange) and whether a parameter is attached. The static half groups
 * renderer ids into menu categories, filters them into list models for a chooser, and renders any
 * id into a Symbol or a small icon.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.ShapeArray;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.ui.ChangePanelPageNameMenuItem;
import com.briririx.savvy.ui.DeletePanelPageMenuItem;
import com.briririx.savvy.ui.LinkTileMenuItem;
import com.briririx.savvy.ui.SetConfigToTileMenuItem;
import com.briririx.savvy.ui.RemoveConfFromTileMenuItem;
import com.briririx.savvy.ui.RemoveParameterFromTileMenuItem;
import com.briririx.savvy.ui.RemovePswdFromTileMenuItem;
import com.briririx.savvy.ui.SetTilePasswordMenuItem;
import com.briririx.savvy.ui.UnlinkMenuItem;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;

// tile which presents a button for linking to other panels on configurable panels
public class PanelLinkTile extends PanelTile {
    
    // color pallette
    public static final Color lightBackground = new Color(0xf0f0f0);
    /**
     * Fill for the large button body that addShapes creates as graphicBody; both colour arguments
     * are lightBackground.
     */
    public static final PaintStyle bodyPen = new PaintStyle(lightBackground, lightBackground, PaintStyle.FILL);
    public static final Color accentColor2 = new Color( 0x95AB6F );
    public static final Color highlightColor2 = new Color( 0xD0E040 );
    /**
     * Pen for the eight arrow graphics of renderers 0 to 7, pairing highlightColor2 with
     * accentColor2 at THICK weight.
     */
    public static final PaintStyle arrowPen = new PaintStyle( highlightColor2, accentColor2, PaintStyle.THICK );
    
    public static final Color paleColor = new Color( 0xf0f0f0 );
    /**
     * Fill shared by topBox, bottomBox and topBoxAlt below.
     */
    public static final PaintStyle paleFill = new PaintStyle( paleColor, paleColor, PaintStyle.FILL );
    /**
     * Text style of the parameter value string (binding) that addShapes places in the bottom
     * frame.
     */
    public static final FontStyle titleStyle2 = new FontStyle( Color.black, new Font( "sansserif", Font.BOLD, 22 ) );
    
    public static final Color softGray = new Color( 0xe0e0e0 );
    /**
     * Fill for the frames behind the parameter name and value in addShapes.
     */
    public static final PaintStyle softFill = new PaintStyle( softGray, softGray, PaintStyle.FILL );
    
    /**
     * topBox and bottomBox use the same shape strings as the name frame of an unlinked tile and
     * the value frame in addShapes, so a drag preview built from them outlines exactly where those
     * frames will appear once a parameter is dropped.
     */
    public static final DShape topBox = new DShape("S 30 20 132 30 10 10", paleFill );
    public static final DShape bottomBox = new DShape("S 30 190 132 30 10 10", paleFill );
    /**
     * Same shape string and fill as topBox, but it is a separate object and is not part of
     * boxGroup.
     */
    public static final DShape topBoxAlt = new DShape("S 30 20 132 30 10 10", paleFill );
    /**
     * Outline handed to setDragTarget by handleDragOver when a Parameter is dragged over an empty,
     * non-draggable tile.
     */
    public static final Symbol boxGroup = new ShapeArray( new Shape2[]{ topBox, bottomBox } );
    
    // models the link renderer to be used to display this tile's content
    protected int rendererId;
    
    // number of panel page to which this tile will link
    protected int linkNumber;
    
    // symbol containing large background box which displays as a button
    protected DShape graphicBody;
    
    // used to paint the axis lines
    public static final Color violetColor = new Color( 0x800080 ); 
    /**
     * Pen for the path lines in most graphics from renderer 8 onward; its first colour argument is
     * Palette.TRANSPARENT_WHITE rather than a visible colour.
     */
    public static final PaintStyle axisPen = new PaintStyle( Palette.TRANSPARENT_WHITE, violetColor, PaintStyle.THICK );
    /**
     * Solid fill used by renderers 20, 21, 34, 35, 36, 48, 49 and 54.
     */
    public static final PaintStyle violetFill = new PaintStyle( violetColor, violetColor, PaintStyle.FILL );
    
    public static final Color mutedColor = new Color( 0xADD8E6 );
    public static final Color darkColor = new Color( 0x6F6F6F );
    /**
     * Pen for most of the secondary outlines in buildGraphics, drawn alongside the axisPen paths.
     */
    public static final PaintStyle detailPen = new PaintStyle( mutedColor, darkColor, PaintStyle.NORMAL );
    
    public static final PaintStyle accentPen = new PaintStyle( mutedColor, violetColor, PaintStyle.THICK );
    
    // used to draw grids
    public static final PaintStyle gridPen = new PaintStyle( Palette.TRANSPARENT_WHITE, darkColor, PaintStyle.NORMAL );
    
    /**
     * Solid dark fill used by renderers 33, 34, 35 and 70.
     */
    public static final PaintStyle darkFill = new PaintStyle( darkColor, darkColor, PaintStyle.FILL );
    
    /**
     * Thin pen for hatching and spoke paths in renderers 24, 35, 37, 38 and 54.
     */
    public static final PaintStyle thinDarkPen = new PaintStyle( Palette.TRANSPARENT_WHITE, darkColor, PaintStyle.THIN );
    
    public static final Color midGrayColor = new Color( 0x9F9F9F );
    /**
     * Mid-grey fill used by renderers 34, 35, 36 and 54.
     */
    public static final PaintStyle midFill = new PaintStyle( midGrayColor, midGrayColor, PaintStyle.FILL );
    
    public static final Color slateColor = new Color( 0x4F4F4F );
    /**
     * Used only by the two short paths of renderer 36.
     */
    public static final PaintStyle slatePen = new PaintStyle( Palette.TRANSPARENT_WHITE, slateColor, PaintStyle.MEDIUM );
    
    public static final Color creamColor = new Color( 0xF0B0B0 );
    public static final Color rustColor = new Color( 0xD08080 );
    /**
     * Used only by the first shape of renderer 56.
     */
    public static final PaintStyle creamRustPen = new PaintStyle( creamColor, rustColor, PaintStyle.HEAVY );
    
    public static final Color lightGrayColor = new Color( 0xe0e0e0 );
    /**
     * Outline pen of the three dev/ops graphics, renderers 58 to 60.
     */
    public static final PaintStyle lightGrayPen = new PaintStyle( lightGrayColor, lightGrayColor, PaintStyle.NORMAL );
     
    /**
     * Outline pen of renderers 61 to 64.
     */
    public static final PaintStyle darkOutlinePen = new PaintStyle( Palette.TRANSPARENT_WHITE, darkColor, PaintStyle.WIDE );
    public static final Color redColor = new Color( 0xd00000 );
    /**
     * Pen for the arc and wave shapes of renderers 66, 67 and 69.
     */
    public static final PaintStyle redOutlinePen = new PaintStyle( Palette.TRANSPARENT_WHITE, redColor, PaintStyle.NORMAL );
    
    public static final Color orangeColor = new Color( 0xFFC000 );
    /**
     * orangePen and brightRedPen below are the only difference between renderers 71 and 72, which
     * otherwise add identical shapes.
     */
    public static final PaintStyle orangePen = new PaintStyle( orangeColor, Color.black, PaintStyle.WIDE );
        
    public static final Color brightRedColor = new Color( 0xFF3000 );
    public static final PaintStyle brightRedPen = new PaintStyle( brightRedColor, Color.black, PaintStyle.WIDE );
    
    /**
     * Pen for the two inner marks that renderers 71 and 72 draw inside their outline.
     */
    public static final PaintStyle blackPen = new PaintStyle( Color.black, Color.black, PaintStyle.THICK );
    // used for the labels of dev/ops tiles
    public static final Color labelColor = new Color( 0x808080 );
    /**
     * Label style for the localized captions of renderers 58 to 60, the only graphics that add
     * text.
     */
    public static final FontStyle labelStyle2 = new FontStyle( labelColor, new java.awt.Font( "sansserif", java.awt.Font.BOLD, 22 ) );
    
    // array of menugroups which contain all renderers grouped by category
    public static final MenuGroup[] tileCategories = new MenuGroup[]{
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_ALL" ), null ),
            
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_ARROW" ), new int[]{
                    0, 1, 2, 3, 4, 5, 6, 7 
                }),
                
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_PATHS" ), new int[]{ 
                    8, 9, 25, 26, 27, 28, 40, 41, 42, 43, 44, 45, 46, 47 
                } ),
                
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_WEB1" ), new int[]{
                    12, 13, 14, 15, 10, 11, 16, 17, 18, 19, 31, 22, 23, 29, 30 
                }),
                
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_WEB2" ), new int[]{ 
                    20, 21, 48, 49, 39, 50, 69, 38, 51, 68, 52, 53, 56, 70, 65 
                }),
                
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_FLOW" ), new int[]{ 
                    63, 64, 34, 35, 36, 61, 62 
                }),
                
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_MISC" ), new int[]{ 
                    24, 37, 54, 32, 33, 66, 67, 57, 71, 72 
                }),
                
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_SPECIAL" ), new int[]{
                    55
                } ),
                
            new MenuGroup( Toolbox.getString( "PANEL_LINK_TILE_CATEGORY_DEVOPS" ), new int[]{
                    58, 59, 60
                } )
        };
    
    // number of regular categories; the last two are the special and dev/ops categories
    private static final int regularCategoryCount = tileCategories.length - 2;
    /**
     * specialCategory and devopsCategory are taken by position, so SPECIAL and DEVOPS must stay
     * the last two entries of tileCategories: with nine groups, regularCategoryCount is 9 - 2 = 7,
     * specialCategory is index 7 and devopsCategory index 8. Each id 0 to 72 appears in exactly
     * one of the id arrays above, in an order that is not numeric, and the first group passes null
     * instead of ids. Static fields initialize in textual order, so these three must stay below
     * tileCategories.
     */
    private static final MenuGroup specialCategory = tileCategories[ tileCategories.length - 2 ];
    /**
     * isSpecial (55) and isDevOps (58, 59, 60) repeat the ids of these two groups; changing a
     * group's ids means changing the matching test too, or isStandard and the menus will disagree
     * with the categories.
     */
    private static final MenuGroup devopsCategory = tileCategories[ tileCategories.length - 1 ];
    
    /**
     * Background fill that createGraphic places under every graphic.
     */
    public static final PaintStyle whiteFill = new PaintStyle( Color.white, Color.white, PaintStyle.FILL );
    
    /* build a panellinktile which is not bound to a parameter */
    public PanelLinkTile( PanelTileD tileData, int rendererId, int linkNumber ){
        // Passing a null parameter means no listeners are registered and addShapes draws no
        // parameter frames.
        this( tileData, rendererId, linkNumber, null );
    }
    
    // build a panellinktile which is linked to a parameter
    public PanelLinkTile( PanelTileD tileData, int rendererId, 
            int linkNumber, Parameter parameter ){
        // Java requires super(tileData) first, so rendererId, linkNumber and mainParameter are
        // still unset while the superclass constructor runs.
        super( tileData );
        this.rendererId = rendererId;
        this.linkNumber = linkNumber;
        // mainParameter is the superclass field that addShapes, refreshShapes and reset all read;
        // it is set before the listener registration that depends on it.
        mainParameter = parameter;
        if( parameter != null ){
            // The tile listens to both the parameter and the parameter's device; reset removes
            // exactly these two registrations, so a change here has to be mirrored there.
            parameter.addListener( this );
            parameter.device.addListener( this );
        }        
    }
    
    
    /**
     * Drops the two listener registrations made in the constructor before the superclass reset
     * runs; without this the parameter and its device would keep the tile registered after reset.
     */
    @Override
    public void reset(){
        // cancel listeners
        if( mainParameter != null ){
            mainParameter.removeListener( this );
            mainParameter.device.removeListener( this );
        }
        
        super.reset();
    }
    
    /**
     * Gives the button title drawn by addShapes.
     */
    @Override
    public String toString(){
        // Only a linked tile shown on an OperatorPanel gets the page name, from
        // PanelData.getLinkName(linkNumber, panelName).
        if( isPendingChange() && viewer instanceof OperatorPanel  ){
            String panelName = ((OperatorPanel)viewer).getPanelName();
            return PanelData.getLinkName( linkNumber, panelName );
        }
        else{
            // In every other case the localized renderer name is returned: renderer 12 looks up
            // the key PANEL_LINK_TILE_NAME_12, the same key rendererName builds.
            return Toolbox.getString( "PANEL_LINK_TILE_NAME_" + tileData.getRenderer() );
        }
    }
    
    /* add shapes to graphical representation, based on the renderer that is being used
       to display this panel tile */
    @Override
    protected void addShapes( ArrayList shapes, com.briririx.savvy.connections.RenderContext context ){
        
        // frame tile with a simple rectangle
        primaryShape = new DShape( "S 5 5 182 230 10 10", PaintStyle.TILE_FRAME );
        
        // The frame is added first and on every call, whether or not the tile is linked or has a
        // parameter; primaryShape and graphicBody are replaced with new objects each time
        // addShapes runs.
        shapes.add( primaryShape );
        
        
        // add large background box
        graphicBody = new DShape( "S 30 37.5 132 165 20 20", bodyPen );
        
        
        // The button body and the page title exist only while the tile is linked. onMouseOver and
        // onDrag still test graphicBody, which is created on every addShapes call, so the hit area
        // is always present.
        if( isPendingChange() ){
            // The title text is centred on the value 96 passed to DString, the same value used for
            // the parameter texts below, so all strings share one centre column.
            shapes.add( graphicBody );
            
            // label it with the name of the panel page
            shapes.add( new DString( context, 96.0f, 25.0f, 160.0f, 
                    titleStyle, 1, this.toString() ) );
        }
        
        // add icon which shows what kind of tile this is
        buildGraphics( rendererId, shapes, context );
        
        // show label for linked parameter
        if( mainParameter != null ){
                       
            // A linked tile shows the parameter name in a small frame below the button body with
            // labelStyle; an unlinked tile has no body, so the name takes the top frame (the
            // topBox string) with the larger titleStyle.
            if( isPendingChange() ){
                fillShape = new DShape( "S 40 175 112 20 10 10", softFill );
                shapes.add( fillShape );
                
                shapes.add( new DString( context, 96.0f, 188.0f, 100.0f, 
                        labelStyle, 1, mainParameter.getName() ) );
            }
            else{
                // rectangle which frames parameter label
                fillShape = new DShape( "S 30 20 132 30 10 10", softFill );
                shapes.add( fillShape );
                
                shapes.add( new DString( context, 96.0f, 42.0f, 120.0f, 
                        titleStyle, 1, mainParameter.getName() ) );
            }
                 
            // add grey frame to hold value of linked parameter
            fillShape = new DShape( "S 30 190 132 30 10 10", softFill );
            // fillShape is assigned twice in this branch, so after addShapes returns it refers to
            // this value frame, not to the name frame.
            shapes.add( fillShape );
            
            // empty DString which later displays the parameter's value
            binding = new DString( context, 96.0f, 212.0f, 120.0f, titleStyle2, 1, "" );
            // binding starts empty and refreshShapes fills it; refreshShapes also tests
            // mainParameter because binding is not cleared when a later addShapes call runs
            // without a parameter.
            shapes.add( binding );
                       
            
            // add warning sign
            enabledShape = new DShape( 
                "M 96 196 L 106 213 L 86 213 L 96 196 M 96 203 L 96 207 M 96 210 L 96 210.1",
                accentStyle );
            
            // hide it initially
            enabledShape.setVisible( false );
            // The warning shape is created hidden on every call; nothing in this class makes it
            // visible.
            shapes.add( enabledShape );
        }
    }
    
    
    /**
     * Always false for this tile type.
     */
    @Override
    public boolean needsRefresh(){ return false; }
    
    // called when the link of this tile is changed; possibly update destination panel number
    @Override
    public void onValueChanged( int value ){
        // only when the drag source area is the panel page this tile points to
        com.briririx.savvy.connections.RenderContext sourceArea = DragController.getSourceArea();
        // Acts only while DragController reports an OperatorPanel as the source area and that
        // panel's page number equals linkNumber. Example: linkNumber 3, source page 3, value 5
        // gives linkNumber 5 and a destination of 5 in tileData; with source page 4 nothing
        // changes.
        if( sourceArea instanceof OperatorPanel && 
            ((OperatorPanel)sourceArea).getPageNumber() == linkNumber ){
            // then update destination of tile to point to this link's new value
            linkNumber = value;
            // If setDestination throws, the exception is only logged, and linkNumber keeps the new
            // value while tileData may still hold the old one.
            try {
                tileData.setDestination( linkNumber );
            } catch (Exception ex) {
                Toolbox.logException( ex );
            }
        }
    }
    
    /* shows an actuation hint while the pointer is over the tile body */
    @Override
    public void onMouseOver( Point2D mousePoint, MouseEvent e,
            com.briririx.savvy.connections.DObject obj ){
        
        // The click hint and finger cursor appear only over the button body of a linked tile;
        // anywhere else, including the frame and parameter frames, the superclass handles the
        // hover.
        if( isPendingChange() && graphicBody.getBounds2().contains( mousePoint ) ){
            obj.setStatus( Toolbox.getString( "NOTE_CLICK_TO_ACTUATE" ) );
            obj.setCursor( Palette.FINGER_CURSOR );
        }
        else{
            super.onMouseOver( mousePoint, e, obj );
        }
    }
    
    /* actuates the link when the tile body is clicked */
    @Override
    public void onDrag( Point2D mousePoint, MouseEvent e,
            com.briririx.savvy.connections.DObject obj ){
        
        // Only a left-button press inside the body of a linked tile does anything. hasValidLink is
        // tested before hasUnlinkedMark, so a tile for which both hold only asks for the password.
        if( Palette.isLeftButton( e ) && isPendingChange() && graphicBody.getBounds2().contains( mousePoint ) ){
            if( hasValidLink() ){
                // The link is followed only when askLinkPassword() matches tileData.getPassword()
                // under ==; on a mismatch nothing happens and no message is shown here.
                if( askLinkPassword() == tileData.getPassword() ){
                    followLink( obj, linkNumber );
                }
            }
            else if( hasUnlinkedMark() ){
                // A declined confirmation leaves the panel where it is.
                if( confirmLink() ){
                    followLink( obj, linkNumber );
                }
            }
            else{
                // Tiles with neither mark follow the link at once.
                followLink( obj, linkNumber );
            }
        }
        
    }
    
    
    @Override
    protected void addMenuItems( JPopupMenu menu, Point2D pt, MouseEvent e ){
        // This local viewer shadows the field and casts it, so the popup may only be built while
        // the tile sits on an OperatorPanel; otherwise the cast throws ClassCastException. The
        // frame for ChangePanelPageNameMenuItem is still taken from the field.
        final OperatorPanel viewer = (OperatorPanel)this.viewer;
        // Separators are requested between each group of items; the Palette helper decides whether
        // one is actually added.
        Palette.addSeparatorIfNeeded( menu );
        
        // Parameter items come first, so they sit above the link items in the popup.
        if( hasParameter() ){
            menu.add( new RemoveParameterFromTileMenuItem( this ) );
            addParameterMenu( menu, pt, e );
        }
        
        Palette.addSeparatorIfNeeded( menu );
        
        // Linked tiles get unlink, rename page and delete page items; unlinked tiles get only the
        // link option below.
        if( isPendingChange() ){
            // add options which apply to linked panels
            menu.add( new UnlinkMenuItem( this ) );
            Palette.addSeparatorIfNeeded( menu );
            menu.add( new ChangePanelPageNameMenuItem( this.viewer.getFrame(), linkNumber, viewer ) );
            // The delete item is told whether PanelData has a link for linkNumber within this
            // panel's name.
            menu.add( new DeletePanelPageMenuItem( linkNumber, viewer, 
                PanelData.hasLink( linkNumber, viewer.getPanelName() ) ) );

            Palette.addSeparatorIfNeeded( menu );

            // The two removal items are tested separately, so a tile with both marks gets both
            // items.
            if( hasValidLink() ){
                // this link is password protected: add option to remove password
                menu.add( new RemovePswdFromTileMenuItem( viewer, this ) );
            }
            if( hasUnlinkedMark() ){
                menu.add( new RemoveConfFromTileMenuItem( viewer, this ) );
            }            
            // Config and password items need hasLinkIndex() to be false and a standard renderer,
            // meaning any id but 55 and 58 to 60.
            if( !hasLinkIndex() && isStandard( rendererId ) ){
                menu.add( new SetConfigToTileMenuItem( viewer, this ) );  
                menu.add( new SetTilePasswordMenuItem( viewer, this ) );  
            }
        }
        else{
            // possibly add option to allow user to link to panel page
            if( isStandard( rendererId ) ){
                // Special and dev/ops renderers never get the option to link to a page.
                menu.add( new LinkTileMenuItem( viewer, this ) );
            }
        }
    }
    
    
    /**
     * This tile accepts devices, parameters and links unconditionally; the drop handlers below add
     * the real conditions.
     */
    @Override
    protected boolean acceptsDevice(){ return true; }
    @Override
    protected boolean acceptsParameter(){ return true; }
    @Override
    protected boolean acceptsLink(){ return true; }
    
    /* update the parameter value label for this tile */
    @Override
    public void refreshShapes(){
        // Text is written only when a parameter is bound and addShapes has already created the
        // binding string.
        if( mainParameter != null && binding != null ){
            binding.setText( this.getParameterText() );
        }
        
        // refresh in the normal way
        super.refreshShapes();
    }
    
    
    /**
     * A tile without a parameter accepts any drop here; one with a parameter accepts only while it
     * has no linked parameter and findDroppedParameter finds one. handleDragOver and handleDrop
     * then apply narrower tests by dropped type.
     */
    @Override
    public boolean acceptsDrop( DropTargetEvent e ){
        if( !hasParameter() ){
            return true;
        }
        else{
            return !hasLinkedParameter() && findDroppedParameter( e ) != null;
        }
    }
    
    /**
     * Applies the same three tests in the same order as handleDrop; the two must stay in step, or
     * the preview would accept a drag that handleDrop then rejects, or the reverse.
     */
    @Override
    public void handleDragOver( OperatorPanel c, DropTargetDragEvent e ){
        // The dragged object is looked up once and tested against the three branches below;
        // anything that matches none is rejected through the panel.
        com.briririx.savvy.connections.Interactor droppedObj = DragController.findDropItem( e, dropFlavors );
        // A Device is accepted only by an unchanged tile that has no parameter, and the preview
        // outline is DeviceTile.lidShapeSet.
        if( droppedObj instanceof Device && !isChanged() && !hasParameter() ){
            // indicate to user that drop is allowed
            e.acceptDrag( DnDConstants.ACTION_COPY );
            DragController.setDragCursor( DragController.copyCursor );
            c.setDragTarget( tileData.getX(), tileData.getY(), DeviceTile.lidShapeSet );
        }
        else if( droppedObj instanceof Parameter && !hasParameter() 
                && !isDraggable() && e.getDropAction() != DnDConstants.ACTION_COPY ){
            // let a parameter be dropped in an empty tile
            
            // indicate to user that drop is allowed
            e.acceptDrag( DnDConstants.ACTION_COPY );
            DragController.setDragCursor( DragController.copyCursor );
            // A Parameter is accepted directly only by a tile without a parameter that is not
            // draggable, and only when the drop action is not COPY; the drag is still accepted as
            // COPY, and the preview is boxGroup, the future name and value frames.
            c.setDragTarget( tileData.getX(), tileData.getY(), boxGroup );
        }
        else if( !hasLinkedParameter() && findDroppedParameter( e ) != null ){
            // let a shared parameter be dropped on the tile
            
            // indicate to user that drop is allowed
            e.acceptDrag( DnDConstants.ACTION_COPY );
            DragController.setDragCursor( DragController.copyCursor );
            // The shared-parameter branch runs only after the first two fail, and its preview is
            // the tile's own tileShapes.
            c.setDragTarget( tileData.getX(), tileData.getY(), tileShapes );
        }
        else{
            // reject drop
            c.onDragRejected( e );
        }
    }
    
    @Override
    public void handleDrop( OperatorPanel c, DropTargetDropEvent e ){
        // findDropItem runs outside the try block, so an exception from it is not turned into a
        // failed drop here.
        com.briririx.savvy.connections.Interactor droppedObj = DragController.findDropItem( e, dropFlavors );
        try{
            // find the object being dropped
            if( droppedObj instanceof Device && !isChanged() && !hasParameter() ){
                // accept copy of device dropped on tile
                e.acceptDrop( DnDConstants.ACTION_COPY );
                // Each accepting branch calls acceptDrop, does its work, reports completion and
                // returns, so onDropRejected below runs only when no branch matched or an
                // exception was caught.
                linkDevice( (Device)droppedObj );
                e.dropComplete( true );
                return;
            }
            if( droppedObj instanceof Parameter && !hasParameter() 
                && !isDraggable() && e.getDropAction() != DnDConstants.ACTION_COPY ){
                // accept copy of parameter dropped on tile, unless tile is draggable
                e.acceptDrop( DnDConstants.ACTION_COPY );
                linkParameter( (Parameter)droppedObj );
                e.dropComplete( true );
                return;
            }
            // findDroppedParameter is only consulted after the device and direct-parameter
            // branches have both failed.
            Parameter param = findDroppedParameter( e );
            if( !hasLinkedParameter() && param != null ){
                // accept copy of shared parameter dropped on tile
                e.acceptDrop( DnDConstants.ACTION_COPY );
                // The drop has already been accepted, so the result of promptAux alone decides
                // whether the drop is reported as successful.
                e.dropComplete( promptAux( c, param ) );
                return;
            }
        }
        catch( Exception ex ){
            // After an exception the drop is reported as failed and the error is shown, then
            // control falls through to onDropRejected below as well.
            e.dropComplete( false );
            Toolbox.showError( ex );
        }
        // reject drop
        c.onDropRejected( e );
    }
    
    
    /**
     * Utility function adds the shapes of the given renderer to the list.
     * 
     * @param renderer id of the renderer
     * @param shapes list to receive shapes
     * @param context used to construct text
     */
    protected static void buildGraphics( int renderer, ArrayList shapes, com.briririx.savvy.connections.RenderContext context ){
        
        // Each case appends fixed DShape objects that depend only on the renderer id; context is
        // used only by the DString labels of renderers 58 to 60. An id without a case reaches the
        // default branch, which prints a message and adds nothing.
        switch( renderer ){
            
            // Renderers 0 to 7 share one outline string and differ only in the first value after
            // r, which moves in steps of 0.7853981 (a quarter of π): none for 0, then -0.785,
            // -1.571, -2.356, 3.142, 2.356, 1.571 and 0.785. The two values after it are 96 120 in
            // every case, and the upward-labelled arrows carry the negative values.
            case 0:{
                // right arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z", arrowPen  ));
                break;
            }
            
            case 1:{
                // upper right arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r -0.7853981 96 120", arrowPen  ));
                break;
            }
            
            case 2:{
                // up arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r -1.5707963 96 120", arrowPen  ));
                break;
            }
            
            case 3:{
                // upper left arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r -2.3561944 96 120", arrowPen  ));
                break;
            }
            
            case 4:{
                // left arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 3.1415927 96 120", arrowPen  ));
                break;
            }
            
            case 5:{
                // down left arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 2.3561944 96 120", arrowPen  ));
                break;
            }
            
            case 6:{
                // down arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 1.5707963 96 120", arrowPen  ));
                break;
            }
            
            case 7:{
                // down right arrow
                shapes.add( new DShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 0.7853981 96 120", arrowPen  ));
                break;
            }
            
            // Renderers 8 and 9 are single axisPen paths, and case 8's string reappears as the
            // base line of many later graphics.
            case 8:{
                // horizontal line
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                break;
            }
            
            case 9:{
                // vertical line
                shapes.add( new DShape("M 96 0 L 96 240", axisPen ) );
                break;
            }
            
            // Renderers 10 and 11 each add two detailPen shapes above a copy of case 8's path.
            case 10:{
                shapes.add( new DShape("O 66 58 60", detailPen ) );
                shapes.add( new DShape("O 66 122 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                break;
            }
            
            case 11:{
                shapes.add( new DShape("O 51 28 90", detailPen ) );
                shapes.add( new DShape("O 51 122 90", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                break;
            }
            
            // Renderers 12 to 15 follow one pattern: one detailPen shape and one axisPen path,
            // with only the strings changing from case to case.
            case 12:{
                shapes.add( new DShape("O 35 121 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 60 120 Q 96 120 96 154 L 96 240", axisPen ) );
                break;
            }
            
            case 13:{
                shapes.add( new DShape("O 35 58 60", detailPen ) );
                shapes.add( new DShape("M 96 0 L 96 86 Q 96 120 60 120 L 0 120", axisPen ) );
                break;
            }
            
            case 14:{
                shapes.add( new DShape("O 97 121 60", detailPen ) );
                shapes.add( new DShape("M 192 120 L 132 120 Q 96 120 96 154 L 96 240", axisPen ) );
                break;
            }
            
            case 15:{
                shapes.add( new DShape("O 97 58 60", detailPen ) );
                shapes.add( new DShape("M 96 0 L 96 86 Q 96 120 136 120 L 192 120", axisPen ) );
                break;
            }
            
            // Renderers 16 and 17 each keep one of the two detail shapes of renderer 10 with the
            // same base line.
            case 16:{
                shapes.add( new DShape("O 66 58 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                break;
            }
            
            case 17:{
                shapes.add( new DShape("O 66 122 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                break;
            }
            
            // Renderers 18 and 19 each add three detailPen shapes and one long axisPen path.
            case 18:{
                shapes.add( new DShape("O 48 122 30", detailPen ) );
                shapes.add( new DShape("O 82 161 28", detailPen ) );
                shapes.add( new DShape("O 112 122 30", detailPen ) );
                shapes.add( new DShape("M 0 120 L 60 120 Q 80 120 80 140 L 80 170 Q 80 190 96 190 Q 112 190 112 170 L 112 140 Q 112 120 132 120 L 192 120", axisPen ) );
                break;
            }
            
            case 19:{
                shapes.add( new DShape("O 33 88 30", detailPen ) );
                shapes.add( new DShape("O 82 100 28 R 82 128 28 10", detailPen ) );
                shapes.add( new DShape("O 129 88 30", detailPen ) );
                shapes.add( new DShape("M 0 120 L 48 120 Q 60 120 72 109 Q 84 98 96 98 Q 108 98 120 109 Q 132 120 144 120 L 192 120", axisPen ) );
                break;
            }
            
            // Renderers 20 and 21 add identical first two shapes and differ only in their final
            // axisPen path string.
            case 20:{
                shapes.add( new DShape("O 46 118 100", violetFill ) );
                shapes.add( new DShape("O 76 148 40", detailPen ) );
                shapes.add( new DShape("M 96 120 L 192 120", axisPen ) );
                break;
            }
            
            case 21:{
                shapes.add( new DShape("O 46 118 100", violetFill ) );
                shapes.add( new DShape("O 76 148 40", detailPen ) );
                shapes.add( new DShape("M 0 120 L 96 120", axisPen ) );
                break;
            }
            
            // Renderers 22 and 23 share their first three shapes and differ only in the fourth
            // path; renderers 29 and 30 below are built the same way.
            case 22:{
                shapes.add( new DShape("O 97 58 60", detailPen ) );
                shapes.add( new DShape("O 97 122 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 96 0 L 96 86 Q 96 120 136 120", axisPen ) );
                break;
            }
            
            case 23:{
                shapes.add( new DShape("O 97 58 60", detailPen ) );
                shapes.add( new DShape("O 97 122 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 132 120 Q 96 120 96 154 L 96 240", axisPen ) );
                break;
            }
            
            // Renderer 24 is the most detailed drawing in the switch, with twelve shapes: one
            // axisPen path, two gridPen shapes, two thinDarkPen hatching paths and seven detailPen
            // shapes.
            case 24:{
                shapes.add( new DShape("M 180 120 L 192 120", axisPen ) );
                shapes.add( new DShape("R 50 120 92 50", gridPen ) );
                shapes.add( new DShape("R 40 170 112 20", gridPen ) );
                shapes.add( new DShape("S 10 95 30 50 3 3", detailPen ) );
                shapes.add( new DShape("M 40 70 L 40 80 L 49 105.2 L 61 105.5 L 70 80 L 70 70 Z", detailPen ) );
                shapes.add( new DShape("M 40 105 L 152 108 L 152 132 L 40 135 Z", detailPen ) );
                shapes.add( new DShape("M 43 114 L 44 108 M 50 131.8 L 56 108.3 M 62 131.5 L 68 108.6 M 74 131.2 L 80 108.9 M 86 130.9 L 92 109.2 M 98 130.6 L 104 109.5 M 110 130.3 L 116 109.8 M 122 130 L 128 110.1 M 134 129.7 L 140 110.4 M 146 129.4 L 149 120", thinDarkPen ) );
                shapes.add( new DShape("M 42 114 L 42 126 L 150 128 L 150 112 Z", detailPen ) );
                shapes.add( new DShape("M 44 108 L 50 131.8 M 56 108.3 L 62 131.5 M 68 108.6 L 74 131.2 M 80 108.9 L 86 130.9 M 92 109.2 L 98 130.6 M 104 109.5 L 110 130.3 M 116 109.8 L 122 130 M 128 110.1 L 134 129.7 M 140 110.4 L 146 129.4", thinDarkPen ) );
                shapes.add( new DShape("S 152 105 8 30 3 3", detailPen ) );
                shapes.add( new DShape("R 160 115 10 10", detailPen ) );
                shapes.add( new DShape("M 170 110 L 180 112 L 180 128 L 170 130 Z", detailPen ) );
                break;
            }
            
            // Renderers 25 to 28 are each a single axisPen path, differing only in their path
            // strings.
            case 25:{
                shapes.add( new DShape("M 96 240 L 96 200 Q 96 120 176 120 L 192 120", axisPen ) );
                break;
            }

            case 26:{
                shapes.add( new DShape("M 96 240 L 96 200 Q 96 120 16 120 L 0 120", axisPen ) );
                break;
            }

            case 27:{
                shapes.add( new DShape("M 96 0 L 96 40 Q 96 120 176 120 L 192 120", axisPen ) );
                break;
            }

            case 28:{
                shapes.add( new DShape("M 96 0 L 96 40 Q 96 120 16 120 L 0 120", axisPen ) );
                break;
            }

            case 29:{
                shapes.add( new DShape("O 35 58 60", detailPen ) );
                shapes.add( new DShape("O 35 122 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 96 0 L 96 86 Q 96 120 56 120", axisPen ) );
                break;
            }

            case 30:{
                shapes.add( new DShape("O 35 58 60", detailPen ) );
                shapes.add( new DShape("O 35 122 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 96 240 L 96 154 Q 96 120 56 120", axisPen ) );
                break;
            }

            case 31:{
                shapes.add( new DShape("O 10 122 30", detailPen ) );
                shapes.add( new DShape("O 152 122 30", detailPen ) );
                shapes.add( new DShape("M 0 120 L 25 120 Q 30 120 34 122.5 Q 96 160 158 122.5 Q 162 120 167 120 L 192 120", axisPen ) );
                break;
            }

            // Seven copies of one ellipse string: one plain and six whose r value grows by 0.8976
            // per copy; 7 × 0.8976 = 6.2832, about 2π. A centre detail shape is added last.
            case 32:{
                shapes.add( new DShape("E 86 50 20 70", detailPen ) );
                shapes.add( new DShape("E 86 50 20 70 r 0.8976 96 120", detailPen ) );
                shapes.add( new DShape("E 86 50 20 70 r 1.7952 96 120", detailPen ) );
                shapes.add( new DShape("E 86 50 20 70 r 2.6928 96 120", detailPen ) );
                shapes.add( new DShape("E 86 50 20 70 r 3.5904 96 120", detailPen ) );
                shapes.add( new DShape("E 86 50 20 70 r 4.4880 96 120", detailPen ) );
                shapes.add( new DShape("E 86 50 20 70 r 5.3856 96 120", detailPen ) );
                shapes.add( new DShape("O 76 100 40", detailPen ) );
                break;
            }

            // Renderer 33 adds eight shapes mixing darkFill, detailPen and a gridPen path of seven
            // parallel segments.
            case 33:{
                shapes.add( new DShape("R 5 115 30 10", darkFill ) );
                shapes.add( new DShape("S 25 90 142 60 5 5", detailPen ) );
                shapes.add( new DShape("S 40 85 112 70 10 10", detailPen ) );
                shapes.add( new DShape("M 45 93 L 147 93 M 45 101 L 147 101 M 45 110 L 147 110 M 45 120 L 147 120 M 45 130 L 147 130 M 45 139 L 147 139 M 45 147 L 147 147", gridPen ) );
                shapes.add( new DShape("S 82 114.5 28 28 5 5", detailPen ) );
                shapes.add( new DShape("R 167 100 7 40", detailPen ) );
                shapes.add( new DShape("R 45 155 20 5", detailPen ) );
                shapes.add( new DShape("R 127 155 20 5", detailPen ) );
                break;
            }

            // Renderer 34 draws one long outline path twice, the second copy with an extra r
            // 0.5236 term and a different x pair (96 139 instead of 96 101), and follows each with
            // a small darkFill shape.
            case 34:{
                shapes.add( new DShape("R 50 110 92 20", midFill ) );
                shapes.add( new DShape("S 60 65 72 110 72 72", midFill ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("S 70 75 52 90 52 52", violetFill ) );
                shapes.add( new DShape("M -1.19 -25 L 1.19 -25 L 5.06 -18.3 L 5.06 -14.15 L 3.88 -12.1 L 8.54 -9.41 L 9.72 -11.46 L 13.31 -13.53 L 21.05 -13.53 L 22.25 -11.46 L 18.38 -4.76 L 14.79 -2.69 L 12.42 -2.69 L 12.42 2.69 L 14.79 2.69 L 18.38 4.76 L 22.25 11.46 L 21.05 13.53 L 13.31 13.53 L 9.72 11.46 L 8.54 9.41 L 3.88 12.1 L 5.06 14.15 L 5.06 18.3 L 1.19 25 L -1.19 25 L -5.06 18.3 L -5.06 14.15 L -3.88 12.1 L -8.54 9.41 L -9.72 11.46 L -13.31 13.53 L -21.05 13.53 L -22.25 11.46 L -18.38 4.76 L -14.79 2.69 L -12.42 2.69 L -12.42 -2.69 L -14.79 -2.69 L -18.38 -4.76 L -22.25 -11.46 L -21.05 -13.53 L -13.31 -13.53 L -9.72 -11.46 L -8.54 -9.41 L -3.88 -12.1 L -5.06 -14.15 L -5.06 -18.3 L -1.19 -25 x 96 101", detailPen ) );
                shapes.add( new DShape("O 91 96 10", darkFill ) );
                shapes.add( new DShape("M -1.19 -25 L 1.19 -25 L 5.06 -18.3 L 5.06 -14.15 L 3.88 -12.1 L 8.54 -9.41 L 9.72 -11.46 L 13.31 -13.53 L 21.05 -13.53 L 22.25 -11.46 L 18.38 -4.76 L 14.79 -2.69 L 12.42 -2.69 L 12.42 2.69 L 14.79 2.69 L 18.38 4.76 L 22.25 11.46 L 21.05 13.53 L 13.31 13.53 L 9.72 11.46 L 8.54 9.41 L 3.88 12.1 L 5.06 14.15 L 5.06 18.3 L 1.19 25 L -1.19 25 L -5.06 18.3 L -5.06 14.15 L -3.88 12.1 L -8.54 9.41 L -9.72 11.46 L -13.31 13.53 L -21.05 13.53 L -22.25 11.46 L -18.38 4.76 L -14.79 2.69 L -12.42 2.69 L -12.42 -2.69 L -14.79 -2.69 L -18.38 -4.76 L -22.25 -11.46 L -21.05 -13.53 L -13.31 -13.53 L -9.72 -11.46 L -8.54 -9.41 L -3.88 -12.1 L -5.06 -14.15 L -5.06 -18.3 L -1.19 -25 r 0.5236 0 0 x 96 139", detailPen ) );
                shapes.add( new DShape("O 91 134 10", darkFill ) );
                break;
            }

            // Renderer 35 ends with one spoke path and eleven copies whose r value grows by 0.5236
            // up to 5.7596; twelve spokes in all, and 12 × 0.5236 = 6.2832, about 2π.
            case 35:{
                shapes.add( new DShape("M 0 120 L 15 120 L 40 155 L 96 155", axisPen ) );
                shapes.add( new DShape("R 96 110 55 20", midFill ) );
                shapes.add( new DShape("O 51 110 90", midFill ) );
                shapes.add( new DShape("O 56 115 80", violetFill ) );
                shapes.add( new DShape("M 96 115 L 150 118 L 150 122 L 96 125 Z", violetFill ) );
                shapes.add( new DShape("M 150 120 L 192 120", axisPen ) );
                shapes.add( new DShape("O 76 135 40", midFill ) );
                shapes.add( new DShape("O 86 145 20", darkFill ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 0.5236 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 1.0472 96 155", thinDarkPen) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 1.5708 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 2.0944 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 2.6180 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 3.1416 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 3.6652 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 4.1888 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 4.7124 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 5.2360 96 155", thinDarkPen ) );
                shapes.add( new DShape("M 96 145 Q 100 130 80 121 r 5.7596 96 155", thinDarkPen ) );
                break;
            }

            // Renderer 36 adds sixteen shapes in midFill, axisPen, violetFill, slatePen and
            // detailPen.
            case 36:{
                shapes.add( new DShape("S 61 110 70 20 5 5", midFill ) );
                shapes.add( new DShape("R 65 130 5 60", midFill ) );
                shapes.add( new DShape("R 122 130 5 60", midFill ) );
                shapes.add( new DShape("M 0 120 L 75 120", axisPen ) );
                shapes.add( new DShape("M 117 120 L 192 120", axisPen ) );
                shapes.add( new DShape("R 75 115 10 16", violetFill ) );
                shapes.add( new DShape("R 107 115 10 16", violetFill ) );
                shapes.add( new DShape("R 70 130 52 14.5", violetFill ) );
                shapes.add( new DShape("M 75.5 130 L 83 134", slatePen ) );
                shapes.add( new DShape("M 107.5 130 L 116.3 129.5", slatePen ) );
                shapes.add( new DShape("M 92 168 L 100 168 L 86 214 L 78 214 Z", detailPen ) );
                shapes.add( new DShape("R 71 145 50 35", detailPen ) );
                shapes.add( new DShape("M 70.5 148 L 121.5 148", detailPen ) );
                shapes.add( new DShape("M 70.5 151 L 121.5 151", detailPen ) );
                shapes.add( new DShape("M 70.5 154 L 121.5 154", detailPen ) );
                shapes.add( new DShape("O 91 163 10", detailPen ) );
                break;
            }

            // Renderers 37 and 38 start from the same axis line; 38 draws the thinDarkPen shape
            // and its two end shapes twice with different strings, each pair followed by a
            // detailPen path.
            case 37:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("S 15 123 162 30 30 30", thinDarkPen ) );
                shapes.add( new DShape("O 16 124 28", detailPen ) );
                shapes.add( new DShape("O 148 124 28", detailPen ) );
                shapes.add( new DShape("O 49 125 14", detailPen ) );
                shapes.add( new DShape("O 69 125 14", detailPen ) );
                shapes.add( new DShape("O 89 125 14", detailPen ) );
                shapes.add( new DShape("O 109 125 14", detailPen ) );
                shapes.add( new DShape("O 129 125 14", detailPen ) );
                break;
            }
            
            case 38:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("S 15 87 162 30 30 30", thinDarkPen ) );
                shapes.add( new DShape("O 16 88 28", detailPen ) );
                shapes.add( new DShape("O 148 88 28", detailPen ) );
                shapes.add( new DShape("M 56 115 L 136 115 L 140 106 L 52 106 Z", detailPen ) );
                shapes.add( new DShape("S 15 123 162 30 30 30", thinDarkPen ) );
                shapes.add( new DShape("O 16 124 28", detailPen ) );
                shapes.add( new DShape("O 148 124 28", detailPen ) );
                shapes.add( new DShape("M 56 125 L 136 125 L 140 134 L 52 134 Z", detailPen ) );
                break;
            }
            
            // Renderer 39 combines three axisPen path strings with two strings beginning with a,
            // also drawn with axisPen.
            case 39:{
                shapes.add( new DShape("O 23 122 14", detailPen ) );
                shapes.add( new DShape("O 76 131.1 40", detailPen ) );
                shapes.add( new DShape("O 76 68.9 40", detailPen ) );
                shapes.add( new DShape("O 155 104 14", detailPen ) );
                shapes.add( new DShape("M 0 120 L 30 120 Q 34 120 37 123.3 L 81 167.2", axisPen ) );
                shapes.add( new DShape("a 96 151.1 22 45 -180", axisPen ) );
                shapes.add( new DShape("M 80 104 L 112 136", axisPen ) );
                shapes.add( new DShape("a 96 88.9 22 45 180", axisPen ) );
                shapes.add( new DShape("M 111 72.8 L 155 116.7 Q 158 120 162 120 L 192 120", axisPen ) );
                break;
            }

            // Renderers 40 to 47 combine the base line with one or two branch paths; 42 and 46
            // omit the full straight line and carry part of it inside a branch string instead.
            case 40:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 76 120 Q 96 120 96 100 L 96 0", axisPen ) );
                break;
            }

            case 41:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 76 120 Q 96 120 96 140 L 96 240", axisPen ) );
                break;
            }
            
            case 42:{
                shapes.add( new DShape("M 0 120 L 76 120 Q 96 120 96 100 L 96 0", axisPen ) );
                shapes.add( new DShape("M 76 120 Q 96 120 96 140 L 96 240", axisPen ) );
                break;
            }
            
            case 43:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 76 120 Q 96 120 96 100 L 96 0", axisPen ) );
                shapes.add( new DShape("M 76 120 Q 96 120 96 140 L 96 240", axisPen ) );
                break;
            }
            
            case 44:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 96 0 L 96 100 Q 96 120 116 120", axisPen ) );
                break;
            }
            
            case 45:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 96 240 L 96 140 Q 96 120 116 120", axisPen ) );
                break;
            }
            
            case 46:{
                shapes.add( new DShape("M 96 0 L 96 100 Q 96 120 116 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 96 240 L 96 140 Q 96 120 116 120", axisPen ) );
                break;
            }
            
            case 47:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("M 96 0 L 96 100 Q 96 120 116 120", axisPen ) );
                shapes.add( new DShape("M 96 240 L 96 140 Q 96 120 116 120", axisPen ) );
                break;
            }
                    
            // Renderers 48 and 49 share their first four shapes and differ only in the final
            // axisPen path string.
            case 48:{
                shapes.add( new DShape("O 65 122 20", detailPen ) );
                shapes.add( new DShape("O 107 122 20", detailPen ) );
                shapes.add( new DShape("O 56 46.5 80", violetFill ) );
                shapes.add( new DShape("O 81 71.5 30", detailPen ) );
                shapes.add( new DShape("M 96 120 L 192 120", axisPen ) );
                break;
            }
            
            case 49:{
                shapes.add( new DShape("O 65 122 20", detailPen ) );
                shapes.add( new DShape("O 107 122 20", detailPen ) );
                shapes.add( new DShape("O 56 46.5 80", violetFill ) );
                shapes.add( new DShape("O 81 71.5 30", detailPen ) );
                shapes.add( new DShape("M 0 120 L 96 120", axisPen ) );
                break;
            }
            
            // Renderer 50 draws three detailPen shapes with two straight axisPen paths and three
            // axisPen strings beginning with a.
            case 50:{
                shapes.add( new DShape("O 58.5 122 14", detailPen ) );
                shapes.add( new DShape("O 56 130 80", detailPen ) );
                shapes.add( new DShape("O 119.5 122 14", detailPen ) );
                shapes.add( new DShape("M 0 120 L 66 120", axisPen ) );
                shapes.add( new DShape("a 65.5 129 9 90 -143.4", axisPen ) );
                shapes.add( new DShape("a 96 170 42 126.6 286.7", axisPen ) );
                shapes.add( new DShape("a 126.5 129 9 233.4 -143.4", axisPen ) );
                shapes.add( new DShape("M 126 120 L 192 120", axisPen ) );
                break;
            }
            
            // A row of seven detailPen shapes whose first value steps by 20, from 29 to 149, under
            // a gridPen shape.
            case 51:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("R 25 125 142 13", gridPen ) );

                shapes.add( new DShape("O 29 122 14", detailPen ) );
                shapes.add( new DShape("O 49 122 14", detailPen ) );
                shapes.add( new DShape("O 69 122 14", detailPen ) );
                shapes.add( new DShape("O 89 122 14", detailPen ) );
                shapes.add( new DShape("O 109 122 14", detailPen ) );
                shapes.add( new DShape("O 129 122 14", detailPen ) );
                shapes.add( new DShape("O 149 122 14", detailPen ) );
                break;
            }

            // Renderer 52 adds eight detailPen shapes and one long axisPen path.
            case 52:{
                shapes.add( new DShape("O 18 122 16", detailPen ) );
                shapes.add( new DShape("O 38 186 16", detailPen ) );
                shapes.add( new DShape("O 58 40 16", detailPen ) );
                shapes.add( new DShape("O 78 186 16", detailPen ) );
                shapes.add( new DShape("O 98 40 16", detailPen ) );
                shapes.add( new DShape("O 118 186 16", detailPen ) );
                shapes.add( new DShape("O 138 40 16", detailPen ) );
                shapes.add( new DShape("O 158 102 16", detailPen ) );

                shapes.add( new DShape("M 0 120 L 24 120 Q 36 120 36 132 L 36 192 Q 36 204 46 204 Q 56 204 56 192 L 56 50 Q 56 38 66 38 Q 76 38 76 50 L 76 192 Q 76 204 86 204 Q 96 204 96 192 L 96 50 Q 96 38 106 38 Q 116 38 116 50 L 116 192 Q 116 204 126 204 Q 136 204 136 192 L 136 50 Q 136 38 146 38 Q 156 38 156 50 L 156 108 Q 156 120 168 120 L 192 120", axisPen ) );
                break;
            }
            
            // Renderer 53 repeats renderer 51's row of seven and adds a second row of six whose
            // first value steps by 20 from 39 to 139, each row with its own gridPen shape.
            case 53:{
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                shapes.add( new DShape("R 25 102 142 10", gridPen ) );

                shapes.add( new DShape("O 39 104 14", detailPen ) );
                shapes.add( new DShape("O 59 104 14", detailPen ) );
                shapes.add( new DShape("O 79 104 14", detailPen ) );
                shapes.add( new DShape("O 99 104 14", detailPen ) );
                shapes.add( new DShape("O 119 104 14", detailPen ) );
                shapes.add( new DShape("O 139 104 14", detailPen ) );

                shapes.add( new DShape("R 25 128 142 10", gridPen ) );

                shapes.add( new DShape("O 29 122 14", detailPen ) );
                shapes.add( new DShape("O 49 122 14", detailPen ) );
                shapes.add( new DShape("O 69 122 14", detailPen ) );
                shapes.add( new DShape("O 89 122 14", detailPen ) );
                shapes.add( new DShape("O 109 122 14", detailPen ) );
                shapes.add( new DShape("O 129 122 14", detailPen ) );
                shapes.add( new DShape("O 149 122 14", detailPen ) );
                break;
            }

            // Every shape of renderer 54 except its two axisPen paths ends with the same r -0.7854
            // 96 120 term.
            case 54:{
                shapes.add( new DShape("S 46 100 100 40 4 4 r -0.7854 96 120", midFill ) );
                shapes.add( new DShape("S 50 104 92 32 2 2 r -0.7854 96 120", violetFill ) );
                shapes.add( new DShape("M 0 120 L 30 120 Q 34 120 37 123.3 L 61 147.2", axisPen ) );
                shapes.add( new DShape("M 131 92.8 L 155 116.7 Q 158 120 162 120 L 192 120", axisPen ) );

                shapes.add( new DShape("M 51 120 L 56 105 L 61 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 61 120 L 66 135 L 71 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 71 120 L 76 105 L 81 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 81 120 L 86 135 L 91 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 91 120 L 96 105 L 101 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 101 120 L 106 135 L 111 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 111 120 L 116 105 L 121 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 121 120 L 126 135 L 131 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("M 131 120 L 136 105 L 141 120 Z r -0.7854 96 120", detailPen ) );
                shapes.add( new DShape("R 51 117 90 6 r -0.7854 96 120", detailPen ) );

                shapes.add( new DShape("M 57 106 L 65 134 M 77 106 L 85 134 M 97 106 L 105 134 M 117 106 L 125 134 M 137 106 L 140 122 r -0.7854 96 120", thinDarkPen ) );
                break;
            }
            
            // Renderer 56 draws a creamRustPen shape and a detailPen shape above a wave path
            // similar to renderer 19's.
            case 56:{
                shapes.add( new DShape("O 106 81 20", creamRustPen ) );
                shapes.add( new DShape("O 66 100 60", detailPen ) );
                shapes.add( new DShape("M 0 120 L 48 120 Q 60 120 72 109 Q 84 98 96 98 Q 108 98 120 109 Q 132 120 144 120 L 191 120", axisPen ) );
                break;
            }

            // Renderer 57 is the only graphic built from an image instead of path strings; the
            // context argument is not used.
            case 57:{
                // image
                addImageGraphic( shapes );
                break;
            }
            
            
            // Renderers 58 to 60 each add a lightGrayPen outline plus a DString in labelStyle2
            // with a localized caption; the caption sits at 100 for 58 and at 80 for 59 and 60.
            case 58:{
                shapes.add( new DShape("M 120 190 L 120 210 L 80 210 Q 30 210 30 160 L 30 120 Q 30 65 80 65 L 120 65 Q 170 65 170 120 L 170 140 L 180 140 L 160 160 L 140 140 L 150 140 L 150 120 Q 150 95 110 95 L 90 95 Q 50 95 50 120 L 50 160 Q 50 190 80 190 Z", lightGrayPen ) );
                shapes.add( new DString( context, 100.0f, 86.0f, 80.0f, labelStyle2, 1,
                    Toolbox.getString( "DEVOP_LABEL_SAVE" ) ) );
                break;
            }
            
            case 59:{
                shapes.add( new DShape("M 30 65 L 120 65 Q 170 65 170 120 L 170 140 L 180 140 L 160 160 L 140 140"
                    + " L 150 140 L 150 120 Q 150 95 110 95 L 30 95 Z", lightGrayPen ) );
                shapes.add( new DString( context, 80.0f, 86.0f, 80.0f, labelStyle2, 1,
                    Toolbox.getString( "DEVOP_LABEL_IMPORT" ) ) );
                break;
            }
            
            case 60:{
                shapes.add( new DShape("M 20 80 L 40 55 L 40 65 L 120 65 Q 170 65 170 120 L 170 160 L 150 160"
                    + " L 150 120 Q 150 95 110 95 L 40 95 L 40 105 Z", lightGrayPen ) );
                shapes.add( new DString( context, 80.0f, 86.0f, 80.0f, labelStyle2, 1,
                    Toolbox.getString( "DEVOP_LABEL_EXPORT" ) ) );
                break;
            }
             
            // Renderers 61 and 62 share the detailPen shape; they differ in their axisPen paths
            // and in the darkOutlinePen outline.
            case 61:{
                shapes.add( new DShape("M 0 120 L 40 120", axisPen ) );
                shapes.add( new DShape("M 152 120 L 192 120", axisPen ) );

                shapes.add( new DShape("R 40 110 112 50", detailPen ) );
                shapes.add( new DShape("M 40 90 Q 40 80 50 80 L 142 80 Q 152 80 152 90 L 152 160 L 40 160 Z", darkOutlinePen ) );
                break;
            }
            case 62:{
                shapes.add( new DShape("M 0 120 L 15 120 Q 25 120 25 110 L 25 80 Q 25 70 35 70 L 45 70 Q 55 70 55 80", axisPen ) );
                shapes.add( new DShape("M 152 120 L 192 120", axisPen ) );

                shapes.add( new DShape("R 40 110 112 50", detailPen ) );
                shapes.add( new DShape("M 152 80 L 152 160 L 40 160 L 40 80", darkOutlinePen ) );
                break;
            }

            // Renderers 63 and 64 each use two axisPen segments and one darkOutlinePen outline
            // drawn between them.
            case 63:{
                shapes.add( new DShape("M 0 120 L 69 120", axisPen ) );
                shapes.add( new DShape("M 123 120 L 192 120", axisPen ) );

                shapes.add( new DShape("M 70 103 L 122 137 L 122 103 L 70 137 Z", darkOutlinePen ) );
                break;
            }

            case 64:{
                shapes.add( new DShape("M 96 0 L 96 93", axisPen ) );
                shapes.add( new DShape("M 96 147 L 96 240", axisPen ) );

                shapes.add( new DShape("M 79 94 L 113 146 L 79 146 L 113 94 Z", darkOutlinePen ) );
                break;
            }

            // Renderer 65 is a gridPen shape with four axisPen paths.
            case 65:{
                shapes.add( new DShape("R 25 152 142 13", gridPen ) );

                shapes.add( new DShape("M 30 135 L 162 135", axisPen ) );
                shapes.add( new DShape("M 30 141 L 162 141", axisPen ) );
                shapes.add( new DShape("M 30 147 L 162 147", axisPen ) );

                shapes.add( new DShape("M 0 120 L 20 120 L 150 130", axisPen ) );
                break;
            }

            // Nine redOutlinePen strings in three groups that share their first two values (51 80,
            // 96 80, 141 80), each group taking the third values 10, 18 and 26, followed by the
            // base line.
            case 66:{
                shapes.add( new DShape("R 25 80 142 50", gridPen ) );
                shapes.add( new DShape("a 51 80 10 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 51 80 18 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 51 80 26 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 96 80 10 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 96 80 18 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 96 80 26 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 141 80 10 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 141 80 18 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("a 141 80 26 -60 -60", redOutlinePen ) );
                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                break;
            }

            // One wave path string drawn eight times: once plain and seven times with x pairs that
            // combine 0, 31, 61 or 92 with 0 or 40, leaving out 0 0.
            case 67:{

                shapes.add( new DShape("R 25 80 142 80", gridPen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110", redOutlinePen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 0 40", redOutlinePen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 31 0", redOutlinePen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 31 40", redOutlinePen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 61 0", redOutlinePen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 61 40", redOutlinePen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 92 0", redOutlinePen ) );
                shapes.add( new DShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 92 40", redOutlinePen ) );

                shapes.add( new DShape("M 0 120 L 192 120", axisPen ) );
                break;
            }

            // Renderer 68 adds four detailPen shapes and one long axisPen path.
            case 68:{
                shapes.add( new DShape("O 45 17 50", detailPen ) );
                shapes.add( new DShape("O 97 17 50", detailPen ) );

                shapes.add( new DShape("O 45 69 50", detailPen ) );

                shapes.add( new DShape("O 45 121 50", detailPen ) );

                shapes.add( new DShape("M 96 0 L 96 42 Q 94 66 70 68 Q 46 68 44 94 Q 46 118 68 120 L 192 120", axisPen ) );
                break;
            }

            // Renderer 69 adds seven detailPen shapes, five redOutlinePen shapes and six axisPen
            // paths; the four middle paths are copies of one string, two of them with an added s
            // -1 1 term.
            case 69:{
                shapes.add( new DShape("O 10 122 14", detailPen ) );
                shapes.add( new DShape("O 28 128 36", detailPen ) );
                shapes.add( new DShape("O 53 84 36", detailPen ) );
                shapes.add( new DShape("O 78 128 36", detailPen ) );
                shapes.add( new DShape("O 103 84 36", detailPen ) );
                shapes.add( new DShape("O 128 128 36", detailPen ) );
                shapes.add( new DShape("O 168 122 14", detailPen ) );

                shapes.add( new DShape("O 30 130 32", redOutlinePen ) );
                shapes.add( new DShape("O 55 86 32", redOutlinePen ) );
                shapes.add( new DShape("O 80 130 32", redOutlinePen ) );
                shapes.add( new DShape("O 105 86 32", redOutlinePen ) );
                shapes.add( new DShape("O 130 130 32", redOutlinePen ) );

                shapes.add( new DShape("M 0 120 L 17 120 Q 26 120 26 130 L 26 146 Q 28 165 46 166", axisPen ) );
                shapes.add( new DShape("M 0 166 Q 11 166 16.6 157.1 Q 22 150 18.5 138.3 L 6.5 109.7 Q 3 98 8.3 90.9 Q 14 82 25 82 x 46 0", axisPen ) );
                shapes.add( new DShape("M 0 166 Q 11 166 16.6 157.1 Q 22 150 18.5 138.3 L 6.5 109.7 Q 3 98 8.3 90.9 Q 14 82 25 82 s -1 1 x 96 0", axisPen ) );
                shapes.add( new DShape("M 0 166 Q 11 166 16.6 157.1 Q 22 150 18.5 138.3 L 6.5 109.7 Q 3 98 8.3 90.9 Q 14 82 25 82 x 96 0", axisPen ) );
                shapes.add( new DShape("M 0 166 Q 11 166 16.6 157.1 Q 22 150 18.5 138.3 L 6.5 109.7 Q 3 98 8.3 90.9 Q 14 82 25 82 s -1 1 x 146 0", axisPen ) );

                shapes.add( new DShape("M 146 166 Q 165 165 166 146 L 166 130 Q 166 120 175 120 L 192 120", axisPen ) );
                break;
            }

            // Renderer 70 adds a detailPen outline, a darkFill shape and two axisPen segments.
            case 70:{
                shapes.add( new DShape("M 60 123 L 96 123 L 96 125 L 132 125 L 142 180 L 50 180 Z", detailPen ) );
                shapes.add( new DShape("M 96 117 L 96 70 L 103 70 L 103 110 Z", darkFill ) );
                shapes.add( new DShape("M 0 120 L 95 120", axisPen ) );
                shapes.add( new DShape("M 100 120 L 192 120", axisPen ) );
                break;
            }

            // Renderers 71 and 72 add the same three shape strings; only the outline pen differs,
            // orangePen here and brightRedPen in 72.
            case 71:{
                shapes.add( new DShape("M 96 186 L 156 186 Q 176 186 166 168.5 L 106 63.5 Q 96 46 86 63.5 L 26 168.5 Q 16 186 36 186 L 96 186", orangePen ) );
                
                shapes.add( new DShape("M 100 166 B 100 168.209 98.209 170 96 170 B 93.791 170 92 168.209 92 166 B 92 163.791 93.791 162 96 162 B 98.209 162 100 163.791 100 166 Z", blackPen ) );
                shapes.add( new DShape("M 96 146 L 92 102 B 92 82 100 82 100 102 Z", blackPen ) );
                break;
            }
                
            case 72:{
                shapes.add( new DShape("M 96 186 L 156 186 Q 176 186 166 168.5 L 106 63.5 Q 96 46 86 63.5 L 26 168.5 Q 16 186 36 186 L 96 186", brightRedPen ) );
                
                shapes.add( new DShape("M 100 166 B 100 168.209 98.209 170 96 170 B 93.791 170 92 168.209 92 166 B 92 163.791 93.791 162 96 162 B 98.209 162 100 163.791 100 166 Z", blackPen ) );
                shapes.add( new DShape("M 96 146 L 92 102 B 92 82 100 82 100 102 Z", blackPen ) );
                break;
            }
                
            // Reached by any id without its own case, including negative or too-large ids; only a
            // console message is printed and the list is left unchanged.
            default:{
                System.out.println( "GraphicTile.buildGraphics() unknown renderer: " + renderer );
            }
        }
    }
    
    
    /* graphic which is not drawn with paths */
    private static void addImageGraphic( ArrayList shapes ){
        // Fits the logo into an area 180 wide and 204 high whose corner starts at offsets 6 and
        // 30, keeping its aspect ratio and centring it along the shorter side.
        Image img = Toolbox.getLogo();

        // Y offset specifies where top of image should be painted
        float yOffset = 30f;
        // how much to enlarge or shrink graphic
        float scaleFactor = 1;
        // With no image these defaults stay in place: scale 1 and offsets 6 and 30 are passed to
        // GraphicImage along with the null image.
        float xOffset = 6;

        if( img != null ){
            // Compares the image's proportions with the area's. A 360 by 204 image gives
            // (360/180)/(204/204) = 2 > 1 and takes the width branch; a 90 by 408 image gives
            // 0.5/2 = 0.25 and takes the height branch.
            if( ( img.getWidth( null ) / 180f ) / ( img.getHeight( null ) / 204f ) > 1 ){
                // image is wider than the area; fill width, then center vertically
                scaleFactor = 180f / img.getWidth( null );
                // For 360 by 204: scale 180/360 = 0.5, scaled height 102, so yOffset = 30 + (204 -
                // 102)/2 = 81. The compound assignment narrows the double result back to float.
                yOffset += ( 204.0 - ( scaleFactor * img.getHeight( null ) ) ) / 2.0;
            }
            else{
                // image is taller than the area; fill height, then center horizontally
                scaleFactor = 204f / img.getHeight( null );

                // For 90 by 408: scale 204/408 = 0.5, scaled width 45, so xOffset = 6 + (180 -
                // 45)/2 = 73.5.
                xOffset += ( 180.0 - scaleFactor * img.getWidth( null ) ) / 2.0;
            }

        }

        // create drawing for graphic image
        shapes.add( new com.briririx.savvy.connections.GraphicImage( xOffset, yOffset, scaleFactor, img ) );
    }
    
    /* renderer categories offered for the given link type */
    public static Vector categoriesFor( LinkType linkType ){
        // Always returns the seven regular categories first, in array order, then SPECIAL if
        // allowSpecial is set and DEVOPS if allowDevOps is set. A type allowing only special
        // yields eight entries, ending with SPECIAL.
        Vector catVector = new Vector<>();
        
        // add the regular categories
        for( int i = 0; i < regularCategoryCount; i++ ){
            catVector.add( tileCategories[ i ] );
        }
        
        // possibly add the special category
        if( linkType.allowSpecial ){
            catVector.add( specialCategory );
        }
         
        // possibly add the dev/ops category
        if( linkType.allowDevOps ){
            catVector.add( devopsCategory );
        }
        
        return catVector;
    }
    
    
    /**
     * True for every id except 55, 58, 59 and 60, so 4 is standard and 59 is not; addMenuItems
     * uses this to withhold the link, config and password items.
     */
    protected static boolean isStandard( int id ){
        return !isSpecial( id ) && !isDevOps( id );
    }
    
    protected static boolean isSpecial( int id ){
        return id == 55;
    }
    
    protected static boolean isDevOps( int id ){
        return id == 58 || id == 59 || id == 60;
    }
    
    /* return a ListModel used to fill the render options box of the parameter viewer */
    public static ListModel buildListModel( Device targetDevice, LinkType optionField, MenuGroup category ){
        // && short-circuits, so getProgram is only called when hasProgram is true, and
        // supportsParams is true only for a program with at least one parameter.
        boolean supportsParams = targetDevice.hasProgram() && targetDevice.getProgram().getSettings().getParamCount() > 0;
        DefaultListModel dlm = new DefaultListModel<>();
        RendererOption newOption;
        // Tries all 73 ids 0 to 72, the same range that create accepts; options are added in
        // numeric order, not in the order of the category arrays.
        for( int i = 0; i <= 72; i++ ){
            newOption = new RendererOption( i );
            // mark entry as selectable if this renderer is compatible with the parameter and
            // it belongs in the proper category
            if( newOption.fits( optionField, category ) 
                // devices without parameter support only get the renderers listed below
                && ( supportsParams || isExcluded( newOption.getType() ) ) ){
                
                // An option is kept only if RendererOption.fits accepts it for the given type and
                // category and the device supports parameters or isExcluded passes. For a device
                // without a program only renderer 4 can pass.
                dlm.addElement( newOption );
            }
        }
        
        // The model may be empty when no id fits.
        return dlm;
    }
    
    /* creates and returns a new PanelTile which implements the tile identified in the
       passed data structure */
    public static PanelTile create( PanelTileD tileData, boolean secondaryIsLink ){
        // Any failure, including the range check below, shows an error and returns null, so
        // callers of create must handle a null tile.
        try{
            // make sure that this is a valid renderer id
            int rendererId = tileData.getRenderer();
            // Example: id 73 or -1 throws here, so the user sees the message and gets null.
            if( rendererId < 0 || rendererId > 72 ){
                throw new Exception( "invalid link renderer encountered: " + rendererId );
            }
        
            // find out if this renderer is special
            if( isSpecial( rendererId ) ){
                // Renderer 55 returns before link numbers or parameters are read, so
                // SpecialLinkTile receives only tileData.
                return new SpecialLinkTile( tileData );
            }
            
            int linkNumber;
            // secondaryIsLink chooses getSecondaryLink over getLink as the page this tile will
            // open.
            if( secondaryIsLink ){
                linkNumber = tileData.getSecondaryLink();
            }
            else{
                linkNumber = tileData.getLink();
            }
            
            // build the linked tile
            Parameter parm = null;
            int parmId = tileData.getParmId();
            // A parmId of 0 means no parameter and skips the device lookup entirely; any other id
            // is looked up on the tile's device.
            if( parmId != 0 ){
                parm = tileData.getDevice().getParameter( parmId );
            }
            // A lookup that returns null gives the same unbound tile as parmId 0.
            if( parm != null ){
                return new PanelLinkTile( tileData, rendererId, linkNumber, parm );
            }
            else{
                return new PanelLinkTile( tileData, rendererId, linkNumber );
            }
        }
        catch( Exception e ){
            Toolbox.showError( e );
            return null;
        }
    }
    
    /**
     * Builds the same localized key as the unlinked branch of toString, e.g.
     * PANEL_LINK_TILE_NAME_57 for renderer 57.
     */
    public static String rendererName( int renderer ){
        return Toolbox.getString( "PANEL_LINK_TILE_NAME_" + renderer );
    }
    
    /* builds and returns a Symbol which depicts the specified renderer on a white background */
    public static Symbol createGraphic( int renderer,
        com.briririx.savvy.connections.RenderContext context ){
        
        // The white background is added before the renderer's shapes, so it comes first in the
        // Symbol's list; context passes straight through to buildGraphics and may be null.
        ArrayList shapes = new ArrayList<>();
        // This string is the only shape createGraphic adds itself; unknown ids therefore give a
        // background alone.
        shapes.add( new DShape("R 0 0 192 240", whiteFill ) );
        
        // draw graphic to render context
        buildGraphics( renderer, shapes, context  );
        
        // drawing is complete; save results in a Symbol
        return new Symbol( shapes );
    }
    
    /* build and return an icon that depicts the renderer; return null indicates that an error occurred */
    public static Icon createIcon( int renderer ){
        ImageIcon icon = null;
            
        // Renders at 24 by 30, the same 4:5 proportion as 192 and 240 in the background string,
        // with a null context that reaches the DString constructors of renderers 58 to 60.
        try{
            // build graphic which displays this renderer
            BufferedImage renderedImage = createGraphic( renderer, null ).render( 24, 30 );

            icon = new ImageIcon( renderedImage );
            
        }
        catch( Exception ex ){
            // Any exception is only logged, and the method then returns null, so callers must
            // handle a missing icon.
            Toolbox.logException( ex );
        }
        return icon;
    }
    
    //-------------------------------------------------------------------------------
    // excluded renderers
    //-------------------------------------------------------------------------------
    
    /* renderers which are offered even for devices whose program does not support parameters */
    private static final int[] excludedRenderers = new int[]{
        4,
    };
    
    /* returns true if the passed renderer id is one that is excluded */
    public static boolean isExcluded( int rendererId ){
        // A linear scan over excludedRenderers; with the current list {4} it returns true only for
        // 4.
        for( int i = 0; i < excludedRenderers.length; i++ ){
            if( rendererId == excludedRenderers[ i ] ){
                return true;
            }
        }
        
        return false;
    }
    
    
    //-------------------------------------------------------------------------------
    // pre-defined types of LinkFields
    //-------------------------------------------------------------------------------
    
    public static final LinkType graphicRendererOptions = new LinkType(
        "GRAPHIC_RENDERER_DIALOG_TITLE", "LABEL_STORE_IN", true, false, false );
    
    /**
     * Each LinkType pairs a dialog title key and a label key with three boolean flags;
     * categoriesFor reads allowSpecial and allowDevOps from whichever type it is given.
     */
    public static final LinkType linkRendererOptions = new LinkType( 
        "LINK_RENDERER_DIALOG_TITLE", "LABEL_STORE_IN", false, false, true );
    
    public static final LinkType deviceRendererOptions = new LinkType( 
        "DEVICE_RENDERER_DIALOG_TITLE", "LABEL_DEVICE", false, true, false );
    
    /**
     * A type with null keys and every flag false; categoriesFor gives it only the seven regular
     * categories.
     */
    public static final LinkType noneOptions = new LinkType( null, null, false, false, false );
}
