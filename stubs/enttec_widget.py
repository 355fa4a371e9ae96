#!/usr/bin/env python3
"""Stand-in for the Enttec DMX USB Pro widget (the device can't be had here).

It opens a pseudo terminal in raw mode, prints the path of its terminal side as its first line
(the port to connect the driver to) and then one line per frame it receives from the driver:
the label in hex, the data length, and the data bytes in decimal.

  0x03 widget parameters: answered with firmware LSB, firmware MSB, break, mark, output rate
  0x08 receive DMX on change: from then on its input is reported in 0x09 frames
  others (0x06 output values, 0xC8 MIDI): printed only

Its DMX input comes from --input INDEX=VALUE,... and from lines of the same form on standard
input (indexes 0 to 511). The line `all` sends one 0x05 frame with all 512 values.
"""
import argparse
import os
import pty
import select
import sys
import tty

START, END = 0x7E, 0xE7


def frame(label, data):
    return bytes([START, label, len(data) & 0xFF, len(data) >> 8]) + bytes(data) + bytes([END])


def changed_frames(changes):
    """0x09 frames: byte 0 the block, bytes 1-5 the 40 change bits, then one value per set bit.
    Index i is slot i+1, which is bit (i+1) - 8*block; more than 40 slots take more frames."""
    frames = []
    slots = sorted(index + 1 for index in changes)
    while slots:
        block = slots[0] // 8
        taken = [slot for slot in slots if slot - 8 * block < 40]
        bits = bytearray(5)
        for slot in taken:
            bit = slot - 8 * block
            bits[bit // 8] |= 1 << (bit % 8)
        frames.append(frame(0x09, bytes([block]) + bits + bytes(changes[slot - 1] for slot in taken)))
        slots = slots[len(taken):]
    return frames


def parse_values(text, values):
    """Sets INDEX=VALUE,... into values and returns those that changed."""
    changes = {}
    for pair in filter(None, text.replace(" ", "").split(",")):
        index, value = (int(part) for part in pair.split("="))
        if values[index] != value:
            values[index] = changes[index] = value
    return changes


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the Enttec DMX USB Pro widget")
    parser.add_argument("--firmware", default="1.44", help="firmware as MSB.LSB (default 1.44)")
    parser.add_argument("--rate", type=int, default=40, help="output rate per second (default 40)")
    parser.add_argument("--silent", action="store_true", help="never answer")
    parser.add_argument("--input", default="", help="input values INDEX=VALUE,...")
    args = parser.parse_args()
    firmware_msb, firmware_lsb = (int(part) for part in args.firmware.split("."))
    values = [0] * 512
    parse_values(args.input, values)

    master, terminal = pty.openpty()
    tty.setraw(terminal)
    print(os.ttyname(terminal), flush=True)

    reporting = False
    received = bytearray()
    inputs = [master, sys.stdin]
    while True:
        for source in select.select(inputs, [], [])[0]:
            if source is sys.stdin:
                line = sys.stdin.readline()
                if not line:
                    inputs.remove(sys.stdin)
                elif line.strip() == "all":
                    os.write(master, frame(0x05, [0] + values))
                else:
                    try:
                        changes = parse_values(line.strip(), values)
                    except (ValueError, IndexError):
                        print("not INDEX=VALUE,...: " + line.strip(), file=sys.stderr, flush=True)
                        continue
                    if reporting:
                        for answer in changed_frames(changes):
                            os.write(master, answer)
                continue
            received += os.read(master, 4096)
            while True:
                del received[:received.find(START) if START in received else len(received)]
                if len(received) < 4:
                    break
                length = received[2] + 256 * received[3]
                if len(received) < length + 5:
                    break
                label, data = received[1], bytes(received[4:4 + length])
                del received[:length + 5]
                print("0x%02X %d: %s" % (label, length, " ".join(map(str, data))), flush=True)
                if args.silent:
                    continue
                if label == 0x03:
                    os.write(master, frame(0x03, [firmware_lsb, firmware_msb, 9, 1, args.rate]))
                elif label == 0x08:
                    reporting = True
                    for answer in changed_frames({i: v for i, v in enumerate(values) if v}):
                        os.write(master, answer)


if __name__ == "__main__":
    main()
