/*
 * Replacement of the maker's serial library (LiveCommSerial): written from the driver's calls.
 */
package LiveCommSerial;

/**
 * A line event of the serial port. The driver takes it but reads none of its members, and this
 * replacement reports no line events.
 */
public class CommSerialPortEvent {
}
