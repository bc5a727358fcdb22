package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

/**
 
 * <p>Collects the instances of <code>Parameter</code> of a device,
 * keyed by their index numbers, created from the templates of a
 * <code>ConnectionRegistry</code> and from the device's function
 * blocks.</p>
 
 */

public final class ParameterTable {

	public ParameterTable(ConnectionRegistry registry, Device deviceContext) {
		
		this.registry = registry;
		int initialSize = registry.size();
		// A concurrent map, so reads may overlap with parameters created lazily by
		// getOrCreateParameter.
		parameters = new ConcurrentHashMap(initialSize);
		
		device = deviceContext;
		
		// Plain codes only come from registry values keyed by e.code; a variant template is still
		// entered under its plain code here, and can replace another with the same code.
		for (ConnectionTemplate e : (Collection<ConnectionTemplate>) registry.values()) {
			
			parameters.put(
				new Integer(e.code), 
				new Parameter(e, device)
			);			
			
		}
		
	}
	
	public Parameter getParameter(int code) {
		
		return (Parameter) parameters.get(new Integer(code));
		
	}
	
	/**
	 
	 * <p>Returns the parameter stored under the given code, creating
	 * and storing a new one for the function block if there is none
	 * yet.</p>
	 
	 */
	
	public Parameter getOrCreateParameter(int code, FunctionBlock fb, ConnectionTemplate cd) {
		
		Integer key = new Integer(code);
		Parameter existingParm = (Parameter) parameters.get(key);
		
		// Check and insert are separate steps, so two threads may both create a parameter and the
		// later put wins.
		if (existingParm == null) {
			
			existingParm = new Parameter(cd, fb, code);
			parameters.put(key, existingParm);
			
		}
		
		return existingParm;
		
	}
	
	public void onBlockChanged(FunctionBlock fb) {
		
		return;
		
	}
	
	/**
	 
	 * <p>Removes the parameters in the index range of the given
	 * function block.</p>
	 
	 */
	
	public void removeBlock(FunctionBlock deadFb) {
		
		// Removes the index range from getIndex() for getSize() entries; a block of size 0 removes
		// nothing.
		for (int i = 0; i < deadFb.getSize(); i++) {
			
			Integer key = new Integer(deadFb.getIndex() + i);
			parameters.remove(key);
			
		}
		
		return;
		
	}
	
	/**
	 * Called before every listing so that block parameters, which are created lazily, appear in
	 * the results.
	 */
	private void refreshAll() {

		// Touch every index of every function block so that all of
		// their parameters are present in the table
		
		BlockList fbe = device.getFbe();
		
		if (fbe != null) {
			
			for (FunctionBlock fb : (List<FunctionBlock>) fbe.getBlocks()) {
				
				int jot = fb.getSize();
				int iot = fb.getIndex();
				
				for (int j = 0; j < jot; j++) {
					
					// Side effect: creates a new parameter for anything that's missing
					
					fb.getParameter(iot + j);
					
				}
				
			}
			
		}
		
	}
	
	public SortedSet getSorted() {
		
		refreshAll();
		
		// TreeSet needs Parameter to be naturally comparable; parameters that compare equal
		// collapse into one.
		return new TreeSet(parameters.values());
		
	}
	
	/**
	 
	 * <p>Passes every registered parameter to its template's handler
	 * together with the given store, the device's listed ids first.</p>
	 
	 */
	
	public void updateAll(ParameterStore pb, Device dev) {
		
		HashMap allConnections = registry.copy();
		
		// Do the listed ids first, in their order
		
		int[] important = dev.getImportantIds();
		
		if (important != null) {
			
			for (int i = 0; i < important.length; i++) {
				
				// Removing from the copy ensures listed ids are not handled again in the second
				// pass; unknown ids give null, which updateOne skips. A repeated id is handled
				// only the first time.
				ConnectionTemplate city = (ConnectionTemplate) allConnections.remove(new Integer(important[i]));
				updateOne(city, pb);
				
			}
			
		}
		
		// Then the rest of the parameters
		
		for (ConnectionTemplate e : (Collection<ConnectionTemplate>) allConnections.values()) {
			
			updateOne(e, pb);
			
		}
		
		return;
		
	}
	
	private void updateOne(ConnectionTemplate e, ParameterStore pb) {
		
		if (e == null) {
			
			// No template registered under this id
			
			return;
			
		}

		Parameter parm = device.getParameter(e.code);
		e.handler.storeValue(parm, pb);
	
	}
	
	/**
	 
	 * <p>Searches all parameters in the parameter table for any that
	 * contain the given search string, which can be a plain integer
	 * to identify it by index number, or a string to identify a parameter
	 * by name.</p>
	 
	 */
	
