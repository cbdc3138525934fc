// Stand-in for the IceLink SDK's SCTPAssociationState (outside code no registry serves): the state of one association (tags, windows, channels, TSNs, timers, callbacks). A new association starts CLOSED (1) with a random cookie key; its first TSN is its own verification tag. This end supports none of the optional features.
package fm.icelink;

import fm.EmptyAction;

import java.security.SecureRandom;

public class SCTPAssociationState {

	private int _outboundCount;
	private int _inboundCount;
	private long _aRWND;
	private byte[] _secretKeyForSCTPCookie;
	private int _state;
	private long _myVerificationTag;
	private long _peerVerificationTag;
	private long _peerRWND;
	private long _nextTSNToSend;
	private SCTPChannels _outboundChannels;
	private SCTPChannels _inboundChannels;
	private EmptyAction _onAssociationInitiationSuccess;
	private EmptyAction _onAssociationInitiationFailure;
	private long _cwnd;
	private long _maximumStaticCWND;
	private int _initRetransmitsRemaining;
	private int _sackCounter;
	private long _earliestAllowedSACKSendTime;
	private long _earliestAllowedRetransmissionTime;
	private SCTPSackChunk _sackOnReceivedDATA;
	private SCTPSackChunk _freshestReceivedSACK;
	private long _greatestCumulativeTSNReceived;
	private long _greatestReceivedTSN;

	public SCTPAssociationState(int outboundChannels, int inboundChannels, long a_RWND) {
		_outboundCount = outboundChannels;
		_inboundCount = inboundChannels;
		_aRWND = a_RWND;
		_secretKeyForSCTPCookie = new byte[32];
		new SecureRandom().nextBytes(_secretKeyForSCTPCookie);
		resetAssociationState();
	}

	// the association a server offers in a cookie; tsn is the last TSN before the peer's first
	public SCTPAssociationState(long myVerificationTag, long peerVerificationTag, long peerRWND, long tsn, int mis, byte[] secretKeyForSCTPCookie) {
		_outboundCount = mis;
		resetAssociationState();
		_myVerificationTag = myVerificationTag;
		_peerVerificationTag = peerVerificationTag;
		_peerRWND = peerRWND;
		_nextTSNToSend = myVerificationTag;
		_greatestCumulativeTSNReceived = tsn;
		_greatestReceivedTSN = tsn;
		_secretKeyForSCTPCookie = secretKeyForSCTPCookie;
	}

	public SCTPAssociationState(SCTPStateCookie cookie) {
		this(cookie._myVerificationTag, cookie.getPeerVerificationTag(), cookie._peerRWND, cookie._tsn, cookie._mis, null);
	}

	public int getState() {
		return _state;
	}

	public void setState(int state) {
		_state = state;
	}

	public long getMyVerificationTag() {
		return _myVerificationTag;
	}

	public void setMyVerificationTag(long myVerificationTag) {
		_myVerificationTag = myVerificationTag;
	}

	public long getPeerVerificationTag() {
		return _peerVerificationTag;
	}

	public void setPeerVerificationTag(long peerVerificationTag) {
		_peerVerificationTag = peerVerificationTag;
	}

	public void setPeerRWND(long peerRWND) {
		_peerRWND = peerRWND;
	}

	public long getARWND() {
		return _aRWND;
	}

	public long getNextTSNToSend() {
		return _nextTSNToSend;
	}

	public void setNextTSNToSend(long nextTSNToSend) {
		_nextTSNToSend = nextTSNToSend;
	}

	public SCTPChannels getOutboundChannels() {
		return _outboundChannels;
	}

	public void setOutboundChannels(SCTPChannels outboundChannels) {
		_outboundChannels = outboundChannels;
	}

	public SCTPChannels getInboundChannels() {
		return _inboundChannels;
	}

	public boolean getPartialReliabilitySupport() {
		return false;
	}

	public boolean getAuthenticatedChunksSupport() {
		return false;
	}

	public boolean getSCTPDynamicAddressReconfigurationSupport() {
		return false;
	}

	public EmptyAction getOnAssociationInitiationSuccess() {
		return _onAssociationInitiationSuccess;
	}

	public void setOnAssociationInitiationSuccess(EmptyAction onAssociationInitiationSuccess) {
		_onAssociationInitiationSuccess = onAssociationInitiationSuccess;
	}

	public EmptyAction getOnAssociationInitiationFailure() {
		return _onAssociationInitiationFailure;
	}

	public void setOnAssociationInitiationFailure(EmptyAction onAssociationInitiationFailure) {
		_onAssociationInitiationFailure = onAssociationInitiationFailure;
	}

