/*
 * Declares the callbacks a port sends to the universe plugged into it: plug and unplug, the port's
 * status and exceptions, a change of the port's properties, DMX values written or read, and MIDI
 * messages written or read. Each call passes both the hardware and the port, so one universe
 * object can tell which port an event came from.
 */
package RalvaVex;

/**
 * A DMX universe of the lighting program, plugged into a port (DMXHardwarePluginInterface). The
 * lighting program hands it in.
 */
public interface DMXHardwarePluginFeedbackInterface {

	/**
	 * p_DMXUniverseFeedbackInterface is the universe now plugged, null once unplugged.
	 */
	public void eventPlugin(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, DMXHardwarePluginFeedbackInterface p_DMXUniverseFeedbackInterface);

	public void eventPluginConnectionStatus(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ConnectionStatus, String p_Remark);

	public void eventPluginException(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ExceptionType, String p_Remark);

	public void eventPluginChanged(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface);

	/**
	 * p_AllValues are the values as the caller passed them. In HostTest, a write of {10, 20, 300,
	 * -1} reaches the universe unchanged, while the frame the widget receives carries 10, 20, 44,
	 * 255.
	 */
	public void eventPluginWriteValues(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int[] p_AllValues);

	/**
	 * In HostTest each read event carries all input collected so far, for example "read 0=255
	 * 5=128 18=7" after only address 18 changed.
	 */
	public void eventPluginReadValues(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int[] p_AllValues);

	public void eventPluginWriteMIDIMessage(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, byte[] p_MIDIMessage);

	public void eventPluginReadMIDIMessage(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, byte[] p_MIDIMessage);
}
