/*
 * Base for values computed from real device parameters rather than read from the drive. Each
 * subclass registers as a Listener on its source parameters, and events arriving in handleEvent
 * recompute through computeValue. The result is stored, and event code 26 goes to this object's
 * own observers only when the number changed. getValue computes lazily on first use. When the last
 * observer is removed, detach lets the subclass drop its source registrations. The static create
 * reads a type name from a token stream and dispatches to one factory per type.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.Symbol;

import java.util.StringTokenizer;

/** Implements various virtual parameters that do not exist on the drive,
 * but are rather computed (and observed) based on the state of real parameter data.
 */
public abstract class SyntheticData extends Interactor implements Listener, EventSource {
    /**
     * NaN marks "not computed yet". If computeValue itself returns NaN, getValue recomputes on
     * every call and handleEvent fires on every event, because NaN never equals NaN.
     */
    protected double value = Double.NaN;
    protected ListenerRegistry observers;

    /**
     * The first token selects the type by exact, case-sensitive match, and the chosen factory
     * reads any further tokens it needs. An empty tokenizer makes nextToken throw
     * NoSuchElementException, and an unknown name throws a checked Exception without a throws
     * clause. Factories return null when the owner, its device or a required context is missing.
     */
    public static SyntheticData create(DeviceContext owner, StringTokenizer tokens) {
        String command = tokens.nextToken();
        if (command.equals("AND")) {
            return createAnd(owner, tokens);
        } else if (command.equals("OR")) {
            return createOr(owner, tokens);
        } else if (command.equals("XOR")) {
            return createXor(owner, tokens);
        } else if (command.equals("xioStatus")) {
            return createXioStatus(owner, tokens);
        } else if (command.equals("PI2i")) {
            return createPi2i(owner, tokens);
        } else if (command.equals("PLCrawl")) {
            return createPlCrawl(owner, tokens);
        } else if (command.equals("PLLatch")) {
            return createPlLatch(owner, tokens);
        } else if (command.equals("PLCurrentLoopOff")) {
            return createPlCurrentLoopOff(owner, tokens);
        } else if (command.equals("ODPMode")) {
            return createOdpMode(owner, tokens);
        } else if (command.equals("ODPEncoderEnable")) {
            return createOdpEncoderEnable(owner, tokens);
        } else if (command.equals("ODE2Mode")) {
            return createOde2Mode(owner, tokens);
        } else if (command.equals("ODE3Mode")) {
            return createOde3Mode(owner, tokens);
        } else if (command.equals("ODE3m0f5")) {
            return createOde3m0f5(owner, tokens);
        } else if (command.equals("ODE3AnOut")) {
            return createOde3AnOut(owner, tokens);
        } else if (command.equals("ODE2PercentCurrent")) {
            return createOde2PercentCurrent(owner, tokens);
        } else if (command.equals("ExtendedCounterValue")) {
            return createExtendedCounterValue(owner, tokens);
        } else if (command.equals("FreqInType")) {
            return createFreqInType(owner, tokens);
        } else if (command.equals("PID3switch")) {
            return createPid3Switch(owner, tokens);
        } else if (command.equals("ProfilerGraphic")) {
            return createProfilerGraphic(owner, tokens);
        } else throw sneakyThrow(new Exception("unknown SyntheticData type: " + command));
    }


    /**
     * Every subclass gets a registry whose event source is this object.
     */
    SyntheticData() { observers = new ListenerRegistry(this); }

    /**
     * The default does nothing; subclasses with sources override it to unregister from them.
     */
    protected void detach() {
    }

    public double getValue() {
        // Only the first call computes; later changes arrive through handleEvent, which refreshes
        // the cache.
        if (Double.isNaN(value)) value = computeValue();
        return value;
    }

    public Symbol getFormat() { return Symbol.EMPTY; }

    protected abstract double computeValue();


    @Override
    public boolean addListener(Listener l) {
        return observers.addListener(l);
    }

    @Override
    public boolean removeListener(Listener l) {
        // detach runs only after a successful removal empties the registry. addListener only adds
        // to the registry, so sources unregistered by detach are not registered again.
        if (observers.removeListener(l)) {
            if (observers.hasNoListeners()) detach();
            return true;
        } else return false;
    }

    @Override
    public void fireEvent(DeviceEvent e) {
        observers.fireEvent(e);
    }

    @Override
    public void notifyChanged() {
        // Fires code 26 without recomputing, unlike handleEvent.
        fireEvent(new DeviceEvent(this, 26));
    }

    @Override
    public boolean handleEvent(DeviceEvent e) {
        // The incoming event's content is not examined: any event from a source triggers a full
        // recompute, and the method reports true in every case.
        double x = computeValue();
        if (x != value) {
            value = x;
            fireEvent(new DeviceEvent(this, 26));
        }
        return true;
    }

    /**
     * A new EventType2 is created on each call.
     */
    @Override
    public EventType2 getEventType() { return new EventType2(20); }

    /**
     * Reads two integer tokens before checking the owner, so a malformed or missing index throws
     * even when owner is null. Both indices are shifted by the context's base id: tokens "3 5"
     * with base id 100 select parameters 103 and 105, and without a context they select 3 and 5.
     */
    public static SyntheticData createAnd(DeviceContext owner, StringTokenizer tokens) {
        AndData out = null;
        int x = Integer.parseInt(tokens.nextToken());
        int y = Integer.parseInt(tokens.nextToken());
        if (owner != null) {
            Device dev = owner.getDevice();
            int offset = 0;
            if (owner.hasContext()) {
                offset = owner.getContext().getBaseId();
            }
            if (dev != null) out = new AndData(dev, x+offset, y+offset);
        }
        return out;
    }
    
