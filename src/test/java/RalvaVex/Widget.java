package RalvaVex;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs stubs/enttec_widget.py, the widget stand-in, and collects the lines it prints: one per
 * frame it received.
 */
class Widget implements AutoCloseable {

	final Process			m_Process;
	final String			m_Path;
	final List<String>		m_Lines	= Collections.synchronizedList(new ArrayList<>());
	private final Writer	m_Input;

	Widget(String... p_Options) throws IOException {
		List<String> o_Command = new ArrayList<>(List.of("python3", "stubs/enttec_widget.py"));
		o_Command.addAll(List.of(p_Options));
		m_Process = new ProcessBuilder(o_Command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		m_Input = new OutputStreamWriter(m_Process.getOutputStream());
		BufferedReader o_Reader = new BufferedReader(new InputStreamReader(m_Process.getInputStream()));
		m_Path = o_Reader.readLine();
		Thread o_Thread = new Thread(() -> {
			try {
				for(String stringLine = o_Reader.readLine();stringLine != null;stringLine = o_Reader.readLine()) {
					m_Lines.add(stringLine);
				}
			} catch(IOException e) {
				// The stand-in ended.
			}
		});
		o_Thread.setDaemon(true);
		o_Thread.start();
	}

	/**
	 * Waits for the count-th line of p_Lines that starts with p_Start and returns it.
	 */
	static String waitFor(List<String> p_Lines, String p_Start, int p_Count) throws InterruptedException {
		for(int intTry = 0;intTry < 100;intTry++) {
			List<String> o_Found = starting(p_Lines, p_Start);
			if(o_Found.size() >= p_Count) {
				return o_Found.get(p_Count - 1);
			}
			Thread.sleep(50);
		}
		fail("no line " + p_Start + " in " + p_Lines);
		return null;
	}

	static List<String> starting(List<String> p_Lines, String p_Start) {
		synchronized(p_Lines) {
			return p_Lines.stream().filter(l -> l.startsWith(p_Start)).toList();
		}
	}

	String waitForLine(String p_Start, int p_Count) throws InterruptedException {
		return waitFor(m_Lines, p_Start, p_Count);
	}

	List<String> lines(String p_Start) {
		return starting(m_Lines, p_Start);
	}

	void send(String p_Line) throws IOException {
		m_Input.write(p_Line + "\n");
		m_Input.flush();
	}

	/**
	 * "0x06 513: 0 v1 v2 ..." for the given first values, then zeros.
	 */
	static String outputLine(int... p_Values) {
		StringBuilder o_Line = new StringBuilder("0x06 513: 0");
		for(int intIndex = 0;intIndex < 512;intIndex++) {
			o_Line.append(' ').append(intIndex < p_Values.length ? p_Values[intIndex] : 0);
		}
		return o_Line.toString();
	}

	/**
	 * Ends a test: the driver first, then the stand-in if one was started.
	 */
	static void close(Enttec_DMX_USB_Pro p_Driver, Widget p_Widget) throws InterruptedException {
		p_Driver.close();
		if(p_Widget != null) {
			p_Widget.close();
		}
	}

	@Override
	public void close() throws InterruptedException {
		m_Process.destroy();
		m_Process.waitFor();
	}
}
