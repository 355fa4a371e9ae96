/*
 * Replacement of the maker's serial library (LiveCommSerial): written from the calls of the
 * driver, Main_2 and the dialog; the real port work is handed on to jSerialComm.
 */
package LiveCommSerial;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.util.ArrayList;

/**
 * One serial connection. Received bytes and a vanished port reach the listeners from
 * jSerialComm's event thread; a listener may call disconnect() from there.
 */
public class CommSerialPortConnection implements SerialPortDataListener {

	//<editor-fold defaultstate="collapsed" desc="Konstanten">
	private static final int EXCEPTION_WRITE		= 4;
	private static final int EXCEPTION_PORT_LOST	= 256;
	private static final int WRITE_TIMEOUT			= 1000;	//Milliseconds
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Members">
	private final ArrayList<CommSerialPortEventListener> m_CommSerialPortEventListeners = new ArrayList<>();
	private volatile SerialPort	m_SerialPort;
	private volatile boolean	m_PortLost;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Library">
	/**
	 * jSerialComm takes the name as its application id; it must be set before the first port is
	 * used.
	 */
	public static void loadLibrary(String p_LibraryName) {
		System.setProperty("fazecast.jSerialComm.appid", p_LibraryName);
	}

	public static void unloadLibrary() {
		// jSerialComm releases its native part when the program ends.
	}

	public static String[] getCommPortNames() {
		SerialPort[] arraySerialPorts = SerialPort.getCommPorts();
		String[] arrayNames = new String[arraySerialPorts.length];
		for(int intPort = 0;intPort < arraySerialPorts.length;intPort++) {
			arrayNames[intPort] = arraySerialPorts[intPort].getSystemPortPath();
		}
		return arrayNames;
	}

	public static ByteArray_Write getByteArrayWrite(int p_Size) {
		return new ByteArray_Write(p_Size);
	}
	//</editor-fold>

	public void addCommSerialPortEventListener(CommSerialPortEventListener p_CommSerialPortEventListener) {
		synchronized(m_CommSerialPortEventListeners) {
			m_CommSerialPortEventListeners.add(p_CommSerialPortEventListener);
		}
	}

	//<editor-fold defaultstate="collapsed" desc="Connect / Disconnect">
	/**
	 * Returns false, and tells nobody, when the port cannot be opened: an empty or unknown name
	 * included. The driver's numbers for one stop bit and no parity are jSerialComm's too.
	 */
	public boolean connect(String p_PortName, int p_BaudRate, int p_DataBits, int p_StopBits, int p_Parity) {
		disconnect();
		SerialPort o_SerialPort;
		try {
			o_SerialPort = SerialPort.getCommPort(p_PortName);
		} catch(Exception e) {
			return false;
		}
		o_SerialPort.setComPortParameters(p_BaudRate, p_DataBits, p_StopBits, p_Parity);
		o_SerialPort.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, WRITE_TIMEOUT);
		if(o_SerialPort.openPort() == false) {
			return false;
		}
		m_PortLost		= false;
		m_SerialPort	= o_SerialPort;
		o_SerialPort.addDataListener(this);
		fireConnection(1);
		return true;
	}

	public void disconnect() {
		if(closePort() == true) {
			fireConnection(0);
		}
	}

	/**
	 * Ends the connection: the port is closed without an event and the listeners are dropped.
	 */
	public void close() {
		closePort();
		synchronized(m_CommSerialPortEventListeners) {
			m_CommSerialPortEventListeners.clear();
		}
	}

	/**
	 * Closes the open port, if any, and tells whether there was one. jSerialComm allows this from
	 * its own event thread.
	 */
	private boolean closePort() {
		SerialPort o_SerialPort;
		synchronized(this) {
			o_SerialPort	= m_SerialPort;
			m_SerialPort	= null;
		}
		if(o_SerialPort == null) {
			return false;
		}
		o_SerialPort.closePort();
		return true;
	}
	//</editor-fold>

	/**
	 * Writes the whole buffer. A closed port throws; a write that fails on the open port is told
	 * to the listeners.
	 */
	public boolean write(ByteArray_Write p_ByteArray_Write) throws CommSerialPortException {
		SerialPort o_SerialPort = m_SerialPort;
		if(o_SerialPort == null) {
			throw new CommSerialPortException(EXCEPTION_WRITE, "Port not open");
		}
		byte[] o_ByteArray = p_ByteArray_Write.getByteArray();
		if(o_SerialPort.writeBytes(o_ByteArray, o_ByteArray.length) != o_ByteArray.length) {
			fireException(new CommSerialPortException(EXCEPTION_WRITE, "Write failed on " + o_SerialPort.getSystemPortPath()));
			return false;
		}
		return true;
	}

	//<editor-fold defaultstate="collapsed" desc="jSerialComm events">
	@Override
	public int getListeningEvents() {
		return SerialPort.LISTENING_EVENT_DATA_RECEIVED | SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
	}

	@Override
	public void serialEvent(SerialPortEvent p_SerialPortEvent) {
		if(p_SerialPortEvent.getEventType() == SerialPort.LISTENING_EVENT_DATA_RECEIVED) {
			byte[] o_ReceivedData = p_SerialPortEvent.getReceivedData();
			for(CommSerialPortEventListener o_Listener : getListeners()) {
				o_Listener.eventCommSerialPortDataReceived(o_ReceivedData, o_ReceivedData.length);
			}
		} else if(p_SerialPortEvent.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED) {
			// jSerialComm repeats this until the port is closed: it is handed on once.
			if(m_PortLost == true) {
				return;
			}
			m_PortLost = true;
			fireException(new CommSerialPortException(EXCEPTION_PORT_LOST, "Port " + p_SerialPortEvent.getSerialPort().getSystemPortPath() + " is gone"));
		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Fire">
	private ArrayList<CommSerialPortEventListener> getListeners() {
		synchronized(m_CommSerialPortEventListeners) {
			return new ArrayList<>(m_CommSerialPortEventListeners);
		}
	}

	private void fireConnection(int p_ConnectionStatus) {
		for(CommSerialPortEventListener o_Listener : getListeners()) {
			o_Listener.eventCommSerialPortConnection(p_ConnectionStatus);
		}
	}

	private void fireException(CommSerialPortException p_CommSerialPortException) {
		for(CommSerialPortEventListener o_Listener : getListeners()) {
			o_Listener.eventCommSerialPortException(p_CommSerialPortException);
		}
	}
	//</editor-fold>

	/**
	 * A frame buffer of fixed size, filled by the driver and written whole.
	 */
	public static class ByteArray_Write {

		private final byte[] m_ByteArray;

		public ByteArray_Write(int p_Size) {
			m_ByteArray = new byte[p_Size];
		}

		public byte[] getByteArray() {
			return m_ByteArray;
		}
	}
}
