/*
 * Holds byte arrays by integer key under two limits, a maximum object count and a maximum total
 * byte size, and reports how much of each is used as a fraction. PhantomFirmware uses it for the
 * object read and write requests and for the usage summary.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.Collection;
import java.util.HashMap;

/**
 * In-memory object store limited by object count and total bytes
 */
class PhantomObjectStore
{
    private final int maxObjects;
    private final int maxBytes;
    private HashMap objectMap;
    final PhantomFirmware firmware;
    PhantomObjectStore(PhantomFirmware parent, int maxObjects, int maxBytes)
    {
        this.firmware = parent;
        this.objectMap = new HashMap();
        this.maxObjects = maxObjects;
        this.maxBytes = maxBytes;
    }
    
    /**
     * Replacing an existing key never counts against the object limit. The byte limit is checked
     * against the size change: at 1900 bytes used with a 1968-byte limit, replacing a 100-byte
     * object with 150 bytes gives 1950 and is accepted, but replacing it with 200 bytes gives 2000
     * and is rejected.
     */
    final void putObject(int key, byte[] value)
    {
        try
        {
            Integer intKey = new Integer(key);
            byte[] old = (byte[])objectMap.get(intKey);
            if (old == null && countObjects() >= maxObjects)
            {
                throw new Exception(Toolbox.getString("FBE_ERRCODE_7"));
            }
            int oldBytes = 0;
            if (old != null) oldBytes = old.length;
            int sizeDelta = value.length - oldBytes;
            if (totalObjectBytes() + sizeDelta > maxBytes)
            {
                throw new Exception(Toolbox.getString("FBE_ERRCODE_8"));
            }
            // The caller's array is stored itself, not copied.
            objectMap.put(intKey, value);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }
    
    final byte[] getObject(int key)
    {
        Integer intKey = new Integer(key);
        return (byte[])objectMap.get(intKey);
    }
    
    private int countObjects()
    {
        return objectMap.size();
    }
    
    /**
     * Sums every stored array on each call, so the cost grows with the number of stored objects.
     */
    private int totalObjectBytes()
    {
        int result = 0;
        for (byte[] o : (Collection<byte[]>) objectMap.values())
        {
            result += o.length;
        }
        return result;
    }
    
    final double objectCountUsage()
    {
        return (double)countObjects() / maxObjects;
    }
    
    final double objectBytesUsage()
    {
        return (double)totalObjectBytes() / maxBytes;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    
}
