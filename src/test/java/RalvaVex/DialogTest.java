/*
 * Drives the configuration dialog as a user would, through components found by name, and checks
 * the label texts that the driver's events produce. Because those texts are set later through
 * invokeLater, each check polls a label with waitForText instead of reading it once. Every test
 * opens the dialog through the driver on the Swing thread, most of them after starting a Widget to
 * connect to. closeAll tears down the driver and the widget after each test.
 */
package RalvaVex;

import static org.junit.jupiter.api.Assertions.*;

import LiveCommSerial.CommSerialPortConnection;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The dialog jobs, driven through the dialog's own controls.
 */
class DialogTest {

	/**
	 * Not final, because checkFailsOnWrongFirmwareOrSilence replaces it with a new driver between
	 * its two rounds.
	 */
	private Enttec_DMX_USB_Pro				m_Driver	= new Enttec_DMX_USB_Pro();
	private Enttec_DMX_USB_Pro_Configuration	m_Dialog;
	private Widget							m_Widget;

	@AfterEach
	void closeAll() throws Exception {
		Widget.close(m_Driver, m_Widget);
	}

	private void openDialog() throws Exception {
		// invokeAndWait returns only after the driver has built and shown the dialog, so it can be
		// fetched on the next line.
		SwingUtilities.invokeAndWait(() -> m_Driver.showConfigurationDialog(null));
		m_Dialog = m_Driver.getConfigurationDMX_USB_Pro_Configuration();
	}

	private JLabel label(String p_Name) {
		return (JLabel) find(m_Dialog, p_Name);
	}

