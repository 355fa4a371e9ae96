package RalvaVex;

import java.util.ArrayList;

/**
 * One DMX port of a hardware interface, into which the lighting program plugs a universe.
 */
public interface DMXHardwarePluginInterface {

	public boolean requestDMXPlugConnection(DMXHardwarePluginFeedbackInterface p_DMXUniverseFeedbackInterface);

	public boolean requestWriteValues(ArrayList<Integer> p_ChangedAddresses, int[] p_AllValues);

	public boolean requestReadValues(ArrayList<Integer> p_Addresses);

	public String getDMXPluginInfo();

	/**
	 * 0 Output, 1 Input, 2 MIDI.
	 */
	public int getDMXPluginType();

	public DMXHardwarePluginFeedbackInterface getDMXPluggedInUniverse();

	public int[] getDMXPluginValues();
}
