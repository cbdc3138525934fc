// Stand-in for the IceLink SDK's SCTPGenericChunkParameter (outside code no registry serves): an optional INIT/INIT ACK parameter. This stand-in's chunk format has no optional parameters, so none is ever made.
package fm.icelink;

public class SCTPGenericChunkParameter {
}