	/**
	 * Types the port into the dialog and presses a button, as a user does.
	 */
	private void press(String p_Button, String p_CommPort) throws Exception {
		// Typing and clicking run in one Swing task, so the dialog's connect reads exactly this
		// port text.
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<?>) find(m_Dialog, "CommPort")).getEditor().setItem(p_CommPort);
			((AbstractButton) find(m_Dialog, p_Button)).doClick();
		});
	}

	private void connectToWidget(String... p_Options) throws Exception {
		m_Widget = new Widget(p_Options);
		openDialog();
		press("Connect", m_Widget.m_Path);
	}

	/**
	 * Depth-first search by component name, where the first match in container order wins. Returns
	 * null when no component has the name.
	 */
	static Component find(Container p_Container, String p_Name) {
		for(Component o_Component : p_Container.getComponents()) {
			if(p_Name.equals(o_Component.getName())) {
				return o_Component;
			}
			if(o_Component instanceof Container) {
				Component o_Found = find((Container) o_Component, p_Name);
				if(o_Found != null) {
					return o_Found;
				}
			}
		}
		return null;
	}

	/**
	 * Adds two entries per label: its text, and String.valueOf its icon, which is "null" when
	 * there is none. Callers can therefore look up texts and icon strings in one list. The search
	 * does not look inside a JLabel.
	 */
	static ArrayList<String> labelTexts(Container p_Container, ArrayList<String> p_Texts) {
		for(Component o_Component : p_Container.getComponents()) {
			if(o_Component instanceof JLabel) {
				p_Texts.add(((JLabel) o_Component).getText());
				p_Texts.add(String.valueOf(((JLabel) o_Component).getIcon()));
			} else if(o_Component instanceof Container) {
				labelTexts((Container) o_Component, p_Texts);
			}
		}
		return p_Texts;
	}

	static String waitForText(JLabel p_Label, String p_Part) throws Exception {
		// Polls up to 150 times at 100 ms, about 15 seconds, then asserts with the label's text as
		// the message, so a timeout shows what the label held.
		for(int intTry = 0;intTry < 150 && !p_Label.getText().contains(p_Part);intTry++) {
			Thread.sleep(100);
		}
		assertTrue(p_Label.getText().contains(p_Part), p_Label.getText());
		return p_Label.getText();
	}

	@Test
	void startShowsTextsStatusAndPortList() throws Exception {
		// A port the machine does not list; the dialog must show it added to the list and
		// selected.
		m_Driver.setComm_Port("/dev/pts/42");
		openDialog();
		assertTrue(m_Dialog.isShowing());

		JComboBox<?> o_ComboCommPort = (JComboBox<?>) find(m_Dialog, "CommPort");
		ArrayList<Object> o_Ports = new ArrayList<>();
		for(int intItem = 0;intItem < o_ComboCommPort.getItemCount();intItem++) {
			o_Ports.add(o_ComboCommPort.getItemAt(intItem));
		}
		assertTrue(o_Ports.containsAll(List.of(CommSerialPortConnection.getCommPortNames())));
		assertTrue(o_Ports.contains("/dev/pts/42"));
		assertEquals("/dev/pts/42", o_ComboCommPort.getSelectedItem());

		waitForText(label("Status"), "Status 2: Disconnected");
		ArrayList<String> o_Texts = labelTexts(m_Dialog, new ArrayList<>());
		assertTrue(o_Texts.contains(m_Driver.getInterfaceName()));
		assertTrue(o_Texts.contains(m_Driver.getInterfaceDescription()));
		assertTrue(o_Texts.contains("<html><b>ENTTEC EUROPE</b><br>40 Martell Road<br>London SE21 8EN<br>United Kingdom<br></html>"));
		assertTrue(o_Texts.contains(m_Driver.getManufacturerHomepage()));
		assertTrue(o_Texts.containsAll(List.of(m_Driver.getIconLogo().toString(), m_Driver.getIconInterface().toString())));

		// Closing the driver must also dispose its open dialog.
		m_Driver.close();
		assertFalse(m_Dialog.isDisplayable());
	}

	@Test
	void connectChecksTheWidget() throws Exception {
		connectToWidget();
		waitForText(label("Status"), "Status 5: Connected");
		waitForText(label("Check"), "Hardware Check OK");
		assertEquals(5, m_Driver.getConnectionStatus());
		assertEquals(List.of("0x03 0: "), m_Widget.lines("0x03"));
		assertEquals(Widget.outputLine(), m_Widget.waitForLine("0x06", 1));
	}

	@Test
	void checkFailsOnWrongFirmwareOrSilence() throws Exception {
		// Each option runs a full connect-and-fail cycle on a fresh Widget. The driver and widget
		// are closed and the driver replaced between rounds, so the second round starts
		// disconnected.
		for(String stringOptions : new String[] {"--firmware 2.0", "--silent"}) {
			connectToWidget(stringOptions.split(" "));
			String stringCheck = waitForText(label("Check"), "Hardware Check Failed");
			// --silent must fail by timeout, and the firmware option must fail with "Wrong
			// Firmware".
			assertTrue(stringCheck.contains(stringOptions.equals("--silent") ? "Request Check Connection TimeOut" : "Wrong Firmware"), stringCheck);
			waitForText(label("Status"), "Status 2: Disconnected");
			assertEquals(2, m_Driver.getConnectionStatus());
			closeAll();
			m_Driver = new Enttec_DMX_USB_Pro();
		}
	}

	@Test
	void hardwareInfoNeedsACheck() throws Exception {
		openDialog();
		// Asking for info before any check must give an exception text and no info.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(m_Dialog, "Hardware Info")).doClick());
		waitForText(label("Exception"), "Hardware Not Checked");
		m_Widget = new Widget("--rate", "40");
		press("Connect", m_Widget.m_Path);
		waitForText(label("Status"), "Status 5");
		press("Hardware Info", m_Widget.m_Path);
		String stringInfo = waitForText(label("Info"), "OutputRate: 40/s");
		assertTrue(stringInfo.contains("Firmware: 1 - 44"), stringInfo);
	}

	@Test
	void portModeIsSentAndShown() throws Exception {
		connectToWidget();
		waitForText(label("Status"), "Status 5");
		JComboBox<?> o_ComboPluginType = (JComboBox<?>) find(m_Dialog, "PluginType");
		// Selecting on the Swing thread fires changePluginType just as a user's choice does.
		SwingUtilities.invokeAndWait(() -> o_ComboPluginType.setSelectedItem("Input"));
		assertEquals("0x08 1: 1", m_Widget.waitForLine("0x08", 1));
		waitForText(label("PluginInfo"), "1) Input");
		assertEquals(1, m_Driver.getDMXPluginType(m_Driver.getDMXHardwarePlugin(0)));
		// The count taken here makes the later wait look for a new output line after switching
		// back, not one sent earlier.
		int intOutputFrames = m_Widget.lines("0x06").size();
		SwingUtilities.invokeAndWait(() -> o_ComboPluginType.setSelectedItem("Output"));
		assertEquals(Widget.outputLine(), m_Widget.waitForLine("0x06", intOutputFrames + 1));
		waitForText(label("PluginInfo"), "1) Output");
	}

	@Test
	void disconnectEndsAtStatus2() throws Exception {
		connectToWidget();
		waitForText(label("Status"), "Status 5");
		press("Disconnect", m_Widget.m_Path);
		waitForText(label("Status"), "Status 2: Disconnected");
		assertEquals(2, m_Driver.getConnectionStatus());
	}

	@Test
	void lostWidgetIsShown() throws Exception {
		connectToWidget();
		waitForText(label("Status"), "Status 5");
		m_Widget.close();
		waitForText(label("Exception"), "CommPort Exception");
		waitForText(label("Status"), "Status 2: Disconnected");
		assertEquals(2, m_Driver.getConnectionStatus());
	}

	@Test
	void portThatCannotOpenIsShown() throws Exception {
		openDialog();
		// Both an empty port and a missing device must only show the exception text and leave the
		// driver at status 2.
		for(String stringPort : new String[] {"", "/dev/no-such-port"}) {
			press("Connect", stringPort);
			waitForText(label("Exception"), "Port '" + stringPort + "' cannot be opened");
		}
		assertEquals(2, m_Driver.getConnectionStatus());
	}
}
