// Stand-in for the IceLink SDK's SCTPPacket (outside code no registry serves): a packet, written as source port, destination port (2 bytes each), verification tag, CRC32c of the whole packet (taken with this field zero) and the chunks. Reading skips chunks of unknown types as RFC 4960 says (high bit clear: stop; next bit set: report to the sender).
package fm.icelink;

import fm.ByteCollection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses and writes packets only in the stub's own chunk layout. When parsing, an INIT keeps its
 * fixed fields and three feature bits, and every optional parameter is passed as null. An INIT ACK
 * treats everything after its fixed fields as the state cookie. A SACK reads one count and then
 * that many gap blocks.
 */
public class SCTPPacket {

	private SCTPCommonHeader _header;
	private SCTPChunk[] _chunks;
	private SCTPChunk[] _unrecognizedChunks = new SCTPChunk[0];

	public SCTPPacket(SCTPCommonHeader header, SCTPChunk[] chunks) {
		_header = header;
		_chunks = chunks;
	}

	public SCTPCommonHeader getHeader() {
		return _header;
	}

	public SCTPChunk[] getChunks() {
		return _chunks;
	}

	public SCTPChunk[] getUnrecognizedChunksThatShouldBeReportedToSender() {
		return _unrecognizedChunks;
	}

	public byte[] getBytes() {
		ByteCollection bytes = new ByteCollection(ByteBuffer.allocate(12).putShort((short)_header._sourcePort)
				.putShort((short)_header._destinationPort).putInt((int)_header.getVerificationTag()).array());
		for (SCTPChunk chunk : _chunks) {
			bytes.addRange(chunk.getBytes());
		}
		byte[] packet = bytes.toArray();
		ByteBuffer.wrap(packet).putInt(8, crc32c(packet));
		return packet;
	}

	public static boolean verifyCRC32cChecksum(byte[] data, int offset, int length) {
		if (length < 12) {
			return false;
		}
		byte[] packet = Arrays.copyOfRange(data, offset, offset + length);
		int checksum = ByteBuffer.wrap(packet).getInt(8);
		ByteBuffer.wrap(packet).putInt(8, 0);
		return crc32c(packet) == checksum;
	}

	public static SCTPPacket parseBytes(byte[] data, int offset, int length) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, length));
		SCTPCommonHeader header = new SCTPCommonHeader(in.readUnsignedShort(), in.readUnsignedShort(), u32(in));
		in.readInt();
		ArrayList<SCTPChunk> chunks = new ArrayList<SCTPChunk>();
		ArrayList<SCTPChunk> unrecognized = new ArrayList<SCTPChunk>();
		while (in.available() > 0) {
			int type = in.readUnsignedByte();
			byte[] value = new byte[in.readUnsignedShort() - 3];
			in.readFully(value);
			SCTPChunk chunk = parseChunk(type, new DataInputStream(new ByteArrayInputStream(value)), value);
			if (chunk != null) {
				chunks.add(chunk);
				continue;
			}
			if ((type & 0x40) != 0) {
				unrecognized.add(new SCTPChunk(type, value));
			}
			if ((type & 0x80) == 0) {
				break;
			}
		}
		SCTPPacket packet = new SCTPPacket(header, chunks.toArray(new SCTPChunk[0]));
		packet._unrecognizedChunks = unrecognized.toArray(new SCTPChunk[0]);
		return packet;
	}

	// null for a type this stand-in does not know
	private static SCTPChunk parseChunk(int type, DataInputStream in, byte[] value) throws IOException {
		switch (type) {
		case 0:
			int flags = in.readUnsignedByte();
			return new SCTPDataChunk((flags & 4) != 0, (flags & 2) != 0, (flags & 1) != 0, u32(in),
					in.readUnsignedShort(), in.readUnsignedShort(), u32(in), rest(in));
		case 1:
			long initiateTag = u32(in);
			long initRWND = u32(in);
			int outboundStreams = in.readUnsignedShort();
			int inboundStreams = in.readUnsignedShort();
			long initialTSN = u32(in);
			int features = in.readUnsignedByte();
			return new SCTPInitChunk(initiateTag, initRWND, outboundStreams, inboundStreams, initialTSN, null,
					(features & 1) != 0, (features & 2) != 0, (features & 4) != 0, null, null, null);
		case 2:
			return new SCTPInitAckChunk(u32(in), u32(in), in.readUnsignedShort(), in.readUnsignedShort(),
					u32(in), new SCTPStateCookieChunkParameter(rest(in)), null, null, null);
		case 3:
			long cumulativeTSNACK = u32(in);
			long aRWND = u32(in);
			SCTPGapAckBlock[] blocks = new SCTPGapAckBlock[in.readUnsignedShort()];
			for (int i = 0; i < blocks.length; i++) {
				blocks[i] = new SCTPGapAckBlock(in.readUnsignedShort(), in.readUnsignedShort());
			}
			return new SCTPSackChunk(cumulativeTSNACK, aRWND, blocks, null);
		case 4:
			return new SCTPHeartbeatChunk(value);
		case 5:
			return new SCTPHeartbeatAckChunk(value);
		case 6:
			return new SCTPAbortChunk(SCTPErrorCause.read(in));
		case SCTPChunkType.ERROR:
			return new SCTPErrorChunk(SCTPErrorCause.read(in));
		case 10:
			return new SCTPCookieEchoChunk(value);
		case 11:
			return new SCTPCookieAckChunk();
		default:
			return null;
		}
	}

	private static long u32(DataInputStream in) throws IOException {
		return in.readInt() & 0xFFFFFFFFL;
	}

	private static byte[] rest(DataInputStream in) throws IOException {
		byte[] rest = new byte[in.available()];
		in.readFully(rest);
		return rest;
	}

	private static int crc32c(byte[] data) {
		int crc = ~0;
		for (byte b : data) {
			crc ^= b & 0xFF;
			for (int k = 0; k < 8; k++) {
				crc = (crc >>> 1) ^ (0x82F63B78 & -(crc & 1));
			}
		}
		return ~crc;
	}
}
