// Stand-in for the commercial Serialio library's SerialConfig (not served by any registry): only the members Savvy calls.
package Serialio;

/**
 * Line settings for one serial port. The codes are those the callers pass: data bits as bits
 * less 5, stop bits as bits less 1, parity 0 none / 1 odd / 2 even, handshake 0 none.
 */
public class SerialConfig {

    private final String portName;
    private int bitRate = 9600;
    private int dataBits = 3;
    private int stopBits = 0;
    private int parity = 0;
    private int handshake = 0;

    public SerialConfig(String portName) {
        this.portName = portName;
    }

    public String getPortName() { return portName; }

    /** The rate in bits per second. */
    public void setBitRate(int bitRate) { this.bitRate = bitRate; }
    public int getBitRate() { return bitRate; }

    public void setDataBits(int dataBits) { this.dataBits = dataBits; }
    public int getDataBits() { return dataBits; }

    public void setStopBits(int stopBits) { this.stopBits = stopBits; }
    public int getStopBits() { return stopBits; }

    public void setParity(int parity) { this.parity = parity; }
    public int getParity() { return parity; }

    public void setHandshake(int handshake) { this.handshake = handshake; }
    public int getHandshake() { return handshake; }
}
