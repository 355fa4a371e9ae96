package RalvaVex;

import static org.junit.jupiter.api.Assertions.*;

import LiveCommSerial.CommSerialPortConnection;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dialog jobs, driven through the dialog's own controls.
 */
class DialogTest {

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

	static ArrayList<String> labelTexts(Container p_Container, ArrayList<String> p_Texts) {
		for(Component o_Component : p_Container.getComponents()) {
			if(o_Component instanceof JLabel) {
				p_Texts.add(((JLabel) o_Component).getText());
			} else if(o_Component instanceof Container) {
				labelTexts((Container) o_Component, p_Texts);
			}
		}
		return p_Texts;
	}

	static String waitForText(JLabel p_Label, String p_Part) throws Exception {
		for(int intTry = 0;intTry < 150 && !p_Label.getText().contains(p_Part);intTry++) {
			Thread.sleep(100);
		}
		assertTrue(p_Label.getText().contains(p_Part), p_Label.getText());
		return p_Label.getText();
	}

	@Test
	void startShowsTextsStatusAndPortList() throws Exception {
		Enttec_DMX_USB_Pro o_Driver = new Enttec_DMX_USB_Pro();
		o_Driver.setComm_Port("/dev/pts/42");
		SwingUtilities.invokeAndWait(() -> o_Driver.showConfigurationDialog(null));
		Enttec_DMX_USB_Pro_Configuration o_Dialog = o_Driver.getConfigurationDMX_USB_Pro_Configuration();
		assertTrue(o_Dialog.isShowing());

		JComboBox<?> o_ComboCommPort = (JComboBox<?>) find(o_Dialog, "CommPort");
		ArrayList<Object> o_Ports = new ArrayList<>();
		for(int intItem = 0;intItem < o_ComboCommPort.getItemCount();intItem++) {
			o_Ports.add(o_ComboCommPort.getItemAt(intItem));
		}
		assertTrue(o_Ports.containsAll(java.util.List.of(CommSerialPortConnection.getCommPortNames())));
		assertTrue(o_Ports.contains("/dev/pts/42"));
		assertEquals("/dev/pts/42", o_ComboCommPort.getSelectedItem());

		waitForText((JLabel) find(o_Dialog, "Status"), "Status 2: Disconnected");
		ArrayList<String> o_Texts = labelTexts(o_Dialog, new ArrayList<>());
		assertTrue(o_Texts.contains(o_Driver.getInterfaceName()));
		assertTrue(o_Texts.contains(o_Driver.getInterfaceDescription()));
		assertTrue(o_Texts.contains("<html><b>ENTTEC EUROPE</b><br>40 Martell Road<br>London SE21 8EN<br>United Kingdom<br></html>"));
		assertTrue(o_Texts.contains(o_Driver.getManufacturerHomepage()));

		o_Driver.close();
		assertFalse(o_Dialog.isDisplayable());
	}
}
