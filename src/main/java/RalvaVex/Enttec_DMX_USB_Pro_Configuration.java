/*
 * Builds a Swing dialog for one driver instance from rows of components. It lets the user pick or
 * type a comm port, connect, disconnect, request hardware info and choose the mode of plugin 0,
 * and it shows the status, check result, info and exception texts the driver reports. The dialog
 * registers as the driver's hardware listener in its constructor and unregisters in close, which
 * also disposes it. Connecting runs on a separate thread, and its outcome comes back only through
 * the listener callbacks.
 */
package RalvaVex;

import LiveCommSerial.CommSerialPortConnection;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Configuration dialog of one Enttec_DMX_USB_Pro: comm port, connect, hardware info and the mode of
 * plugin 0. It listens to the driver; events arrive on the serial thread and are shown on the
 * Swing thread through invokeLater.
 */
public class Enttec_DMX_USB_Pro_Configuration extends JDialog implements DMXHardwareFeedbackInterface {

	private static final long serialVersionUID = 1L;

	//<editor-fold defaultstate="collapsed" desc="Members">
	private final Enttec_DMX_USB_Pro	m_Enttec_DMX_USB_Pro;
	/**
	 * When true, each action and each text shown is also printed to standard out.
	 */
	private final boolean				m_DebugOn;
	private final JComboBox<String>		m_ComboCommPort		= new JComboBox<>();
	/**
	 * Item order must match plugin types 0 Output, 1 Input and 2 MIDI, because the selected index
	 * is used directly as the type.
	 */
	private final JComboBox<String>		m_ComboPluginType	= new JComboBox<>(new String[] {"Output", "Input", "MIDI"});
	private final JLabel				m_LabelPluginInfo	= new JLabel();
	private final JLabel				m_LabelStatus		= new JLabel();
	/**
	 * A single space gives the label a line of height, so pack leaves room for it before any text
	 * arrives.
	 */
	private final JLabel				m_LabelCheck		= new JLabel(" ");
	private final JLabel				m_LabelInfo			= new JLabel(" ");
	private final JLabel				m_LabelException	= new JLabel(" ");
	private final JPanel				m_PanelContent		= new JPanel();
	//</editor-fold>

	public Enttec_DMX_USB_Pro_Configuration(Frame p_Frame, boolean p_Modal, Enttec_DMX_USB_Pro p_Enttec_DMX_USB_Pro, boolean p_DebugOn) {
		// Components are built before the dialog registers as listener, so any event that arrives
		// from then on finds every label in place.
		super(p_Frame, p_Modal);
		m_Enttec_DMX_USB_Pro	= p_Enttec_DMX_USB_Pro;
		m_DebugOn				= p_DebugOn;
		initComponents();
		m_Enttec_DMX_USB_Pro.addDMXHardwareFeedbackInterface(this);
	}

	//<editor-fold defaultstate="collapsed" desc="Init / Close">
	private void initComponents() {
		setTitle(m_Enttec_DMX_USB_Pro.getManufacturerName() + " - Configuration");
		// Rows are stacked top to bottom: identity texts and icons, manufacturer texts, the port
		// row, the mode row, then one label each for status, check, info and exception.
		m_PanelContent.setLayout(new BoxLayout(m_PanelContent, BoxLayout.Y_AXIS));

		addRow(new JLabel(m_Enttec_DMX_USB_Pro.getIconLogo()), new JLabel(m_Enttec_DMX_USB_Pro.getIconInterface()),
				new JLabel(m_Enttec_DMX_USB_Pro.getInterfaceName()), new JLabel(m_Enttec_DMX_USB_Pro.getInterfaceDescription()));
		addRow(new JLabel(m_Enttec_DMX_USB_Pro.getManufacturerName()), new JLabel(m_Enttec_DMX_USB_Pro.getManufacturerAddress()),
				new JLabel(m_Enttec_DMX_USB_Pro.getManufacturerHomepage()));

		// Editable, so a port the machine does not list (e.g. /dev/pts/3) can be typed in.
		m_ComboCommPort.setEditable(true);
		// DialogTest finds controls by these component names, so renaming one breaks the tests
		// that use it.
		m_ComboCommPort.setName("CommPort");
		JButton o_ButtonConnect		= createButton("Connect");
		JButton o_ButtonDisconnect	= createButton("Disconnect");
		JButton o_ButtonHardwareInfo	= createButton("Hardware Info");
		o_ButtonConnect.addActionListener(e -> connect());
		o_ButtonDisconnect.addActionListener(e -> m_Enttec_DMX_USB_Pro.disconnect());
		o_ButtonHardwareInfo.addActionListener(e -> m_Enttec_DMX_USB_Pro.requestHardwareInfo());
		addRow(new JLabel("Comm Port"), m_ComboCommPort, o_ButtonConnect, o_ButtonDisconnect, o_ButtonHardwareInfo);

		m_ComboPluginType.setName("PluginType");
		m_LabelPluginInfo.setName("PluginInfo");
		m_ComboPluginType.addActionListener(e -> changePluginType());
		addRow(new JLabel("Port Mode"), m_ComboPluginType, m_LabelPluginInfo);
		// setSelectedIndex fires the action listener added above, and changePluginType then finds
		// the plugin already has that type, so building the dialog sends nothing.
		showPluginType();

		m_LabelStatus.setName("Status");
		m_LabelCheck.setName("Check");
		m_LabelInfo.setName("Info");
		m_LabelException.setName("Exception");
		addRow(m_LabelStatus);
		addRow(m_LabelCheck);
		addRow(m_LabelInfo);
		addRow(m_LabelException);

		setContentPane(m_PanelContent);
		pack();
	}

