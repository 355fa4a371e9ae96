/*
 * Runs the driver from the command line. It loads the serial library, opens the port given as the
 * first argument and checks the hardware, then plugs itself into plugin 0 as the universe. It
 * writes the remaining arguments to addresses 0, 1, 2 and onward, switches the plugin to Input,
 * asks for the input values and waits two seconds while events arrive. The same object is both the
 * hardware listener and the plugged universe, so each event from either side prints one line. It
 * then unplugs, disconnects, closes the driver and unloads the library, in that order.
 */
package Example;

import RalvaVex.DMXHardwareFeedbackInterface;
import RalvaVex.DMXHardwareInterface;
import RalvaVex.DMXHardwarePluginFeedbackInterface;
import RalvaVex.DMXHardwarePluginInterface;
import RalvaVex.Enttec_DMX_USB_Pro;

import LiveCommSerial.CommSerialPortConnection;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Does the part of the lighting program that loads the driver: connects to the widget, plugs one
 * universe (this class) into port 1, writes the given values in Output mode, then reads the
 * input in Input mode for a short while. Every event it gets is printed.
 *
 * Usage: Host_Example PORT [VALUE ...]
 */
public class Host_Example implements DMXHardwareFeedbackInterface, DMXHardwarePluginFeedbackInterface {

	/**
	 * args[0] is the comm port. With no arguments the usage is printed and main returns before the
	 * library is loaded, so there is nothing to release.
	 */
	public static void main(String[] args) throws Exception {
		if(args.length < 1) {
			System.out.println("Usage: Host_Example PORT [VALUE ...]");
			return;
		}
		// The library is loaded before the driver object is created, and unloading it is the last
		// step of main.
		CommSerialPortConnection.loadLibrary("Enttec_DMX_USB_Pro");
		Enttec_DMX_USB_Pro o_Enttec_DMX_USB_Pro = new Enttec_DMX_USB_Pro();
		Host_Example o_Host_Example = new Host_Example();
		// Registered before connect, so events raised while connecting and checking reach this
		// listener too.
		o_Enttec_DMX_USB_Pro.addDMXHardwareFeedbackInterface(o_Host_Example);

		// The argument is the port and the driver's baud rate joined by ';', for example
		// "/dev/ttyUSB0;" followed by the rate. && short-circuits, so the hardware check runs only
		// once the port is open. If either call returns false, the block is skipped and main goes
		// straight to disconnect and close.
		if(o_Enttec_DMX_USB_Pro.connect(args[0] + ";" + o_Enttec_DMX_USB_Pro.getComm_BaudRate()) == true
				&& o_Enttec_DMX_USB_Pro.requestCheckHardware() == true) {
			o_Enttec_DMX_USB_Pro.requestHardwareInfo();

			// Plugging this object into plugin 0 makes it the universe that receives the plugin
			// events below.
			DMXHardwarePluginInterface o_DMXHardwarePluginInterface = o_Enttec_DMX_USB_Pro.getDMXHardwarePlugin(0);
			o_Enttec_DMX_USB_Pro.requestDMXPlugConnection(o_DMXHardwarePluginInterface, o_Host_Example);

			// Output: the given values go to the first addresses.
			int[] arrayValues = new int[o_Enttec_DMX_USB_Pro.getAddressCount()];
			// Only the indices of the given values go into the changed list. For example, "PORT 10
			// 20" sets arrayValues[0]=10 and [1]=20 with list [0, 1], and every other address
			// stays 0. A VALUE that is not an integer makes parseInt throw out of main.
			ArrayList<Integer> o_ChangedAddresses = new ArrayList<>();
			for(int intAddress = 0;intAddress < args.length - 1;intAddress++) {
				arrayValues[intAddress] = Integer.parseInt(args[intAddress + 1]);
				o_ChangedAddresses.add(intAddress);
			}
			// HostTest shows that requestWriteValues returns true only while the plugin type is 0
			// (Output).
			o_Enttec_DMX_USB_Pro.requestWriteValues(o_DMXHardwarePluginInterface, o_ChangedAddresses, arrayValues);

			// Input: the widget reports its input values as they change.
			o_Enttec_DMX_USB_Pro.changeDMXPluginType(o_DMXHardwarePluginInterface, 1);
			// Type 1 was set just above because read requests are refused in the other types. An
			// empty address list asks for the input without naming addresses, and in HostTest this
			// gives one read event listing every nonzero input.
			o_Enttec_DMX_USB_Pro.requestReadValues(o_DMXHardwarePluginInterface, new ArrayList<>());
			// The sleep keeps main alive for two seconds so that read events can still arrive and
			// print through eventPluginReadValues before the plugin is unplugged.
			Thread.sleep(2000);

			// Passing null unplugs the universe, so eventPlugin receives null and prints the
			// "unplugged from" line.
			o_Enttec_DMX_USB_Pro.requestDMXPlugConnection(o_DMXHardwarePluginInterface, null);
		}
		// Reached whether or not connect and the check succeeded.
		o_Enttec_DMX_USB_Pro.disconnect();
		o_Enttec_DMX_USB_Pro.close();
		CommSerialPortConnection.unloadLibrary();
	}

