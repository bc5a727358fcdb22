package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DefaultUserData;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.TextGraphic;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/** File > Utilities > Mark export file marks a system file's records; Import file applies them to the devices. */
class ExportFileTest {
    @Test
    void markedFileIsImported() throws Exception {
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            Device phantom = MenuDriver.phantom(w, "127.0.0.7");
            File file = new File(Files.createTempDirectory("export").toFile(), "devices.dw-system");
            file.deleteOnExit();
            Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE com.bardac.system SYSTEM "
                + "\"http://briririx.com/tech/dtd/system-1.dtd\">\n<com.bardac.system language=\"en\">"
                + "<device ip-address=\"127.0.0.7\" group=\"7\"/></com.bardac.system>").getBytes("UTF-8"));
            MenuDriver.clickLater(MenuDriver.item(w, x -> x instanceof MarkExportFileMenuItem && x.getText().equals(Toolbox.getString("MENU_HINT_STD"))));
            MenuDriver.choose(file);
            for (long end = System.currentTimeMillis() + 5000; !text(file).contains("import-hint") && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            assertTrue(text(file).contains("import-hint=\"standard\""), text(file));
            MenuDriver.clickLater(MenuDriver.item(w, x -> x instanceof ImportFileMenuItem));
            MenuDriver.choose(file);
            for (long end = System.currentTimeMillis() + 10000; !"7".equals(phantom.getFirmware2().getGroup()) && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            assertEquals("7", phantom.getFirmware2().getGroup());
        }
    }

    @Test
    void documentSettingsReadBack() throws Exception {
        DefaultUserData d = new DefaultUserData(null);
        d.setBorder(null, 2f, null, 10, 1f, 1f, 0);
        assertEquals(2f, readBack(d).getZoomLevel());
    }

    @Test
    void plainNoteReadsBack() throws Exception {
        DefaultUserData d = new DefaultUserData(null);
        d.addText(new UserGraphicPoint(10, 20, 0), "note", new Font("sansserif", Font.PLAIN, 12), PaletteColor.BLACK, -1);
        Object[] notes = readBack(d).getTextGraphics().toArray();
        assertEquals(1, notes.length);
        assertEquals(new Font("sansserif", Font.PLAIN, 12), ((TextGraphic)notes[0]).getFont());
    }

    /** The user data as writeXml writes it, read into a new one. */
    static DefaultUserData readBack(DefaultUserData d) throws Exception {
        StringWriter out = new StringWriter();
        d.writeXml(new PrintWriter(out));
        DefaultUserData r = new DefaultUserData(null);
        r.readXml(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement(), 0, null);
        return r;
    }

    /** A device record's firmware tag below 0x1000 is written with three hex digits; the import reads it back as is. */
    @Test
    void threeDigitFirmwareVersionIsRead() throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        org.w3c.dom.Element record = doc.createElement("device");
        org.w3c.dom.Element firmware = doc.createElement("firmware");
        firmware.setAttribute("version", "0x830");
        record.appendChild(firmware);
        assertEquals(0x830, Firmware.readVersion(DeviceType.ODE2, record));
    }

    static String text(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); }
}
