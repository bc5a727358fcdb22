package com.briririx.savvy.model;

public class BitmaskStatus extends StateIndicator {
    private Parameter firstParameter, secondParameter, thirdParameter;
    private int mask;

    /**
     * Construct a status indicator that watches one bit in each of three parameters.
     */
    BitmaskStatus(Device device, int start, int bit) {
        firstParameter = device.getParameter(start + 2);
        secondParameter = device.getParameter(start + 9);
        thirdParameter = device.getParameter(start + 11);
        // The bit index must lie in 0 to 31. A shift of 32 wraps around to 1 << 0.
        mask = 1 << bit;
        firstParameter.addListener(this);
        secondParameter.addListener(this);
        thirdParameter.addListener(this);
    }

    /**
     * Stops listening to the parameters.
     */
    @Override
    protected void unregister() {
        firstParameter.removeListener(this);
        secondParameter.removeListener(this);
        thirdParameter.removeListener(this);
    }

    // The state is the first parameter whose bit is clear (0, 1 or 2), or 3 when all bits are set.
    @Override
    protected double state() {
        // The three checks run in this order, so the first clear bit wins. Example: with bit 3 the
        // mask is 8, and a first value of 5 (bit 3 clear) gives 0 whatever the other two hold.
        if ((mask & (int) firstParameter.getValue()) == 0) {
            return 0;
        }
        if ((mask & (int) secondParameter.getValue()) == 0) {
            return 1;
        }
        if ((mask & (int) thirdParameter.getValue()) == 0) {
            return 2;
        }
        return 3;
    }
}
