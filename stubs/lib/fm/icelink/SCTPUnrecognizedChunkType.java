// Stand-in for the IceLink SDK's SCTPUnrecognizedChunkType (outside code no registry serves): the "unrecognized chunk type" cause (code 6), whose value is the chunk.
package fm.icelink;

public class SCTPUnrecognizedChunkType extends SCTPErrorCause {

	public SCTPUnrecognizedChunkType(SCTPChunk unrecognizedChunk) {
		super(6, unrecognizedChunk.getBytes());
	}
}