	private void addRow(JComponent... p_Components) {
		// One left-aligned FlowLayout row per call, holding the components in argument order.
		JPanel o_PanelRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for(JComponent o_Component : p_Components) {
			o_PanelRow.add(o_Component);
		}
		m_PanelContent.add(o_PanelRow);
	}

	private JButton createButton(String p_Text) {
		JButton o_Button = new JButton(p_Text);
		// The name equals the text, which is how DialogTest presses "Connect", "Disconnect" and
		// "Hardware Info".
		o_Button.setName(p_Text);
		return o_Button;
	}

	public void close() {
		if(m_DebugOn == true) {
			System.out.println(getClass().getSimpleName() + " close");
		}
		// Unregistering before dispose stops driver events from reaching a dialog that has been
		// disposed.
		m_Enttec_DMX_USB_Pro.removeDMXHardwareFeedbackInterface(this);
		dispose();
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Actions">
	/**
	 * Fills the list with the machine's serial ports and preselects the driver's port.
	 */
	public void refreshCommPorts() {
		// If the machine does not list the driver's port, the port is added so it can still be
		// shown and selected; DialogTest checks this with /dev/pts/42. With a null port the first
		// listed port, if any, stays selected.
		m_ComboCommPort.removeAllItems();
		for(String stringPort : CommSerialPortConnection.getCommPortNames()) {
			m_ComboCommPort.addItem(stringPort);
		}
		String stringCommPort = m_Enttec_DMX_USB_Pro.getComm_Port();
		if(stringCommPort != null) {
			if(((DefaultComboBoxModel<String>) m_ComboCommPort.getModel()).getIndexOf(stringCommPort) < 0) {
				m_ComboCommPort.addItem(stringCommPort);
			}
			m_ComboCommPort.setSelectedItem(stringCommPort);
		}
	}

	private void connect() {
		// Reading the editor takes the text exactly as typed, not the last list selection. trim
		// removes surrounding spaces, and an empty text is still passed to connect.
		String stringCommPort = String.valueOf(m_ComboCommPort.getEditor().getItem()).trim();
		if(m_DebugOn == true) {
			System.out.println(getClass().getSimpleName() + " connect " + stringCommPort);
		}
		// The check waits for the widget's answer: it runs beside the Swing thread.
		new Thread(() -> {
			// The port text is captured before the thread starts. On failure only the exception
			// label changes and the check is skipped. On success the check result is shown through
			// eventHardwareCheck, and its return value is ignored here.
			if(m_Enttec_DMX_USB_Pro.connect(stringCommPort + ";" + m_Enttec_DMX_USB_Pro.getComm_BaudRate()) == false) {
				showText(m_LabelException, "Port '" + stringCommPort + "' cannot be opened");
				return;
			}
			m_Enttec_DMX_USB_Pro.requestCheckHardware();
		}).start();
	}

	private void changePluginType() {
		DMXHardwarePluginInterface o_DMXHardwarePluginInterface = m_Enttec_DMX_USB_Pro.getDMXHardwarePlugin(0);
		// The combo index is used as the new plugin type.
		int intDMXPluginType = m_ComboPluginType.getSelectedIndex();
		// The list also follows the plugin: a type it already has is not sent again.
		if(intDMXPluginType == m_Enttec_DMX_USB_Pro.getDMXPluginType(o_DMXHardwarePluginInterface)) {
			return;
		}
		if(m_DebugOn == true) {
			System.out.println(getClass().getSimpleName() + " changeDMXPluginType " + intDMXPluginType);
		}
		m_Enttec_DMX_USB_Pro.changeDMXPluginType(o_DMXHardwarePluginInterface, intDMXPluginType);
	}

	private void showPluginType() {
		DMXHardwarePluginInterface o_DMXHardwarePluginInterface = m_Enttec_DMX_USB_Pro.getDMXHardwarePlugin(0);
		// Runs on the Swing thread, both while the dialog is built and from
		// eventHardwarePluginChanged.
		m_ComboPluginType.setSelectedIndex(m_Enttec_DMX_USB_Pro.getDMXPluginType(o_DMXHardwarePluginInterface));
		m_LabelPluginInfo.setText(m_Enttec_DMX_USB_Pro.getDMXPluginInfo(o_DMXHardwarePluginInterface));
	}

	private void showText(JLabel p_Label, String p_Text) {
		if(m_DebugOn == true) {
			System.out.println(getClass().getSimpleName() + " " + p_Label.getName() + ": " + p_Text);
		}
		// The debug line prints at once on the calling thread, while the text and the repack run
		// later on the Swing thread. pack resizes the dialog for longer texts, such as a two-line
		// check failure.
		SwingUtilities.invokeLater(() -> {
			p_Label.setText(p_Text);
			pack();
		});
	}

	/**
	 * The driver's remarks are whole html texts; this gives their inside, to be set into another.
	 */
	private static String getPlainText(String p_Html) {
		// Strips only the outer tags so the text can sit inside the dialog's own html. For
		// example, "<html>a<br>b</html>" becomes "a<br>b". A null remark throws
		// NullPointerException.
		return p_Html.replace("<html>", "").replace("</html>", "");
	}

	private static String getStatusText(int p_ConnectionStatus) {
		switch(p_ConnectionStatus) {
			case 2:
				return "Disconnected";
			case 4:
				return "Port open";
			case 5:
				return "Connected";
		}
		// Any other status gives an empty name, so the label reads, for example, "Status 3: ".
		return "";
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="DMXHardwareFeedbackInterface">
	@Override
	public void eventHardwareConnectionStatus(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ConnectionStatus, String p_Remark) {
		showText(m_LabelStatus, "Status " + p_ConnectionStatus + ": " + getStatusText(p_ConnectionStatus));
	}

	@Override
	public void eventHardwareCheck(DMXHardwareInterface p_DMXHardwareInterface, boolean p_CheckOK, String p_Remark) {
		if(p_CheckOK == true) {
			showText(m_LabelCheck, "Hardware Check OK");
		} else {
			// The remark goes on a second line under the heading.
			showText(m_LabelCheck, "<html>Hardware Check Failed<br>" + getPlainText(p_Remark) + "</html>");
		}
	}

	@Override
	public void eventHardwareException(DMXHardwareInterface p_DMXHardwareInterface, int p_ExceptionType, String p_Remark) {
		showText(m_LabelException, "<html>Exception " + p_ExceptionType + ": " + getPlainText(p_Remark) + "</html>");
	}

	@Override
	public void eventHardwareInfo(DMXHardwareInterface p_DMXHardwareInterface, String p_Info) {
		showText(m_LabelInfo, p_Info);
	}

	@Override
	public void eventHardwarePlugin(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface,
									DMXHardwarePluginFeedbackInterface p_OldDMXUniverseFeedbackInterface,
									DMXHardwarePluginFeedbackInterface p_NewDMXUniverseFeedbackInterface) {
		if(m_DebugOn == true) {
			// A plug change only reaches the debug output; the mode display is refreshed by
			// eventHardwarePluginChanged instead.
			System.out.println(getClass().getSimpleName() + " eventHardwarePlugin " + p_NewDMXUniverseFeedbackInterface);
		}
	}

	@Override
	public void eventHardwarePluginChanged(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		// showPluginType sets Swing components, so it is queued on the Swing thread in the same
		// way showText queues its updates.
		SwingUtilities.invokeLater(() -> showPluginType());
	}
	//</editor-fold>
}