    /**
     * Same two-index parsing and base-id offset as createAnd.
     */
    public static SyntheticData createOr(DeviceContext owner, StringTokenizer tokens) {
        ParameterOrData out = null;
        int x = Integer.parseInt(tokens.nextToken());
        int y = Integer.parseInt(tokens.nextToken());
        if (owner != null) {
            Device dev = owner.getDevice();
            int offset = 0;
            if (owner.hasContext()) {
                offset = owner.getContext().getBaseId();
            }
            if (dev != null) out = new ParameterOrData(dev, x+offset, y+offset);
        }
        return out;
    }
    
    /**
     * Parses like createAnd; only the constructed class differs.
     */
    public static SyntheticData createXor(DeviceContext owner, StringTokenizer tokens) {
        XorGate out = null;
        int x = Integer.parseInt(tokens.nextToken());
        int y = Integer.parseInt(tokens.nextToken());
        if (owner != null) {
            Device dev = owner.getDevice();
            int offset = 0;
            if (owner.hasContext()) {
                offset = owner.getContext().getBaseId();
            }
            if (dev != null) out = new XorGate(dev, x+offset, y+offset);
        }
        return out;
    }
    
    /**
     * Reads no tokens. The base id itself is the index passed on, so without a context the result
     * is null.
     */
    public static SyntheticData createXioStatus(DeviceContext owner, StringTokenizer tokens) {
        ScaledSumFunction out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null && owner.hasContext()){
                int index = owner.getContext().getBaseId();
                out = new ScaledSumFunction(dev, index);
            }
        }
        return out;
    }
    
    public static SyntheticData createPi2i(DeviceContext owner, StringTokenizer tokens) {
        FiveParameterStateData out = null;
        // One token chooses the variant: true only for "pid" in any letter case, such as "PID";
        // any other word gives false.
        boolean b = tokens.nextToken().equalsIgnoreCase("pid");
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null && owner.hasContext()) {
                out = new FiveParameterStateData(dev, b, owner.getContext().getBaseId());
            }
        }
        return out;
    }

    /**
     * Types like this one take fixed parameters from the device, consume no tokens and ignore any
     * that follow.
     */
    public static SyntheticData createPlCrawl(DeviceContext owner, StringTokenizer tokens) {
        PlCrawlData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new PlCrawlData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createPlLatch(DeviceContext owner, StringTokenizer tokens) {
        PlLatchData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new PlLatchData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createPlCurrentLoopOff(DeviceContext owner, StringTokenizer tokens) {
        PlCurrentLoopOffData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new PlCurrentLoopOffData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createOdpMode(DeviceContext owner, StringTokenizer tokens) {
        OdpModeData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new OdpModeData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createOdpEncoderEnable(DeviceContext owner, StringTokenizer tokens) {
        OdpEncoderEnableData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new OdpEncoderEnableData(dev);
            }
        }
        return out;
    }

    /**
     * No context is required; the result depends only on whether a device is present.
     */
    public static SyntheticData createOde2Mode(DeviceContext owner, StringTokenizer tokens) {
        Ode2ModeData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new Ode2ModeData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createOde2PercentCurrent(DeviceContext owner, StringTokenizer tokens) {
        Ode2PercentCurrentData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new Ode2PercentCurrentData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createOde3Mode(DeviceContext owner, StringTokenizer tokens) {
        Ode3ModeData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new Ode3ModeData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createOde3m0f5(DeviceContext owner, StringTokenizer tokens) {
        Ode3DigitalInputModeData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new Ode3DigitalInputModeData(dev);
            }
        }
        return out;
    }

    public static SyntheticData createOde3AnOut(DeviceContext owner, StringTokenizer tokens) {
        Ode3AnOutData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null) {
                out = new Ode3AnOutData(dev);
            }
        }
        return out;
    }

    /**
     * Two index tokens are offset by the base id as in createAnd; the first is the low word and
     * the second the high word.
     */
    public static SyntheticData createExtendedCounterValue(DeviceContext owner, StringTokenizer tokens) {
        ExtendedCounterData out = null;
        int x = Integer.parseInt(tokens.nextToken());
        int y = Integer.parseInt(tokens.nextToken());
        if (owner != null) {
            Device dev = owner.getDevice();
            int offset = 0;
            if (owner.hasContext()) {
                offset = owner.getContext().getBaseId();
            }
            if (dev != null) out = new ExtendedCounterData(dev, x+offset, y+offset);
        }
        return out;
    }

    /**
     * The base id is used directly as the parameter index; with base id 200 the parameter read is
     * 200.
     */
    public static SyntheticData createFreqInType(DeviceContext owner, StringTokenizer tokens) {
        FrequencyInputData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null && owner.hasContext()) {
                out = new FrequencyInputData(dev, owner.getContext().getBaseId());
            }
        }
        return out;
    }

    /**
     * Needs a context; the base id is handed to the constructor as is.
     */
    public static SyntheticData createPid3Switch(DeviceContext owner, StringTokenizer tokens) {
        ThreeParameterStateData out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null && owner.hasContext()) {
                out = new ThreeParameterStateData(dev, owner.getContext().getBaseId());
            }
        }
        return out;
    }

    /**
     * Same context requirement as createPid3Switch.
     */
    public static SyntheticData createProfilerGraphic(DeviceContext owner, StringTokenizer tokens) {
        SlopeIndicator out = null;
        if (owner != null) {
            Device dev = owner.getDevice();
            if (dev != null && owner.hasContext()) {
                out = new SlopeIndicator(dev, owner.getContext().getBaseId());
            }
        }
        return out;
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, and T is inferred as an unchecked type at call sites, so the
        // checked exception propagates with no throws clause. The RuntimeException return type
        // only lets callers write throw before the call.
        throw (T) thrown;
    }

}

// end of SyntheticData.java
