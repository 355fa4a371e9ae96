package RalvaVex;

import java.util.ArrayList;

/**
 * A DMX interface (hardware) as the lighting program sees it. Enttec_DMX_USB_Pro implements it.
 */
public interface DMXHardwareInterface {

	/**
	 * Every hardware interface whose port is open; each adds and removes itself.
	 */
	public static final ArrayList<DMXHardwareInterface> s_ConnectedHardwareInterfaces = new ArrayList<>();

	/**
	 * 2 disconnected, 4 port open, 5 connected and checked.
	 */
	public int getConnectionStatus();
}
