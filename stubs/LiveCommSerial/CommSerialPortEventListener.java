/*
 * Replacement of the maker's serial library (LiveCommSerial): written from the driver's calls,
 * the real port work is handed on to jSerialComm.
 */
package LiveCommSerial;

/**
 * Told by CommSerialPortConnection of what happens on its port.
 */
public interface CommSerialPortEventListener {

	/**
	 * 1 once the port opened, 0 once it closed.
	 */
	public void eventCommSerialPortConnection(int p_ConnectionStatus);

	public void eventCommSerialPortComm(CommSerialPortEvent p_CommSerialPortEvent);

	/**
	 * Called from jSerialComm's event thread with the bytes of one read.
	 */
	public void eventCommSerialPortDataReceived(byte[] p_BytesReadenAll, int p_DataLenght);

	/**
	 * Always a CommSerialPortException.
	 */
	public void eventCommSerialPortException(Exception p_Exception);
}
