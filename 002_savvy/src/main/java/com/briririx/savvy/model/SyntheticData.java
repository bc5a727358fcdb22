package com.briririx.savvy.model;

import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.DeviceContext;

import java.util.StringTokenizer;

import lombok.SneakyThrows;

/**
 * A value computed from one or more device parameters. Instances are created
 * by parse() from a type name followed by its arguments.
 */

public abstract class SyntheticData
	extends CanvasElement
	implements
		ModelListener,
		ListenerRegistry
	{
	
	// The computed value:
	
	protected double cachedValue = Double.NaN;

	/**
	 * Listeners of this value; when the last one is removed, onUnused runs.
	 */
	protected ListenerBroadcaster observers = new ListenerBroadcaster(this);

	
	/**
	 * Parses a SyntheticData reference from tokens.
	 *
	 * @param tokens a entire string decomposed into Tokens.
	 * @return the mentioned SyntheticData or throws an exception.
	 */

	@SneakyThrows
	public static SyntheticData parse(DeviceContext context,
			StringTokenizer tokens)
		{
		String name;

		// Dispatches on the type name; the remaining tokens are the arguments that type needs. An
		// unknown name throws.
		name = tokens.nextToken();
		if (name.equals("AND")) {
			return (createAnd(context, tokens));
		} else if (name.equals("OR")) {
			return (createOr(context, tokens));
		} else if (name.equals("XOR")) {
			return (createXor(context, tokens));
		} else if (name.equals("PI2i")) {
			return (createPid(context, tokens));
		} else if (name.equals("PLCrawl")) {
			return (createPlcRaw(context, tokens));
		} else if (name.equals("PLLatch")) {
			return (createPlcLatch(context, tokens));
		} else if (name.equals("ODPMode")) {
			return (createOdpMode(context, tokens));
		} else if (name.equals("ODPEncoderEnable")) {
			return (createOdpEncoder(context, tokens));
		} else if (name.equals("ODE2Mode")) {
			return (createOde2Mode(context, tokens));
		} else if (name.equals("ODE2PercentCurrent")) {
			return (createOde2Percent(context, tokens));
		} else if (name.equals("ExtendedCounterValue")) {
            return (createExtendedCounter(context, tokens));
        } else {
			throw new Exception("unknown SyntheticData type: " + name);
			}
		}

	
	// Synthetic Data Objects cannot be created directly. Use the parse method.

	SyntheticData() { }
	
	
	/**
	 * Called once the last listener goes; subclasses drop their parameter listeners here.
	 */
	protected void onUnused() { }

	
	/**
	 * Fetches the computed value for this synthetic object.
	 *
	 * @return a previously or newly computed value.
	 */
	
	public double getValue() {
		// NaN marks "not yet computed", so a computed value of NaN is recomputed on each call.
		if (Double.isNaN(cachedValue)) {
			cachedValue = computeValue();
		}
		return (cachedValue);
		}

	
	/**
	 * Computes the current value for this synthetic object. This will not be
	 * called if a value has already been cached.
	 */
	
	protected abstract double computeValue();

	
	@Override
	public boolean addListener(ModelListener listener) {
	    return observers.addListener(listener);
	}
	
	
	@Override
	public boolean removeListener(ModelListener listener) {
		
		if (observers.removeListener(listener)) {
			if (observers.hasNoListeners()) {
				onUnused();
			}
			return true;
		} else {
			return false;
		}
	}

	
	@Override
	public void fireEvent(DeviceEvent e) {
		observers.fireEvent(e);
	}

	
	/**
	 * Fires a change event for this object.
	 */
	
	@Override
	public void flush() {
		fireEvent(new DeviceEvent(this, 26));
	}
	
	
	/**
	 * Recomputes on every parameter event but only fires when the value changes; NaN never equals
	 * itself, so a NaN result always fires.
	 */
	@Override
	public boolean merge(DeviceEvent e) {
		double d = computeValue();
		
		// Keep the old value if the new one is the same:
		
		if (d != cachedValue) {
			cachedValue = d;
			fireEvent(new DeviceEvent(this, 26));
		}
		
		return true;
	}
	
	
	@Override
	public EventFilter getFilter() {
		return new EventFilter(20);
	}
	
	
	/**
	 * Creates the correct kind of object following the given mnemonic.
	 */
	
	public static SyntheticData createAnd(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
		int r1, r2;
        
        r1 = Integer.parseInt(tokens.nextToken());
        r2 = Integer.parseInt(tokens.nextToken());
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			int offset = 0;
			if (context.hasContext()) {
				offset = context.getContext().getOffset();
				}
			if (device != null) {
				// Now that we know what and where it is, add it to the model.
				
				newObject = new AndSyntheticData(device, r1 + offset, r2 + offset);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createOr(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
		int r1, r2;
        
        r1 = Integer.parseInt(tokens.nextToken());
        r2 = Integer.parseInt(tokens.nextToken());
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			int offset = 0;
			if (context.hasContext()) {
				offset = context.getContext().getOffset();
				}
			if (device != null) {
				// Now that we know what and where it is, add it to the model.
				
				newObject = new EitherNonZeroSynthetic(device, r1 + offset, r2 + offset);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createXor(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
		int r1, r2;
        
        r1 = Integer.parseInt(tokens.nextToken());
        r2 = Integer.parseInt(tokens.nextToken());
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			int offset = 0;
			if (context.hasContext()) {
				offset = context.getContext().getOffset();
				}
			if (device != null) {
				// Now that we know what and where it is, add it to the model.
				
				newObject = new XorSynthetic(device, r1 + offset, r2 + offset);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createPid(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
		// Case-insensitive check for "pid"; any other token gives false.
		boolean isPid = tokens.nextToken().equalsIgnoreCase("pid");
        
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			if (device != null) {
				// Unlike the others, this creates nothing without a context, since it needs the
				// offset.
				if (context.hasContext()) {
					// Now that we know what and where it is, add it to the model.
					
					newObject = new DriveStateSynthetic(device, isPid, context.getContext().getOffset());
					}
				}
			}
		
		return newObject;
		}
	
	/**
	 * Takes no argument tokens; returns null if there is no device.
	 */
	public static SyntheticData createPlcRaw(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			if (device != null) {
				newObject = new PlCrawlSynthetic(device);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createPlcLatch(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			if (device != null) {
				newObject = new PlLatchSynthetic(device);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createOdpMode(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			if (device != null) {
				newObject = new OdpModeSynthetic(device);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createOdpEncoder(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			if (device != null) {
				newObject = new OdpEncoderEnableSynthetic(device);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createOde2Mode(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			if (device != null) {
				newObject = new Ode2ModeSynthetic(device);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createOde2Percent(DeviceContext context,
			StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			if (device != null) {
				newObject = new Ode2PercentCurrentSynthetic(device);
				}
			}
		
		return newObject;
		}
	
	public static SyntheticData createExtendedCounter(DeviceContext context,
		StringTokenizer tokens)
		{
		SyntheticData newObject = null;
		
		int r1, r2;
        
        r1 = Integer.parseInt(tokens.nextToken());
        r2 = Integer.parseInt(tokens.nextToken());
		
        // Lookup the device.
        
		if (context != null) {
			Device device = context.getDevice();
			int offset = 0;
			if (context.hasContext()) {
				offset = context.getContext().getOffset();
				}
			if (device != null) {
				// Now that we know what and where it is, add it to the model.
				
				newObject = new ExtendedCounterSyntheticData(device, r1 + offset, r2 + offset);
				}
			}
		
		return newObject;
			}
	}
