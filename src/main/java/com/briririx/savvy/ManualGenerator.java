/*
 * Generates a localized HTML manual on disk and opens its pages in the browser. openPage is the
 * entry point. When no build is running and the cached manual is not ready, startManualBuild
 * compares version.txt with the running build in isManualCurrent and, if they differ, runs
 * ManualBuildTask on a daemon thread, which calls back into writeBlockPage, writeIndexPage and
 * writeVersionFile. The state is static and shared with that task: manualDir, language, ready,
 * buildThread and progressDialog. language is set only by isManualCurrent, so that check must run
 * before any page is written or opened; each generated page is opened by createPageHeader and
 * closed by writePageFooter.
 */
package com.briririx.savvy;

import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FbCapabilities;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockInfo;
import com.briririx.savvy.model.NamedOption;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.ProgressDialog;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class ManualGenerator
{
    /** location of the extracted manual on the disk **/
    static File manualDir = null;

    /** the language code to use **/
    private static String language = null;
    
    /** the ready flag **/
    static boolean ready = false;

    /** the active build thread, or null **/
    static Thread buildThread = null;

    /** the progress dialog, if visible **/
    static ProgressDialog progressDialog = null;

    /** display order of the libraries on the index page **/
    private static final int[] sectionOrder = new int[] {
        5, 1, 2, 4, 3, 0, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };

    //======================================================================
    // Public entry points
    //----------------------------------------------------------------------
    public static void openManual() throws IOException, URISyntaxException
    {
        // A null page name makes openInBrowser open the main page of the current language,
        // {language}.html.
        openPage( (String)null );
    }

    public static void openFunctionBlock( FunctionBlock fb ) throws IOException, URISyntaxException
    {
        // For a block type named ABC this ends up as {language}_fbe_ABC.html, the file name
        // writeBlockPage writes for a block whose info name is ABC.
        openPage( "fbe_" + fb.blockType.name );
    }

    //======================================================================
    // Initializer
    //----------------------------------------------------------------------

    /* Ensure that the manual folder exists and is up-to-date, with a
     * version file. If it needs to be rebuilt, do so from a background thread.
     */

    private static void startManualBuild( boolean interactive ) throws IOException
    {
        // bail out if the manual is up to date
        if ( isManualCurrent() ) 
        {
            // With a current manual no thread is started, so buildThread stays null and openPage
            // can open the page directly.
            ready = true;
            return;
        }

        ManualBuildTask buildTask = new ManualBuildTask( interactive );
        buildThread = new Thread( buildTask );
        buildThread.setName( "manual initializer" );
        // An interactive build runs at normal priority and any other at minimum priority; as a
        // daemon thread it does not keep the JVM alive on exit.
        buildThread.setPriority( interactive ? Thread.NORM_PRIORITY : Thread.MIN_PRIORITY );
        buildThread.setDaemon( true );
        buildThread.start();
    }

    public static void openPage( String pageName ) throws IOException, URISyntaxException
    {
        // There are three cases: with no build running and ready set, the browser opens now; with
        // no build and ready unset, a build is started and the method recurses; with a build
        // running, the page name goes to an OpenPageTask on its own thread and this caller returns
        // at once.
        if ( buildThread == null )
        {
            if ( ready )
                openInBrowser( pageName );
            else
            {
                // build the manual first, then try again
                startManualBuild( true );
                // startManualBuild returns having set either ready or buildThread, and this second
                // call acts on whichever was set.
                openPage( pageName );
            }
        }
        else
        {
            OpenPageTask onCompletion = new OpenPageTask( pageName );
            new Thread( onCompletion ).start();
        }
    }

    public static URL getManualUrl() throws MalformedURLException 
    { 
        // manualDir is null before the first resolve and after a cancelled build, so it is
        // resolved again here.
        if ( manualDir == null )
            resolveManualDir();
        
        // File.toURI adds a trailing slash when manualDir exists as a directory, and openInBrowser
        // appends file names to that string directly.
        return manualDir.toURI().toURL(); 
    }

    //----------------------------------------------------------------------
    // Initializers
    //----------------------------------------------------------------------

    public static void initialize() throws IOException
    {
        // Writes a zero build number so the next isManualCurrent check fails and forces a build;
        // a manual already opened in this session is checked again too.
        writeDefaultVersion();
        ready = false;
    }

    //----------------------------------------------------------------------
    // Index Page Generator
    //----------------------------------------------------------------------

    static void writeIndexPage() throws FileNotFoundException, UnsupportedEncodingException
    {
        PrintWriter out = null;

        try {
            // Library <-> List<FBI> mapping
            ArrayList<FunctionBlockInfo>[] categories = new ArrayList[16];
            // There is one list per library id from 0 to 15, and the same block can be added to
            // several lists.
            for ( int i = 0; i < categories.length; i++ )
            {
                categories[i] = new ArrayList<FunctionBlockInfo>();
            }

            for ( FunctionBlockInfo fbi : (Collection<FunctionBlockInfo>) FunctionBlock.blockLibrary.values() )
            {
                for ( int i = 0; i < 16; i++ )
                {
                    if ( i == 14 ) continue;

                    // Bit i of inputCount puts the block under library i; for example, inputCount
                    // 34 (bits 1 and 5) lists it under libraries 1 and 5. Bit 14 is never tested,
                    // so list 14 stays empty and the section loop skips it.
                    if ( ( fbi.inputCount & 1 << i ) != 0 )
                    {
                        categories[ i ].add( fbi );
                    }
                }
            }

            // An empty page title makes createPageHeader add its extra top line. The sections
            // below follow sectionOrder, not id order, so library 5 comes first, then libraries 1,
            // 2, 4, 3 and 0.
            out = createPageHeader( language + "_fbe_index.html", "", Toolbox.getString( "TITLE_FB_INDEX" ) );

            // -- for each library
            for ( int i = 0; i < categories.length; i++ )
            {
                // -- need to follow our display ORDER not ID order
                int library = sectionOrder[ i ];

                // -- skip empty libraries

                if ( categories[ library ].isEmpty() ) continue;

                // -- need to split up libraries into sections
                out.print( "<h2>" + Toolbox.xmlEscape( FbCapabilities.describeFbLib( library ) ) + Toolbox.getString( "LABEL_LIBRARY" ) + "</h2>\r\n" );

                // groupByCategory splits the library's blocks into named groups; each group's name
                // becomes a heading, and its value is iterated as the blocks to list under that
                // heading.
                for ( NamedOption cat : (Iterable<NamedOption>) FunctionBlock.groupByCategory( categories[ library ] ) )
                {
                    out.print( "<h3>" + Toolbox.xmlEscape( cat.name ) + "</h3>\r\n" );

                    out.print( "<ul>\r\n" );
                    for ( FunctionBlockInfo block : (Iterable<FunctionBlockInfo>) cat.value )
                    {
                        // Links use the same {language}_fbe_{name}.html pattern that
                        // writeBlockPage writes, and the label is escaped for XHTML.
                        out.print( "<li><a href=\"" + language + "_fbe_" + block.name + ".html\">" );
                        out.print( Toolbox.xmlEscape( block.label ) + "</a>" );

                        // -- add availability annotation if present
                        String fwa = block.getAvailabilityAnnotation();
                        // A null annotation adds nothing after the link.
                        if ( fwa != null )
                            out.print( "<small>" + Toolbox.xmlEscape( fwa ) + "</small>" );

                        out.print( "</li>\r\n" );
                    }
                    out.print( "</ul>\r\n" );
                }
                out.print( "<br />\r\n" );
            }
            // The index page has no previous or next link, only the centre link to the main page;
            // writePageFooter closes out, so the close in finally has nothing left to write.
            writePageFooter( out, null, null, null, null );
        }
        finally
        {
            if ( out !=  null )
                out.close();
        }
    }

    //======================================================================
    // Helpers
    //----------------------------------------------------------------------

    private static boolean isManualCurrent() throws IOException
    {
        // where should we look?
        resolveManualDir();

        // which pages does the bundled manual contain?
        ZipInputStream zin = new ZipInputStream( Toolbox.class.getClassLoader().getResourceAsStream( "com/briririx/savvy/data/manual.zip" ) );
        ArrayList<String> entries = new ArrayList<String>();
        ZipEntry entry = null;
        // Only entry names are collected; the presence of a main page such as de.html in the
        // bundle decides which languages are available.
        while( ( entry = zin.getNextEntry() ) != null )
            entries.add( entry.getName() );
        zin.close();

        // find the best page for the locale we're running in
        String curLang = Locale.getDefault().getLanguage();
        String curCountry = Locale.getDefault().getCountry();
        
        // Language and country are joined with no separator, so a de_AT locale tries deAT.html,
        // then de.html, and otherwise falls back to en. language is set here even when the method
        // later returns false, and the build uses it for every file name.
        if ( entries.contains( curLang + curCountry + ".html" ) )
            language = curLang + curCountry;
        else if ( entries.contains( curLang + ".html" ) )
            language = curLang;
        else 
            language = "en";

        // what is the build number and language in the cached manual?
        File versionFile = new File( manualDir, "version.txt" );
        // Without a readable version.txt there is no usable cached manual, so a build is needed.
        if ( !versionFile.exists() || !versionFile.canRead() )
            return false;

        int manualBuild = -1;
        int manualSerial = -1;
        String manualLanguage = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader( new FileReader( versionFile ) );
            
            String line = null;
            while( (line = reader.readLine()) != null )
            {
                // Keys are matched by prefix; 13 is the length of both build.number= and
                // build.serial=, and 9 the length of language=. A value that is not a number
                // throws NumberFormatException to the caller, and a missing key keeps -1 or null.
                if ( line.startsWith( "build.number=" ) ) 
                    manualBuild = Integer.parseInt( line.substring( 13 ) );
                else if ( line.startsWith( "build.serial=" ) )
                    manualSerial = Integer.parseInt( line.substring( 13 ) );
                else if ( line.startsWith( "language=" ) )
                    manualLanguage = line.substring( 9 );
            }
        }
        finally
        {
            // The reader is closed even when parsing throws. A missing language key leaves
            // manualLanguage null, which never equals language, so such a file always counts as
            // stale.
            if ( reader != null )
                reader.close();
        }

        // do the numbers match, along with the language?
        return ( Toolbox.getBuildInfo().buildNumber == manualBuild &&
            Toolbox.getBuildInfo().buildSerial == manualSerial &&
            language.equals( manualLanguage ) );
    }

    private static void resolveManualDir()
    {
        // The cache lives in manual.tmp under the platform base directory; building, version
        // checks and URLs all use this same path.
        manualDir = new File( Platform.current.getBaseDirectory() , "manual.tmp" );
    }

    /** Write the current build number to the version file **/
    static void writeVersionFile() throws IOException
    {
        PrintWriter w = null;
        try {
            // Writes the three keys that isManualCurrent compares. The build task calls this only
            // after all pages and the index exist, so a cancelled or failed build leaves the
            // previous version file in place.
            w = new PrintWriter( new FileWriter( new File( manualDir, "version.txt" ) ) );
            w.println( "build.number=" + Toolbox.getBuildInfo().buildNumber );
            w.println( "build.serial=" + Toolbox.getBuildInfo().buildSerial );
            w.println( "language=" + language );
        }
        finally
        {
            if ( w != null )
                w.close();
        }
    }

    private static void writeDefaultVersion() throws IOException
    {
        // The directory is resolved and created first, so version.txt can be written even before
        // any build has run.
        resolveManualDir();
        
        // mkdir
        manualDir.mkdir();
        
        PrintWriter w = null;
        try {
            w = new PrintWriter( new FileWriter( new File( manualDir, "version.txt" ) ) );
            w.println( "build.number=0" );
            w.println( "build.serial=0" );
            w.println( "language=en" );
        }
        finally
        {
            if ( w != null )
                w.close();
        }
    }

    //======================================================================
    // Browser access
    //----------------------------------------------------------------------
    
    static void openInBrowser( String pageName ) throws IOException, URISyntaxException 
    {
        // baseUrl ends with a slash (see getManualUrl), so page file names are appended directly.
        String baseUrl = getManualUrl().toString();
        String manualUrl = null;

        if ( pageName != null ) 
        {
            // An anchor after # is moved behind the .html suffix, so fbe_ABC#params with language
            // en becomes baseUrl + en_fbe_ABC.html#params; without a # the whole name is used.
            int hashIdx = pageName.indexOf( "#" );
            if ( hashIdx == -1 )
                manualUrl = baseUrl + language + "_" + pageName + ".html";
            else 
                manualUrl = baseUrl + language + "_" + pageName.substring( 0, hashIdx ) + ".html" + "#" + pageName.substring( hashIdx + 1 );
        }
        else 
            manualUrl = baseUrl + language + ".html";

        Toolbox.browseUrl( manualUrl );
    }

    private static String pageFileName( String pageName ) 
    {
        // Callers must pass a non-null name; the assert checks this only when assertions are
        // enabled.
        assert( pageName != null );

        // Follows the same rule as openInBrowser but gives a relative name for links between pages
        // in manualDir: overview#top with language de gives de_overview.html#top.
        int hashIdx = pageName.indexOf( "#" );
        if ( hashIdx == -1 ) 
            return language + "_" + pageName + ".html";
        else 
            return language + "_" + pageName.substring( 0, hashIdx ) + ".html#" + pageName.substring( hashIdx + 1 );
    }

    //----------------------------------------------------------------------
    // Page generator -- requires an opened Device
    //----------------------------------------------------------------------

    static void writeBlockPage( FunctionBlockInfo fbi, Device dev ) throws IOException, URISyntaxException, ParserConfigurationException, SAXException
    {
        // Writes {language}_fbe_{name}.html with the block's category as title and its label as
        // subtitle. It needs the device from the build task because a preview block is added to
        // that device's program, and the build task calls it on the event thread.
        PrintWriter out = createPageHeader( language + "_fbe_" + fbi.name + ".html", fbi.category, fbi.label );

        // readable block info and description
        out.print( "<table cellpadding=\"5\" width=\"100%\">\r\n" );
        out.print( "<col width=\"200\" />\r\n" );
        out.print( "<col width=\"*\" />\r\n" );

        // description and additional manual 
        out.print( "<tr>\r\n" );
        out.print( "<td align=\"right\"><strong>" + Toolbox.getString( "LABEL_MANUAL_DESCRIPTION" ) + "</strong></td>\r\n" );
        out.print( "<td align=\"left\">" );
        // An empty description shows the coming-soon label instead. The description is printed
        // without xmlEscape, unlike the name and label.
        if ( fbi.description.length() == 0 )
            out.print( Toolbox.getString( "LABEL_COMING_SOON" ) );
        else
            out.print( fbi.description );
        if ( fbi.manualPage != null ) 
        {
            // manualPage may carry an anchor, which pageFileName keeps after the .html suffix.
            out.print( "<br /><strong><a href=\"" + pageFileName( fbi.manualPage ) + "\">" );
            out.print( Toolbox.getString( "LABEL_MANUAL_ADDITIONAL" ) );
            out.print( "</a></strong>\r\n" );
        }
        out.print( "</td>\r\n" );
        out.print( "</tr>\r\n" );

        // availability
        out.print( "<tr>\r\n" );
        out.print( "<td align=\"right\"><strong>" + Toolbox.getString( "LABEL_MANUAL_AVAILABILITY" ) + "</strong></td>\r\n" );
        out.print( "<td align=\"left\">\r\n" );
        out.print( "<ul>\r\n" );

        // -- annotations
        String annotation = fbi.getAvailabilityCode();
        // A null availability code adds no list item.
        if ( annotation != null )
        {
            out.print( "<li>\r\n" );
            out.print( annotation + "\r\n" );
            out.print( "</li>\r\n" );
        }
        
        // -- capabilities
        out.print( "<li>\r\n" );
        out.print( Toolbox.getString( "LABEL_REQUIRES_LIB" ) + Toolbox.xmlEscape( FbCapabilities.describeLibraries( fbi ) ) + "\r\n" );
        out.print( "</li>\r\n" );
        if ( fbi.hasParameters() )
        {
            out.print( "<li>\r\n" );
            out.print( Toolbox.getString( "LABEL_REQUIRES" ) + Toolbox.xmlEscape( fbi.getParameterList() ) + "\r\n" );
            out.print( "</li>\r\n" );
        }
        // The singleton item is printed only when enabled is set.
        if ( fbi.enabled )
        {
            out.print( "<li>\r\n" );
            out.print( Toolbox.getString( "LABEL_SINGLETON" ) + "\r\n" );
            out.print( "</li>\r\n" );
        }
        
        // -- release range
        out.print( "<li>\r\n" );
        // The release range starts at eventCount in uppercase hex. An extraSize of 0xFFFF prints
        // the open-ended label; otherwise the range ends at extraSize - 1, so eventCount 0x12 with
        // extraSize 0x20 gives 0x12 to 0x1F.
        out.print( Toolbox.getString( "LABEL_MANUAL_RELEASED_1" ) + " 0x" + Integer.toHexString( fbi.eventCount ).toUpperCase() );
        if ( fbi.extraSize == 0xFFFF )
            out.print( Toolbox.getString( "LABEL_MANUAL_RELEASED_2" ) + "\r\n" );
        else
            out.print( Toolbox.getString( "LABEL_MANUAL_RELEASED_3" ) + " 0x" + Integer.toHexString( fbi.extraSize - 1 ).toUpperCase() + "\r\n" );
        out.print( "</li>\r\n" );
        
        out.print( "</ul>\r\n" );
        out.print( "</td>\r\n" );
        out.print( "</tr>\r\n" );

        // sfd image
        BufferedImage sfdImage = fbi.buildGraphic().render( 600, 450 );
        // Image files carry no language prefix, so pages of every language point to the same PNG;
        // the img width and height are taken from the rendered image.
        String sfdImageName = "fbe_" + fbi.name + "_sfd.png"; 
        ImageIO.write( sfdImage, "png", new File( manualDir, sfdImageName ) );
        out.print( "<tr>\r\n" );
        out.print( "<td align=\"right\"><strong>" + Toolbox.getString( "LABEL_MANUAL_SFD_IMAGE" ) + "</strong></td>\r\n" );
        out.print( "<td align=\"center\"><img src=\"" + sfdImageName + "\" alt=\"" + Toolbox.xmlEscape( fbi.name ) + "\" width=\"" + sfdImage.getWidth() + "\" height=\"" + sfdImage.getHeight() + "\" /></td>\r\n" );
        out.print( "</tr>\r\n" );

        // preview image
        BlockContainer program = dev.getProgram();
        // The block is added to the device program under an index from nextIndex, given
        // fbi.number, and refreshParameters runs before the preview is rendered or any parameter
        // is read.
        int indexHint = program.nextIndex( fbi.number );
        FunctionBlock fb = new FunctionBlock( program, fbi, indexHint );
        program.addBlock( fb );
        fb.refreshParameters();
        // A block with no FB page dvg (empty note) gets no preview image, only the warning.
        URL dvgPath = "".equals( fbi.note ) ? null : Toolbox.graphicsUrl( fbi.note );
        if ( dvgPath == null ) System.out.println( "WARNING: null dvgPath for " + fb + " : " + fbi.note );
        else {
            RenderContext hier = RenderContext.create(
                XmlUtil.loadDocument( dvgPath, false ), 
                new DeviceContext( dev, fb ), 
                dvgPath,
                null
            );

            // The render context is disposed right after rendering, before the image is written.
            BufferedImage fbDoc = hier.renderImage( 600, 450 );
            hier.dispose();

            String fbDocName = "fbe_" + fbi.name + ".png";
            ImageIO.write( fbDoc, "png", new File( manualDir, fbDocName ) ); 
            out.print( "<tr>\r\n" );
            out.print( "<td align=\"right\"><strong>" + Toolbox.getString( "LABEL_MANUAL_IMAGE" ) + "</strong></td>\r\n" );
            out.print( "<td align=\"center\"><img src=\"" + fbDocName + "\" alt=\"" + Toolbox.xmlEscape( fbi.name ) + "\" width=\"" + fbDoc.getWidth() + "\" height=\"" + fbDoc.getHeight() + "\" /></td>\r\n" );
            out.print( "</tr>\r\n" );
        }

        out.print( "</table>\r\n" );

        // parameters
        out.print( "<h4>" + Toolbox.getString( "LABEL_PARAMETER" ) +"</h4>\r\n" );
        out.print( "<table cellpadding=\"5\" width=\"100%\">\r\n" );
        out.print( "<col width=\"200\" />\r\n" );
        out.print( "<col width=\"*\" />\r\n" );

        // Parameters 0 to fbi.number - 1 are loaded from the live block before removeBlock runs;
        // writeParameterRow skips the hidden ones.
        for ( int i = 0; i < fbi.number; i++ )
            writeParameterRow( fb.loadParameterAt( i ), out );

        out.print( "</table>\r\n" );

        // remove it from the program again
        program.removeBlock( fb );

        // The footer links back to the index page and closes out, so nothing more can be written
        // to this page.
        writePageFooter( out, "fbe_index", Toolbox.getString( "TITLE_FB_INDEX" ), null, null );
    }

    private static void writeParameterRow( Parameter param, PrintWriter out )
    {
        // do not document parameters which are not implemented (kinds that are not shown)
        if ( param.isHidden() ) return;

        out.print( "<tr>\r\n" );
        out.print( "<td align=\"right\"><strong>" + Toolbox.xmlEscape( param.info.name ) + "</strong></td>\r\n" );
        out.print( "<td align=\"left\">\r\n" );

        // type information / row 1
        out.print( param.info.range + ", " );
        // The first row lists the range, the access label, the auto-init label when hardReset is
        // set, and the kind.
        out.print( Toolbox.getString( param.info.writable ? "LABEL_PARM_READ_WRITE" : "LABEL_PARM_READ_ONLY" ) + ", " );
        if ( param.info.hardReset )
            out.print( Toolbox.getString( "LABEL_PARM_AUTOINIT" ) + ", " );
        // The kind is followed by its unit text in small print.
        out.print( param.info.kind + " <small>(" + param.info.kind.getUnit( param ) + ")</small><br />\r\n" );

        // allowed range
        if ( param.info.kind.isNumeric( param ) ) 
        {
            // Only the first entries of minimums and maximums are shown, each formatted by the
            // parameter's kind.
            out.print( param.info.kind.format2(param, param.info.minimums[0], true, false) );
            out.print( Toolbox.getString( "LABEL_TO" ) );
            out.print( param.info.kind.format2(param, param.info.maximums[0], true, false) );
            out.print( "<br />\r\n" );
        }

        // description
        if ( !describeParameter( param ).equals( "" ) )
            out.print( "<br />" + describeParameter( param ) + "<br />\r\n" );

        // formatter information
        if ( param.info.enums != null )
            out.print( param.info.enums.toHtmlTable() );

        out.print( "</td>\r\n" );
        out.print( "</tr>\r\n" );
    }

    /**
     * The parameter file holds no description of a parameter (ParameterFileLoader reads none), so
     * it is empty and the row leaves it out, as 002 ManualBuilder does with an empty help text.
     */
    private static String describeParameter( Parameter param )
    {
        return "";
    }

    //----------------------------------------------------------------------
    // Composite page parts
    //----------------------------------------------------------------------

    private static PrintWriter createPageHeader( String fileName, String pageTitle, String subtitle ) throws FileNotFoundException, UnsupportedEncodingException
    {
        // The caller owns the returned writer and must finish the page with writePageFooter, which
        // closes it. Any existing file of that name in manualDir is overwritten, and the UTF-8
        // encoding matches the meta tag written below.
        PrintWriter out = new PrintWriter( new OutputStreamWriter( new FileOutputStream( new File( manualDir, fileName ) ), "UTF-8" ) );

        out.print( "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\r\n" );
        out.print( "<!-- this document was automatically created by drive.web savvy -->\r\n" );
        out.print( "<html xmlns=\"http://www.w3.org/1999/xhtml\">\r\n" );
        out.print( "<head>\r\n" );
        out.print( "<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\" />\r\n" );
        out.print( "<title>drive.web Manual: " + pageTitle + " " + subtitle + "</title>\r\n" );
        out.print( "<link href=\"basic.css\" type=\"text/css\" rel=\"stylesheet\" />\r\n" );
        out.print( "<link rel=\"shortcut icon\" href=\"favicon.ico\" type=\"image/x-icon\" />\r\n" );
        out.print( "<style type=\"text/css\" media=\"screen\">@import \"style.css\";</style>\r\n" );
        out.print( "<style type=\"text/css\" media=\"print\">@import \"print.css\";</style>\r\n" );
        out.print( "</head>\r\n" );
        out.print( "<body>\r\n" );
        out.print( "<div id=\"pagetopic\">\r\n" );
        out.print( "<a name=\"top\"></a>\r\n" );

        // page logo stripe
        out.print( "<table width=\"100%\" cellpadding=\"5\">\r\n" );
        out.print( "<col width=\"10%\" />\r\n" );
        out.print( "<col width=\"*\" />\r\n" );
        out.print( "<tr>\r\n" );
        out.print( "<td align=\"center\">\r\n" );
        // The logo links to the main page of the current language, {language}.html.
        out.print( "<a href=\""+ language + ".html\"><img src=\"wrench.jpg\" alt=\"\" width=\"64\" height=\"64\" /></a>\r\n" );
        out.print( "</td>\r\n" );
        out.print( "<td align=\"left\">\r\n" );

        // Only an empty title, as the index page passes, gets the extra top line.
        if ( pageTitle.equals( "" ) ) 
        {
            out.print( "<div class=\"page-title-top\">drive.web</div>" );
        }

        // Both lines are escaped here, while the title element above takes the raw values.
        out.print( "<div class=\"page-title-middle\">" + Toolbox.xmlEscape( pageTitle ) + "</div>\r\n" );
        out.print( "<div class=\"page-title-bottom\">" + Toolbox.xmlEscape( subtitle ) + "</div>\r\n" );
        out.print( "</td>\r\n" );
        out.print( "</tr>\r\n" );
        out.print( "</table>\r\n" );
        out.print( "</div>\r\n" );

        return out;
    }

    private static void writePageFooter( PrintWriter out, String previousPage, String previousTitle, String nextPage, String nextTitle )
    {
        out.print( "<div id=\"footer\">\r\n" );
        out.print( "<table class=\"nav\" width=\"100%\">\r\n" );
        out.print( "<col width=\"33%\" />\r\n" );
        out.print( "<col width=\"33%\" />\r\n" );
        out.print( "<col width=\"33%\" />\r\n" );
        out.print( "<tr>\r\n" );

        // A null previous page leaves the left cell empty; otherwise the cell links to
        // {language}_{previousPage}.html, with the title as given.
        if ( previousPage == null )
            out.print( "<td align=\"left\"></td>\r\n" );
        else
            out.print( "<td align=\"left\">&lt;- <a href=\"" + language + "_" + previousPage + ".html\">" + previousTitle + "</a></td>\r\n" );

        // navigation to main page
        out.print( "<td align=\"center\"><a href=\"" + language + ".html\">" + Toolbox.getString( "LABEL_MANUAL_TOC" ) + "</a></td>\r\n" );

        // The right cell follows the same rule with nextPage; both calls in this class pass null
        // here.
        if ( nextPage == null )
            out.print( "<td align=\"right\"></td>\r\n" );
        else
            out.print( "<td align=\"right\">&lt;- <a href=\"" + language + "_" + nextPage + ".html\">" + nextTitle + "</a></td>\r\n" );

        out.print( "</tr>\r\n" );
        out.print( "</table>\r\n" );
        out.print( "</div>\r\n" );

        out.print( "</body>\r\n" );
        out.print( "</html>\r\n" );
        // Closing here ends the page, so the writer from createPageHeader must not be used after
        // this call.
        out.close();
    }
}
