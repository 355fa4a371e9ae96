/*
 * Starts a Swing front end for an Enttec DMX USB Pro device. It loads a native library, builds the
 * device object, and shows its configuration dialog. Closing that dialog releases the device and
 * library, then ends the process.
 */
package Main;

import RalvaVex.Enttec_DMX_USB_Pro;
import RalvaVex.Enttec_DMX_USB_Pro_Configuration;

import LiveCommSerial.CommSerialPortConnection;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.UIManager;

public class Main_2 {

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Use the system look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Everything from here runs on the Swing event thread, after the look and feel is set.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// A failed load is only printed, and startup continues without it.
					CommSerialPortConnection.loadLibrary("Enttec_DMX_USB_Pro");
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				
				final Enttec_DMX_USB_Pro o_Enttec_DMX_USB_Pro = new Enttec_DMX_USB_Pro();
				o_Enttec_DMX_USB_Pro.showConfigurationDialog(null);

				final Enttec_DMX_USB_Pro_Configuration dialog = o_Enttec_DMX_USB_Pro.getConfigurationDMX_USB_Pro_Configuration();
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						// Teardown runs in a fixed order: disconnect, close, unload the library,
						// then exit.
						o_Enttec_DMX_USB_Pro.disconnect();
						o_Enttec_DMX_USB_Pro.close();
						CommSerialPortConnection.unloadLibrary();
						System.exit(0);
					}
				});		
				dialog.setVisible(true);
			}
		});
	}

}
