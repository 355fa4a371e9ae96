/*
 * Replacement of the maker's serial library (LiveCommSerial): written from the driver's calls.
 */
package LiveCommSerial;

/**
 * A failure on the serial port. The type is one of the codes the driver switches on:
 * CommSerialPortConnection uses 4 for a failed write and 256 for a port that went away.
 */
public class CommSerialPortException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int m_ExceptionType;

	public CommSerialPortException(int p_ExceptionType, String p_Message) {
		super(p_Message);
		m_ExceptionType = p_ExceptionType;
	}

	public int getExceptionType() {
		return m_ExceptionType;
	}
}