	public long getCWND() {
		return _cwnd;
	}

	public void setCWND(long cwnd) {
		_cwnd = cwnd;
	}

	public long getMaximumStaticCWND() {
		return _maximumStaticCWND;
	}

	public void setMaximumStaticCWND(long maximumStaticCWND) {
		_maximumStaticCWND = maximumStaticCWND;
	}

	public int getInitRetransmitsRemaining() {
		return _initRetransmitsRemaining;
	}

	public void setInitRetransmitsRemaining(int initRetransmitsRemaining) {
		_initRetransmitsRemaining = initRetransmitsRemaining;
	}

	public int getSACKCounter() {
		return _sackCounter;
	}

	public void setSACKCounter(int sackCounter) {
		_sackCounter = sackCounter;
	}

	public long getEarliestAllowedSACKSendTime() {
		return _earliestAllowedSACKSendTime;
	}

	public void setEarliestAllowedSACKSendTime(long earliestAllowedSACKSendTime) {
		_earliestAllowedSACKSendTime = earliestAllowedSACKSendTime;
	}

	public long getEarliestAllowedRetransmissionTime() {
		return _earliestAllowedRetransmissionTime;
	}

	public void setEarliestAllowedRetransmissionTime(long earliestAllowedRetransmissionTime) {
		_earliestAllowedRetransmissionTime = earliestAllowedRetransmissionTime;
	}

	public SCTPSackChunk getSACKOnReceivedDATA() {
		return _sackOnReceivedDATA;
	}

	public void setSACKOnReceivedDATA(SCTPSackChunk sackOnReceivedDATA) {
		_sackOnReceivedDATA = sackOnReceivedDATA;
	}

	public SCTPSackChunk getFreshestReceivedSACK() {
		return _freshestReceivedSACK;
	}

	public void setFreshestReceivedSACK(SCTPSackChunk freshestReceivedSACK) {
		_freshestReceivedSACK = freshestReceivedSACK;
	}

	public long getGreatestCumulativeTSNReceived() {
		return _greatestCumulativeTSNReceived;
	}

	public void setGreatestCumulativeTSNReceived(long greatestCumulativeTSNReceived) {
		_greatestCumulativeTSNReceived = greatestCumulativeTSNReceived;
	}

	public long getGreatestReceivedTSN() {
		return _greatestReceivedTSN;
	}

	public void setGreatestReceivedTSN(long greatestReceivedTSN) {
		_greatestReceivedTSN = greatestReceivedTSN;
	}

	public byte[] getSecretKeyForSCTPCookie() {
		return _secretKeyForSCTPCookie;
	}

	public SCTPStateCookie getNewCookie() {
		if (_secretKeyForSCTPCookie == null) {
			return null;
		}
		return new SCTPStateCookie(_myVerificationTag, _peerVerificationTag, _peerRWND, _greatestCumulativeTSNReceived, _outboundChannels.getCount(), SCTPAuxilary.getCurrentTimestampInMilliSeconds(), _secretKeyForSCTPCookie);
	}

	// takes over the association agreed in a cookie
	public void importSCTPAssociationStateArgsParameters(SCTPAssociationState state) {
		_myVerificationTag = state._myVerificationTag;
		_peerVerificationTag = state._peerVerificationTag;
		_peerRWND = state._peerRWND;
		_nextTSNToSend = state._nextTSNToSend;
		_greatestCumulativeTSNReceived = state._greatestCumulativeTSNReceived;
		_greatestReceivedTSN = state._greatestReceivedTSN;
		_outboundChannels = new SCTPChannels(state._outboundChannels.getCount());
		_inboundChannels = new SCTPChannels(_inboundCount);
	}

	// back to CLOSED with fresh channels, counters and timers; callbacks, window limits and the cookie key stay
	public void resetAssociationState() {
		_state = 1;
		_myVerificationTag = 0;
		_peerVerificationTag = 0;
		_peerRWND = 0;
		_nextTSNToSend = 0;
		_outboundChannels = new SCTPChannels(_outboundCount);
		_inboundChannels = new SCTPChannels(_inboundCount);
		_cwnd = 0;
		_initRetransmitsRemaining = 8;
		_sackCounter = 0;
		_earliestAllowedSACKSendTime = 0;
		_earliestAllowedRetransmissionTime = -1;
		_sackOnReceivedDATA = null;
		_freshestReceivedSACK = null;
		_greatestCumulativeTSNReceived = 0;
		_greatestReceivedTSN = 0;
	}
}
