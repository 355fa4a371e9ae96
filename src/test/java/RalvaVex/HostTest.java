/*
 * Tests the driver's host side without the dialog. One Recorder is plugged into plugin 0 as the
 * universe and another is added as hardware listener, and the tests compare the event texts they
 * collect with the lines a Widget receives or the input it sends. Most tests go through connect,
 * which opens the port, checks the hardware, plugs the universe and sets the mode, in that order.
 * Two of them also feed raw bytes straight into the driver's data callback through receive, and
 * one saves and restores plugin modes with writeExternal and readExternal.
 */
package RalvaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The host's jobs: a universe plugged into the driver's port, as the example does it.
 */
class HostTest {

	private final Enttec_DMX_USB_Pro	m_Driver	= new Enttec_DMX_USB_Pro();
	private final Recorder				m_Universe	= new Recorder();
	private final Recorder				m_Hardware	= new Recorder();
	/**
	 * The cast gives access to methods the interface lacks, such as propertyChanged and
	 * requestWriteMIDIMessage.
	 */
	private final Enttec_DMX_USB_Pro.DMXHardwarePlugIn m_PlugIn = (Enttec_DMX_USB_Pro.DMXHardwarePlugIn) m_Driver.getDMXHardwarePlugin(0);
	private Widget						m_Widget;

	@AfterEach
	void closeAll() throws Exception {
		Widget.close(m_Driver, m_Widget);
	}

	/**
	 * Connects to a new stand-in, checks it, plugs the universe and sets the mode.
	 */
	private void connect(int p_DMXPluginType, String... p_Options) throws Exception {
		m_Widget = new Widget(p_Options);
		m_Driver.addDMXHardwareFeedbackInterface(m_Hardware);
		// The same "port;rate" string form the example builds.
		assertTrue(m_Driver.connect(m_Widget.m_Path + ";230400"));
		assertTrue(m_Driver.requestCheckHardware());
		assertTrue(m_Driver.requestDMXPlugConnection(m_PlugIn, m_Universe));
		m_Driver.changeDMXPluginType(m_PlugIn, p_DMXPluginType);
	}

	/**
	 * Hands bytes on to the driver the way the serial layer does.
	 */
	private void receive(int... p_Bytes) {
		// The (byte) cast keeps the low 8 bits, so ints from 128 to 255 become negative bytes, as
		// raw serial data arrives.
		byte[] arrayBytes = new byte[p_Bytes.length];
		for(int intByte = 0;intByte < p_Bytes.length;intByte++) {
			arrayBytes[intByte] = (byte) p_Bytes[intByte];
		}
		m_Driver.eventCommSerialPortDataReceived(arrayBytes, arrayBytes.length);
	}

	@Test
	void plugHandsInputValuesAndUnplugTells() throws Exception {
		connect(1, "--input", "7=99");
		// Waits up to 100 times 50 ms for input address 7 to reach 99 in the plugin before
		// unplugging.
		for(int intTry = 0;intTry < 100 && m_PlugIn.getDMXPluginValues()[7] != 99;intTry++) {
			Thread.sleep(50);
		}
		m_Driver.requestDMXPlugConnection(m_PlugIn, null);
		assertEquals("plugin null", m_Universe.m_Events.get(m_Universe.m_Events.size() - 1));
		assertEquals("hardwarePlugin universe null", m_Hardware.waitFor("hardwarePlugin ", 2));

		m_Driver.requestDMXPlugConnection(m_PlugIn, m_Universe);
		List<String> o_Events = m_Universe.m_Events;
		// Replugging must hand over the kept input at once: the plug event is followed by a read
		// that still holds 7=99.
		assertEquals(List.of("plugin universe", "read 7=99"), o_Events.subList(o_Events.size() - 2, o_Events.size()));
		assertEquals("hardwarePlugin null universe", m_Hardware.waitFor("hardwarePlugin ", 3));

		// One property change must reach both the hardware listener and the plugged universe, each
		// with the port info "1) Input".
		m_PlugIn.propertyChanged(m_Universe);
		assertEquals("hardwarePluginChanged 1) Input", m_Hardware.waitFor("hardwarePluginChanged", 2));
		assertEquals("pluginChanged 1) Input", m_Universe.waitFor("pluginChanged", 2));
	}