	@SneakyThrows
	public Parameter[] search(String term) {
		
		refreshAll();
		
		// If we can interpret the search string as an integer
		// do a simple fast index search
		
		try {
		
			// A numeric term that matches no index falls through to the name search.
			Parameter targetParm = getParameter(Integer.parseInt(term));
			if (targetParm != null) {
				
				return new Parameter[]{targetParm};
				
			}
		
		} catch (NumberFormatException ex) {
			
			// Expected in most cases
			
		}
		
		// Single-character terms are rejected only after the numeric lookup, so "7" can still find
		// index 7. SneakyThrows lets this checked Exception escape without a throws clause.
		if (term.length() < 2) {
			
			// Require at least two characters
			
			throw new Exception(Toolbox.getString("ERROR_SEARCH_STRING_TOO_SHORT"));
			
		}
		
		// Otherwise scan all parameters
		
		String lowerTerm = term.toLowerCase();
		ArrayList results = new ArrayList();
		
		for (Parameter parm : (Collection<Parameter>) parameters.values()) {
			
			if (parm.getCanonicalName().toLowerCase().indexOf(lowerTerm) != -1) {
				
				results.add(parm);
				
			} else if (parm.getDisplayName().toLowerCase().indexOf(lowerTerm) != -1) {
				
				results.add(parm);
				
			}
			
			// Checked separately from the name tests, so a parameter matching both name and prefix
			// is added twice.
			if (parm.descriptor.prefix.toLowerCase().indexOf(lowerTerm) != -1) {
				
				results.add(parm);
				
			}
			
		}
		
		// Sort results by name
		Collections.sort(results, Parameter.NAME_ORDER);
		
		Parameter[] resultArray = new Parameter[results.size()];
		return (Parameter[]) results.toArray(resultArray);
		
	}
	
	/**
	 
	 * <p>Returns an ordered set of the index numbers of all parameters
	 * in the table.</p>
	 
	 */
	
	public Set getIds() {
		
		refreshAll();
		return new TreeSet(parameters.keySet());
		
	}
		
	/**
	 
	 * <p>Returns all parameters that can be connected as a destination,
	 * sorted with the registry's sorter.</p>
	 
	 */
	
	public ParameterListModel getResolved() {
		
		refreshAll();
			
		ParameterListModel result = new ParameterListModel();
		
		for (Parameter parm : (Collection<Parameter>) parameters.values()) {
			
			if (parm.canConnectAsDestination()) {
				
				result.add(parm);
				
			}
			
		}
	
		Collections.sort(result, registry.getSorter());
		return result;
		
	}
	
	/**
	 
	 * <p>Returns all parameters that can be connected as a source,
	 * sorted with the registry's sorter.</p>
	 
	 */
	
	public ParameterListModel getMarked() {
		
		refreshAll();
		
		ParameterListModel result = new ParameterListModel();
		
		for (Parameter parm : (Collection<Parameter>) parameters.values()) {

			if (parm.canConnectAsSource()) {
				
				result.add(parm);
			
			}
			
		}
		
		Collections.sort(result, registry.getSorter());
		return result;
					
	}

	/**
	 * <p>Returns all parameters of a dynamic kind, unsorted.</p>
	 
	 */

	public ParameterListModel getDynamic() {
		
		refreshAll();
		ParameterListModel result = new ParameterListModel();
		
		for (Parameter parm : (Collection<Parameter>) parameters.values()) {

			// Left unsorted, so order follows the map's iteration order.
			if (parm.descriptor.mode instanceof DynamicKind) {
				
				result.add(parm);
			
			}
			
		}
		
		return result;
					
	}
	
	/**
	 
	 * <p>Returns the device-dependent, writable parameters that are not
	 * in the given list, sorted with the registry's sorter.</p>
	 
	 */

	public ParameterListModel getUnlisted(ArrayList whitelist) {
		
		refreshAll();
		ParameterListModel result = new ParameterListModel();
		
		for (Parameter parm : (Collection<Parameter>) parameters.values()) {

			// Only list device-dependent parameters
			
			if (!parm.isDeviceDependent()) {
				
				continue;
				
			}
			
			// Only list writable parameters
			
			if (!parm.isWritable()) {
				
				continue;
				
			}
			
			// Skip parameters that are already in the given list
			
			if (!whitelist.contains(parm)) {
				
				result.add(parm);
				
			}
			
		}
		
		// Sort list
		
		Collections.sort(result, registry.getSorter());
		return result;
					
	}
	
	public ConnectionRegistry getRegistry() {
		
		return registry;
		
	}
	
	private final ConnectionRegistry registry;
	private final Device device;
	private final Map parameters;
	
}