	/**
	 * The values that are not zero, as "address=value".
	 */
	public static String getValuesText(int[] p_Values) {
		// Addresses are array indices from 0, and each pair gets a leading space that separates it
		// from the caller's prefix. For example, {0, 5, 0, 7} gives " 1=5 3=7", and an empty or
		// all-zero array gives "".
		StringBuilder o_StringBuilder = new StringBuilder();
		for(int intAddress = 0;intAddress < p_Values.length;intAddress++) {
			if(p_Values[intAddress] != 0) {
				o_StringBuilder.append(' ').append(intAddress).append('=').append(p_Values[intAddress]);
			}
		}
		return o_StringBuilder.toString();
	}

	//<editor-fold defaultstate="collapsed" desc="DMXHardwareFeedbackInterface">
	@Override
	public void eventHardwareConnectionStatus(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ConnectionStatus, String p_Remark) {
		System.out.println("Hardware status " + p_ConnectionStatus);
	}

	@Override
	public void eventHardwareCheck(DMXHardwareInterface p_DMXHardwareInterface, boolean p_CheckOK, String p_Remark) {
		System.out.println("Hardware check " + (p_CheckOK ? "OK" : "failed " + p_Remark));
	}

	@Override
	public void eventHardwareException(DMXHardwareInterface p_DMXHardwareInterface, int p_ExceptionType, String p_Remark) {
		System.out.println("Hardware exception " + p_ExceptionType + " " + p_Remark);
	}

	@Override
	public void eventHardwareInfo(DMXHardwareInterface p_DMXHardwareInterface, String p_Info) {
		System.out.println("Hardware info " + p_Info);
	}

	@Override
	public void eventHardwarePlugin(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface,
									DMXHardwarePluginFeedbackInterface p_OldDMXUniverseFeedbackInterface,
									DMXHardwarePluginFeedbackInterface p_NewDMXUniverseFeedbackInterface) {
		// A non-null new universe means a universe was plugged in; null means the port was
		// emptied.
		System.out.println("Hardware plugin " + p_DMXHardwarePluginInterface.getDMXPluginInfo() + (p_NewDMXUniverseFeedbackInterface != null ? " plugged" : " unplugged"));
	}

	@Override
	public void eventHardwarePluginChanged(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		System.out.println("Hardware plugin changed " + p_DMXHardwarePluginInterface.getDMXPluginInfo());
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="DMXHardwarePluginFeedbackInterface">
	@Override
	public void eventPlugin(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, DMXHardwarePluginFeedbackInterface p_DMXUniverseFeedbackInterface) {
		// The same null test as eventHardwarePlugin decides the wording.
		System.out.println("Universe " + (p_DMXUniverseFeedbackInterface != null ? "plugged into " : "unplugged from ") + p_DMXHardwarePluginInterface.getDMXPluginInfo());
	}

	@Override
	public void eventPluginConnectionStatus(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ConnectionStatus, String p_Remark) {
		System.out.println("Universe status " + p_ConnectionStatus);
	}

	@Override
	public void eventPluginException(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ExceptionType, String p_Remark) {
		System.out.println("Universe exception " + p_ExceptionType + " " + p_Remark);
	}

	@Override
	public void eventPluginChanged(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface) {
		System.out.println("Universe port changed " + p_DMXHardwarePluginInterface.getDMXPluginInfo());
	}

	@Override
	public void eventPluginWriteValues(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int[] p_AllValues) {
		// getValuesText drops zeros, so an all-zero write prints only "Universe wrote".
		System.out.println("Universe wrote" + getValuesText(p_AllValues));
	}

	@Override
	public void eventPluginReadValues(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int[] p_AllValues) {
		System.out.println("Universe read" + getValuesText(p_AllValues));
	}

	@Override
	public void eventPluginWriteMIDIMessage(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, byte[] p_MIDIMessage) {
		// Arrays.toString prints signed bytes, so 0x90 shows as -112; HostTest expects the same
		// form.
		System.out.println("Universe wrote MIDI " + Arrays.toString(p_MIDIMessage));
	}

	@Override
	public void eventPluginReadMIDIMessage(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, byte[] p_MIDIMessage) {
		System.out.println("Universe read MIDI " + Arrays.toString(p_MIDIMessage));
	}
	//</editor-fold>
}