	@Test
	void writeValuesSendsOneFrame() throws Exception {
		connect(0);
		// 300 and -1 reach the widget as 44 and 255, their low 8 bits, while the universe event
		// shows the values as passed.
		assertTrue(m_Driver.requestWriteValues(m_PlugIn, new ArrayList<>(List.of(0, 1, 2, 3)), new int[] {10, 20, 300, -1}));
		m_Widget.waitForLine(Widget.outputLine(10, 20, 44, 255), 1);
		assertEquals("write 0=10 1=20 2=300 3=-1", m_Universe.waitFor("write", 1));

		int[] arrayValues = new int[512];
		arrayValues[0] = 1;
		// With an empty changed list nothing must be sent: a frame with address 0 at 1 must never
		// appear, only the later one with 2.
		assertTrue(m_Driver.requestWriteValues(m_PlugIn, new ArrayList<>(), arrayValues));
		arrayValues[0] = 2;
		assertTrue(m_Driver.requestWriteValues(m_PlugIn, new ArrayList<>(List.of(0)), arrayValues));
		m_Widget.waitForLine(Widget.outputLine(2), 1);
		assertEquals(List.of(), m_Widget.lines(Widget.outputLine(1)));
	}

	@Test
	void readValuesArriveFromChangedAndAllFrames() throws Exception {
		connect(1, "--input", "0=255,5=128");
		assertTrue(m_Driver.requestReadValues(m_PlugIn, new ArrayList<>()));
		assertEquals("0x08 1: 1", m_Widget.waitForLine("0x08", 2));
		assertEquals("read 0=255 5=128", m_Universe.waitFor("read", 1));
		// Each changed address arrives as its own read event, in order, with earlier values kept.
		m_Widget.send("18=7,100=1");
		m_Universe.waitFor("read 0=255 5=128 18=7", 1);
		m_Universe.waitFor("read 0=255 5=128 18=7 100=1", 1);
		// A full input frame with the same values must give one more read event with the same
		// text.
		m_Widget.send("all");
		m_Universe.waitFor("read 0=255 5=128 18=7 100=1", 2);
	}

	@Test
	void checkWithoutHardwareListenerConnectsAndReads() throws Exception {
		// No hardware listener is added here. Plugging before connect must still reach status 5,
		// and a read once the type is Input.
		m_Widget = new Widget("--input", "3=9");
		assertTrue(m_Driver.requestDMXPlugConnection(m_PlugIn, m_Universe));
		assertTrue(m_Driver.connect(m_Widget.m_Path + ";230400"));
		assertTrue(m_Driver.requestCheckHardware());
		assertEquals(5, m_Driver.getConnectionStatus());
		m_Driver.changeDMXPluginType(m_PlugIn, 1);
		assertEquals("read 3=9", m_Universe.waitFor("read", 1));
	}

	@Test
	void midiMessageIsSentInItsFrame() throws Exception {
		connect(Enttec_DMX_USB_Pro.DMXPLUGINTYPE_MIDI);
		// The signed bytes -112, 60, 127 must appear in the widget's line as 144 60 127.
		assertTrue(m_PlugIn.requestWriteMIDIMessage(new byte[] {(byte) 0x90, 0x3C, 0x7F}));
		assertEquals("0xC8 3: 144 60 127", m_Widget.waitForLine("0xC8", 1));
		assertEquals("writeMIDI [-112, 60, 127]", m_Universe.waitFor("writeMIDI", 1));
	}

	@Test
	void portModesAreSavedAndRestored() throws Exception {
		// The mode is written with the driver, and reading it into a new driver must restore MIDI
		// on plugin 0.
		m_Driver.changeDMXPluginType(m_PlugIn, Enttec_DMX_USB_Pro.DMXPLUGINTYPE_MIDI);
		ByteArrayOutputStream o_Bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream o_Out = new ObjectOutputStream(o_Bytes)) {
			m_Driver.writeExternal(o_Out);
		}
		Enttec_DMX_USB_Pro o_Restored = new Enttec_DMX_USB_Pro();
		o_Restored.readExternal(new ObjectInputStream(new ByteArrayInputStream(o_Bytes.toByteArray())));
		assertEquals(Enttec_DMX_USB_Pro.DMXPLUGINTYPE_MIDI, o_Restored.getDMXPluginType(o_Restored.getDMXHardwarePlugin(0)));

