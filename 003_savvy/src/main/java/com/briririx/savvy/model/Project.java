/*
 * Contract for a model project: it exposes its device, parameters, blocks, macros, connections and
 * remote nodes, and reads and writes itself as XML. LinkImpl relies on it for parameters by id,
 * the delay, the device and setDefault. The static helpers do linear lookups over StepFlags and
 * BindingType that fall back to NONE. They also convert between symbol-binding maps and
 * ";"-separated strings.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.MacroSymbolEditor;

import java.awt.Component;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Element;

public interface Project extends ModelElement {
    public Action getAction();

    public Device getDevice();

    public UserData getUserData();

    public int[] getIds();

    List getItems();

    boolean isLoaded();

    Parameter getParameter(int id);

    double getDelay();

    String getName();

    boolean isReadOnly();

    int getSize();

    int getIndex();

    int getLimit();

    int getOffset();

    boolean isValid();


    boolean isOnline();

    Slot[] getSlots();

    /**
     * Formats a fraction as a percentage with one decimal, so 0.125 becomes "12.5%" and 1 becomes
     * "100.0%".
     */
    static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("##0.0%");

    boolean checkFbe(FbeRecord fbe, boolean strict);

    boolean isCompatible(FbeRecord fbe);

    CategoryList getCategories(boolean preserve);

    ProgramStep getStep(int n);


    /**
     * Returns the first entry of StepFlags.all() whose name matches, so list order settles ties,
     * and StepFlags.NONE when nothing matches. The int overload below does the same by code.
     */
    static StepFlags findStepFlags(String name) {
        for (StepFlags f : StepFlags.all()) {
            if (f.matchesName(name)) return f;
        }
        return StepFlags.NONE;
    }

    static StepFlags findStepFlags(int code) {
        for (StepFlags f : StepFlags.all()) {
            if (f.matchesCode(code)) return f;
        }
        return StepFlags.NONE;
    }


    Capabilities getCapabilities();

    boolean updateFlag(boolean test);

    boolean isConnected();

    void addItems(Collection col);

    void showIn(Component parent);

    String getLabel(int id);


    /**
     * Uses the same first-match search over BindingType.all(), falling back to BindingType.NONE;
     * the int overload matches by code.
     */
    static BindingType findBindingType(String name) {
        for (BindingType t : BindingType.all()) {
            if (t.matchesName(name)) return t;
        }
        return BindingType.NONE;
    }

    static BindingType findBindingType(int code) {
        for (BindingType t : BindingType.all()) {
            if (t.matchesCode(code)) return t;
        }
        return BindingType.NONE;
    }

    String describe(int id, int tag);

    static String serialize(Map map) {
        // Emits each binding's toString followed by ";" in the map's value iteration order, which
        // a HashMap does not fix. Two bindings a and b give "a;b;", and an empty map gives "".
        StringBuffer sb = new StringBuffer();
        Iterator i = map.values().iterator();
        while (i.hasNext()) {
            SymbolBinding b = (SymbolBinding)i.next();
            sb.append(b.toString());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Inverse of serialize. String.split drops trailing empty strings, so the final ";" adds no
     * entry, and "" yields an empty map. Duplicate
     * keys keep the last binding.
     */
    static Map parseBindings(String str) {
        Map map = new HashMap();
        // A null string throws NullPointerException here. Each piece is parsed by SymbolBinding
        // and stored under that binding's key.
        if (str.length() == 0) return map;
        String[] s = str.split(";");
        for (int i=0; i<s.length; i++) {
            SymbolBinding b = new SymbolBinding(s[i]);
            map.put(b.key, b);
        }
        return map;
    }

    void setValue(int a, int b);

    void setFlag(int id, int tag);

    boolean isLinkable(Parameter type);

    FunctionBlock getBlock(int x, int y);

    Macro addMacro(Macro macro);

    int getParameterIndex(int objId);

    int findFree(int howMany, boolean[] grid);

    void markUsed(int cellIndex, int gridWidth, boolean[] grid);

    boolean[] getUsage();

    ArrayList getSelection();

    void moveBlock(int sel, int delta);

    void addBlock(FunctionBlock block);

    void removeBlock(FunctionBlock block);

    void clear();

    void replaceBlock(FunctionBlock a, FunctionBlock b);

    void removeAt(int index);

    FunctionBlock getBlockAt(int i);

    int getBlockIndex(int baseId);

    Macro getMacroOf(FunctionBlock block);

    ArrayList findByValues(double[] values);

    void addConnections(List conns);

    void removeConnections(List conns);

    void addConnections(int id, List values);

    void removeConnections(int id, List values);

    ParameterLink getLink(int id);

    RemoteNode findNode(InetAddress address, int deviceId);

    void addNodes(InetAddress address, int deviceId, List ids);

    void link(Parameter control, Parameter target);

    int findConnection(int i1, int i2);

    void sendValue(Parameter sp, double value, int timeout, InetAddress host);

    void setDefault(int id, int value);

    void remove(int id);

    void removeParameter(int id);

    void setValue(int id, double value);

    void sendAll(List params, ArrayList values, InetAddress host);

    void sendAll(List params, ArrayList values);

    void setParameterValue(Parameter selected, double value);

    void refresh(Parameter parameter);

    /**
     * Both XML methods declare the security and javax.crypto exceptions, so every caller must
     * catch or declare them.
     */
    void writeXml(PrintWriter w)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    void readXml(Element elm, ProgressListener window)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    List getConnections();


    String getNameAt(int i);

    void merge(Project actionImpl);

    void removeProject(Project actionImpl);

    HashMap copyInto(ArrayList identical, Project target, boolean allparams, StringBuffer status, boolean foldmacros);

    void appendErrors(StringBuffer status);

    ArrayList getDependents(Parameter param);

    boolean isEditing();

    void setCapabilities(Capabilities cap);

    String resolveName(String name);

    ArrayList filter(ArrayList items);

    boolean isTarget(MacroSymbolEditor frame);

    void removeMacro(Macro macro);

}
