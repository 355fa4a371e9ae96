/*
 * Turns every hardware and plugin callback into a short text line in one shared list, so tests can
 * filter those lines or wait for them by prefix through Widget's helpers. Each line starts with a
 * keyword naming the event, then a status, type, flag, plugin info or values. Callbacks may come
 * from driver threads while the test thread reads.
 */
package RalvaVex;

import Example.Host_Example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A universe and a hardware listener of the host's kind, that keeps each event as a line.
 */
class Recorder implements DMXHardwareFeedbackInterface, DMXHardwarePluginFeedbackInterface {

	/**
	 * Synchronized because callbacks add from other threads; Widget.starting locks this same list
	 * while it streams over it.
	 */
	final List<String> m_Events = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Only tells null from non-null, so a line like "hardwarePlugin null universe" shows that a
	 * universe was set where none was.
	 */
	private static String name(DMXHardwarePluginFeedbackInterface p_Universe) {
		return p_Universe == null ? "null" : "universe";
	}

	/**
	 * A new list of the lines matching p_Start at the time of the call; later events do not appear
	 * in it.
	 */
	List<String> events(String p_Start) {
		return Widget.starting(m_Events, p_Start);
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about five seconds), and returns the p_Count-th match,
	 * e.g. p_Count 2 gives the second "write" line; otherwise the test fails.
	 */
	String waitFor(String p_Start, int p_Count) throws InterruptedException {
		return Widget.waitFor(m_Events, p_Start, p_Count);
	}

	public void eventHardwareConnectionStatus(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, int p_Status, String p_Remark) { m_Events.add("hardwareStatus " + p_Status); }
	public void eventHardwareCheck(DMXHardwareInterface p_Hardware, boolean p_CheckOK, String p_Remark) { m_Events.add("check " + p_CheckOK); }
	public void eventHardwareException(DMXHardwareInterface p_Hardware, int p_Type, String p_Remark) { m_Events.add("hardwareException " + p_Type); }
	public void eventHardwareInfo(DMXHardwareInterface p_Hardware, String p_Info) { m_Events.add("info " + p_Info); }
	public void eventHardwarePlugin(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, DMXHardwarePluginFeedbackInterface p_Old, DMXHardwarePluginFeedbackInterface p_New) { m_Events.add("hardwarePlugin " + name(p_Old) + " " + name(p_New)); }
	/**
	 * p_Plugin must not be null, since its info is read.
	 */
	public void eventHardwarePluginChanged(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin) { m_Events.add("hardwarePluginChanged " + p_Plugin.getDMXPluginInfo()); }

	public void eventPlugin(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, DMXHardwarePluginFeedbackInterface p_Universe) { m_Events.add("plugin " + name(p_Universe)); }
	public void eventPluginConnectionStatus(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, int p_Status, String p_Remark) { m_Events.add("pluginStatus " + p_Status); }
	public void eventPluginException(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, int p_Type, String p_Remark) { m_Events.add("pluginException " + p_Type); }
	public void eventPluginChanged(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin) { m_Events.add("pluginChanged " + p_Plugin.getDMXPluginInfo()); }
	/**
	 * No space follows "write", and a prefix of "write" also matches "writeMIDI" lines.
	 */
	public void eventPluginWriteValues(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, int[] p_Values) { m_Events.add("write" + Host_Example.getValuesText(p_Values)); }
	public void eventPluginReadValues(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, int[] p_Values) { m_Events.add("read" + Host_Example.getValuesText(p_Values)); }
	/**
	 * Bytes print signed, so 0x90 shows as -112 in "[-112, ...]".
	 */
	public void eventPluginWriteMIDIMessage(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, byte[] p_Message) { m_Events.add("writeMIDI " + Arrays.toString(p_Message)); }
	public void eventPluginReadMIDIMessage(DMXHardwareInterface p_Hardware, DMXHardwarePluginInterface p_Plugin, byte[] p_Message) { m_Events.add("readMIDI " + Arrays.toString(p_Message)); }
}