		o_Bytes.reset();
		try(ObjectOutputStream o_Out = new ObjectOutputStream(o_Bytes)) {
			// Two ints written by hand must also be accepted by readExternal and set plugin 0 to
			// type 1.
			o_Out.writeInt(1);
			o_Out.writeInt(1);
		}
		o_Restored.readExternal(new ObjectInputStream(new ByteArrayInputStream(o_Bytes.toByteArray())));
		assertEquals(1, o_Restored.getDMXPluginType(o_Restored.getDMXHardwarePlugin(0)));
		o_Restored.close();
	}

	@Test
	void lostWidgetReachesListenersAndUniverse() throws Exception {
		connect(0);
		m_Widget.close();
		// Losing the widget must reach both the universe and the hardware listener with exception
		// 910 and leave them at status 2.
		assertEquals("pluginException 910", m_Universe.waitFor("pluginException", 1));
		assertEquals("pluginStatus 2", m_Universe.waitFor("pluginStatus", 1));
		assertEquals("hardwareException 910", m_Hardware.waitFor("hardwareException", 1));
		m_Hardware.waitFor("hardwareStatus 2", 2);
	}

	@Test
	void eachModeRefusesTheOthersRequests() throws Exception {
		connect(0);
		byte[] arrayMIDI = {(byte) 0x90, 0x3C, 0x7F};
		ArrayList<Integer> o_Changed = new ArrayList<>(List.of(0));
		// Each type accepts only its own request: write in 0, read in 1, MIDI in
		// DMXPLUGINTYPE_MIDI. The other two requests return false.
		for(int intDMXPluginType = 0;intDMXPluginType < 3;intDMXPluginType++) {
			m_Driver.changeDMXPluginType(m_PlugIn, intDMXPluginType);
			assertEquals(intDMXPluginType == 0, m_Driver.requestWriteValues(m_PlugIn, o_Changed, new int[] {1}));
			assertEquals(intDMXPluginType == 1, m_Driver.requestReadValues(m_PlugIn, o_Changed));
			assertEquals(intDMXPluginType == Enttec_DMX_USB_Pro.DMXPLUGINTYPE_MIDI, m_PlugIn.requestWriteMIDIMessage(arrayMIDI));
		}
	}

	@Test
	void badInputFramesGiveNoValues() throws Exception {
		connect(1);
		// Three frames the test treats as bad; together they must raise exception 951 and produce
		// no read event.
		receive(0x7E, 0x05, 0x02, 0x00, 0b10, 9, 0xE7);
		receive(0x7E, 0x09, 0x07, 0x00, 0, 0b110, 0, 0, 0, 0, 9, 0xE7);
		receive(0x7E, 0x05, 0x00, 0x00, 0xE7);
		assertEquals("pluginException 951", m_Universe.waitFor("pluginException", 1));
		assertEquals(List.of(), m_Universe.events("read"));
	}

	@Test
	void framesAreFoundAcrossReads() throws Exception {
		connect(1);
		// One frame split over two receive calls must still give exactly one read, "read 0=5".
		receive(0x00, 0x33, 0x7E, 0x09, 0x07, 0x00, 0);
		receive(0b10, 0, 0, 0, 0, 5, 0xE7);
		assertEquals("read 0=5", m_Universe.waitFor("read", 1));
		// Two frames in a single call must give two read events, one per frame.
		receive(0x7E, 0x09, 0x07, 0x00, 0, 0b100, 0, 0, 0, 0, 6, 0xE7, 0x7E, 0x09, 0x07, 0x00, 2, 0b1000, 0, 0, 0, 0, 7, 0xE7);
		assertEquals("read 0=5 1=6", m_Universe.waitFor("read", 2));
		assertEquals("read 0=5 1=6 18=7", m_Universe.waitFor("read", 3));
	}
}
