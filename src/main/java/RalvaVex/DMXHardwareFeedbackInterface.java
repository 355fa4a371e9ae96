/*
 * Declares the callbacks a driver sends to each registered hardware listener: connection status
 * with a remark, the result of the hardware check, exceptions by type number, hardware info text,
 * a universe being plugged or unplugged on a port, and a change of a port's own properties.
 */
package RalvaVex;

/**
 * Listener of a hardware interface, handed in through addDMXHardwareFeedbackInterface: the
 * configuration dialog, and the lighting program.
 */
public interface DMXHardwareFeedbackInterface {

	public void eventHardwareConnectionStatus(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface, int p_ConnectionStatus, String p_Remark);

	public void eventHardwareCheck(DMXHardwareInterface p_DMXHardwareInterface, boolean p_CheckOK, String p_Remark);

	public void eventHardwareException(DMXHardwareInterface p_DMXHardwareInterface, int p_ExceptionType, String p_Remark);

	public void eventHardwareInfo(DMXHardwareInterface p_DMXHardwareInterface, String p_Info);

	/**
	 * Old and new universe describe the plug change, and null stands for no universe. HostTest
	 * expects "null universe" on a plug into an empty port and "universe null" on an unplug.
	 */
	public void eventHardwarePlugin(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface,
									DMXHardwarePluginFeedbackInterface p_OldDMXUniverseFeedbackInterface,
									DMXHardwarePluginFeedbackInterface p_NewDMXUniverseFeedbackInterface);

	public void eventHardwarePluginChanged(DMXHardwareInterface p_DMXHardwareInterface, DMXHardwarePluginInterface p_DMXHardwarePluginInterface);
}
