/*
 * Drives a serial-port DMX widget through frames of start byte, label, little-endian data length,
 * data and end byte, built by the getByteCode methods and parsed by the nested frame parser. The
 * outer class owns the serial connection, the shared connection status and the listener list,
 * while each DMXHardwarePlugIn stands for one port in output, input or MIDI mode and talks to the
 * universe plugged into it. connect only opens the port; requestCheckHardware then sends a
 * parameter request and blocks on m_SyncRequest until parseAnswer_CheckHardware, running on the
 * receive callback, checks the reply and notifies, after which the status becomes 5. Received
 * bytes flow from eventCommSerialPortDataReceived through one reused parser object to per-label
 * handlers in the plugins. The fire methods deliver events from a copy of the listener list taken
 * under m_SyncHardwareFeedbackInterface, and check, info and port-exception failures also
 * disconnect.
 */
package RalvaVex;

import GUIDPackage.HardwareGUID;

import LiveCommSerial.CommSerialPortConnection;
import LiveCommSerial.CommSerialPortEvent;
import LiveCommSerial.CommSerialPortEventListener;
import LiveCommSerial.CommSerialPortException;

import java.awt.Frame;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class Enttec_DMX_USB_Pro  implements  DMXHardwareInterface, 
											CommSerialPortEventListener {


	//<editor-fold defaultstate="collapsed" desc="Konstanten">
	public final static int SOFTWAREVERSION	= 2;
	/**
	 * Cached result of checkOS. It is static, so one lookup serves every instance; a value at or
	 * below zero makes the next constructor query the OS name again.
	 */
	public static int s_OSFlag = -1;
	public static int s_OSARchitectureFlag = -1;
	public static boolean s_DebugOn = false;	//Debug (Daten Serial Port Connection)
	/**
	 * Turns on console output for failure paths only, while s_DebugOn turns on all of it; both are
	 * static, so setting them through one instance affects every instance.
	 */
	public static boolean s_DebugFailureOn = false;

	/**
	 * Separates port name and baud rate in the string that connect parses and
	 * getConnectionParameters builds, e.g. "portname;230400".
	 */
	private static final String PARAM_DIVIDER = ";";


	public final static int CONNECTION_TYPE	= 1;	//Serial Connection

	/**
	 * Plugin type for MIDI; types 0 and 1 are used throughout as output and input, as
	 * getDMXPluginInfo shows.
	 */
	public final static	int DMXPLUGINTYPE_MIDI		= 2;

	public final static byte LABELSEND_ENABLEAPI2	=(byte) 0x0D;

	/**
	 * Each request carries one of these labels in its second byte, and parseEnttecMessage
	 * dispatches replies on the same byte; the port 1 widget-parameters label is also the label of
	 * the hardware-check reply.
	 */
	public final static byte LABELSEND_PORTASSIGNMENT 				=(byte) 0x8C;
	public final static byte LABELSEND_PORT1_WIDGETPARAMETERS 		=(byte) 0x03;	//Port 1
	public final static byte LABELSEND_PORT2_WIDGETPARAMETERS 		=(byte) 0xE0;	//Port 2
	public final static byte LABELSEND_PORT1_OUTPUT_DMXVALUES 		=(byte) 0x06;	//Port 1
	public final static byte LABELSEND_PORT2_OUTPUT_DMXVALUES 		=(byte) 0xA1;	//Port 2
	public final static byte LABELSEND_PORT1_RECEIVEDMXVALUES 		=(byte) 0x08;	//Port 1
	public final static byte LABELSEND_PORT2_RECEIVEDMXVALUES 		=(byte) 0xBC;	//Port 2
	/**
	 * Labels of incoming DMX input frames: the ALWAYS variants carry a status byte and a full
	 * frame, the ONLYCHANGED variants a block number, change bits and the changed values.
	 */
	public final static byte LABELRECEIVE_PORT1_DMXVALUES_ALWAYS	=(byte) 0x05;	//Port 1
	public final static byte LABELRECEIVE_PORT2_DMXVALUES_ALWAYS	=(byte) 0x82;	//Port 2
	public final static byte LABELRECEIVE_PORT1_DMXVALUES_ONLYCHANGED		=(byte) 0x09;	//Port 1
	public final static byte LABELRECEIVE_PORT2_DMXVALUES_ONLYCHANGED		=(byte) 0xB2;	//Port 2

	/**
	 * MIDI frames use only these port 2 labels, whatever the plugin index.
	 */
	public final static byte LABELSEND_PORT2_WRITEMIDI				=(byte) 0xC8;
	public final static byte LABELRECEIVE_PORT2_READMIDI			=(byte) 0x8A;


	private final static int ANSWER_UNREADY		= 0;
  	private final static int ANSWER_OK			= 1;
	private final static int ANSWER_WRONG		= 2;
	private final static int ANSWER_UNEXPECTED	= 3;

  
	/**
	 * Inclusive address range sent in every output frame; 0..511 gives the 512 values of one
	 * universe.
	 */
	public static final int ADDRESS_FIRST = 0;
	public static final int ADDRESS_LAST = 511;

	/**
	 * Milliseconds writeBytes waits for a reply when asked to wait; a check request with no answer
	 * within 10000 ms counts as timed out.
	 */
	public final static int REQUESTTIMEOUT = 10000;
	//</editor-fold>


	
	//<editor-fold defaultstate="collapsed" desc="Members">
	private boolean 			m_HardwareCheck_OK;
	/**
	 * Widget parameters from the last accepted hardware-check reply; requestHardwareInfo reads
	 * them only after m_HardwareCheck_OK is true.
	 */
	private byte 				m_Firmware_LSB;
	private byte 				m_Firmware_MSB;
	private byte 				m_DMXOutputBreakTime;
	private byte 				m_DMXOutputMark;
	private byte 				m_DMXOutputRate;
	/**
	 * One entry per port; the constructor creates only index 0, and every loop over plugins uses
	 * the list size.
	 */
	private ArrayList<DMXHardwarePlugIn>	m_DMXHardwarePlugIns;
	private String 				m_ID;
	private ImageIcon			m_IconInterface;
	private ImageIcon			m_IconLogo;
	private Enttec_DMX_USB_Pro_Configuration	m_Enttec_DMX_USB_Pro_Configuration;
	/**
	 * Created on the first connect and kept for later reconnects, so this instance is registered
	 * as its listener only once.
	 */
	private CommSerialPortConnection	m_CommSerialPortConnection;
	/**
	 * Status shared by all plugins: 2 after disconnect or port close, 4 once the port reports
	 * open, 5 only after a successful hardware check.
	 */
	private int					m_ConnectionStatus;
	private String 				m_CommPortName;
	private int					m_CommBaudrate;
	private Charset 			m_Charset;
	/**
	 * Frame under assembly on the receive side; kept across data callbacks so a frame split over
	 * several reads is completed, and set to null on disconnect so a partial frame is dropped.
	 */
	private EnttecMessage 		m_ActualEnttecMessage;
	private ArrayList<DMXHardwareFeedbackInterface> m_DMXHardwareFeedbackInterfaces;
	/**
	 * Stopwatch for the blocking wait in writeBytes, reused for every waited request.
	 */
	private RequestTimeOut 		m_RequestTimeOut;
	/**
	 * Set false before a waited request and true by parseAnswer_CheckHardware under m_SyncRequest;
	 * the wait loop in writeBytes ends when it turns true.
	 */
	private boolean 			m_RequestHardwareReady;

	/**
	 * Guards the listener list; the fire methods copy the list under it and call listeners outside
	 * it.
	 */
	private final Object		m_SyncHardwareFeedbackInterface	= new Object();
	/**
	 * Serializes requests with disconnect and is the monitor writeBytes waits on and the reply
	 * parser notifies; plugins take it through getSyncRequest.
	 */
	private final Object		m_SyncRequest						= new Object();
	/**
	 * Held while reading a plugin's plugged universe during event delivery.
	 */
	private final Object		m_SyncDMXPlugins					= new Object();
	//</editor-fold>

    public Enttec_DMX_USB_Pro() {
		// All state, including the first plugin and the stopwatch, is built here; no port is
		// opened until connect.
		initMembers();
	}

    //<editor-fold defaultstate="collapsed" desc="Init / Close">
    private void initMembers() {

		// Only plugin 0 is created, so getDMXHardwarePlugin returns null for any other index.
		m_DMXHardwarePlugIns = new ArrayList<>(1);
		
		DMXHardwarePlugIn o_DMXHardwarePlugIn = new DMXHardwarePlugIn(this, 0);
		m_DMXHardwarePlugIns.add(o_DMXHardwarePlugIn);

		m_HardwareCheck_OK	= false;
		// A fresh generated identifier; readExternal does not restore it, only setID replaces it.
		m_ID					= HardwareGUID.getUID();
		m_Charset			= Charset.forName("ISO-8859-15");
	
		m_ActualEnttecMessage = null;
		
		m_RequestTimeOut = new RequestTimeOut();
		
		m_DMXHardwareFeedbackInterfaces	= new ArrayList<>();
		
		s_DebugFailureOn = false;
		
		// Default baud rate until connect or setComm_BaudRate supplies another.
		m_CommBaudrate	= 230400;
		
		// Starts in status 2, the same status disconnect sets.
		m_ConnectionStatus=2;
		
		// checkOS writes the static s_OSFlag, so a positive value left by an earlier instance
		// skips the lookup.
		if(s_OSFlag <= 0) {
			checkOS();
		}
		// Icons are loaded from the Image folder at the classpath root.
		m_IconInterface = new ImageIcon(getClass().getResource("/Image/Interface.png"));
		m_IconLogo		= new ImageIcon(getClass().getResource("/Image/Logo.png"));
		
		m_RequestHardwareReady = false;
	}

	/**
	 * Shuts down in order: disconnect so the status event still reaches listeners, close the port,
	 * unplug every universe so the plug events still reach listeners, and only then close the
	 * dialog and clear the listener list.
	 */
	public void close() {
		if(s_DebugOn == true) {
			System.out.println(getClass().getSimpleName() + " close");
		}
		disconnect();
	
		if(m_CommSerialPortConnection != null) {
			m_CommSerialPortConnection.close();	
		}
		
		for(int intPlugIn = 0;intPlugIn < m_DMXHardwarePlugIns.size();intPlugIn++) {
			// Passing null unplugs: the old universe gets an eventPlugin with null and listeners
			// get a plug-status event with the old and a null universe.
			requestDMXPlugConnection(m_DMXHardwarePlugIns.get(intPlugIn), null);
		}
			
		synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_Enttec_DMX_USB_Pro_Configuration != null) {
				m_Enttec_DMX_USB_Pro_Configuration.close();	
			}
			if(m_DMXHardwareFeedbackInterfaces != null) {
				m_DMXHardwareFeedbackInterfaces.clear();
			}
			
		}

		m_IconInterface	= null;
		m_IconLogo		= null;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="public">
	public Object getSyncRequest() {
		// Exposed so the plugins can serialize their sends with the outer requests and with
		// disconnect.
		return m_SyncRequest;
	}

	//<editor-fold defaultstate="collapsed" desc="Version">
	public String getID() {
    	return m_ID;
    }
    
    /**
     * A null ID is replaced by a newly generated one rather than stored.
     */
    public void setID(String p_ID) {
    	if(p_ID == null) {
    		m_ID = HardwareGUID.getUID();
    	} else {
    		m_ID = p_ID;
    	}    	
    }
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Externalizable">
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(SOFTWAREVERSION);
		out.writeInt(m_DMXHardwarePlugIns.size());
		for(int intPlugIn = 0;intPlugIn < m_DMXHardwarePlugIns.size();intPlugIn++) {
			DMXHardwarePlugIn o_DMXHardwarePlugIn = m_DMXHardwarePlugIns.get(intPlugIn);
			o_DMXHardwarePlugIn.writeExternal(out);
		}	
	}

	/**
	 * Streams older than version 2 hold only one plugin type, applied to plugin 0 through
	 * setDMXPluginType; newer streams hold a count and one record per plugin, and only as many
	 * records are read as both the count and the list allow, e.g. a count of 1 with one plugin
	 * reads one record.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int intSoftwareVersion = in.readInt();
		if(intSoftwareVersion < 2) {
			int intDMXPlugInType = in.readInt();
			DMXHardwarePlugIn o_DMXHardwarePlugIn = m_DMXHardwarePlugIns.get(0);	
			o_DMXHardwarePlugIn.setDMXPluginType(intDMXPlugInType);		
		} else {
			int intDMXPlugInCount = in.readInt();
			for(int intPlugIn = 0;intPlugIn < intDMXPlugInCount && intPlugIn < m_DMXHardwarePlugIns.size();intPlugIn++) {
				DMXHardwarePlugIn o_DMXHardwarePlugIn = m_DMXHardwarePlugIns.get(intPlugIn);
				o_DMXHardwarePlugIn.readExternal(in);			
			}
		}		
	}
 	//</editor-fold>


	
	//<editor-fold defaultstate="collapsed" desc="Anzeige ConfigDialog">
    public ImageIcon getIconInterface() {
    	return m_IconInterface;
    }

    public ImageIcon getIconLogo() {
    	return m_IconLogo;
    }



	/**
	 * The dialog is created once and reused; each show refreshes the port list except while the
	 * status is 5.
	 */
	public void showConfigurationDialog(Frame p_Frame) {
		if(m_Enttec_DMX_USB_Pro_Configuration == null){
			m_Enttec_DMX_USB_Pro_Configuration	= new Enttec_DMX_USB_Pro_Configuration(p_Frame, false, this, s_DebugOn);		
		}
		m_Enttec_DMX_USB_Pro_Configuration.setVisible(true);
		
		if(m_ConnectionStatus != 5){
		    m_Enttec_DMX_USB_Pro_Configuration.refreshCommPorts();
		}	
			
		
	}
	
	public Enttec_DMX_USB_Pro_Configuration getConfigurationDMX_USB_Pro_Configuration() {
		return m_Enttec_DMX_USB_Pro_Configuration;
	}
	

	
	/**
	 * Hides the dialog without disposing it, so showConfigurationDialog can show the same instance
	 * again.
	 */
	public void closeConfigurationDialog() {
		if(m_Enttec_DMX_USB_Pro_Configuration != null) {
			m_Enttec_DMX_USB_Pro_Configuration.setVisible(false);
		}

	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Interface Version">
	public static String staticInterfaceName() {
		// HTML markup lets Swing components render the name in bold.
		return "<html><b>Enttec DMX USB Pro</b></html>";
	}

	public String getInterfaceName() {
		return staticInterfaceName();
	}

	public String getInterfaceDescription() {
		return "<html>DMX USBPlugin via virtual CommPort<br>2 x 512 DMX addresses</html>";
	}

	public int getInterfaceVersionGroup() {
		return 1;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Manufacturer">
	public static String staticManufacturerName(){
		return "ENTTEC";
	}

	public String getManufacturerName() {
		return staticManufacturerName();
	}

	public String getManufacturerAddress() {
		return "<html><b>ENTTEC EUROPE</b><br>40 Martell Road<br>London SE21 8EN<br>United Kingdom<br></html>";
	}

	public String getManufacturerHomepage() {
		return "<html>www.enttec.com</html>";
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Connection Status / Parameters">
	public int getConnectionType() {
		return CONNECTION_TYPE;
	}
	
	//<editor-fold defaultstate="collapsed" desc="Serial Connection Parameters">
	//SerialPort
	public void setComm_Port(String p_CommPortName) {
		m_CommPortName  = p_CommPortName;
	}

	public String getComm_Port() {
		return m_CommPortName;
	}

	public void setComm_BaudRate(int p_BaudRate) {
		m_CommBaudrate	= p_BaudRate;
	}

	public int getComm_BaudRate() {
		return m_CommBaudrate;
	}

	/**
	 * Fixed framing of 8 data bits, 1 stop bit and parity 0, passed to the serial connection by
	 * connect.
	 */
	public int getComm_DataBits() {
		return 8;
	}

	public int getComm_StopBits() {
		return 1;
	}

	public int getComm_Parity() {
		return 0;
	}
	//</editor-fold>
	
	public boolean connect(String p_ConnectionParam) {
		if(m_CommSerialPortConnection == null) {
			m_CommSerialPortConnection	= new CommSerialPortConnection();
	 		m_CommSerialPortConnection.addCommSerialPortEventListener(this);
		}
		if(m_CommSerialPortConnection == null) {
			return false;
		}
		
		String[] arrayParams = p_ConnectionParam.split(PARAM_DIVIDER);
		if(arrayParams.length < 2) {
			return false;
		}
		m_CommPortName  = arrayParams[0];
		
		// Parts after the second are ignored, e.g. "a;9600;x" uses 9600 baud.
		m_CommBaudrate  = Integer.valueOf(arrayParams[1]);
		
		if(s_DebugOn == true) {
			System.out.println("Enttec DMX USB Pro connect() Param: Port " + m_CommPortName + "Baud " + m_CommBaudrate );
		}
	
		//Baudrate
		boolean boolConnected = m_CommSerialPortConnection.connect(m_CommPortName, m_CommBaudrate, getComm_DataBits(), getComm_StopBits(), getComm_Parity());
	
		return boolConnected;

	}

	/**
	 * Runs under m_SyncRequest so it cannot interleave with a request, except while writeBytes is
	 * waiting, since wait releases the monitor. Status 2 is set after leaving the lock and is
	 * announced even if the port was already closed, but not when no connection was ever created.
	 */
	public boolean disconnect() {	
		synchronized(m_SyncRequest) {
			if(m_CommSerialPortConnection == null) {
				return true;
			}
			
			if(s_DebugOn == true) {
				System.out.println(getClass().getSimpleName() + " disconnect");
			}
			
			m_CommSerialPortConnection.disconnect();	
			// Drops any half-parsed frame so bytes after a reconnect start a new one.
			m_ActualEnttecMessage = null;
		}

		setConnectionStatus(2, getClass().getName() + " eventCommSerialPortConnection()");


		return true;

	}
	
	/**
	 * Only status 5, reached after a successful hardware check, counts as connected; status 4,
	 * port open, does not.
	 */
	public boolean getIsConnected() {
		
		if(m_ConnectionStatus == 5) {
			return true;
		} else {
			return false;
		}

	}
	
   @Override
	public int getConnectionStatus() {
		return m_ConnectionStatus;
	}

	/**
	 * Every plugin shares the interface-wide status, so the argument is not consulted.
	 */
	public int getConnectionStatus(DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		return m_ConnectionStatus;
	}

    /**
     * The field is set before the loop because clearPlugInValues reads the status: with status 5
     * each plugin zeroes its values and resends, otherwise values are only zeroed. Listeners and
     * plugged universes hear of the new status afterwards.
     */
    private void setConnectionStatus(int p_ConnectionStatus, String p_Remark) {
    	m_ConnectionStatus=p_ConnectionStatus;
		for(int intPlugin=0;intPlugin<m_DMXHardwarePlugIns.size();intPlugin++) {
			DMXHardwarePlugIn o_DMXHardwarePlugIn = m_DMXHardwarePlugIns.get(intPlugin);
			o_DMXHardwarePlugIn.clearPlugInValues();
		}

    	
    	fireConnectionStatus(p_ConnectionStatus, p_Remark);
    }

	/**
	 * Inverse of connect's parsing, e.g. port portname at 230400 baud gives "portname;230400".
	 */
	public String getConnectionParameters() {
		
		return m_CommPortName + PARAM_DIVIDER + String.valueOf(m_CommBaudrate);
		
	}
	
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Write Bytes Serial Connection">
 	//Comm Port
 	public boolean writeBytes(CommSerialPortConnection.ByteArray_Write p_ByteArray_Write, boolean p_WaitForThread) {

		if (p_ByteArray_Write == null) {
			return false;
		}
		if (m_CommSerialPortConnection == null) {
			return false;
		}
		try {

			m_CommSerialPortConnection.write(p_ByteArray_Write);
			if (p_WaitForThread == false) {
				return true;
			}
			synchronized (m_SyncRequest) {
				m_RequestTimeOut.start();

				long longWaitStart;
				// Each pass waits only for the time left, measured in milliseconds from nanoTime,
				// so an early wakeup shortens the next wait instead of restarting it; e.g. waking
				// after 4000 ms leaves 6000 ms. The loop ends when the flag is set or the time is
				// used up.
				for (long longWaitTime = REQUESTTIMEOUT; longWaitTime > 0 && !m_RequestHardwareReady; longWaitTime -= (System.nanoTime() / 1000000) - longWaitStart) {
					longWaitStart = System.nanoTime() / 1000000;
					m_SyncRequest.wait(longWaitTime);
				}
				m_RequestTimeOut.stop();
				// The measured time decides the outcome: a wait of 10000 ms or more is a timeout
				// even if the flag was set at the last moment.
				if (m_RequestTimeOut.isTimedOut(REQUESTTIMEOUT) == true) {
					if (s_DebugOn == true || s_DebugFailureOn == true) {
						System.out.println("Enttec DMX USB Pro writeBytes TimedOut");
					}
					return false;
				}

				return true;
			}

		} catch (Exception e) {
			if (s_DebugOn == true || s_DebugFailureOn == true) {
				System.out.println("Enttec DMX USB Pro writeBytes InterruptedException");
			}
			return false;

		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Adressvolumen">
 	//Address Count
	public int getAddressCount() {
		// Matches the 512 values of one port and the ADDRESS_FIRST..ADDRESS_LAST range.
		return 512;
	}

    //</editor-fold>
   
	//<editor-fold defaultstate="collapsed" desc="Feedback">
    public void addDMXHardwareFeedbackInterface(DMXHardwareFeedbackInterface p_DMXHardwareFeedbackInterface) {
    	if(p_DMXHardwareFeedbackInterface == null) {
    		return;
    	}
   	   	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}
			if(m_DMXHardwareFeedbackInterfaces.contains(p_DMXHardwareFeedbackInterface) == true) {
				return;
			}
			m_DMXHardwareFeedbackInterfaces.add(p_DMXHardwareFeedbackInterface);
    	}
		for(int intPlugIn = 0;intPlugIn < m_DMXHardwarePlugIns.size();intPlugIn++) {
			p_DMXHardwareFeedbackInterface.eventHardwareConnectionStatus(this, m_DMXHardwarePlugIns.get(intPlugIn), m_ConnectionStatus, getClass().getName() + " addDMXHardwareFeedbackInterface()");
		}

    }

    /**
     * Removing a null or unknown listener changes nothing.
     */
    public void removeDMXHardwareFeedbackInterface(DMXHardwareFeedbackInterface p_DMXHardwareFeedbackInterface) {
    	if(p_DMXHardwareFeedbackInterface == null) {
    		return;
    	}
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}
			m_DMXHardwareFeedbackInterfaces.remove(p_DMXHardwareFeedbackInterface);
    	}
    }
	//</editor-fold>
    
	//<editor-fold defaultstate="collapsed" desc="Hardware Interface Plugin">
	public int getDMXPluginCount() {
		return m_DMXHardwarePlugIns.size();
	}

	public String getDMXPluginInfo(DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		if(p_DMXHardwarePluginInterface == null) {
			return "";
		}
		return p_DMXHardwarePluginInterface.getDMXPluginInfo();
	}

	public int getDMXPluginType(DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		if(p_DMXHardwarePluginInterface == null) {
			return 0;
		}
		return p_DMXHardwarePluginInterface.getDMXPluginType();
	}

	/**
	 * Accepts only this class's plugin type and applies the new type through setDMXPluginType,
	 * which also resends the port's state; true is returned even for a type value setDMXPluginType
	 * ignores.
	 */
	public boolean changeDMXPluginType(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_DMXPlugInType) {
		if(p_DMXHardwarePluginInterface == null) {
			return false;
		}
		if(p_DMXHardwarePluginInterface instanceof DMXHardwarePlugIn == false) {
			return false;
		}
		DMXHardwarePlugIn o_DMXHardwarePlugIn=(DMXHardwarePlugIn) p_DMXHardwarePluginInterface;
		o_DMXHardwarePlugIn.setDMXPluginType(p_DMXPlugInType);
		return true;
	}

	public DMXHardwarePluginFeedbackInterface getDMXPluggedInUniverse(DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		if(p_DMXHardwarePluginInterface == null) {
			return null;
		}
		return p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
	}

	/**
	 * Delegates to the plugin, which notifies the old and new universes and the listeners; a null
	 * p_DMXUniverseFeedbackInterface unplugs.
	 */
	public boolean requestDMXPlugConnection(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, DMXHardwarePluginFeedbackInterface p_DMXUniverseFeedbackInterface) {
		if(p_DMXHardwarePluginInterface == null) {
			return false;
		}
		return p_DMXHardwarePluginInterface.requestDMXPlugConnection(p_DMXUniverseFeedbackInterface);
	}

	/**
	 * Returns the plugin's live array, not a copy, so callers see later updates.
	 */
	public int[] getDMXPluginValues(DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		if(p_DMXHardwarePluginInterface == null) {
			return null;
		}
		return p_DMXHardwarePluginInterface.getDMXPluginValues();
	}
	//</editor-fold>

	public void setDebugOn(boolean p_DebugOn) {
		// Writes the static flag, so it applies to every instance.
		s_DebugOn = p_DebugOn;
	}
	
	public void setDebugFailureOn(boolean p_DebugOn) {
		s_DebugFailureOn = p_DebugOn;
	}
	//</editor-fold>

 
	//<editor-fold defaultstate="collapsed" desc="Check Hardware">
	public boolean requestCheckHardware() {

		// Cleared first so only this request's reply can make the check succeed.
		m_HardwareCheck_OK = false;
		
		boolean boolError = false;
		
		synchronized(m_SyncRequest) {
			if(m_CommSerialPortConnection == null) {
				return false;
			}
			if(s_DebugOn == true) {
				System.out.println("Enttec_DMX_USB_Pro requestCheckHardware");
			}
		
        	CommSerialPortConnection.ByteArray_Write o_SendBytes = getByteCode_CheckHardware();

			if(o_SendBytes == null) {
				return false;
			}

			// Must be reset before sending; the wait loop in writeBytes ends as soon as it is
			// true.
			m_RequestHardwareReady = false;

          	if( writeBytes(o_SendBytes, true) == false ) { //WaitForThread
          		boolError = true;
			}
    	}
		// Failure handling runs after leaving m_SyncRequest; fireCheckConnectionFailed ends in
		// disconnect, which takes that monitor.
		if(boolError == true) {
			fireCheckConnectionFailed(910, "Request Check Connection TimeOut");
			return false;
		}
		if(m_HardwareCheck_OK == true) {
			DMXHardwarePlugIn o_DMXHardwarePlugIn= (DMXHardwarePlugIn) getDMXHardwarePlugin(0);
			// With the unchanged type no change event fires, but setDMXPluginType still resends
			// the port's current output frame or read request.
			o_DMXHardwarePlugIn.setDMXPluginType(o_DMXHardwarePlugIn.getDMXPluginType()); //Resend the current plugin type to the hardware
			fireCheckConnectionSuccess();
			return true;
		} else {
			return false;
		}
		
	}

  	/**
  	 * Frame: start byte, label, length LSB and MSB both 0, end byte, so the request carries no
  	 * data.
  	 */
  	private CommSerialPortConnection.ByteArray_Write getByteCode_CheckHardware() {
		CommSerialPortConnection.ByteArray_Write o_ByteArray_Write = CommSerialPortConnection.getByteArrayWrite(5);
		byte[] o_ByteCode = o_ByteArray_Write.getByteArray();
		try {
			o_ByteCode[0] = EnttecMessage.STARTBYTE;
		   	o_ByteCode[1] = LABELSEND_PORT1_WIDGETPARAMETERS;
		   	o_ByteCode[2] = 0x00;
		   	o_ByteCode[3] = 0x00;
		   	o_ByteCode[4] = EnttecMessage.ENDBYTE;		
		} catch(Exception e) {
			return null;
		}
		return o_ByteArray_Write; 
	}


  	/**
  	 * Nine-byte frame: start byte, label, length LSB 4 and MSB 0, four data bytes, end byte.
  	 */
  	private CommSerialPortConnection.ByteArray_Write getByteCode_EnableAPI2() {
		CommSerialPortConnection.ByteArray_Write o_ByteArray_Write = CommSerialPortConnection.getByteArrayWrite(9);
		byte[] o_ByteCode = o_ByteArray_Write.getByteArray();
		try {
			o_ByteCode[0] = EnttecMessage.STARTBYTE;
		   	o_ByteCode[1] = LABELSEND_ENABLEAPI2;
		   	o_ByteCode[2] = 0x04;
		   	o_ByteCode[3] = 0x00;
		   	o_ByteCode[4] = 0x05;
		   	o_ByteCode[5] = 0x09;
		   	o_ByteCode[6] = (byte) 0xAA;
		   	o_ByteCode[7] = (byte) 0xCF;
		   	o_ByteCode[8] = EnttecMessage.ENDBYTE;		
		} catch(Exception e) {
			return null;
		}
		return o_ByteArray_Write; 
	}
  	

  	public void refreshPortAssignment() {
  		//Port assignment is currently not sent to the hardware
  	}

	/**
	 * Seven-byte frame with a 2-byte payload, one assignment byte per port: type 0 or 1 maps to 1,
	 * MIDI on the second port to 2, anything else to 0. Plugin entries 0 and 1 are both read
	 * directly, so both must exist.
	 */
	private CommSerialPortConnection.ByteArray_Write getByteCode_PortAssignment() {
		CommSerialPortConnection.ByteArray_Write o_ByteArray_Write = CommSerialPortConnection.getByteArrayWrite(7);
		byte[] o_ByteCode = o_ByteArray_Write.getByteArray();
		try {
			o_ByteCode[0] = EnttecMessage.STARTBYTE;
		   	o_ByteCode[1] = LABELSEND_PORTASSIGNMENT;
		   	o_ByteCode[2] = 0x02; //DataLength LSB
		   	o_ByteCode[3] = 0x00; //DataLength MSB
		   	byte bytePort1Assignment=0;
		   	DMXHardwarePlugIn o_DMXHardwarePlugIn=m_DMXHardwarePlugIns.get(0);	
		   	switch(o_DMXHardwarePlugIn.getDMXPluginType()) {
			   	case 0:
		   		case 1:	
		   			bytePort1Assignment=0x01;
		   			break;
		  	}
		   	byte bytePort2Assignment=0;
		   	o_DMXHardwarePlugIn=m_DMXHardwarePlugIns.get(1);	
		   	switch(o_DMXHardwarePlugIn.getDMXPluginType()) {
			   	case 0:
		   		case 1:	
		   			bytePort2Assignment=0x01;
		   			break;
		   		case DMXPLUGINTYPE_MIDI:
		   			bytePort2Assignment=0x02;
		   			break;
		  	}
		   	o_ByteCode[4] = bytePort1Assignment;
		   	o_ByteCode[5] = bytePort2Assignment;
		   	o_ByteCode[6] = EnttecMessage.ENDBYTE;		
		} catch(Exception e) {
			return null;
		}
		return o_ByteArray_Write; 
	}

	/**
	 * Checks the hardware-check reply: the label must be the parameters label and at least 5 data
	 * bytes must match the declared length; they are read as firmware LSB, firmware MSB, break
	 * time, mark and rate, and a firmware MSB other than 1 is rejected. Any failure reports 951,
	 * which disconnects. In every case it then sets m_RequestHardwareReady and wakes the
	 * requester, so a bad reply ends the wait at once instead of after the timeout.
	 */
	private boolean parseAnswer_CheckHardware(EnttecMessage p_EnttecMessage) {
	
    	boolean boolOk = true;
    
    	// A null message skips the later checks because each runs only while boolOk is still true.
    	if(p_EnttecMessage == null) {
    		fireCheckConnectionFailed(951, "<html>Wrong Hardware Answer<br> (request Check Hardware) -> " + "<br></html>");   	
    		boolOk = false;
    	}
    	if(boolOk == true) {
	    	if( p_EnttecMessage.getMessageLabel() != LABELSEND_PORT1_WIDGETPARAMETERS) {
	    		fireCheckConnectionFailed(951, "<html>Wrong Hardware Answer<br> (request Check Hardware) -> " + "<br></html>");   	
	    		boolOk = false;
	    	}
    	}
    	int intMessageDataLength = 0;
    	byte[] o_DataArray =null;
    	if(boolOk == true) {  	
	    	intMessageDataLength = p_EnttecMessage.getMessageDataLength();
	    	o_DataArray = p_EnttecMessage.getMessageDataArray();
	    	if(o_DataArray == null || intMessageDataLength < 5 || o_DataArray.length != intMessageDataLength) {
	    		fireCheckConnectionFailed(951, "<html>Wrong Hardware Answer<br> (request Check Hardware) -> " + "<br></html>");   	
	    		boolOk = false;
	    	}  	
    	}
    	if(boolOk == true) {
	        int intIndex = 0;
	        m_Firmware_LSB 			= o_DataArray[intIndex++];
	        m_Firmware_MSB 			= o_DataArray[intIndex++];
	        m_DMXOutputBreakTime 	= o_DataArray[intIndex++];
	        m_DMXOutputMark 		= o_DataArray[intIndex++];
	        m_DMXOutputRate 		= o_DataArray[intIndex++];
	        if(m_Firmware_MSB != 0x01) {
	        	fireCheckConnectionFailed(951, "<html>Wrong Firmware please flash DMX-Firmware<br> (request Check Hardware) -> " + "<br></html>");   	
	        	boolOk = false;
	        }
    	}
    	// Written before the notify so the woken requestCheckHardware reads this outcome.
    	m_HardwareCheck_OK=boolOk;

    	synchronized(m_SyncRequest) {
    		m_RequestHardwareReady = true;
			m_SyncRequest.notifyAll();		
    	}

    	return boolOk;
		
	}



    
	/**
	 * Reports a failed check with error code p_ExceptionType to each listener as both a check
	 * result and an exception, then disconnects, which sets status 2.
	 */
	private void fireCheckConnectionFailed(int p_ExceptionType, String p_Remark) {
		if(s_DebugOn == true || s_DebugFailureOn == true) {
			System.out.println(this.getClass().getSimpleName() + " fireCheckConnectionFailed -> disconnect");
		}
    	
    	ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	// Copied under the lock and iterated outside it, so a listener can add or remove
	    	// listeners during its callback without disturbing this loop.
	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    		o_DMXHardwareFeedbackInterface.eventHardwareCheck(this, false, p_Remark);
    		o_DMXHardwareFeedbackInterface.eventHardwareException(this, p_ExceptionType, p_Remark);
     		
     	}	
    	o_DMXHardwareFeedbackInterfaces.clear();
     	disconnect();
     	
    }

    /**
     * Tells listeners the check passed and then sets status 5; setConnectionStatus zeroes every
     * plugin's values and, because the status is now 5, resends each plugin's frame or read
     * request.
     */
    private void fireCheckConnectionSuccess() {
    	
    	ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    		o_DMXHardwareFeedbackInterface.eventHardwareCheck(this, true, "");
     	}	
   	o_DMXHardwareFeedbackInterfaces.clear();
       	
    	if(s_DebugOn == true) {
    		System.out.println(getClass().getSimpleName() + " fireCheckConnectionSuccess");
    	}
    	
   		setConnectionStatus(5, getClass().getName() + " fireCheckConnectionSuccess()");
    	

    }
	//</editor-fold>
    
	//<editor-fold defaultstate="collapsed" desc="Request Hardware Info">
	public boolean requestHardwareInfo() {
		// Needs a prior successful check; otherwise it reports 900 and disconnects. Bytes are
		// shown unsigned, e.g. a rate byte of 0xC8 prints as 200 rather than -56, and the firmware
		// is shown as MSB - LSB.
		if(m_HardwareCheck_OK == false) {
			fireHardwareInfoFailed(900, "Hardware Not Checked");
			return false;
		}
		StringBuffer o_StringBuffer = new StringBuffer();
		o_StringBuffer.append("<html>");
		o_StringBuffer.append("Enttec DMX USB Pro");
		o_StringBuffer.append("<br>");
		o_StringBuffer.append("OutputRate: ");
		o_StringBuffer.append(Byte.toUnsignedInt(m_DMXOutputRate));
		o_StringBuffer.append("/s");
		o_StringBuffer.append("<br>");
		o_StringBuffer.append("Firmware: ");
		o_StringBuffer.append(Byte.toUnsignedInt(m_Firmware_MSB));
		o_StringBuffer.append(" - ");
		o_StringBuffer.append(Byte.toUnsignedInt(m_Firmware_LSB));
		o_StringBuffer.append("</html>");
		
		fireHardwareInfoSuccess(o_StringBuffer.toString());

		return true;
	}
	
	/**
	 * Same copy-and-call pattern as fireCheckConnectionFailed, but only an exception event is sent
	 * before the disconnect.
	 */
	private void fireHardwareInfoFailed(int p_ExceptionType, String p_Remark) {
		if(s_DebugOn == true || s_DebugFailureOn == true) {
			System.out.println(this.getClass().getSimpleName() + " fireHardwareInfoFailed -> disconnect");
		}
		ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    		o_DMXHardwareFeedbackInterface.eventHardwareException(this, p_ExceptionType, p_Remark);
     		
     	}	
    	o_DMXHardwareFeedbackInterfaces.clear();
     	disconnect();
     	
    }

    private void fireHardwareInfoSuccess(String p_Info) {
    	
    	ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	// With no listeners the info string is dropped.
	    	if(m_DMXHardwareFeedbackInterfaces.size() <= 0) {
	    		return;
	    	}
			
	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    		o_DMXHardwareFeedbackInterface.eventHardwareInfo(this, p_Info);
     	}	
   	o_DMXHardwareFeedbackInterfaces.clear();

    }
	//</editor-fold>
   
	//<editor-fold defaultstate="collapsed" desc="Get DMXHardwarePlugins">
	public DMXHardwarePluginInterface getDMXHardwarePlugin(int p_Index) {
		// Out-of-range indices give null; with the single plugin the constructor creates, only
		// index 0 is valid.
		if(p_Index < 0 || p_Index >= m_DMXHardwarePlugIns.size()) {
			return null;
		}
		return m_DMXHardwarePlugIns.get(p_Index);
	}

	/**
	 * Returns the plugin only while its type is 0, output; getDMXHardwarePlugin_Input below does
	 * the same for type 1.
	 */
	public DMXHardwarePluginInterface getDMXHardwarePlugin_Output(int p_Index) {
		DMXHardwarePluginInterface o_DMXHardwarePluginInterface = getDMXHardwarePlugin(p_Index);
		if(o_DMXHardwarePluginInterface == null) {
			return null;
		}
		if(o_DMXHardwarePluginInterface.getDMXPluginType() != 0) {		
			return null;
		}
		return o_DMXHardwarePluginInterface; 

	}

	public DMXHardwarePluginInterface getDMXHardwarePlugin_Input(int p_Index) {
		DMXHardwarePluginInterface o_DMXHardwarePluginInterface = getDMXHardwarePlugin(p_Index);
		if(o_DMXHardwarePluginInterface == null) {
			return null;
		}
		if(o_DMXHardwarePluginInterface.getDMXPluginType() != 1) {		
			return null;
		}
		return o_DMXHardwarePluginInterface; 

	}
	//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Write Values">
	public boolean requestWriteValues(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, ArrayList<Integer> p_ChangedAddresses, int[] p_AllValues) {
		if(p_DMXHardwarePluginInterface == null) {
			return false;
		}
		return p_DMXHardwarePluginInterface.requestWriteValues(p_ChangedAddresses, p_AllValues);
	}
	//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Read Values">
	public boolean requestReadValues(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, ArrayList<Integer> p_ChangedAddresses) {

    	// Unlike requestWriteValues, this also requires a serial connection object before
    	// delegating.
    	if(p_DMXHardwarePluginInterface == null) {
    		return false;
    	}
    	if(m_CommSerialPortConnection == null) {
    		return false;
    	}
		return p_DMXHardwarePluginInterface.requestReadValues(p_ChangedAddresses);
	}


	/**
	 * Serial callback: 0 means the port closed, giving status 2 and removal from the shared static
	 * list of connected interfaces; 1 means it opened, giving registration and status 4. Other
	 * values are ignored, and requestCheckHardware must still succeed before the status reaches 5.
	 */
	public void eventCommSerialPortConnection(int p_ConnectionStatus) {
				
		
		if(s_DebugOn == true) {
			
			System.out.println("DMX4All_MiniUSBDMXInterface Comm Connection: " + p_ConnectionStatus); 
			
		}
				
		switch(p_ConnectionStatus) {
			case 0:
				
				setConnectionStatus(2, getClass().getName() + " eventCommSerialPortConnection()");				
				DMXHardwareInterface.s_ConnectedHardwareInterfaces.remove(this);	


				break;
			case 1:
				
				DMXHardwareInterface.s_ConnectedHardwareInterfaces.add(this);	
				
				setConnectionStatus(4, getClass().getName() + " eventCommSerialPortConnection()");					
				
				break;
		}
    }
    
	/**
	 * Port events other than data and connection changes are not handled.
	 */
	public void eventCommSerialPortComm(CommSerialPortEvent p_CommSerialPortEvent) {
	}
	
	public void eventCommSerialPortDataReceived(byte[] p_BytesReadenAll, int p_DataLenght) {
		
		parseReceivedBytes(p_BytesReadenAll, p_DataLenght);
		 
	}

	/**
	 * Feeds one read into the pending frame, possibly in several calls: parseBytes returns where
	 * it stopped, and each completed frame is dispatched and cleared before the loop goes on. A
	 * read holding two frames therefore gives two dispatches, while an incomplete tail stays in
	 * m_ActualEnttecMessage for the next read.
	 */
	private void parseReceivedBytes(byte[] p_BytesReadenAll, int p_DataLenght) {
		if(p_BytesReadenAll == null) {
			return;
		}
		if(p_DataLenght <= 0) {
			return;
		}
		int intByteOffset = 0;
		if(m_ActualEnttecMessage == null) {
			m_ActualEnttecMessage = new EnttecMessage();
		}
		EnttecMessage o_EnttecMessage = m_ActualEnttecMessage;
		if(o_EnttecMessage == null) {
			return;
		}
		
		while(intByteOffset < p_DataLenght) {
			intByteOffset = o_EnttecMessage.parseBytes(p_BytesReadenAll, intByteOffset, p_DataLenght);
			if(o_EnttecMessage.getMessageReady() == true) {
				parseEnttecMessage(o_EnttecMessage);
				o_EnttecMessage.clear();
			}
		}
	}
	
	/**
	 * Dispatches on the label byte: hardware-check replies to the outer parser, port 1 input to
	 * plugin 0, port 2 input and MIDI to plugin 1; unknown labels are dropped, as are frames for a
	 * plugin index that getDMXHardwarePlugin reports as null.
	 */
	private void parseEnttecMessage(EnttecMessage p_EnttecMessage) {

    	if(p_EnttecMessage==null) {
    		return;
    	}

    	byte byteMessageLabel=p_EnttecMessage.getMessageLabel();
		switch(byteMessageLabel) {
		case LABELSEND_PORT1_WIDGETPARAMETERS:	
			parseAnswer_CheckHardware(p_EnttecMessage);
			break;
		case LABELRECEIVE_PORT1_DMXVALUES_ALWAYS:
			DMXHardwarePlugIn o_DMXHardwarePlugIn=(DMXHardwarePlugIn) getDMXHardwarePlugin(0);
			if(o_DMXHardwarePlugIn == null) {
				return;
			}
			o_DMXHardwarePlugIn.parseAnswer_ReadValues_Always(p_EnttecMessage);
			break;
		case LABELRECEIVE_PORT1_DMXVALUES_ONLYCHANGED:
			o_DMXHardwarePlugIn=(DMXHardwarePlugIn) getDMXHardwarePlugin(0);
			if(o_DMXHardwarePlugIn == null) {
				return;
			}
			o_DMXHardwarePlugIn.parseAnswer_ReadValues_OnlyChanged(p_EnttecMessage);
			break;
		case LABELRECEIVE_PORT2_DMXVALUES_ALWAYS:
			o_DMXHardwarePlugIn=(DMXHardwarePlugIn) getDMXHardwarePlugin(1);
			if(o_DMXHardwarePlugIn == null) {
				return;
			}
			o_DMXHardwarePlugIn.parseAnswer_ReadValues_Always(p_EnttecMessage);
			break;
		case LABELRECEIVE_PORT2_DMXVALUES_ONLYCHANGED:
			o_DMXHardwarePlugIn=(DMXHardwarePlugIn) getDMXHardwarePlugin(1);
			if(o_DMXHardwarePlugIn == null) {
				return;
			}
			o_DMXHardwarePlugIn.parseAnswer_ReadValues_OnlyChanged(p_EnttecMessage);
			break;
		case LABELRECEIVE_PORT2_READMIDI:
			o_DMXHardwarePlugIn=(DMXHardwarePlugIn) getDMXHardwarePlugin(1);
			if(o_DMXHardwarePlugIn == null) {
				return;
			}
			o_DMXHardwarePlugIn.parseAnswerReadMIDI(p_EnttecMessage);
			break;
		}

	}
	
	/**
	 * Maps port exception types to error codes: 1, 2, 4, 8, 32 and 64 report 900, 256 reports 910,
	 * each followed by disconnect; any other type causes nothing beyond the debug line.
	 */
	public void eventCommSerialPortException(Exception p_Exception) {
		
		if(s_DebugOn == true) {
			System.out.println("Comm Exception: " + p_Exception.toString()); 
		}
		
		CommSerialPortException o_CommSerialPortException = (CommSerialPortException) p_Exception;
		
		switch(o_CommSerialPortException.getExceptionType()) {
			case 1:
			case 2:
			case 4:
			case 8:
			case 64:
     			fireException(900, "<html>CommPort Exception" +
     					"<br>" + o_CommSerialPortException.getMessage() + "</html>");
     			disconnect();
				break;
			case 32:
     			fireException(900, "<html>CommPort Exception" +
     					"<br>" + o_CommSerialPortException.getMessage() + "</html>");
     			disconnect();
				break;
			case 256:
     			fireException(910, "<html>CommPort Exception" +
     					"<br>" + o_CommSerialPortException.getMessage() + "</html>");
     			disconnect();
				break;
			 
		
		}
	}
	
  	/**
  	 * Tells each listener the new status once per plugin, then each plugged universe, which is
  	 * read under m_SyncDMXPlugins; plugins with no universe are skipped.
  	 */
  	private void fireConnectionStatus(int p_ConnectionStatus, String p_Remark) {
    	     	
    	ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    	     for(int intPlugIn = 0;intPlugIn < m_DMXHardwarePlugIns.size();intPlugIn++) {
    	    	 o_DMXHardwareFeedbackInterface.eventHardwareConnectionStatus(this, getDMXHardwarePlugin(intPlugIn), p_ConnectionStatus, p_Remark);
     		  }
     	}	
   	o_DMXHardwareFeedbackInterfaces.clear();
       	
     	for(int intPlugIn = 0;intPlugIn < m_DMXHardwarePlugIns.size();intPlugIn++) {
        	DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = null;
        	synchronized(m_SyncDMXPlugins) {
        		 o_DMXUniverseFeedbackInterface = getDMXPluggedInUniverse(getDMXHardwarePlugin(intPlugIn));
        	}
			if(o_DMXUniverseFeedbackInterface == null) {
				continue;
			}
        	o_DMXUniverseFeedbackInterface.eventPluginConnectionStatus(this, this.m_DMXHardwarePlugIns.get(0), this.m_ConnectionStatus, p_Remark);
     	}

    }
	//</editor-fold>
    
  	private void firePlugStatus(DMXHardwarePluginInterface p_DMXHardwarePluginInterface,
  			                   DMXHardwarePluginFeedbackInterface p_OldDMXUniverseFeedbackInterface,
  			                    DMXHardwarePluginFeedbackInterface p_NewDMXUniverseFeedbackInterface) {
    	     	
    	// Tells listeners which universe a plugin moved from and to, either of which may be null;
    	// requestDMXPlugConnection calls it after swapping the field. With no listeners it returns
    	// at once.
    	ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	if(m_DMXHardwareFeedbackInterfaces.size() <= 0) {
	    		return;
	    	}
	    	
	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    	    o_DMXHardwareFeedbackInterface.eventHardwarePlugin(this, p_DMXHardwarePluginInterface, p_OldDMXUniverseFeedbackInterface, p_NewDMXUniverseFeedbackInterface);
    	}	
     	o_DMXHardwareFeedbackInterfaces.clear();
    }

    /**
     * Notifies listeners and then the plugin's plugged universe, if any, that a plugin's settings
     * changed; setDMXPluginType and propertyChanged call it.
     */
    public void fireHardwareInterfacePluginChanged(DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {

    	
    	ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    		o_DMXHardwareFeedbackInterface.eventHardwarePluginChanged(this, p_DMXHardwarePluginInterface);
    	}	
     	o_DMXHardwareFeedbackInterfaces.clear();

     	DMXHardwarePluginFeedbackInterface o_DMXHardwarePluginFeedbackInterface = getDMXPluggedInUniverse(p_DMXHardwarePluginInterface);
     	if(o_DMXHardwarePluginFeedbackInterface != null) {
     		o_DMXHardwarePluginFeedbackInterface.eventPluginChanged(this, p_DMXHardwarePluginInterface);
     	}     		
     	
    }
    
  /**
   * Broadcasts an error code to every listener and then to every plugged universe, with a null
   * plugin argument.
   */
  private void fireException(int p_ExceptionType, String p_Remark) {
	     	
    	ArrayList<DMXHardwareFeedbackInterface> o_DMXHardwareFeedbackInterfaces =null;
    	synchronized(m_SyncHardwareFeedbackInterface) {
			if(m_DMXHardwareFeedbackInterfaces == null) {
				return;
			}

	    	o_DMXHardwareFeedbackInterfaces = new ArrayList<>(m_DMXHardwareFeedbackInterfaces.size());
	    	o_DMXHardwareFeedbackInterfaces.addAll(m_DMXHardwareFeedbackInterfaces);
    	}
     	for(int intInterface=0;intInterface < o_DMXHardwareFeedbackInterfaces.size();intInterface++) {
    		DMXHardwareFeedbackInterface o_DMXHardwareFeedbackInterface = o_DMXHardwareFeedbackInterfaces.get(intInterface);
    		o_DMXHardwareFeedbackInterface.eventHardwareException(this, p_ExceptionType, p_Remark);    		
     	}	
   	o_DMXHardwareFeedbackInterfaces.clear();

    	
     	for(int intPlugIn = 0;intPlugIn < m_DMXHardwarePlugIns.size();intPlugIn++) {
        	DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = null;
        	synchronized(m_SyncDMXPlugins) {
        		 o_DMXUniverseFeedbackInterface = getDMXPluggedInUniverse(getDMXHardwarePlugin(intPlugIn));
        	}
        	if(o_DMXUniverseFeedbackInterface != null) {
            	o_DMXUniverseFeedbackInterface.eventPluginException(this, null, p_ExceptionType, p_Remark);
        	}
     	}

  }


  //DMXLabelOutput: Send Output Interface
  public static class DMXHardwarePlugIn  implements  DMXHardwarePluginInterface,
		  											 Externalizable { 
    	
    	/**
    	 * Record version written by writeExternal; readExternal reads it but does not branch on
    	 * it.
    	 */
    	public final static int SOFTWAREVERSION	= 1;
    	
      	/**
      	 * 0 selects the port 1 labels in outgoing frames, any other value the port 2 labels.
      	 */
      	private int 				m_Index;
    	private Enttec_DMX_USB_Pro m_DMXHardwareInterface;
    	/**
    	 * Universe currently plugged in, or null; written under the owner's m_SyncRequest.
    	 */
    	private DMXHardwarePluginFeedbackInterface m_PluggedUniverse;
    	/**
    	 * 0 output, 1 input, 2 MIDI; changed only through setDMXPluginType or readExternal.
    	 */
    	private int 				m_DMXPluginType;
     	/**
     	 * Last values sent on output or received on input, 512 entries, handed to callers and
     	 * universes without copying.
     	 */
     	private int[]				m_ArrayPluginValues;
     	/**
     	 * Copy of the caller's values used to build the next output frame; replaced by a larger
     	 * array when a longer input arrives.
     	 */
     	private int[] 			m_ArrayAllNewValues;
    	
    	//<editor-fold defaultstate="collapsed" desc="Constructor">
    	public DMXHardwarePlugIn(Enttec_DMX_USB_Pro p_DMXHardwareInterface, int p_Index) {
    		
    		// The owner supplies the serial writes, the request monitor and the listener events.
    		m_DMXHardwareInterface	= p_DMXHardwareInterface;
     		m_Index	= p_Index;
    
    		initMembers();

    	}
    	
    	private void initMembers() {
    		m_DMXPluginType			= 0;
    		
    		m_ArrayPluginValues		= new int[512];
    		m_ArrayAllNewValues = new int[512];
    		m_PluggedUniverse	= null;
    		
    	}
	//</editor-fold>

    	//<editor-fold defaultstate="collapsed" desc="Externalizable">
    	@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Only the type is persisted; the plugged universe and values are not.
			out.writeInt(SOFTWAREVERSION);
			out.writeInt(m_DMXPluginType);			
		}
    
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The version is read only to keep the stream position; the type field is set
			// directly, so no change event or resend follows.
			int intSoftwareVersion = in.readInt();
			m_DMXPluginType = in.readInt();
		}
    	//</editor-fold>
 
		//<editor-fold defaultstate="collapsed" desc="Requests">
	    public void clearPlugInValues() {
	     	// Zeroes the values, then, only while the owner's status is 5, resends through
	     	// setDMXPluginType; an output port thus sends an all-zero frame, input and MIDI ports
	     	// repeat the read request.
	     	for(int intValue = 0;intValue < m_ArrayPluginValues.length;intValue++) {
	    		m_ArrayPluginValues[intValue] = 0;
	    	}
	     	if(m_DMXHardwareInterface.getConnectionStatus() == 5) {
	     		setDMXPluginType(m_DMXPluginType);
	     		
	     	}
    	}
    	
    	/**
    	 * Plugging the same universe again, including null over null, returns true without events.
    	 * Otherwise the old universe is told it was unplugged, the field is swapped under the
    	 * owner's request monitor, the new universe is told, listeners get old and new, and an
    	 * input port pushes its current values to the new universe. For a type other than 0 or 1
    	 * the result is false, though the swap and events have already happened.
    	 */
    	@Override
		public boolean requestDMXPlugConnection(DMXHardwarePluginFeedbackInterface p_DMXUniverseFeedbackInterface) {
    	
    		DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = getDMXPluggedInUniverse();
    		if(o_DMXUniverseFeedbackInterface == p_DMXUniverseFeedbackInterface) {
    			return true;
    		}
    		
    		if(o_DMXUniverseFeedbackInterface != null) {
                o_DMXUniverseFeedbackInterface.eventPlugin(m_DMXHardwareInterface, this, null);        			
        	}
    		
    		
    		synchronized(m_DMXHardwareInterface.getSyncRequest()) {
    			m_PluggedUniverse = p_DMXUniverseFeedbackInterface;
    		}
    		
    		if(p_DMXUniverseFeedbackInterface != null) {
    			p_DMXUniverseFeedbackInterface.eventPlugin(m_DMXHardwareInterface, this, p_DMXUniverseFeedbackInterface);    			
    		}
    		m_DMXHardwareInterface.firePlugStatus(this, o_DMXUniverseFeedbackInterface, p_DMXUniverseFeedbackInterface);
    		
    		if(p_DMXUniverseFeedbackInterface != null) {
    			switch(m_DMXPluginType) {
		    		case 0:
		    			break;
		    		case 1: //Read Values from Interface
		    			fireReadValuesSuccess(this,m_ArrayPluginValues);
		    			break;
		    		default:
		    			return false;
    			}
    			
    		
    		}
    		
         	return true;

    	}
    	


		/**
		 * Sends the full 512-value frame whenever any address changed, so p_ChangedAddresses only
		 * decides whether to send: an empty list returns true with nothing sent. Needs type 0 and
		 * a plugged universe. The frame is queued without waiting, and success means the values
		 * are recorded as sent and reported to the universe.
		 */
		@Override
		public boolean requestWriteValues(ArrayList<Integer> p_ChangedAddresses, int[] p_AllValues) {
   	  		
			if(m_DMXPluginType != 0) {
				return false;
			}
			if(p_AllValues == null) {
				return false;
			}
			int intAddressCount = p_ChangedAddresses.size();
			if(intAddressCount <= 0) {
				return true;
			}
			
			// The buffer only grows, so a shorter input leaves older values in the tail past
			// p_AllValues.length.
			if(m_ArrayAllNewValues == null || m_ArrayAllNewValues.length < p_AllValues.length) {
				m_ArrayAllNewValues= new int[p_AllValues.length];
			}
			System.arraycopy(p_AllValues, 0,m_ArrayAllNewValues , 0, p_AllValues.length);
			
			DMXHardwarePluginFeedbackInterface o_DMXHardwarePluginFeedbackInterface = getDMXPluggedInUniverse();
            if(o_DMXHardwarePluginFeedbackInterface == null) {
            	return false;
            }
	    	boolean boolError = false;
	    	
			synchronized(m_DMXHardwareInterface.getSyncRequest()) {
	            if(o_DMXHardwarePluginFeedbackInterface == null) {
	            	return false;
	            }
	    		
				CommSerialPortConnection.ByteArray_Write o_SendBytes = getByteCode_WriteValuesMultiple(ADDRESS_FIRST, ADDRESS_LAST, m_ArrayAllNewValues);
				if(o_SendBytes == null) {
					return false;
				}
				
				if( m_DMXHardwareInterface.writeBytes(o_SendBytes, false) == false ) {
					boolError = true;
				} 	
			}
			// Errors are reported after leaving the request monitor.
			if(boolError == true) {
				fireWriteValuesFailed(this, 952, "Cannot send requestWriteValues");
				return false;
			}
			// Success is assumed once the frame is queued; no hardware answer is read.
			return parseAnswer_WriteValuesMultiple(this, ADDRESS_FIRST,ADDRESS_LAST, m_ArrayAllNewValues);

  		 		
		}

    	//<editor-fold defaultstate="collapsed" desc="Write Values">

		private CommSerialPortConnection.ByteArray_Write getByteCode_WriteValuesMultiple(int p_AddressFirst, int p_AddressLast, int[] p_AllValues) {
			// Builds 6 + 512 = 518 bytes: start byte, label, length LSB 1 and MSB 2, giving 2*256
			// + 1 = 513 data bytes, a zero start code as DMX512 uses for level data, the values,
			// and the end byte at index 517. The end index is fixed, so the frame is built for
			// exactly 512 values over the full 0..511 range.
			CommSerialPortConnection.ByteArray_Write o_ByteArray_Write = CommSerialPortConnection.getByteArrayWrite(6 + (p_AddressLast-p_AddressFirst+1) );
			byte[] o_ByteCode = o_ByteArray_Write.getByteArray();

			try {
				o_ByteCode[0] = EnttecMessage.STARTBYTE;

				if(m_Index == 0) {
					o_ByteCode[1] = LABELSEND_PORT1_OUTPUT_DMXVALUES; //WriteValuesMultiple
				} else {
					o_ByteCode[1] = LABELSEND_PORT2_OUTPUT_DMXVALUES; //WriteValuesMultiple
				}
				o_ByteCode[2] = 1; //LSB
				o_ByteCode[3] = 2; //MSB
			} catch(Exception e) {
				return null;
			}
			o_ByteCode[4] = 0;
			for(int intByte = 0;intByte < p_AllValues.length;intByte++) {
				// The mask keeps the low byte, e.g. 255 stays 255 on the wire and 256 becomes 0.
				o_ByteCode[5 + intByte] = (byte) (p_AllValues[intByte] & 0xFF);
			}
			o_ByteCode[517] = EnttecMessage.ENDBYTE;
			return o_ByteArray_Write; 
		}

    	/**
    	 * Records the sent range into the plugin's values, e.g. 0..511 copies 512 entries, and
    	 * reports them to the universe; it always returns true.
    	 */
    	public boolean parseAnswer_WriteValuesMultiple(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_StartAddress, int p_EndAddress, int[] p_AllValues) {
      	  	int intAddressCount = p_EndAddress-p_StartAddress+1;
    		System.arraycopy(p_AllValues, p_StartAddress, this.m_ArrayPluginValues, p_StartAddress, intAddressCount);
    		fireWriteValuesSuccess(p_DMXHardwarePluginInterface, m_ArrayPluginValues);
    		return true;
        	
        }
      	
    	/**
    	 * Reports a failed send to the plugged universe only; no listener event and no disconnect
    	 * follow.
    	 */
    	private void fireWriteValuesFailed(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ExceptionType, String p_Remark) {
    		
    		if(p_DMXHardwarePluginInterface == null) {
    			return;
    		}
    		if(s_DebugOn == true || s_DebugFailureOn == true) {
    			System.out.println(this.getClass().getSimpleName() + 
    					" DMXOutput: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
    					" fireWriteValuesFailed");
    		}
    		DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
    		if(o_DMXUniverseFeedbackInterface == null) {
    			return;
    		}
    		o_DMXUniverseFeedbackInterface.eventPluginException(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_ExceptionType, p_Remark);
        }

        /**
         * Passes the plugin's live value array to the plugged universe.
         */
        private void fireWriteValuesSuccess(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int[] p_AllInterfaceValues) {
    		if(p_DMXHardwarePluginInterface == null) {
    			return;
    		}
    		DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
    		if(o_DMXUniverseFeedbackInterface == null) {
    			return;
    		}
    		o_DMXUniverseFeedbackInterface.eventPluginWriteValues(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_AllInterfaceValues);
    	    if(s_DebugOn == true) {
    	    	System.out.println(getClass().getSimpleName() + 
    	    			" DMXOutput: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
    	    			" fireWriteValuesSuccess");
    	    }
        }
		//</editor-fold>
		
		@Override
		public boolean requestReadValues(ArrayList<Integer> p_Addresses) {
			
			// p_Addresses is not used: an input port with a plugged universe sends the read
			// request and returns once it is queued, and values arrive later through
			// parseEnttecMessage.
			if(m_DMXPluginType != 1) {
				return false;
			}
	    	DMXHardwarePluginFeedbackInterface o_DMXHardwarePluginFeedbackInterface = getDMXPluggedInUniverse();
	          if(o_DMXHardwarePluginFeedbackInterface == null) {
	          	return false;
	          }
		    	boolean boolError = false;
		    	
				synchronized(m_DMXHardwareInterface.getSyncRequest()) {
			        if(o_DMXHardwarePluginFeedbackInterface == null) {
			        	return false;
			        }
			    	
					CommSerialPortConnection.ByteArray_Write o_SendBytes = getByteCode_ReadValuesOnlyChanged();
					if(o_SendBytes == null) {
						return false;
					}
					
					if( m_DMXHardwareInterface.writeBytes(o_SendBytes, false) == false ) {
						boolError = true;
					}
					
					
				}
				if(boolError == true) {
					fireReadValuesFailed(this, 952, "Cannot send requestReadValues");
					return false;
				}

				return true;
					
		}
						
	    private CommSerialPortConnection.ByteArray_Write getByteCode_ReadValuesOnlyChanged() {
			// Six-byte frame with a one-byte payload of value 1, labelled for port 1 or port 2 by
			// m_Index.
			CommSerialPortConnection.ByteArray_Write o_ByteArray_Write = CommSerialPortConnection.getByteArrayWrite(6);
			byte[] o_ByteCode = o_ByteArray_Write.getByteArray();

			try {
				o_ByteCode[0] = EnttecMessage.STARTBYTE;
   			    if(m_Index == 0) {
					o_ByteCode[1] = LABELSEND_PORT1_RECEIVEDMXVALUES;
				} else {
					o_ByteCode[1] = LABELSEND_PORT2_RECEIVEDMXVALUES;
				}
				o_ByteCode[2] = 1; //LSB
				o_ByteCode[3] = 0; //MSB
				o_ByteCode[4] = 1;
				o_ByteCode[5] = EnttecMessage.ENDBYTE;
			} catch(Exception e) {
				return null;
			}
			return o_ByteArray_Write; 
		}
	    
	    /**
	     * Handles a full input frame, only while the status is 5 and the type is input. Data byte
	     * 0 is a receive status: 0 and 1 pass, any other value, e.g. 0x02 or 0x04, rejects the
	     * frame without an event. The rest are stored unsigned one position lower, so a 513-byte
	     * payload fills all 512 values before the universe is told.
	     */
	    private boolean parseAnswer_ReadValues_Always(EnttecMessage p_EnttecMessage) {
			if(m_DMXHardwareInterface.getConnectionStatus() != 5) {
				return false;
			}
			if(m_DMXPluginType != 1) {
				return false;
			}


	    	boolean boolOK = true;
	    	if(p_EnttecMessage == null) {
	    		fireReadValuesFailed(this, 951, "<html>Wrong Hardware Answer<br> (read values) -> " + "<br></html>");   	
	    		boolOK = false;
	    	}
	    	int intMessageDataLength = 0;
    		byte[] o_DataArray=null;
	    	if(boolOK == true) {  	
		    	intMessageDataLength = p_EnttecMessage.getMessageDataLength();
		    	o_DataArray = p_EnttecMessage.getMessageDataArray();
		    	if(o_DataArray == null || o_DataArray.length != intMessageDataLength) {
		    		fireReadValuesFailed(this, 951, "<html>Wrong Hardware Answer<br> (request Check Hardware) -> " + "<br></html>");   	
		    		boolOK = false;
		    	}  	
	    	}
	    	if(boolOK == true) {
	    		byte byteReceiveStatus = o_DataArray[0];
	    		//A non-zero receive status marks a receive error
	    		if(byteReceiveStatus != 0) {
		    		// Shifting right drops bit 0, so any higher bit rejects the frame; a negative
		    		// byte stays non-zero after the arithmetic shift.
		    		if(byteReceiveStatus >> 1 != 0) {
		    			boolOK = false;
		    		}
		    		if((byteReceiveStatus & 0b00000010) != 0) {
		    			boolOK = false;
		    		}
	    		}
	    	}      
	    	if(boolOK == true) {
		        // Data byte i becomes value i-1 because byte 0 is the status.
		        for(int intIndex = 1;intIndex < o_DataArray.length;intIndex++) {
		        	m_ArrayPluginValues[intIndex - 1] = Byte.toUnsignedInt(o_DataArray[intIndex]);
		        }
	    	}    		
	    	if(boolOK == true) {
	    		fireReadValuesSuccess(this,m_ArrayPluginValues);
	    		
	    	}
	    	
	    	return boolOK;
	    		
		}
	    
	    //Nur geänderte übernehmen
	    private boolean parseAnswer_ReadValues_OnlyChanged(EnttecMessage p_EnttecMessage) {
			if(m_DMXHardwareInterface.getConnectionStatus() != 5) {
				return false;
			}
			if(m_DMXPluginType != 1) {
				return false;
			}


	    	boolean boolOK = true;
	    	if(p_EnttecMessage == null) {
	    		fireReadValuesFailed(this, 951, "<html>Wrong Hardware Answer<br> (read values) -> " + "<br></html>");   	
	    		boolOK = false;
	    	}
	    	int intMessageDataLength = 0;
    		byte[] o_DataArray=null;
	    	if(boolOK == true) {  	
		    	intMessageDataLength = p_EnttecMessage.getMessageDataLength();
		    	o_DataArray = p_EnttecMessage.getMessageDataArray();
		    	if(o_DataArray == null || o_DataArray.length != intMessageDataLength) {
		    		fireReadValuesFailed(this, 951, "<html>Wrong Hardware Answer<br> (request Check Hardware) -> " + "<br></html>");   	
		    		boolOK = false;
		    	}  	
	    	}
	    	int intStartByteNumber = 0;
	    	if(boolOK == true) {
	    		intStartByteNumber = Byte.toUnsignedInt(o_DataArray[0]);
	    		if(intStartByteNumber < 0) {
		    		boolOK = false;	    		
	    		}		    		
	    	}      
	    	if(boolOK == true) {
	    		byte[] o_BitArray = new byte[5];
	    		// Data bytes 1 to 5 are the 40 change bits.
	    		System.arraycopy(o_DataArray, 1, o_BitArray, 0, 5);
	    		byte o_BitMuster = 0b00000001;
	    		int intChangedByteIndex = 6;
	    		
	    		for(int intBitByte = 0;intBitByte < 5;intBitByte++) {
	    			byte o_BitByte = o_BitArray[intBitByte];
	    			for(int intBit = 0;intBit < 8;intBit++) {
		    			if((o_BitByte & o_BitMuster) != 0){
		    				//BIT SET==CHANGED
		    				try {
			    				int intValueByte = intBitByte*8 + intBit;
			    				int intValue = Byte.toUnsignedInt(o_DataArray[intChangedByteIndex]);
			        			m_ArrayPluginValues[intStartByteNumber*8 + intValueByte-1] = intValue;
	 			    			intChangedByteIndex++;
		    				} catch(Exception e) {
		    					boolOK = false;
		    				}
		    			}
		    			// The compound multiplication narrows to a byte: bit 7's mask is -128,
		    			// that is 0x80, and the next doubling gives 0, so the mask is set back to
		    			// 1 for the next bit byte.
		    			o_BitMuster *= 2;
	    			}
	    			o_BitMuster = 0b00000001;
	    		}
	    	}

	    	if(boolOK == true) {
	    		fireReadValuesSuccess(this,m_ArrayPluginValues);
	    		
	    	}
	    	
	    	return boolOK;
		    	
		}
	    
	    
		/**
		 * Also used for input and MIDI frame errors; reports to the plugged universe only.
		 */
		private void fireReadValuesFailed(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ExceptionType, String p_Remark) {
			
			if(p_DMXHardwarePluginInterface == null) {
				return;
			}
			if(s_DebugOn == true || s_DebugFailureOn == true) {
				System.out.println(this.getClass().getSimpleName() + 
						" DMXOutput: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
						" fireWriteValuesFailed");
			}
			DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
			if(o_DMXUniverseFeedbackInterface == null) {
				return;
			}
			o_DMXUniverseFeedbackInterface.eventPluginException(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_ExceptionType, p_Remark);
	    }

	    /**
	     * Passes the live value array, so the universe sees later changes to it.
	     */
	    private void fireReadValuesSuccess(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int[] p_AllInterfaceValues) {
			if(p_DMXHardwarePluginInterface == null) {
				return;
			}
			DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
			if(o_DMXUniverseFeedbackInterface == null) {
				return;
			}
			o_DMXUniverseFeedbackInterface.eventPluginReadValues(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_AllInterfaceValues);
		    if(s_DebugOn == true) {
		    	System.out.println(getClass().getSimpleName() + 
		    			" DMXOutput: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
		    			" fireWriteValuesSuccess");
		    }
	    }
		//</editor-fold>

		//<editor-fold defaultstate="collapsed" desc="MIDI ">
		
	    public boolean requestWriteMIDIMessage(byte[] p_MIDIMessageBytes) {
	    	// Only a MIDI-type plugin sends; the frame is queued without waiting, and success is
	    	// reported right after queueing with the caller's bytes.
	    	if(p_MIDIMessageBytes == null) {
	    		return false;
	    	}
	    	if(m_DMXPluginType != DMXPLUGINTYPE_MIDI) {		
				return false;
			}
	    	
	    	boolean boolError = false;
			synchronized(m_DMXHardwareInterface.getSyncRequest()) {
				CommSerialPortConnection.ByteArray_Write o_SendBytes = getByteCode_WriteMIDI(p_MIDIMessageBytes);
				if(o_SendBytes == null) {
					return false;
				}
						
				if( m_DMXHardwareInterface.writeBytes(o_SendBytes, false) == false ) {
					boolError = true;
				} 	
			}
	    	
    		if(boolError == true) {
    			fireWriteMIDIFailed(this, 952, "Cannot send requestWriteMIDIMessage");
    			return false;
    		} else {
    			fireWriteMIDISuccess(this, p_MIDIMessageBytes);
    			return true;
    		}
   	    	
	    }
	    
	    
	    private CommSerialPortConnection.ByteArray_Write getByteCode_WriteMIDI(byte[] p_MIDIMessageBytes) {
	  		
	  		if(p_MIDIMessageBytes == null) {
	  			return null;
	  		}
	  		// Frame is 5 + n bytes with the length split into LSB and MSB, e.g. a 3-byte message
	  		// gives LSB 3, MSB 0, an 8-byte buffer and the end byte at index 7; a 300-byte message
	  		// gives LSB 44, MSB 1.
	  		int intMIDIMessageLength = p_MIDIMessageBytes.length;
			CommSerialPortConnection.ByteArray_Write o_ByteArray_Write = CommSerialPortConnection.getByteArrayWrite(5 + intMIDIMessageLength );
			byte[] o_ByteCode = o_ByteArray_Write.getByteArray();

			try {
				o_ByteCode[0] = EnttecMessage.STARTBYTE;

				o_ByteCode[1] = LABELSEND_PORT2_WRITEMIDI;
				o_ByteCode[2] = (byte)(intMIDIMessageLength & 0xFF); //LSB
				o_ByteCode[3] = (byte)((intMIDIMessageLength & 0xFF00) >> 8); //MSB
			} catch(Exception e) {
				return null;
			}
			// The message is the frame's data, followed by the end byte.
			System.arraycopy(p_MIDIMessageBytes, 0, o_ByteCode, 4, intMIDIMessageLength);
			o_ByteCode[4 + intMIDIMessageLength] = EnttecMessage.ENDBYTE;
			return o_ByteArray_Write; 
		}
	    
	    
	  	/**
	  	 * Needs status 5 and the MIDI type; the frame's data array is handed to the universe as
	  	 * the received message. A frame with no data leaves that array null, which fails the check
	  	 * and reports 951.
	  	 */
	  	public boolean parseAnswerReadMIDI(EnttecMessage p_EnttecMessage) {
	  		
			if(m_DMXHardwareInterface.getConnectionStatus() != 5) {
				return false;
			}
			if(m_DMXPluginType != DMXPLUGINTYPE_MIDI) {
				return false;
			}


	    	boolean boolOK = true;
	    	if(p_EnttecMessage == null) {
	    		fireReadValuesFailed(this, 951, "<html>Wrong Hardware Answer<br> (read values) -> " + "<br></html>");   	
	    		boolOK = false;
	    	}
	    	int intMessageDataLength = 0;
    		byte[] o_DataArray=null;
	    	if(boolOK == true) {  	
		    	intMessageDataLength = p_EnttecMessage.getMessageDataLength();
		    	o_DataArray = p_EnttecMessage.getMessageDataArray();
		    	if(o_DataArray == null || o_DataArray.length != intMessageDataLength) {
		    		fireReadMIDIFailed(this, 951, "<html>Wrong Hardware Answer<br> (readMIDI) -> " + "<br></html>");   	
		    		boolOK = false;
		    	}  	
	    	}      
	    	if(boolOK == true) {
	    		fireReadMIDISuccess(this,o_DataArray);   		
	    	}
	    	
	    	return boolOK;
	    		
		}
	  	
		private void fireWriteMIDIFailed(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ExceptionType, String p_Remark) {
			
			if(p_DMXHardwarePluginInterface == null) {
				return;
			}
			if(s_DebugOn == true || s_DebugFailureOn == true) {
				System.out.println(this.getClass().getSimpleName() + 
						" DMXOutput: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
						" fireWriteValuesFailed");
			}
			DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
			if(o_DMXUniverseFeedbackInterface == null) {
				return;
			}
			o_DMXUniverseFeedbackInterface.eventPluginException(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_ExceptionType, p_Remark);
	    }

	    private void fireWriteMIDISuccess(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, byte[] p_MIDIMessage) {
			if(p_DMXHardwarePluginInterface == null) {
				return;
			}
			DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
			if(o_DMXUniverseFeedbackInterface == null) {
				return;
			}
			o_DMXUniverseFeedbackInterface.eventPluginWriteMIDIMessage(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_MIDIMessage);
		    if(s_DebugOn == true) {
		    	System.out.println(getClass().getSimpleName() + 
		    			" Write MIDI message: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
		    			" fireWriteMIDISuccess");
		    }
	    }
	    
		/**
		 * Reports a malformed MIDI frame to the plugged universe only.
		 */
		private void fireReadMIDIFailed(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ExceptionType, String p_Remark) {
			
			if(p_DMXHardwarePluginInterface == null) {
				return;
			}
			if(s_DebugOn == true || s_DebugFailureOn == true) {
				System.out.println(this.getClass().getSimpleName() + 
						" Error MIDI received: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
						" fireReadMIDIFailed");
			}
			DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
			if(o_DMXUniverseFeedbackInterface == null) {
				return;
			}
			o_DMXUniverseFeedbackInterface.eventPluginException(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_ExceptionType, p_Remark);
	    }

	    private void fireReadMIDISuccess(DMXHardwarePluginInterface p_DMXHardwarePluginInterface, byte[] p_MIDIMessage) {
			if(p_DMXHardwarePluginInterface == null) {
				return;
			}
			DMXHardwarePluginFeedbackInterface o_DMXUniverseFeedbackInterface = p_DMXHardwarePluginInterface.getDMXPluggedInUniverse();
			if(o_DMXUniverseFeedbackInterface == null) {
				return;
			}
			o_DMXUniverseFeedbackInterface.eventPluginReadMIDIMessage(m_DMXHardwareInterface, p_DMXHardwarePluginInterface, p_MIDIMessage);
		    if(s_DebugOn == true) {
		    	System.out.println(getClass().getSimpleName() + 
		    			" MIDI received: " + p_DMXHardwarePluginInterface.getDMXPluginInfo() +
		    			" fireReadMIDISuccess");
		    }
	    }
		//</editor-fold>
	    
		//</editor-fold>
	    
    	//<editor-fold defaultstate="collapsed" desc="Gets/Sets">
		public int getPluginIndex() {
			return m_Index;
		}


		public DMXHardwareInterface getDMXHardwareInterface() {
			return m_DMXHardwareInterface;
		}
		
		@Override
		public String getDMXPluginInfo() {
			// Builds a label such as "1) Output" from the one-based index and the type; an unknown
			// type leaves just "1) ".
			StringBuilder stringInfo = new StringBuilder();
			stringInfo.append(getPluginIndex()+1);
			stringInfo.append(") ");
			if(m_DMXPluginType == 0) {
				stringInfo.append("Output");
			} else if(m_DMXPluginType == 1) { 
				stringInfo.append("Input");				
			} else if(m_DMXPluginType == DMXPLUGINTYPE_MIDI) { 
				stringInfo.append("MIDI");				
			}

			return stringInfo.toString();		
		}
		
		
		
		
		/**
		 * Accepts only 0, 1 and MIDI; other values leave the type as it was. A real change
		 * notifies listeners and the universe and zeroes the values. In every case it then resends
		 * for the current type: output writes the whole current value frame, input and MIDI send
		 * the read request, so calling it with the unchanged type is how clearPlugInValues and
		 * requestCheckHardware force a resend.
		 */
		public void setDMXPluginType(int p_DMXPluginType) {
			boolean boolChanged = false;
			switch(p_DMXPluginType) {
         		case 0:
         			if(m_DMXPluginType != p_DMXPluginType) {
         				boolChanged = true;
         			}
         			m_DMXPluginType = p_DMXPluginType;
         			break;
         		case 1:
         			if(m_DMXPluginType != p_DMXPluginType) {
         				boolChanged = true;
         			}
         			m_DMXPluginType = p_DMXPluginType;
         			break;
         		case DMXPLUGINTYPE_MIDI:
         			if(m_DMXPluginType != p_DMXPluginType) {
         				boolChanged = true;
         			}
         			m_DMXPluginType = p_DMXPluginType;
         			break;
			}
			if(boolChanged == true) {
				m_DMXHardwareInterface.fireHardwareInterfacePluginChanged(this);//Set Gui
            	for(int intIndex=0;intIndex < m_ArrayPluginValues.length;intIndex++) {
            		m_ArrayPluginValues[intIndex] = 0;
            	}
			}
			
			switch(m_DMXPluginType) {
	     		case 0:
             		m_DMXHardwareInterface.refreshPortAssignment(); //Port Assignment

	     			//Write the actual values
             		CommSerialPortConnection.ByteArray_Write o_SendBytes = getByteCode_WriteValuesMultiple(ADDRESS_FIRST, ADDRESS_LAST, m_ArrayPluginValues);
            		// Sent without waiting and without checking the result; with no serial
            		// connection writeBytes just returns false.
            		m_DMXHardwareInterface.writeBytes(o_SendBytes, false);		
	     			break;
	     		case 1:
             		m_DMXHardwareInterface.refreshPortAssignment(); //Port Assignment
             		
	     			//Request the changed values
            		m_DMXHardwareInterface.writeBytes(getByteCode_ReadValuesOnlyChanged(), false);		
	     			break;
	     		case DMXPLUGINTYPE_MIDI:
             		m_DMXHardwareInterface.refreshPortAssignment(); //Port Assignment

	     			//Request the changed values
            		m_DMXHardwareInterface.writeBytes(getByteCode_ReadValuesOnlyChanged(), false);		
	     			break;
			}
		}

		@Override
		public int getDMXPluginType() {
			return m_DMXPluginType;
		}
		
		public boolean changeDMXPluginType(int p_DMXPlugInType) {
			// Changes nothing; the owner's changeDMXPluginType is the path that applies a type.
			return true;
		}
		
		@Override
		public DMXHardwarePluginFeedbackInterface getDMXPluggedInUniverse() {
			return m_PluggedUniverse;
		}

		@Override
		public int[] getDMXPluginValues() {	
			return m_ArrayPluginValues;
		}
		

		
		//</editor-fold>

		public void propertyChanged(DMXHardwarePluginFeedbackInterface p_DMXHardwarePluginFeedbackInterface) {
			// Any property change reported by the plugged universe is announced as a plugin
			// change; the argument is not used.
			m_DMXHardwareInterface.fireHardwareInterfacePluginChanged(this);
		}

 		public int getConnectionStatus() {
 			// Returns 0 when no owner is set, otherwise the owner's shared status.
 			DMXHardwareInterface o_DMXHardwareInterface = m_DMXHardwareInterface;
 			if(o_DMXHardwareInterface == null) {
 				return 0;
 			}
 			return o_DMXHardwareInterface.getConnectionStatus();
 		}

	    	    
    }

    /**
     * Static pool of stopwatches shared by every instance and guarded by s_SyncRequestTimeOuts.
     */
    public static ArrayList<RequestTimeOut> s_RequestTimeOuts = new ArrayList<>();
	public static final Object s_SyncRequestTimeOuts = new Object();

	/**
	 * Takes the most recently returned stopwatch and resets it, which also lets it be closed and
	 * pooled again, or creates one when the pool is empty.
	 */
	public static RequestTimeOut getPool_RequestTimeOut() {
   		synchronized(s_SyncRequestTimeOuts) {
      		if(s_RequestTimeOuts.size() <= 0) {
      			return new RequestTimeOut();
      		} else {
      			RequestTimeOut o_RequestTimeOut = s_RequestTimeOuts.get(s_RequestTimeOuts.size() - 1);
      			s_RequestTimeOuts.remove(s_RequestTimeOuts.size() - 1);
      			o_RequestTimeOut.initMembers();
      			return o_RequestTimeOut; 
      		}
      	} 
		
	}
	
	
	/**
	 * Null is ignored; no duplicate check is made here, the m_Closed flag in RequestTimeOut.close
	 * keeps one use from adding an object twice.
	 */
	public static void addPool_RequestTimeOut(RequestTimeOut p_RequestTimeOut) {
		if(p_RequestTimeOut == null) {
			return;
		}
   		synchronized(s_SyncRequestTimeOuts) {
   			s_RequestTimeOuts.add(p_RequestTimeOut);		
     	} 
	}
    /**
     * Millisecond stopwatch based on System.nanoTime, so changes to the wall clock do not affect
     * it; writeBytes calls start before waiting and stop and isTimedOut after.
     */
    public static class RequestTimeOut {
    
    	/**
    	 * Boxed so that a null end time marks a stopwatch still running.
    	 */
    	Long m_DateStart;
    	Long m_DateEnd;
    	
    	/**
    	 * Keeps close from returning the same object to the pool twice until initMembers resets
    	 * it.
    	 */
    	boolean m_Closed;
    	final Object m_SyncObject	= new Object();
		public RequestTimeOut() {
			
			initMembers();
			
    	}
		public void initMembers() {
	    	m_DateStart = System.nanoTime()/1000000;
	    	m_DateEnd = null;
	    	m_Closed = false;
			
		}
    	public void close() {
    		
       		synchronized(m_SyncObject) {
         		if(m_Closed == true) {
         			return;
         		}
         		m_Closed = true;
         		addPool_RequestTimeOut(this);
         	
       		}
    		
    	}
    	
    	public void start() {
        	m_DateStart = System.nanoTime()/1000000;
        	m_DateEnd = null;
    	}
    	
    	public long stop() {
        	m_DateEnd = System.nanoTime()/1000000;
    		return getTimeUsed();
    	}
    	
    	/**
    	 * After stop it compares stop minus start, otherwise now minus start; reaching the limit
    	 * exactly counts as timed out, e.g. start 1000 and stop 11000 with 10000 allowed gives
    	 * true.
    	 */
    	public boolean isTimedOut(long p_MillisecondsOfAllowedDuration) {
    		if(m_DateEnd != null) {
     			if(m_DateEnd - m_DateStart >= p_MillisecondsOfAllowedDuration) {
     				return true;
     			}
    		} else if(System.nanoTime()/1000000 - m_DateStart >= p_MillisecondsOfAllowedDuration) {
     			return true;
    		}
    		return false;
    	}
    	
    	public long getTimeUsed() {
    		if(m_DateEnd != null) {

     			return m_DateEnd - m_DateStart;
    		}
    		return System.nanoTime()/1000000 - m_DateStart;
    	}
    	
    }
    
    /**
     * Incremental parser for one frame: start byte, label, data length LSB then MSB, that many
     * data bytes, end byte. Each field has a set flag so parseBytes can stop at the end of a read
     * and resume on the next one; clear resets it for the next frame.
     */
    public static class EnttecMessage {

    	
    	//<editor-fold defaultstate="collapsed" desc="Konstanten">
    	public static byte STARTBYTE = 0b01111110;
       	public static byte ENDBYTE = (byte)0b11100111;
    	
    	private byte m_MessageStartByte;
    	private boolean m_MessageStartByte_IsSet;
    	private byte m_MessageEndByte;
    	private boolean m_MessageEndByte_IsSet;
    	private byte m_MessageLabel;
    	private boolean m_MessageLabel_IsSet;
    	private byte m_MessageDataLength_LSB;
    	private boolean m_MessageLength_LSB_IsSet;
    	private byte m_MessageDataLength_MSB;
    	private boolean m_MessageLength_MSB_IsSet;
    	private int m_MessageDataLength;
    	private byte[] m_MessageDataArray;
    	private int m_MessageDataBytesReceived;
    	
    	private boolean m_MessageReady;
	//</editor-fold>

    	
    	public EnttecMessage() {
    		initMembers();
    	}
    	
    	private void initMembers() {
    		
        	m_MessageStartByte = 0;
        	m_MessageStartByte_IsSet = false;
        	m_MessageEndByte = 0;
        	m_MessageEndByte_IsSet = false;
        	m_MessageLabel = 0;
        	m_MessageLabel_IsSet=false;
        	m_MessageDataLength_LSB = 0;
        	m_MessageLength_LSB_IsSet = false;
           	m_MessageDataLength_MSB = 0;
           	m_MessageLength_MSB_IsSet = false;
           	m_MessageDataLength = 0;
        	m_MessageDataArray=null;
        	m_MessageDataBytesReceived	= 0;
        	
        	m_MessageReady = false;
    	}
    	
    	/**
    	 * Same reset as initMembers; called after each dispatched frame so one object is reused
    	 * for the whole stream.
    	 */
    	public void clear() {

        	m_MessageStartByte = 0;
        	m_MessageStartByte_IsSet = false;
        	m_MessageEndByte = 0;
        	m_MessageEndByte_IsSet = false;
        	m_MessageLabel = 0;
        	m_MessageLabel_IsSet=false;
        	m_MessageDataLength_LSB = 0;
        	m_MessageLength_LSB_IsSet = false;
           	m_MessageDataLength_MSB = 0;
           	m_MessageLength_MSB_IsSet = false;
           	m_MessageDataLength = 0;
        	m_MessageDataArray=null;
        	m_MessageDataBytesReceived	= 0;
        	m_MessageReady = false;
        	
    		
    	}
    	
    	/**
    	 * Consumes bytes from p_Offset towards p_DataLenght and returns the offset reached, or -1
    	 * for null or empty input. Fields are filled in order; it returns early when no start byte
    	 * is found, and otherwise when the read ends or the frame completes and m_MessageReady is
    	 * set.
    	 */
    	public int parseBytes(byte[] p_BytesReadenAll, int p_Offset, int p_DataLenght) {
    		if(p_BytesReadenAll == null) {
    			return -1;
    		}
    		if(p_DataLenght <= 0) {
    			return -1;
    		}
    		
    		int intBytesOffset	= p_Offset;

    		if(intBytesOffset < p_DataLenght) {

    			if(m_MessageStartByte_IsSet == false) {
        			m_MessageStartByte = p_BytesReadenAll[intBytesOffset++];
        			// Skips other bytes until a start byte; the scan stops before the last byte,
        			// which the caller's loop passes back in the next call, where it is examined
        			// as a fresh first byte.
        			if(m_MessageStartByte != STARTBYTE) {
        				
        				
        				while(intBytesOffset < p_DataLenght - 1) {
        					if(m_MessageStartByte == STARTBYTE) {
        						break;
        					}
            				m_MessageStartByte = p_BytesReadenAll[intBytesOffset];
            				intBytesOffset++;
        				}
        				if(m_MessageStartByte != STARTBYTE) {
        					return intBytesOffset;
        				}
        			}  
    	   			m_MessageStartByte_IsSet = true;
    			}
 
    		}
    		
    		
    		if(intBytesOffset < p_DataLenght) {
    			if(m_MessageLabel_IsSet == false) {
        			m_MessageLabel = p_BytesReadenAll[intBytesOffset];
        			m_MessageLabel_IsSet = true;
        			intBytesOffset++;
    			}
    		}
       		
       		if(intBytesOffset < p_DataLenght) {
    			if(m_MessageLength_LSB_IsSet == false) {
    				m_MessageDataLength_LSB = p_BytesReadenAll[intBytesOffset];
    				m_MessageLength_LSB_IsSet = true;
    				intBytesOffset++;
    			}
   			}
    		if(intBytesOffset < p_DataLenght) {
    			if(m_MessageLength_MSB_IsSet == false) {
    				m_MessageDataLength_MSB = p_BytesReadenAll[intBytesOffset];
    				m_MessageLength_MSB_IsSet = true;
    				intBytesOffset++;
        			// The length is little-endian, e.g. LSB 0x01 and MSB 0x02 give 2*256 + 1 =
        			// 513. A zero length leaves the data array null and the next byte is taken as
        			// the end byte.
        			m_MessageDataLength = Byte.toUnsignedInt(m_MessageDataLength_MSB) * 256 + Byte.toUnsignedInt(m_MessageDataLength_LSB);
        			if(m_MessageDataLength > 0) {
        				m_MessageDataArray = new byte[m_MessageDataLength];
        				m_MessageDataBytesReceived=0;
        			}
    			}
    		}
    		// Copies as many data bytes as this read holds; the rest follow on the next call
    		// because m_MessageDataBytesReceived persists.
    		while(intBytesOffset < p_DataLenght && m_MessageDataBytesReceived < m_MessageDataLength) {
    			m_MessageDataArray[m_MessageDataBytesReceived++]=p_BytesReadenAll[intBytesOffset];
    			intBytesOffset++;
    		}
    		if(intBytesOffset < p_DataLenght) {
    			// Any byte in the end position completes the frame; its value is not checked.
    			if(m_MessageEndByte_IsSet == false) {
    				m_MessageEndByte = p_BytesReadenAll[intBytesOffset];
    				if(m_MessageEndByte != ENDBYTE) {
    					//A wrong end byte is ignored
    				}
    				m_MessageEndByte_IsSet = true;
    				intBytesOffset++;
    				m_MessageReady = true;
    			}
    		}
    		
    		return intBytesOffset;
 	}

    	public boolean getMessageReady() {
    		return m_MessageReady;
    	}
    
    	public byte getMessageLabel() {
    		return m_MessageLabel;
    	}
    	
    	public int getMessageDataLength() {
    		return m_MessageDataLength;
    	}
    	
    	public byte[] getMessageDataArray() {
    		// Returns the internal array; clear drops the reference instead of wiping the array,
    		// so a handler's reference keeps its contents.
    		return m_MessageDataArray;
    	}

    }
   
    /**
     * Maps the lowercase os.name to s_OSFlag: Windows names containing 10, 8, 7, vista or xp give
     * 5 down to 1, tested in that order, other Windows names 0; mac gives 1000, nix or nux 100,
     * sunos 10000, anything else -1. The value is stored statically and returned.
     */
    public static int checkOS() {
    	
    	String stringOS = System.getProperty("os.name").toLowerCase();
		 
		if (stringOS.indexOf("win") >= 0) {
	 		if(stringOS.indexOf("10") >= 0) { //anpassen für 32/64
	 			s_OSFlag=5;
			} else if(stringOS.indexOf("8") >= 0) { //anpassen für 32/64
	 			s_OSFlag=4;
			} else if(stringOS.indexOf("7") >= 0) { //anpassen für 32/64
	 			s_OSFlag=3;
			} else if(stringOS.indexOf("vista") >= 0) { //anpassen für 32/64
	 			s_OSFlag=2;
			} else if(stringOS.indexOf("xp") >= 0) { //anpassen für 32/64
	 			s_OSFlag=1;
			} else {
	 			s_OSFlag=0;
			}
     
		} else if (stringOS.indexOf("mac") >= 0) {
	 		s_OSFlag=1000;     
		} else if (stringOS.indexOf("nix") >= 0 || stringOS.indexOf("nux") >= 0 ) {
	 		s_OSFlag=100;
		} else if (stringOS.indexOf("sunos") >= 0) {
     		s_OSFlag=10000;     
		} else {
     		s_OSFlag=-1;
		}
    	return s_OSFlag;
    }
    


}
