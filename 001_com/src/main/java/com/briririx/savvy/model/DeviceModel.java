package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressDialog;

import java.awt.Component;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An interface that defines the basic view and communication methods
 * that such a device must support.
 */
public interface DeviceModel extends ModelNode {
	
	/**
	 * Formats a fraction as a percent with one decimal, so 0.1234 becomes "12.3%".
	 */
	public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("##0.0%");

	public DeviceLog getConnection();
	
	public Device getDevice();
	
	public int[] getSlots();
	
	public List getParameters();
	
	public boolean isReady();
	
	public Parameter getParameter(int pid);
	
	public double getLoad();

	public String getName();

	public boolean isOnline();

	public int getErrorCount();
	
	public int getRetryCount();
	
	/**
	 * Returns true if any of this devices channels have been activated. 
	 */
	public boolean isBusy(); 
	
	public ChannelInfo[] getChannels();
	
	public boolean applyOption(ParameterInfo info, boolean validate);
	
	public boolean applyOption(ParameterInfo info);

	/**
	 * Creates a list of appropriate commands to bring this device 
	 * back into sync with Savvy
	 */
	public ComboList buildRequest(boolean doReset);
	
	public Channel getChannel(int channel);
	
	public Counter getCounter();
	
	/**
	 * Returns true if any of this devices channels are currently active. 
	 */
	public boolean isActive();
	
	/**
	 * Each method below is implemented by every device model. Null and range handling is left to
	 * the implementors.
	 */
	public void addItems(Collection items);
	
	public void attachView(Component view);
	
	public String getLabel(int pid);

	public String formatValue(int pid, int value);
	
	public void setValue(int pid, int value);
	
	public void setState(int channel, int state);
	
	// Communication methods
	
	public boolean isMapped(Parameter p);

	/**
	 * Returns a sample metadata object connected to the specified sample.
	 * Returns null if no meta data is available.
	 */
	public FunctionBlock getSample(int pid, int sid);

	public int getIndex(int type);
	
	public int findFree(int type, boolean[] flags);
	
	public void fillFlags(int type, int id, boolean[] flags);
	
	public boolean[] getFlags();
	
	public void setRange(int pid, int count);
	
	public void enqueue(FunctionBlock sample) throws InterruptedException;
	
	public void dequeue(FunctionBlock sample);
	
	public void clear();
	
	public void replaceSample(
		FunctionBlock oldSample, 
		FunctionBlock newSample
	) throws InterruptedException;
	
	public void removeAt(int index);

	public FunctionBlock getSampleAt(int index);
	
	public ArrayList toList(double[] data);

	public void addBatch(List batch);

	public void removeBatch(List batch);

	public void addAt(int type, List batch);

	public void removeAllAt(int type, List batch);

	public DeviceRecord getRecord(int did);

	public RemoteEntry getEntryFor(InetAddress origin, int id);

	public void collectEntryFor(InetAddress origin, int id, List collector);
	
	public void link(Parameter from, Parameter to);

	public int compare(int index, int count);

	public void setParameterValue(Parameter p, double v, int timeout, InetAddress origin);
	
	public void waitRange(int pid, int count) throws InterruptedException;
	
	public void waitFor(int pid) throws InterruptedException;
	
	public void waitIdle(int channel);
	
	public void setLevel(int type, double level);
	
	public void sendBatch(List parms, ArrayList packets, InetAddress origin);
	
	public void updateBatch(List batch, ArrayList data);
	
	public void setParameter(Parameter p, double value);
	
	public void waitForParameter(Parameter p) throws InterruptedException;
	
	public void dump(PrintWriter out);
	
	public void loadXml(Element e, ProgressDialog d) throws InterruptedException;
	
	public List getHistory();
	
	/**
	 * Returns a localized string which names this device's type.
	 */
	public String getTypeName();

	/**
	 * Returns the program's steps on a page (0: all) as text, one step a line.
	 */
	public String getListing(int pageFilter);
	
	public void sync(DeviceModel model) throws InterruptedException;
	
	public void unsync(DeviceModel model) throws InterruptedException;
	
	public HashMap buildPayload(
		ArrayList dest, 
		DeviceModel model, 
		boolean xmlOnly, 
		StringBuffer code
	) throws IOException, InterruptedException;
	
	public void appendDescription(StringBuffer buffer);
	
	public ArrayList getRelated(Parameter p);
	
	public boolean isEnabled();

	public void setCounter(Counter counter);
	
	public String lookupName(String id);

	/**
	 * Returns the first type whose matches accepts the name, in DeviceType.all() order. If none
	 * match, it returns DeviceType.NONE rather than null.
	 */
	public static DeviceType findByName(String name) {
		DeviceType result = DeviceType.NONE;
		for (DeviceType t : DeviceType.all()) {
			if (t.matches(name)) {
				result = t;
				break;
			}
		}
		return result;
	}
	
}
