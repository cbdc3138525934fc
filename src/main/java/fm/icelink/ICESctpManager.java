/*
 * Runs one SCTP association over an ICE component: the handshake (INIT, INIT_ACK, COOKIE_ECHO,
 * COOKIE_ACK), splitting outgoing messages into DATA chunks, rebuilding incoming messages, and
 * sending and applying SACKs. Incoming bytes enter processIncomingSCTPPacket, which checks the
 * packet, handles it chunk by chunk, updates the association state, queues reply control chunks
 * and hands finished messages to the onSCTPMessage callback. A background thread started by open
 * runs processOutgoingQueueLoop, which applies the newest SACK and then calls buildSCTPPacket
 * repeatedly to bundle control, SACK and DATA chunks into packets passed to the component's DTLS
 * send. The queues and association state are shared across threads under _sendLock, and every
 * method that queues work pulses it to wake the outgoing loop. Nothing queued goes out until open
 * has been called; initiate starts the handshake from the client side, and close fails pending
 * sends and detaches the component.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.ByteCollection;
import fm.DoubleAction;
import fm.EmptyAction;
import fm.Holder;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.LockedRandomizer;
import fm.Log;
import fm.LongExtensions;
import fm.LongHolder;
import fm.ManagedCondition;
import fm.ManagedThread;
import fm.MathAssistant;
import fm.NullableLong;
import fm.SingleAction;

import java.util.ArrayList;

/**
 * Class that manages all functionality of the SCTP protocol used over ICE for data transmission.
 *
 */
class ICESctpManager {

    /**
     * Delay before a SACK is sent and default wait of the outgoing queue, in milliseconds.
     */
    private static final int PINGING_INTERVAL = 500;

    /**
     * Lifetime of a state cookie, in milliseconds.
     */
    private static final int STALECOOKIE_LIFETIME = 12000;

    /**
     * Destination for every outgoing packet in sendSCTP; close sets it to null, after which sends
     * are dropped without error.
     */
    private ICEComponent _component;

    /**
     * Retransmission loop of the control chunk in the packet currently being built, if any.
     */
    private SingleAction<ManagedThread> _controlsTimeoutThread;

    /**
     * Number of send-queue chunks the current outgoing pass has already examined.
     * processOutgoingQueueLoop resets it to 0 on each pass, and buildSCTPPacket compares it with
     * the queue count to tell whether chunks remain.
     */
    private int _dataChunksProcessedForSending;

    /**
     * Recomputed on each outgoing pass; true once the retransmission deadline has passed, which
     * lets buildSCTPPacket resend chunks that were transmitted before but are not yet
     * acknowledged.
     */
    private boolean _dataRetransmissionMode;

    /**
     * Minor optimization: when COOKIE_ECHO and unrecognized parameters error cause are to be sent together they are
     * combined in the same packet.
     */
    private SCTPErrorChunk _errorToCombineWithCookieEcho;

    /**
     * Cursor into the send queue for buildSCTPPacket. Each outgoing pass sets it to one TSN before
     * the earliest queued chunk, and it advances as chunks are examined.
     */
    private long _lastTSNExaminedForSending;

    /**
     * This flag is raised on receiving a new user message from the upper layer to be transmitted to the remote SCTP
     * peer.
     */
    private boolean _newDATAAvailable;

    /**
     * Raised when a new SACK of this association is to be processed by the outgoing queue.
     */
    private boolean _processIncomingSACK;

    /**
     * Packets built since the outgoing loop last slept. Once it reaches 1 the loop sleeps 1 ms, so
     * packets leave at most about one per millisecond.
     */
    private int _numberOfPacketsSentSinceLastProcessorYield;

    /**
     * Receives each reassembled message together with the stream identifier of its chunks;
     * raiseReceivedMessage calls it without a null check, so it must be set before DATA arrives.
     */
    private DoubleAction<SCTPMessage, Integer> _onSCTPMessage;

    /**
     * Only when true is an incoming INIT answered with an INIT_ACK; otherwise INIT chunks are
     * logged and ignored.
     */
    boolean _sctpIsServer;

    /**
     * When true, log lines include millisecond timestamps and per-chunk and window details; it is
     * false by default, and nothing shown changes it.
     */
    private boolean _produceVerboseLoggingForSCTP = false;

    /**
     * Outgoing DATA chunks keyed by TSN. They stay here from sendData until a SACK's cumulative
     * ACK covers them or close clears the queue.
     */
    private SCTPDataQueue _sendDATAQueue = new SCTPDataQueue();

    /**
     * Control chunks waiting to go out; buildSCTPPacket takes at most one per packet.
     */
    private SCTPSendControlChunkQueue _sendControlChunkQueue = new SCTPSendControlChunkQueue();

    /**
     * Guards the queues and association state shared by the receive path, sendData and the
     * outgoing thread; pulse wakes the outgoing loop out of its halt.
     */
    private ManagedCondition _sendLock = new ManagedCondition();

    /**
     * Set by close before the component is cleared, so that sendSCTP then drops packets instead of
     * throwing.
     */
    private boolean _shutdownInitated = false;

    /**
     * Controls outgoing queue.
     */
    private boolean _active = false;

    /**
     * Thread created by open to run processOutgoingQueueLoop; it runs until _active becomes false.
     */
    private ManagedThread _outgoingQueueThread = null;

    /**
     * Received DATA chunks above the cumulative TSN, kept until their message is delivered and the
     * chunk falls at the front of the examined range.
     */
    private SCTPDataQueue _receiveDATAQueue = new SCTPDataQueue();

    // association states: 1 CLOSED, 2 COOKIE_WAIT, 3 COOKIE_ECHOED, 4 ESTABLISHED
    private SCTPAssociationState _associationState;

    /**
     * Rebuilds one message by walking backward from the TSN of its ending chunk until a chunk
     * marked as beginning, then concatenating the payloads in forward order. Example: chunks 10
     * (begin), 11, 12 (end) with tsn = 12 collect [12, 11, 10]; the payload is built from 10, 11,
     * 12 and messageTSNs is {12, 11, 10}. If a preceding TSN is missing, the error is logged and
     * only the chunks found so far are assembled.
     */
    private void assembleMessage(Holder<byte[]> message, Holder<long[]> messageTSNs, long tsn) {
        ArrayList<SCTPDataChunk> chunks = new ArrayList<SCTPDataChunk>();
        ArrayList<LongHolder> tsns = new ArrayList<LongHolder>();
        int x = 0;
        boolean done = false;
        ByteCollection messageCollection = new ByteCollection();
        while (done == false) {
            // The starting TSN must be in the receive queue; the caller passes the TSN of a chunk
            // it has just read from there.
            chunks.add(_receiveDATAQueue.getChunk(tsn));
            tsns.add(new LongHolder(tsn));
            if (_receiveDATAQueue.getChunk(tsn).getBeginning()) {
                //this is the first chunk of the message
                done = true;
                break;
            }
            else {
                tsn = SCTPAuxilary.decrementTSN(tsn);
                if (_receiveDATAQueue.chunkExists(tsn)) {
                }
                else {
                    //this should not usually happen.
                    Log.error("SCTP: While assembling, did not encounter the beginning of the message in the receiving queue.");
                    done = true;
                    break;
                }
            }
        }
        // Chunks were collected newest first, so iterating from the end restores the order of the
        // message.
        for (x = ArrayListExtensions.getCount(chunks) - 1; x > -1; x--) {
            messageCollection.addRange(ArrayListExtensions.getItem(chunks).get(x).getUserData());
        }
        message.setValue(messageCollection.toArray());
        // The TSNs keep collection order (ending chunk first); raiseReceivedMessage only uses them
        // to mark chunks raised, so their order does not matter.
        messageTSNs.setValue(new long[ArrayListExtensions.getCount(tsns)]);
        for (x = 0; x < ArrayExtensions.getLength(messageTSNs.getValue()); x++) {
            messageTSNs.getValue()[x] = ArrayListExtensions.getItem(tsns).get(x).getValue();
        }
    }

    /**
     * Builds and sends at most one packet: at most one queued control chunk, then a SACK if one is
     * due, then DATA chunks until the size bound is reached. Returns true when something was left
     * behind (more control chunks, a SACK that did not fit, or unexamined DATA), and
     * processOutgoingQueueLoop keeps calling it while it returns true. All work is done under
     * _sendLock.
     */
    private boolean buildSCTPPacket() throws Exception {
        boolean resendInNearFuture = false;
        synchronized (_sendLock) {
            // Cleared first so that a retransmission thread is started only for a packet carrying
            // a control chunk that brings its own timer.
            _controlsTimeoutThread = null;
            long verificationTag = _associationState.getPeerVerificationTag();
            ArrayList<SCTPChunk> packetChunks = new ArrayList<SCTPChunk>();
            boolean canSendWithDataChunks = true;
            if (_sendControlChunkQueue.getCount() > 0) {
                SCTPControlChunk sendChunk = _sendControlChunkQueue.dequeue();
                // An INIT_ACK is addressed with the verification tag held in the state cookie it
                // carries, not the one in the association state, since the responder stays CLOSED
                // until the COOKIE_ECHO comes back.
                if (sendChunk.getType() == SCTPChunkType.getInitAck()) {
                    verificationTag = ((SCTPInitAckChunk)sendChunk).getStateCookieChunk().getStateCookie().getPeerVerificationTag();
                }
                // A control chunk that cannot be bundled blocks DATA in this packet; only the DATA
                // step checks this flag, so a due SACK can still be added.
                canSendWithDataChunks &= sendChunk.getCanBundleWithDataAndSACKChunks();
                packetChunks.add(sendChunk);
                // The chunk's timeout action is kept here and started as a thread only after the
                // packet has actually been sent, below.
                _controlsTimeoutThread = sendChunk.getTimeoutTimerThread();
                if (sendChunk.getType() == SCTPChunkType.getCookieEcho()) {
                    if (_errorToCombineWithCookieEcho != null) {
                        // The COOKIE_ECHO and the pending error are bundled only if their combined
                        // size is at most 1050 bytes; otherwise the error stays pending and
                        // processIncomingSCTPPacket queues it on its own once the COOKIE_ACK
                        // arrives.
                        if (ArrayExtensions.getLength(sendChunk.getBytes()) + ArrayExtensions.getLength(_errorToCombineWithCookieEcho.getBytes()) <= 1050) {
                            //fitsInPacket
                            packetChunks.add(_errorToCombineWithCookieEcho);
                            _errorToCombineWithCookieEcho = null;
                        }
                    }
                }
                // Another control chunk is queued, so the caller is asked to build a further
                // packet at once.
                if (_sendControlChunkQueue.getCount() > 0) {
                    //we have remaining chunks queueing to be send.
                    resendInNearFuture = true;
                }
            }
            else {
                canSendWithDataChunks = true;
            }
            int currentPacketLength = 0;
            // A SACK is added only when its earliest send time has passed and at least one
            // DATA-bearing packet has raised the SACK counter since the last SACK.
            if (_associationState.getEarliestAllowedSACKSendTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds() && _associationState.getSACKCounter() > 0) {
                for (SCTPChunk chk : packetChunks) {
                    currentPacketLength += ArrayExtensions.getLength(chk.getBytes());
                }

                SCTPSackChunk sackChunkToSend = _associationState.getSACKOnReceivedDATA();
                // If the SACK does not fit under 1050 bytes, the counter is left as is and true is
                // returned so that a following packet carries it.
                if (ArrayExtensions.getLength(sackChunkToSend.getBytes()) + currentPacketLength < 1050) {
                    _associationState.setSACKCounter(0);
                    packetChunks.add(sackChunkToSend);
                    // Sending a SACK resets the counter and pushes the next allowed SACK 500 ms
                    // into the future.
                    _associationState.setEarliestAllowedSACKSendTime(PINGING_INTERVAL + SCTPAuxilary.getCurrentTimestampInMilliSeconds());
                }
                else {
                    //we have remaining chunks queueing to be send.
                    resendInNearFuture = true;
                }
            }
            // DATA is added only when chunks are queued, the control chunk (if any) allows
            // bundling, and the association state permits DATA.
            if (_sendDATAQueue.getCount() > 0 && canSendWithDataChunks && SCTPStates.canSendDataChunksInState(_associationState.getState())) {
                for (SCTPChunk chk : packetChunks) {
                    currentPacketLength += ArrayExtensions.getLength(chk.getBytes());
                }

                boolean windowIsFull = false;
                // Stops when the packet is full or every queued chunk has been examined in this
                // pass.
                while (windowIsFull == false && _sendDATAQueue.getCount() > _dataChunksProcessedForSending) {
                    long currentTSN = _lastTSNExaminedForSending;
                    SCTPDataChunk nextAvailableChunkForSending = null;
                    while (nextAvailableChunkForSending == null) {
                        currentTSN = SCTPAuxilary.incrementTSN(_lastTSNExaminedForSending);
                        nextAvailableChunkForSending = _sendDATAQueue.getChunk(currentTSN);
                    }
                    // A chunk qualifies if it is unacknowledged and either has never been sent
                    // (negative transmission time) while the window count is below the maximum, or
                    // has been sent before and retransmission mode is on. Example: with the
                    // maximum at 300 and the window at 299, one new chunk is sent and raises it to
                    // 300, so the next new chunk is skipped.
                    if (nextAvailableChunkForSending.getAcked() == false && (nextAvailableChunkForSending.getTransmissionTime() < 0 && _associationState.getCWND() < _associationState.getMaximumStaticCWND() || _dataRetransmissionMode && nextAvailableChunkForSending.getTransmissionTime() > 0)) {
                        int postSendLength = ArrayExtensions.getLength(nextAvailableChunkForSending.getBytes()) + currentPacketLength;
                        // When the chunk would push the packet to 1050 bytes or more, the cursor
                        // is not advanced, so the same chunk is examined first by the next call.
                        if ((ArrayExtensions.getLength(nextAvailableChunkForSending.getBytes()) + currentPacketLength) < 1050) {
                            _dataChunksProcessedForSending++;
                            _lastTSNExaminedForSending = currentTSN;
                            packetChunks.add(nextAvailableChunkForSending);
                            // Only first transmissions add to the window count here; chunks resent
                            // in retransmission mode were already counted by
                            // processOutgoingQueueLoop.
                            if (nextAvailableChunkForSending.getTransmissionTime() < 0) {
                                _associationState.setCWND(_associationState.getCWND() + 1);
                            }
                            nextAvailableChunkForSending.setTransmissionTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds());
                        }
                        else {
                            windowIsFull = true;
                            postSendLength = currentPacketLength;
                        }
                        currentPacketLength = postSendLength;
                    }
                    else {
                        // Skipped chunks still count as processed, so one pass examines each
                        // queued chunk once at most.
                        _dataChunksProcessedForSending++;
                        _lastTSNExaminedForSending = currentTSN;
                    }
                }
                // Unexamined chunks remain, so the caller builds another packet.
                if (_sendDATAQueue.getCount() > _dataChunksProcessedForSending) {
                    resendInNearFuture = true;
                }
            }
            SCTPCommonHeader commonHeader = new SCTPCommonHeader(5000, 5000, verificationTag);
            // No packet is built when no chunk was selected.
            if (ArrayListExtensions.getCount(packetChunks) > 0) {
                SCTPPacket sctpPacket = new SCTPPacket(commonHeader, packetChunks.toArray(new SCTPChunk[]{}));
                sendSCTP(sctpPacket);
                _numberOfPacketsSentSinceLastProcessorYield++;
                // The control chunk's timeout action runs on its own background thread, given the
                // sent packet and the association state at send time; initT1Loop uses that state
                // to stop once the handshake has moved on.
                if (_controlsTimeoutThread != null) {
                    ManagedThread retransmitThread = new ManagedThread(_controlsTimeoutThread, true);
                    ICESctpResendInitArgs initResendProps = new ICESctpResendInitArgs(sctpPacket, _associationState.getState());
                    retransmitThread.setState(initResendProps);
                    retransmitThread.setIsBackground(true);
                    retransmitThread.start();
                }
            }
        }
        return resendInNearFuture;
    }

    /**
     * While the association is CLOSED (state 1) any verification tag passes; otherwise the
     * packet's tag must equal this endpoint's own tag, and processIncomingSCTPPacket drops packets
     * that fail.
     */
    private boolean checkVerificationTag(SCTPPacket sctpPacket) {
        if (1 == _associationState.getState() || (_associationState.getMyVerificationTag() == sctpPacket.getHeader().getVerificationTag())) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Closes connection.
     *
     * @throws Exception
     */
    public void close() throws Exception {
        // The shutdown flag is raised before the lock is taken, so sendSCTP drops rather than
        // throws once the component is cleared at the end.
        Log.debug("SCTP: Shutdown association");
        _shutdownInitated = true;
        synchronized (_sendLock) {
            _associationState.setState(1);
            _active = false;

            // Walks the send queue from its earliest TSN, counting only TSNs that exist so gaps
            // are skipped, until queueCount chunks have been seen; each message's sender is failed
            // once, through its ending chunk.
            long queueCount = _sendDATAQueue.getCount();
            if (queueCount > 0) {
                long currentTSN = _sendDATAQueue.getEarliestTSN();
                long examinedChunks = 0;
                boolean shouldContinue = true;
                while (shouldContinue) {
                    if (_sendDATAQueue.chunkExists(currentTSN)) {
                        SCTPDataChunk nextAvailableChunkForSending = _sendDATAQueue.getChunk(currentTSN);
                        examinedChunks++;
                        if (nextAvailableChunkForSending.getEnding() && nextAvailableChunkForSending.getSendArgs() != null) {
                            nextAvailableChunkForSending.getSendArgs().raiseFailure(null, null, new Exception("SCTP: message delivery"
                                            + " not acknowledged before shutdown."));
                        }
                    }
                    currentTSN = SCTPAuxilary.incrementTSN(currentTSN);
                    if (examinedChunks >= queueCount) {
                        shouldContinue = false;
                        break;
                    }
                }
                _sendDATAQueue.removeAll();
            }
            // Wakes the outgoing thread so it sees _active is false and leaves its loop.
            _sendLock.pulse();
        }
        // The component is cleared last, after the state change, so any packet built afterwards is
        // dropped.
        setComponent(null);
    }

    public ICEComponent getComponent() {
        return _component;
    }

    DoubleAction<SCTPMessage, Integer> getOnSCTPMessage() {
        return _onSCTPMessage;
    }

    /**
     * Channel counts below 1 are rejected after the component has already been stored.
     */
    public ICESctpManager(ICEComponent component, int outboundChannels, int inboundChannels, long a_RWND, EmptyAction onInitiationSuccess, EmptyAction onInitiationFailure) throws Exception {
        setComponent(component);
        if (inboundChannels < 1) {
            throw new Exception("SCTP: Maximum supported number of inbound channels must be at least 1");
        }
        if (outboundChannels < 1) {
            throw new Exception("SCTP: Desirable number of outbound channels must be at least 1");
        }
        // The association state holds the tags, TSN counters, windows, SACK timing and the two
        // handshake callbacks.
        _associationState = new SCTPAssociationState(outboundChannels, inboundChannels, a_RWND);
        _associationState.setOnAssociationInitiationSuccess(onInitiationSuccess);
        _associationState.setOnAssociationInitiationFailure(onInitiationFailure);
        // Caps the number of chunks transmitted but not yet acknowledged at 300; buildSCTPPacket
        // compares the window count with this value before sending new chunks.
        _associationState.setMaximumStaticCWND(300);
        // Both queues are replaced with new empty ones here, after being created at declaration.
        _sendControlChunkQueue = new SCTPSendControlChunkQueue();
        _sendDATAQueue = new SCTPDataQueue();
    }

    /**
     * Starts the association from the client side; it is only allowed while the association is
     * CLOSED and otherwise reports through the failure callback.
     */
    public void initiate() throws Exception {
        if (_associationState.getState() == 1) {
            synchronized (_sendLock) {
                // The tag is a random value scaled to the 32-bit range and raised to at least 1,
                // so it is never zero.
                _associationState.setMyVerificationTag(MathAssistant.max(1L, ((long)(LockedRandomizer.nextDouble() * (double)(4294967295L)))));
                // The first TSN to send is set to the same value as the tag.
                _associationState.setNextTSNToSend(_associationState.getMyVerificationTag());
                SCTPInitChunk initChunk = new SCTPInitChunk(_associationState.getMyVerificationTag(), _associationState.getARWND(),
                                _associationState.getOutboundChannels().getCount(), _associationState.getInboundChannels().getCount(), _associationState.getNextTSNToSend(), null, _associationState.getPartialReliabilitySupport(),
                                _associationState.getAuthenticatedChunksSupport(), _associationState.getSCTPDynamicAddressReconfigurationSupport(), null, null, null);
                _associationState.setState(2);
                // The INIT carries initT1Loop as its timeout action; buildSCTPPacket starts it
                // after the INIT is sent, and any exception inside it is discarded.
                initChunk.setTimeoutTimerThread(new SingleAction<ManagedThread>() {
                    @Override
                    public void invoke(ManagedThread self) {
                        try {
                            initT1Loop(self);
                        }
                        catch (Exception err) {
                        }
                    }
                });
                _sendControlChunkQueue.enqueue(initChunk);
                if (_produceVerboseLoggingForSCTP) {
                    Log.debugFormat("SCTP: sending INIT at {0} and moving into the COOKIE_WAIT state.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                }
                else {
                    Log.debug("SCTP: sending INIT and moving into the COOKIE_WAIT state.");
                }
                // Wakes the outgoing loop so the INIT is sent without waiting for the halt to
                // expire.
                _sendLock.pulse();
            }
        }
        else {
            // Any state other than CLOSED is reported through the failure callback, and no INIT is
            // sent.
            Log.error("SCTP: Cannot initiate an association when connection is not closed.");
            if (_associationState.getOnAssociationInitiationFailure() != null) {
                _associationState.getOnAssociationInitiationFailure().invoke();
            }
        }
    }

    /**
     * Resends the stored handshake packet every 200 ms while the association stays in the state it
     * had when the packet was sent, taking one retry from the budget each time. When fewer than 1
     * retry remains it closes the association. Example: with 3 retries left, resends happen at
     * about 200, 400 and 600 ms, and at 800 ms the budget is 0, so it drops to -1 and the
     * association is closed.
     */
    private void initT1Loop(ManagedThread self) throws Exception {
        int stateWhenInitSent = ((ICESctpResendInitArgs)self.getState()).getState();
        SCTPPacket initSent = ((ICESctpResendInitArgs)self.getState()).getPacket();
        if (_produceVerboseLoggingForSCTP) {
            Log.debugFormat("SCTP scheduling retransmission of a control chunk {0} at {1}.", new String[]{IntegerExtensions.toString(initSent.getChunks()[0].getType()), LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
        }
        // The loop exits on its own once a reply changes the state, for example COOKIE_WAIT to
        // COOKIE_ECHOED, so each handshake step's loop ends when the next step begins.
        while (_associationState.getState() == stateWhenInitSent && _associationState.getInitRetransmitsRemaining() >= 0) {
            self.loopBegin();
            ManagedThread.sleep(200);
            if (_associationState.getInitRetransmitsRemaining() < 1 && _associationState.getState() == stateWhenInitSent) {
                synchronized (_sendLock) {
                    // The state is checked again under the lock because another thread may have
                    // moved the handshake on during the sleep.
                    if (_associationState.getState() == stateWhenInitSent) {
                        _associationState.setInitRetransmitsRemaining(_associationState.getInitRetransmitsRemaining() - 1);
                        setToClosedOnFailure();
                        Log.debug("SCTP: Closing connection. Reached the maximum number of retransmissions at the initialization stage.");
                    }
                }
            }
            else {
                if (_associationState.getState() == stateWhenInitSent) {
                    synchronized (_sendLock) {
                        if (_associationState.getState() == stateWhenInitSent) {
                            if (_produceVerboseLoggingForSCTP) {
                                Log.debugFormat("SCTP retransmission of control chunk {0} at {1}.", new String[]{IntegerExtensions.toString(initSent.getChunks()[0].getType()), LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                            }
                            else {
                                Log.debugFormat("SCTP retransmission of control chunk {0}.", new String[]{IntegerExtensions.toString(initSent.getChunks()[0].getType())});
                            }
                            sendSCTP(initSent);
                            _associationState.setInitRetransmitsRemaining(_associationState.getInitRetransmitsRemaining() - 1);
                        }
                    }
                }
            }
            self.loopEnd();
        }
    }

    /**
     * Opens connection.
     *
     * @return true if opened successfully
     * @throws Exception
     */
    public boolean open() throws Exception {
        // Checking and setting _active under the lock means only one outgoing thread is started; a
        // second call returns false.
        synchronized (_sendLock) {
            if (_active) {
                return false;
            }
            else {
                _active = true;
            }
        }
        // The outgoing loop runs until close clears _active; exceptions that escape it are
        // discarded.
        _outgoingQueueThread = new ManagedThread(new SingleAction<ManagedThread>() {
            @Override
            public void invoke(ManagedThread self) {
                try {
                    processOutgoingQueueLoop(self);
                }
                catch (Exception ex) {
                }
            }
        });
        _outgoingQueueThread.setIsBackground(true);
        _outgoingQueueThread.start();
        return true;
    }

    /**
     * Handles one received datagram: checksum, parse, verification tag, then each chunk in order,
     * then reporting unrecognized chunks, gap analysis with message delivery, and SACK scheduling.
     * Packets that fail the checksum, parsing or the tag check are dropped.
     */
    public void processIncomingSCTPPacket(byte[] sctpPacket, int length) throws Exception {
        if (_produceVerboseLoggingForSCTP) {
            Log.debugFormat("SCTP Manager received an SCTP packet at {0}", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
        }
        // The CRC32c check covers the first length bytes; a failing packet is ignored silently.
        if (SCTPPacket.verifyCRC32cChecksum(sctpPacket, 0, length)) {
            SCTPPacket receivedSCTPPacket = null;
            try {
                receivedSCTPPacket = SCTPPacket.parseBytes(sctpPacket, 0, length);
            }
            catch (Exception err1) {
                Log.error("Failed to parse SCTP packets.");
                return;
            }
            if (receivedSCTPPacket == null) {
                Log.warn("Could not parse SCTP packets.");
                return;
            }
            if (checkVerificationTag(receivedSCTPPacket)) {
                // Cleared after handshake chunks and on rejections so that later chunks in the
                // same packet are ignored.
                boolean canExamineRemainingFragments = true;
                if (receivedSCTPPacket.getChunks() == null) {
                    canExamineRemainingFragments = false;
                }
                // Snapshot of the cumulative TSN before this packet's DATA is applied; the gap
                // analysis below uses it as the lower bound of the examined range.
                long greatestCumulativeTSNReceivedPreviously = _associationState.getGreatestCumulativeTSNReceived();
                int x = 0;
                int numberOfDataChunksReceived = 0;
                int numberOfNewDataChunksReceived = 0;
                boolean newSACKReceived = false;
                for (x = 0; x < ArrayExtensions.getLength(receivedSCTPPacket.getChunks()) && canExamineRemainingFragments; x++) {
                    if (_produceVerboseLoggingForSCTP) {
                        Log.debugFormat("SCTP packet received by manager contains chunk of type {1} at {0}", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds()), IntegerExtensions.toString(receivedSCTPPacket.getChunks()[x].getType())});
                    }
                    if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getInit()) {
                        // An INIT is answered only in CLOSED, only as the first chunk, and only on
                        // the server side; either way, chunks after it are not examined.
                        if (_associationState.getState() == 1 && x == 0 && _sctpIsServer) {
                            respondWithINIT_ACK((SCTPInitChunk)receivedSCTPPacket.getChunks()[0]);
                        }
                        else {
                            Log.debug("SCTP: Association not in CLOSED state when INIT received or control chunk not the first in sequence. Stale packet?");
                        }
                        canExamineRemainingFragments = false;
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getInitAck()) {
                        // An INIT_ACK is accepted only in COOKIE_WAIT (state 2) and as the first
                        // chunk.
                        if (_associationState.getState() == 2 && x == 0) {
                            respondWithCOOKIE_ECHO((SCTPInitAckChunk)receivedSCTPPacket.getChunks()[0]);
                        }
                        else {
                            Log.debug("SCTP: Association not in COOKIE_WAIT state when INIT_ACK received or control chunk not the first in sequence. Stale packet?");
                        }
                        canExamineRemainingFragments = false;
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getCookieEcho()) {
                        // A COOKIE_ECHO is accepted in CLOSED (new association) or ESTABLISHED
                        // (possible duplicate), and only as the first chunk.
                        if ((_associationState.getState() == 1 || _associationState.getState() == 4) && x == 0) {
                            boolean cookieAccepted = respondWithCOOKIE_ACK((SCTPCookieEchoChunk)receivedSCTPPacket.getChunks()[0], receivedSCTPPacket.getHeader());
                            // Re-read because accepting the cookie imports state that can change
                            // the cumulative TSN, and DATA bundled after the cookie must be
                            // measured against the new value.
                            greatestCumulativeTSNReceivedPreviously = _associationState.getGreatestCumulativeTSNReceived();
                            if (cookieAccepted == false) {
                                // A stale or unreadable cookie is discarded; only a missing cookie key ends the association.
                                if (_associationState.getSecretKeyForSCTPCookie() == null) {
                                    setToClosedOnFailure();
                                }
                                canExamineRemainingFragments = false;
                            }
                        }
                        else {
                            Log.debug("SCTP: Cookie received in state other than CLOSED or control chunk" + " not the first in sequence. Stale packet?");
                            canExamineRemainingFragments = false;
                        }
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getCookieAck()) {
                        // Handling the COOKIE_ACK under the lock establishes the association,
                        // which also ends the COOKIE_ECHO retry loop, and resets the retry budget
                        // to 6000.
                        if (_associationState.getState() == 3 && x == 0) {
                            synchronized (_sendLock) {
                                setAssociationEstablished();
                                _associationState.setInitRetransmitsRemaining(6000);
                                // An error that did not fit with the COOKIE_ECHO is sent on its
                                // own now.
                                if (_errorToCombineWithCookieEcho != null) {
                                    _sendControlChunkQueue.enqueue(_errorToCombineWithCookieEcho);
                                    _errorToCombineWithCookieEcho = null;
                                    _sendLock.pulse();
                                }
                            }
                        }
                        else {
                            Log.debug("SCTP: Cookie_ACK received in state other than" + " SCTPStates.COOKIE_ECHOED or control chunk not the first in sequence. Stale packet?");
                            canExamineRemainingFragments = false;
                        }
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getData()) {
                        // DATA is accepted in COOKIE_ECHOED (3), ESTABLISHED (4) and states 5, 6
                        // and 7; each accepted DATA chunk counts, duplicates included.
                        if ((_associationState.getState() == 4 || _associationState.getState() == 5 || _associationState.getState() == 7 || _associationState.getState() == 6 || _associationState.getState() == 3)) {
                            numberOfDataChunksReceived = numberOfDataChunksReceived + 1;
                            if (canExamineRemainingFragments) {
                                SCTPDataChunk dataChunk = (SCTPDataChunk)receivedSCTPPacket.getChunks()[x];
                                // Distance from the cumulative TSN modulo 2^32, so it survives
                                // wraparound. Example: cumulative 4294967290 and TSN 5 give (5 -
                                // 4294967290) & 4294967295 = 11. Chunks farther away than
                                // getARWND() are dropped.
                                long tsnDistance = (dataChunk.getTSN() - _associationState.getGreatestCumulativeTSNReceived()) & 4294967295L;
                                if (tsnDistance <= _associationState.getARWND()) {
                                    if (SCTPAuxilary.compareTSNs(dataChunk.getTSN(), _associationState.getGreatestReceivedTSN()) == 1) {
                                        _associationState.setGreatestReceivedTSN(dataChunk.getTSN());
                                    }
                                    // Only chunks beyond the cumulative TSN that are not already
                                    // queued are stored and counted as new; duplicates still count
                                    // toward numberOfDataChunksReceived, which lowers the ratio
                                    // checked when the SACK is scheduled.
                                    if (SCTPAuxilary.compareTSNs(dataChunk.getTSN(), _associationState.getGreatestCumulativeTSNReceived()) == 1 && _receiveDATAQueue.chunkExists(dataChunk.getTSN()) == false) {
                                        numberOfNewDataChunksReceived = numberOfNewDataChunksReceived + 1;
                                        _receiveDATAQueue.add(dataChunk);
                                    }
                                }
                            }
                        }
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getSack()) {
                        if ((_associationState.getState() == 4 || _associationState.getState() == 5 || _associationState.getState() == 7 || _associationState.getState() == 3)) {
                            // A SACK replaces the stored one when none is stored or compareTSNs of
                            // its cumulative ACK against the stored one returns less than 2; the
                            // outgoing loop applies it later.
                            if (_associationState.getFreshestReceivedSACK() == null || SCTPAuxilary.compareTSNs(((SCTPSackChunk)receivedSCTPPacket.getChunks()[x]).getCumulativeTSNACK(), _associationState.getFreshestReceivedSACK().getCumulativeTSNACK()) < 2) {
                                if (_produceVerboseLoggingForSCTP) {
                                    if (_associationState.getFreshestReceivedSACK() != null) {
                                        Log.debugFormat("New SACK received with the cumulative TSN ACK of {1}, while association's cumulative ACK is {2} at {0}", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds()), LongExtensions.toString(((SCTPSackChunk)receivedSCTPPacket.getChunks()[x]).getCumulativeTSNACK()), LongExtensions.toString(_associationState.getFreshestReceivedSACK().getCumulativeTSNACK())});
                                    }
                                    else {
                                        Log.debugFormat("New SACK received with the cumulative TSN ACK of {1} at {0}", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds()), LongExtensions.toString(((SCTPSackChunk)receivedSCTPPacket.getChunks()[x]).getCumulativeTSNACK())});
                                    }
                                }
                                _associationState.setFreshestReceivedSACK((SCTPSackChunk)receivedSCTPPacket.getChunks()[x]);
                                newSACKReceived = true;
                            }
                        }
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getHeartbeat()) {
                        //Heartbeat request
                        if ((_associationState.getState() == 4 || _associationState.getState() == 5 || _associationState.getState() == 7 || _associationState.getState() == 3)) {
                            try {
                                // A HEARTBEAT is answered with a HEARTBEAT_ACK that echoes its
                                // heartbeat information through the control queue; a failure is
                                // logged and the remaining chunks are still examined.
                                SCTPHeartbeatChunk heartbeatChunk = (SCTPHeartbeatChunk)receivedSCTPPacket.getChunks()[x];
                                if (_produceVerboseLoggingForSCTP) {
                                    Log.debugFormat("SCTP: Received a heartbeat. Sending HEARTBEAT_ACK at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                                }
                                SCTPHeartbeatAckChunk heartbeatAckChunk = new SCTPHeartbeatAckChunk(heartbeatChunk.getHeartbeatInfo());
                                synchronized (_sendLock) {
                                    _sendControlChunkQueue.enqueue(heartbeatAckChunk);
                                    _sendLock.pulse();
                                }
                            }
                            catch (Exception err) {
                                Log.debug("Failure to process incoming SCTP Heartbeats.");
                            }
                        }
                        else {
                            if (_produceVerboseLoggingForSCTP) {
                                Log.debugFormat("SCTP: Received a heartbeat; discarding it because the association is in state {1} at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds()), IntegerExtensions.toString(_associationState.getState())});
                            }
                        }
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getHeartbeatAck()) {
                        //heartbeat ack received
                        if (_produceVerboseLoggingForSCTP) {
                            Log.debugFormat("SCTP: Received a heartbeat ack at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                        }
                    }
                    else if (receivedSCTPPacket.getChunks()[x].getType() == SCTPChunkType.getAbort()) {
                        if (_produceVerboseLoggingForSCTP) {
                            SCTPAbortChunk abortChunk = (SCTPAbortChunk)receivedSCTPPacket.getChunks()[x];
                            if (abortChunk.getErrorCauses() != null) {
                                Log.debugFormat("SCTP:  Received ABORT from another peer containing {1} error causes at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds()), IntegerExtensions.toString(ArrayExtensions.getLength(abortChunk.getErrorCauses()))});
                            }
                            else {
                                Log.debugFormat("SCTP:  Received ABORT from another peer containing no error causes at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                            }
                        }
                        else {
                            Log.debug("SCTP: Received ABORT from another peer.");
                        }
                    }
                }
                // Chunks the parser marked for reporting are returned to the peer in one ERROR
                // chunk listing each of them.
                if (receivedSCTPPacket.getUnrecognizedChunksThatShouldBeReportedToSender() != null) {
                    SCTPChunk[] unrecognizedChunksRequestingReport = receivedSCTPPacket.getUnrecognizedChunksThatShouldBeReportedToSender();
                    if (ArrayExtensions.getLength(unrecognizedChunksRequestingReport) > 0) {
                        if (_produceVerboseLoggingForSCTP) {
                            Log.debugFormat("SCTP: Reporting unrecognised chunks to the other peer at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                        }
                        SCTPUnrecognizedChunkType[] affectedChunkTypes = new SCTPUnrecognizedChunkType[ArrayExtensions.getLength(unrecognizedChunksRequestingReport)];
                        for (x = 0; x < ArrayExtensions.getLength(unrecognizedChunksRequestingReport); x++) {
                            affectedChunkTypes[x] = new SCTPUnrecognizedChunkType(unrecognizedChunksRequestingReport[x]);
                        }
                        SCTPErrorChunk report = new SCTPErrorChunk(affectedChunkTypes);
                        synchronized (_sendLock) {
                            _sendControlChunkQueue.enqueue(report);
                            _sendLock.pulse();
                        }
                    }
                }
                // Gap analysis runs only when this packet carried DATA and chunks are waiting. It
                // maps the TSNs from just above the previous cumulative TSN up to the greatest
                // received TSN onto a boolean array, then derives the new cumulative ACK, the gap
                // ACK blocks and which messages can be delivered.
                if (numberOfDataChunksReceived > 0 && _receiveDATAQueue.getCount() > 0) {
                    //gap report.
                    long minimalExaminedTSN = _receiveDATAQueue.getEarliestTSN();
                    if (SCTPAuxilary.compareTSNs(minimalExaminedTSN, SCTPAuxilary.incrementTSN(greatestCumulativeTSNReceivedPreviously)) == 1)
                    {
                        minimalExaminedTSN = SCTPAuxilary.incrementTSN(greatestCumulativeTSNReceivedPreviously);
                    }
                    long maximalExaminedTSN = _associationState.getGreatestReceivedTSN();
                    int gapSequenceLength = 0;
                    boolean rollover = false;
                    // Without wraparound the length is max - min + 1. With wraparound, min
                    // 4294967294 and max 1 give 1 + 2 + (4294967295 - 4294967294) = 4 slots,
                    // covering 4294967294, 4294967295, 0 and 1.
                    if (minimalExaminedTSN <= maximalExaminedTSN) {
                        gapSequenceLength = (int)(maximalExaminedTSN - minimalExaminedTSN + 1);
                    }
                    else {
                        rollover = true;
                        gapSequenceLength = (int)(maximalExaminedTSN + (2L) + ((4294967295L) - minimalExaminedTSN));
                    }

                    boolean[] gapSequence = new boolean[gapSequenceLength];
                    // Each queued TSN sets its slot; after wraparound, TSNs above max sit at tsn -
                    // min and the wrapped ones at tsn + 1 + (4294967295 - min), so in the example
                    // above TSN 0 lands at index 2.
                    for (long tsn : _receiveDATAQueue.getTSNs()) {
                        if (rollover == false) {
                            gapSequence[(int)(tsn - minimalExaminedTSN)] = true;
                        }
                        else if (tsn > maximalExaminedTSN) {
                            gapSequence[(int)(tsn - minimalExaminedTSN)] = true;
                        }
                        else {
                            gapSequence[(int)(tsn + (1L) + ((4294967295L) - minimalExaminedTSN))] = true;
                        }
                    }
                    // The leading run of present TSNs is counted first and becomes part of the
                    // cumulative ACK. Later runs become gap blocks whose offsets are relative to
                    // the cumulative ACK. Example from 101: [T, T, F, T, T, F, T] gives a leading
                    // run of 2 (cumulative ACK 102), block (2, 3) for TSNs 104 to 105 and block
                    // (5, 5) for TSN 107.
                    int accumulatedContinuousGapSequenceElems = 0;
                    boolean readingFromFront = gapSequence[0];
                    SCTPGapAckBlock currentGapBlock = null;
                    ArrayList<SCTPGapAckBlock> gapBlocks = new ArrayList<SCTPGapAckBlock>();
                    boolean isInGapBlock = false;
                    boolean isInCompleteMessage = false;
                    // One pass builds the gap blocks and delivers messages together; the delivery
                    // part tracks whether a message has been opened by a beginning chunk with no
                    // gap since.
                    for (x = 0; x < ArrayExtensions.getLength(gapSequence); x++) {
                        if (readingFromFront) {
                            if (gapSequence[x]) {
                                accumulatedContinuousGapSequenceElems++;
                            }
                            else {
                                readingFromFront = false;
                            }
                        }
                        else {
                            if (isInGapBlock) {
                                if (gapSequence[x] == false) {
                                    currentGapBlock.setGapAckBlockEnd(x - accumulatedContinuousGapSequenceElems);
                                    gapBlocks.add(currentGapBlock);
                                    currentGapBlock = null;
                                    isInGapBlock = false;
                                }
                            }
                            else {
                                if (gapSequence[x]) {
                                    currentGapBlock = new SCTPGapAckBlock(x - accumulatedContinuousGapSequenceElems + 1, x - accumulatedContinuousGapSequenceElems + 1);
                                    isInGapBlock = true;
                                }
                            }
                        }
                        // A present, not-yet-delivered chunk can open or close a message. A single
                        // chunk that is both beginning and ending is delivered at once. Unordered
                        // messages are always delivered, and ordered ones only when their stream
                        // sequence number equals the channel's next expected one, which is then
                        // advanced. An ordered message with another number is left for a later
                        // packet.
                        if (gapSequence[x] == true) {
                            //user messages processing: everything that can be submitted to the user is submitted.
                            SCTPDataChunk nextDataChunk = _receiveDATAQueue.getChunk(translateIndextoTSN(x, rollover, minimalExaminedTSN));
                            if (nextDataChunk.getRaised() == false) {
                                if (isInCompleteMessage == false) {
                                    // A middle or ending chunk seen without its beginning in this
                                    // pass is skipped.
                                    if (nextDataChunk.getBeginning() == false) {
                                    }
                                    else {
                                        if (nextDataChunk.getEnding() == false) {
                                            isInCompleteMessage = true;
                                        }
                                        else {
                                            if (nextDataChunk.getUnordered() == true) {
                                                raiseReceivedMessage(nextDataChunk.getTSN());
                                            }
                                            else if (nextDataChunk.getStreamSequenceNumber() == _associationState.getInboundChannels()
                                                                    .getChannel(nextDataChunk.getStreamIdentifier())
                                                                    .getNextSSN())
                                            {
                                                //received a new message waiting for it
                                                raiseReceivedMessage(nextDataChunk.getTSN());
                                                _associationState.getInboundChannels()
                                                        .getChannel(nextDataChunk.getStreamIdentifier())
                                                        .setNextSSN(SCTPAuxilary.incrementSSN(_associationState.getInboundChannels()
                                                                        .getChannel(nextDataChunk.getStreamIdentifier())
                                                                        .getNextSSN()));
                                            }
                                        }
                                    }
                                }
                                else {
                                    // A beginning chunk inside an open message throws, which ends
                                    // processing of this packet before the cumulative TSN and SACK
                                    // are updated.
                                    if (nextDataChunk.getBeginning() == true) {
                                        throw new Exception("SCTP: Encountered an unfinished message");
                                    }
                                    else if (nextDataChunk.getEnding() == false) {
                                    }
                                    else {
                                        if (nextDataChunk.getUnordered() == true) {
                                            raiseReceivedMessage(nextDataChunk.getTSN());
                                        }
                                        else if (nextDataChunk.getStreamSequenceNumber() == _associationState.getInboundChannels()
                                                                .getChannel(nextDataChunk.getStreamIdentifier())
                                                                .getNextSSN())
                                        {
                                            //received a new message waiting for it
                                            raiseReceivedMessage(nextDataChunk.getTSN());
                                            _associationState.getInboundChannels()
                                                    .getChannel(nextDataChunk.getStreamIdentifier())
                                                    .setNextSSN(SCTPAuxilary.incrementSSN(_associationState.getInboundChannels()
                                                                    .getChannel(nextDataChunk.getStreamIdentifier())
                                                                    .getNextSSN()));
                                        }
                                        isInCompleteMessage = false;
                                    }
                                }
                            }
                        }
                        else {
                            // A missing TSN breaks any open message, so a message spanning a gap
                            // is not delivered yet.
                            isInCompleteMessage = false;
                        }
                    }
                    // A block still open at the end of the array ends at the last slot. In the
                    // example above, length 7 minus 2 gives end offset 5.
                    if (isInGapBlock) {
                        currentGapBlock.setGapAckBlockEnd(ArrayExtensions.getLength(gapSequence) - accumulatedContinuousGapSequenceElems);
                        gapBlocks.add(currentGapBlock);
                    }
                    // Removes delivered chunks from the front of the range, stopping at the first
                    // missing or undelivered chunk, so the queue keeps only what is still needed.
                    boolean shouldContinue = true;
                    x = 0;
                    while (shouldContinue) {
                        if (gapSequence[x]) {
                            SCTPDataChunk currentDataChunk = _receiveDATAQueue.getChunk(translateIndextoTSN(x, rollover, minimalExaminedTSN));
                            if (currentDataChunk.getRaised()) {
                                //we don't need it anymore, but it's not in the
                                // cumulative TSN region.
                                _receiveDATAQueue.remove(currentDataChunk.getTSN());
                                x++;
                                if (x < ArrayExtensions.getLength(gapSequence)) {
                                }
                                else {
                                    shouldContinue = false;
                                    break;
                                }
                            }
                            else {
                                shouldContinue = false;
                                break;
                            }
                        }
                        else {
                            shouldContinue = false;
                            break;
                        }
                    }
                    // New cumulative ACK = min + leading run - 1, wrapped past 4294967295.
                    // Example: min 101 with a run of 2 gives 102, and a run of 0 leaves it at 100.
                    // min 4294967295 with a run of 2 gives 4294967296, which wraps to 0.
                    long clusteredTSNSequence = accumulatedContinuousGapSequenceElems;
                    long cumulativeACK = minimalExaminedTSN + clusteredTSNSequence - 1;
                    if (cumulativeACK > 4294967295L) {
                        //overflow
                        cumulativeACK = cumulativeACK - 4294967295L - 1;
                    }
                    _associationState.setGreatestCumulativeTSNReceived(cumulativeACK);
                    SCTPGapAckBlock[] gapBlocksArray = gapBlocks.toArray(new SCTPGapAckBlock[]{});
                    _associationState.setSACKOnReceivedDATA(new SCTPSackChunk(_associationState.getGreatestCumulativeTSNReceived(), 4294967295L, gapBlocksArray, null));
                }
                if (newSACKReceived || numberOfDataChunksReceived > 0) {
                    synchronized (_sendLock) {
                        boolean pulseSend = false;
                        if (numberOfDataChunksReceived > 0) {
                            // When fewer than 40% of this packet's DATA chunks were new, the
                            // counter jumps straight to the trigger so a SACK goes out at once.
                            // Example: 5 chunks with 1 new gives 0.2, so a SACK is due now;
                            // otherwise the counter rises by one.
                            if ((float)numberOfNewDataChunksReceived / (float)numberOfDataChunksReceived < 0.4f) {
                                _associationState.setSACKCounter(getNewDataPacketCountTrigger());
                            }
                            else {
                                _associationState.setSACKCounter(_associationState.getSACKCounter() + 1);
                            }
                        }
                        if (newSACKReceived) {
                            _processIncomingSACK = true;
                            pulseSend = true;
                        }
                        else {
                            _processIncomingSACK = false;
                        }
                        // A counter of 2 or more makes the SACK due now and wakes the loop. A
                        // counter of exactly 1 delays it by 500 ms, so one DATA packet waits and a
                        // second one triggers an immediate SACK.
                        if (_associationState.getSACKCounter() >= getNewDataPacketCountTrigger()) {
                            _associationState.setEarliestAllowedSACKSendTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds());
                            pulseSend = true;
                        }
                        else if (_associationState.getSACKCounter() == 1 && numberOfDataChunksReceived > 0) {
                            _associationState.setEarliestAllowedSACKSendTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds() + PINGING_INTERVAL);
                            //soon,500 ms
                        }
                        if (pulseSend) {
                            _sendLock.pulse();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each pass recounts the chunks in flight, either from a newly received SACK or by scanning
     * the send queue. It then decides whether anything can go out, calls buildSCTPPacket until
     * nothing remains, and waits on _sendLock until the next SACK or retransmission is due, 500
     * ms, or a pulse. Exceptions are logged while active and the loop continues.
     */
    private void processOutgoingQueueLoop(ManagedThread self) throws Exception {
        while (_active) {
            self.loopBegin();
            try {
                _dataChunksProcessedForSending = 0;
                synchronized (_sendLock) {
                    // The window count is rebuilt from zero on every pass as the number of chunks
                    // sent but not acknowledged.
                    _associationState.setCWND(0);
                    boolean cwndIsEmptyNow = true;
                    if (_associationState.getFreshestReceivedSACK() != null && _processIncomingSACK) {
                        SCTPSackChunk newestSACK = _associationState.getFreshestReceivedSACK();
                        long cumulativeTSNACK = newestSACK.getCumulativeTSNACK();
                        SCTPGapAckBlock[] gapAckBlocks = newestSACK.getGapAckBlocks();
                        long numberOfAckBlocks = 0;
                        if (gapAckBlocks == null) {
                            numberOfAckBlocks = 0;
                        }
                        else {
                            numberOfAckBlocks = ArrayExtensions.getLength(gapAckBlocks);
                        }
                        if (_sendDATAQueue.getCount() > 0) {
                            long minimalSentTSN = _sendDATAQueue.getEarliestTSN();
                            // Every queued TSN for which compareTSNs(cumulative ACK, TSN) returns
                            // less than 2 is covered by the cumulative ACK: it is removed, and if
                            // it ends a message, that message's sender is told of success.
                            boolean isInCompleteCumulativeACK = SCTPAuxilary.compareTSNs(cumulativeTSNACK, minimalSentTSN) < 2;
                            while (isInCompleteCumulativeACK) {
                                if (_sendDATAQueue.chunkExists(minimalSentTSN)) {
                                    SCTPDataChunk currentDataChunk = _sendDATAQueue.getChunk(minimalSentTSN);
                                    if (currentDataChunk.getEnding()) {
                                        if (currentDataChunk.getSendArgs() != null) {
                                            currentDataChunk.getSendArgs().raiseSuccess(null, null);
                                        }
                                    }
                                    _sendDATAQueue.remove(minimalSentTSN);
                                }
                                minimalSentTSN = SCTPAuxilary.incrementTSN(minimalSentTSN);
                                isInCompleteCumulativeACK = SCTPAuxilary.compareTSNs(cumulativeTSNACK, minimalSentTSN) < 2;
                            }
                            // Walks the remaining chunks against the gap blocks, with
                            // refreshedCounter as the offset past the cumulative ACK. Chunks
                            // before a block are marked unacknowledged, adding to the window count
                            // if they were sent, or flagging new data if not; chunks inside a
                            // block are marked acknowledged. Example: cumulative 102, queue 103 to
                            // 107, block (2, 3) leaves 103 unacknowledged, acknowledges 104 and
                            // 105, and the loop after the blocks marks 106 and 107 unacknowledged.
                            long queueCount = _sendDATAQueue.getCount();
                            if (queueCount > 0) {
                                long refreshedCounter = 0;
                                long examinedDataChunksCount = 0;
                                boolean shouldExamineRemainingDataQueue = false;
                                for (long x = 0; x < numberOfAckBlocks; x++) {
                                    while (gapAckBlocks[(int)x].getGapAckBlockStart() > refreshedCounter + 1 && shouldExamineRemainingDataQueue == false) {
                                        if (_sendDATAQueue.chunkExists(minimalSentTSN)) {
                                            _sendDATAQueue.getChunk(minimalSentTSN).setAcked(false);
                                            if (_sendDATAQueue.getChunk(minimalSentTSN).getTransmissionTime() > 0) {
                                                _associationState.setCWND(_associationState.getCWND() + 1);
                                            }
                                            else {
                                                _newDATAAvailable = true;
                                            }
                                            minimalSentTSN = SCTPAuxilary.incrementTSN(minimalSentTSN);
                                            examinedDataChunksCount++;
                                            if (examinedDataChunksCount >= queueCount) {
                                                shouldExamineRemainingDataQueue = true;
                                            }
                                            cwndIsEmptyNow = false;
                                        }
                                        refreshedCounter++;
                                    }
                                    boolean readingUnorderedMessage = false;
                                    long firstUnorderedMessageTSN = -1;
                                    while (gapAckBlocks[(int)x].getGapAckBlockStart() <= refreshedCounter + 1 && gapAckBlocks[(int)x].getGapAckBlockEnd() >= refreshedCounter + 1 && shouldExamineRemainingDataQueue == false) {
                                        if (_sendDATAQueue.chunkExists(minimalSentTSN)) {
                                            _sendDATAQueue.getChunk(minimalSentTSN).setAcked(true);
                                            if (_sendDATAQueue.getChunk(minimalSentTSN).getUnordered()) {
                                                if (_sendDATAQueue.getChunk(minimalSentTSN).getBeginning()) {
                                                    firstUnorderedMessageTSN = minimalSentTSN;
                                                    readingUnorderedMessage = true;
                                                }
                                            }
                                            if (readingUnorderedMessage) {
                                                if (firstUnorderedMessageTSN == minimalSentTSN) {
                                                    if (_sendDATAQueue.getChunk(minimalSentTSN).getEnding()) {
                                                        readingUnorderedMessage = false;
                                                    }
                                                    else {
                                                        firstUnorderedMessageTSN = SCTPAuxilary.incrementTSN(minimalSentTSN);
                                                    }
                                                }
                                                else {
                                                    readingUnorderedMessage = false;
                                                }
                                            }
                                            minimalSentTSN = SCTPAuxilary.incrementTSN(minimalSentTSN);
                                            examinedDataChunksCount++;
                                            if (examinedDataChunksCount >= queueCount) {
                                                shouldExamineRemainingDataQueue = true;
                                            }
                                        }
                                        refreshedCounter++;
                                    }
                                }
                                // Chunks after the last gap block are all treated as
                                // unacknowledged, until queueCount chunks in total have been
                                // examined.
                                while (shouldExamineRemainingDataQueue == false) {
                                    if (_sendDATAQueue.chunkExists(minimalSentTSN)) {
                                        _sendDATAQueue.getChunk(minimalSentTSN).setAcked(false);
                                        if (_sendDATAQueue.getChunk(minimalSentTSN).getTransmissionTime() > 0) {
                                            _associationState.setCWND(_associationState.getCWND() + 1);
                                        }
                                        else {
                                            _newDATAAvailable = true;
                                        }
                                        examinedDataChunksCount++;
                                        if (examinedDataChunksCount >= queueCount) {
                                            shouldExamineRemainingDataQueue = true;
                                            cwndIsEmptyNow = false;
                                        }
                                        else {
                                            cwndIsEmptyNow = false;
                                        }
                                    }
                                    minimalSentTSN = SCTPAuxilary.incrementTSN(minimalSentTSN);
                                }
                            }
                        }
                        _processIncomingSACK = false;
                    }
                    else {
                        // Without a new SACK, every queued chunk is rescanned: those sent and
                        // unacknowledged add to the window count, and any never sent sets the
                        // new-data flag.
                        long[] sentTSNQueue = _sendDATAQueue.getTSNs();
                        for (int x = 0; x < ArrayExtensions.getLength(sentTSNQueue); x++) {
                            if (_sendDATAQueue.getChunk(sentTSNQueue[x]).getAcked() == false && _sendDATAQueue.getChunk(sentTSNQueue[x]).getTransmissionTime() > 0) {
                                _associationState.setCWND(_associationState.getCWND() + 1);
                            }
                            else if (_sendDATAQueue.getChunk(sentTSNQueue[x]).getTransmissionTime() < 0) {
                                _newDATAAvailable = true;
                            }
                        }
                        cwndIsEmptyNow = false;
                    }
                    // Retransmission mode is on once a retransmission deadline is set (not -1) and
                    // has passed.
                    _dataRetransmissionMode = _associationState.getEarliestAllowedRetransmissionTime() != -1 && _associationState.getEarliestAllowedRetransmissionTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds();
                    // Data can go out when there is new data and room in the window, or when
                    // retransmission mode is on with chunks still queued and a non-empty count of
                    // chunks in flight.
                    boolean newDataCanBeSent = _newDATAAvailable && _associationState.getCWND() < _associationState.getMaximumStaticCWND() || cwndIsEmptyNow == false && _dataRetransmissionMode && _sendDATAQueue.getCount() > 0;
                    boolean pendingControlsOrUserMessages = _sendControlChunkQueue.getCount() > 0 || newDataCanBeSent || (_associationState.getEarliestAllowedSACKSendTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds() && _associationState.getSACKCounter() > 0);
                    _newDATAAvailable = false;
                    // Sending data arms the retransmission deadline 1000 ms ahead, but only if the
                    // previous deadline has passed; -1 counts as passed, so the first send always
                    // arms it.
                    if (newDataCanBeSent && _associationState.getEarliestAllowedRetransmissionTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds()) {
                        _associationState.setEarliestAllowedRetransmissionTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds() + getT3TimerExtension());
                    }
                    if (_sendDATAQueue.getCount() > 0) {
                        // Places the cursor one before the earliest queued TSN so buildSCTPPacket
                        // starts examining from the oldest chunk.
                        _lastTSNExaminedForSending = SCTPAuxilary.decrementTSN(_sendDATAQueue.getEarliestTSN());
                    }
                    _numberOfPacketsSentSinceLastProcessorYield = 0;
                    // buildSCTPPacket decides on each call whether another packet is needed; after
                    // each packet the loop sleeps 1 ms before building the next.
                    while (pendingControlsOrUserMessages) {
                        if (_numberOfPacketsSentSinceLastProcessorYield >= 1) {
                            ManagedThread.sleep(1);
                            _numberOfPacketsSentSinceLastProcessorYield = 0;
                        }
                        pendingControlsOrUserMessages = buildSCTPPacket();
                    }
                    long currentTime = SCTPAuxilary.getCurrentTimestampInMilliSeconds();
                    // Waits until the earlier of the SACK and retransmission times, each floored
                    // at now. Example: now 1000, SACK due 1300 and retransmission due 1800 give
                    // 300 ms. If either time is already past or -1, pingUntil equals now, and the
                    // wait falls back to 500 ms.
                    long pingUntil = MathAssistant.min(MathAssistant.max(_associationState.getEarliestAllowedSACKSendTime(), currentTime), MathAssistant.max(_associationState.getEarliestAllowedRetransmissionTime(), currentTime));
                    // 500ms is the checking frequency
                    // if neither a SACK nor a retransmission is due.
                    int haltTime;
                    if (pingUntil > currentTime) {
                        haltTime = (int)(pingUntil - currentTime);
                    }
                    else {
                        haltTime = PINGING_INTERVAL;
                    }
                    if (_produceVerboseLoggingForSCTP) {
                        Log.infoFormat("SCTP: current cwnd is {0} chunks.", new String[]{LongExtensions.toString(_associationState.getCWND())});
                        Log.infoFormat("SCTP: current data queue is {0} chunks.", new String[]{IntegerExtensions.toString(_sendDATAQueue.getCount())});
                    }
                    // Paired with the pulse calls made by every method that queues work, so new
                    // work ends the wait early.
                    _sendLock.halt(haltTime);
                }
            }
            catch (Exception err) {
                // After close has cleared _active, exceptions from the last pass are not logged.
                if (_active) {
                    Log.error("Could not process outgoing SCTP queue.", err);
                }
            }
            self.loopEnd();
        }
    }

    /**
     * Delivers the message ending at messageTSN. The payload type and unordered flag come from the
     * ending chunk, and the callback gets the chunk's stream identifier. Runs on the receiving
     * thread from processIncomingSCTPPacket.
     */
    private void raiseReceivedMessage(long messageTSN) {
        long[] messageTSNs = new long[0];
        byte[] message = new byte[0];
        Holder<byte[]> messageHolder = new Holder<byte[]>(message);
        Holder<long[]> messageTSNHolder = new Holder<long[]>(messageTSNs);
        assembleMessage(messageHolder, messageTSNHolder, messageTSN);
        message = messageHolder.getValue();
        messageTSNs = messageTSNHolder.getValue();
        SCTPMessage currentMessage = new SCTPMessage(message);
        currentMessage.setPayloadType(_receiveDATAQueue.getChunk(messageTSN).getPayloadProtocolIdentifier());
        currentMessage.setUnordered(_receiveDATAQueue.getChunk(messageTSN).getUnordered());
        // The callback runs before the chunks are marked raised.
        getOnSCTPMessage().invoke(currentMessage, _receiveDATAQueue.getChunk(messageTSN).getStreamIdentifier());
        // Marking every chunk of the message raised stops it being delivered again and lets the
        // front of the receive queue be pruned.
        for (int x = 0; x < ArrayExtensions.getLength(messageTSNs); x++) {
            _receiveDATAQueue.getChunk(messageTSNs[x]).setRaised(true);
        }
    }

    /**
     * Returns true when a new cookie is accepted or a valid duplicate is acknowledged again. A
     * false result makes the caller stop examining the packet, and only a missing secret key also
     * closes the association there.
     */
    private boolean respondWithCOOKIE_ACK(SCTPCookieEchoChunk cookieEchoChunk, SCTPCommonHeader commonHeader) {
        if (_associationState.getSecretKeyForSCTPCookie() == null) {
            Log.error("SCTP: missing secret key to extract cookie.");
            return false;
        }
        byte[] stateCookie = cookieEchoChunk.getCookieBytes();
        IntegerHolder extractionResult = new IntegerHolder(0);
        // The cookie is read and checked with the association's secret key; a null result means it
        // could not be extracted.
        SCTPStateCookie receivedCookie = SCTPStateCookie.parseBytes(stateCookie, extractionResult,
        _associationState.getSecretKeyForSCTPCookie());
        if (_associationState.getState() == 1 && receivedCookie == null) {
            Log.error("SCTP: Could not extract cookie.");
            return false;
        }
        if (_associationState.getState() == 4 && receivedCookie == null) {
            return false;
        }
        SCTPAssociationState associationStateFromCookie = new SCTPAssociationState(receivedCookie);
        if (_associationState.getState() == 1) {
            // For a new association, the verification tag in the packet header must equal the tag
            // the cookie records as this endpoint's own.
            if (commonHeader.getVerificationTag() != associationStateFromCookie.getMyVerificationTag()) {
                Log.error("SCTP: Verification flag in incoming cookie does not match declared verification flag.");
                return false;
            }
        }
        else if (_associationState.getState() == 4) {
            // In ESTABLISHED, a cookie whose two tags both match the current association is a
            // repeat of the handshake, so only a new COOKIE_ACK is queued; a mismatch is
            // discarded.
            boolean isDuplicateCookieEcho = _associationState.getPeerVerificationTag() == associationStateFromCookie.getPeerVerificationTag() && _associationState.getMyVerificationTag() == associationStateFromCookie.getMyVerificationTag();
            if (isDuplicateCookieEcho) {
                if (_produceVerboseLoggingForSCTP) {
                    Log.debugFormat("SCTP: Received a valid duplicate COOKIE_ECHO. Re-sending COOKIE_ACK at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                }
                else {
                    Log.debug("SCTP: Received a valid duplicate COOKIE_ECHO. Re-sending COOKIE_ACK.");
                }
                SCTPCookieAckChunk cookieAckChunk = new SCTPCookieAckChunk();
                synchronized (_sendLock) {
                    _sendControlChunkQueue.enqueue(cookieAckChunk);
                    _sendLock.pulse();
                }
                return true;
            }
            else {
                Log.error("SCTP: Verification tag mismatch on a duplicate COOKIE_ECHO. Discarding packet.");
                // ignoring.
                return false;
            }
        }
        long cookieTimestamp = receivedCookie.getTimestamp();
        // A cookie older than 12000 ms is stale. Example: a cookie made at 10000 and checked at
        // 23000 has 22000 < 23000, so an ERROR chunk reporting 1000 ms of staleness is queued and
        // false is returned.
        if (cookieTimestamp + STALECOOKIE_LIFETIME < SCTPAuxilary.getCurrentTimestampInMilliSeconds()) {
            NullableLong staleness = new NullableLong(SCTPAuxilary.getCurrentTimestampInMilliSeconds() - (cookieTimestamp + STALECOOKIE_LIFETIME));
            SCTPStaleCookieError errorCause = new SCTPStaleCookieError(staleness);
            SCTPErrorCause[] error = new SCTPErrorCause[] { errorCause };
            SCTPErrorChunk errorChunk = new SCTPErrorChunk(error);
            synchronized (_sendLock) {
                _sendControlChunkQueue.enqueue(errorChunk);
                Log.error("SCTP: Stale cookie at initiation stage.");
                _sendLock.pulse();
                return false;
            }
        }
        synchronized (_sendLock) {
            // State from the cookie is imported before moving to ESTABLISHED, so DATA bundled
            // after the COOKIE_ECHO in the same packet is judged against the imported TSNs.
            _associationState.importSCTPAssociationStateArgsParameters(associationStateFromCookie);
            setAssociationEstablished();
            if (_produceVerboseLoggingForSCTP) {
                Log.debugFormat("SCTP: sending COOKIE_ACK at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
            }
            else {
                Log.debug("SCTP: sending COOKIE_ACK.");
            }
            SCTPCookieAckChunk cookieAckChunk = new SCTPCookieAckChunk();
            _sendControlChunkQueue.enqueue(cookieAckChunk);
            _sendLock.pulse();
        }
        return true;
    }

    /**
     * Moves from COOKIE_WAIT to COOKIE_ECHOED, entirely under _sendLock. A missing cookie, a zero
     * initiate tag, or zero usable outbound channels closes the association instead.
     */
    private void respondWithCOOKIE_ECHO(SCTPInitAckChunk initAck) throws Exception {
        synchronized (_sendLock) {
            SCTPStateCookieChunkParameter dataCookie = initAck.getStateCookieChunk();
            byte[] stateCookie = dataCookie.getStateCookieBytes();
            // No cookie to reflect means the handshake cannot go on, so the association is closed.
            if (stateCookie == null) {
                Log.error("SCTP: init ack does not contain properly reflected cookie.");
                setToClosedOnFailure();
            }
            else {
                SCTPCookieEchoChunk cookieEchoChunk = new SCTPCookieEchoChunk(stateCookie);
                // The COOKIE_ECHO gets the same retry loop as the INIT; the INIT's loop ends
                // because the state changes to COOKIE_ECHOED below.
                cookieEchoChunk.setTimeoutTimerThread(new SingleAction<ManagedThread>() {
                    @Override
                    public void invoke(ManagedThread self) {
                        try {
                            initT1Loop(self);
                        }
                        catch (Exception err) {
                        }
                    }
                });
                // A zero initiate tag is rejected, since the tag is used as the peer's
                // verification tag on every later packet.
                if (initAck.getInitiateTag() == 0) {
                    Log.error("SCTP: initiate tag is 0. Aborting association establishment.");
                    setToClosedOnFailure();
                }
                else {
                    _associationState.setPeerVerificationTag(initAck.getInitiateTag());
                    _associationState.setPeerRWND(initAck.getA_RWND());
                    int initAckMIS = initAck.getMIS();
                    //adjusting the number of outbound channels.
                    if (initAckMIS < _associationState.getOutboundChannels().getCount()) {
                        _associationState.setOutboundChannels(new SCTPChannels(initAckMIS));
                    }
                    if (_associationState.getOutboundChannels().getCount() == 0) {
                        Log.error("SCTP: The number of outbound channels must be a positive value.");
                        setToClosedOnFailure();
                    }
                    else {
                        if (initAck.getAuthenticatedChunksParameters() != null) {
                            if (initAck.getAuthenticatedChunksParameters().getSCTPAuthenticatedChunksSupportedByThisEndpoint()) {
                                Log.debug("Remote party supports optional SCTP authenticated chunks feature, which is not yet supported by this party. Authenticated chunks feature will be disabled in this association");
                            }
                        }
                        if (initAck.getSCTPPartialReliabilityParameters() != null) {
                            if (initAck.getSCTPPartialReliabilityParameters().getSCTPPartialReliabilitySupportedByThisEndpoint()) {
                                Log.debug("Remote party supports optional SCTP partial reliability feature, which is not yet supported by this party. Partial reliability feature will be disabled in this association");
                            }
                        }
                        if (initAck.getSCTPDynamicAddressReconfigurationParameters() != null) {
                            if (initAck.getSCTPDynamicAddressReconfigurationParameters().getSCTPDynamicAddressReconfigurationSupportedByThisEndpoint()) {
                                Log.debug("Remote party supports optional SCTP address reconfiguration feature, which is not yet supported by this party. Address reconfiguration feature will be disabled in this association");
                            }
                        }
                        // The greatest received TSN is set to one below the peer's initial TSN, so
                        // the first DATA chunk carrying that initial TSN lands just past the
                        // cumulative TSN.
                        _associationState.setGreatestReceivedTSN(SCTPAuxilary.decrementTSN(initAck.getITSN()));
                        _associationState.setGreatestCumulativeTSNReceived(_associationState.getGreatestReceivedTSN());
                        _associationState.setState(3);
                        // The COOKIE_ECHO starts with a retry budget of 6000.
                        _associationState.setInitRetransmitsRemaining(6000);
                        if (_produceVerboseLoggingForSCTP) {
                            Log.debugFormat("SCTP: sending COOKIE_ECHO at {0} and moving into the COOKIE_ECHOED state.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                        }
                        else {
                            Log.debug("SCTP: sending COOKIE_ECHO and moving into the COOKIE_ECHOED state.");
                        }
                        _sendControlChunkQueue.enqueue(cookieEchoChunk);
                        // Unrecognized INIT_ACK parameters are held in one ERROR chunk, which
                        // buildSCTPPacket bundles with the COOKIE_ECHO when both fit.
                        SCTPGenericChunkParameter[] unrecognizedParameters = initAck.getUnrecognizedParametersThatNeedToBeReportedBackToSender();
                        if (unrecognizedParameters != null && ArrayExtensions.getLength(unrecognizedParameters) > 0) {
                            SCTPUnrecognizedParameters errorCause = new SCTPUnrecognizedParameters(unrecognizedParameters);
                            SCTPErrorCause[] error = new SCTPErrorCause[] { errorCause };
                            _errorToCombineWithCookieEcho = new SCTPErrorChunk(error);
                        }
                        _sendLock.pulse();
                    }
                }
            }
        }
    }

    /**
     * Answers an INIT while staying CLOSED. The negotiated values go into a state cookie inside
     * the INIT_ACK, and respondWithCOOKIE_ACK reads them back when the peer returns the cookie, so
     * no association state is changed here.
     */
    private void respondWithINIT_ACK(SCTPInitChunk initChunk) throws Exception {
        long peerVerificationTag = MathAssistant.max(1L, ((long)(LockedRandomizer.nextDouble() * (double)(4294967295L))));
        long initTag = initChunk.getInitiateTag();
        long a_RWND = initChunk.getA_RWND();
        int MIS = initChunk.getMIS();
        int myChannelsNumber = _associationState.getOutboundChannels().getCount();
        // The stream count offered back is capped at this endpoint's outbound channel count.
        // Example: a peer MIS of 16 against 8 outbound channels gives 8; a result of 0 closes the
        // association.
        if (MIS >= myChannelsNumber) {
            MIS = myChannelsNumber;
        }
        if (MIS == 0) {
            Log.error("SCTP: The number of outbound channels must be a positive value.");
            setToClosedOnFailure();
        }
        else {
            long nextTSN = initChunk.getITSN();
            if (initChunk.getAuthenticatedChunksParameters() != null) {
                if (initChunk.getAuthenticatedChunksParameters().getSCTPAuthenticatedChunksSupportedByThisEndpoint()) {
                    Log.debug("Remote party supports optional SCTP authenticated chunks feature, which is not yet supported by this party. Authenticated chunks feature will be disabled in this association");
                }
            }
            if (initChunk.getSCTPPartialReliabilityParameters() != null) {
                if (initChunk.getSCTPPartialReliabilityParameters().getSCTPPartialReliabilitySupportedByThisEndpoint()) {
                    Log.debug("Remote party supports optional SCTP partial reliability feature, which is not yet supported by this party. Partial reliability feature will be disabled in this association");
                }
            }
            if (initChunk.getSCTPDynamicAddressReconfigurationParameters() != null) {
                if (initChunk.getSCTPDynamicAddressReconfigurationParameters().getSCTPDynamicAddressReconfigurationSupportedByThisEndpoint()) {
                    Log.debug("Remote party supports optional SCTP address reconfiguration feature, which is not yet supported by this party. Address reconfiguration feature will be disabled in this association");
                }
            }
            SCTPUnrecognizedParameterChunkParameter parameterWrapper = null;
            if (initChunk.getUnrecognizedParametersThatNeedToBeReportedBackToSender() != null && ArrayExtensions.getLength(initChunk.getUnrecognizedParametersThatNeedToBeReportedBackToSender()) > 0) {
                parameterWrapper = new SCTPUnrecognizedParameterChunkParameter(initChunk.getUnrecognizedParametersThatNeedToBeReportedBackToSender());
            }
            // The cookie context records the new tag, the peer's tag and window, one below the
            // peer's initial TSN, and the agreed stream count, and is protected with the
            // association's secret key; a null cookie closes the association.
            SCTPAssociationState cookieParametersContext = new SCTPAssociationState(peerVerificationTag, initTag, a_RWND, SCTPAuxilary.decrementTSN(nextTSN), MIS, _associationState.getSecretKeyForSCTPCookie());
            SCTPStateCookie newCookie = cookieParametersContext.getNewCookie();
            if (newCookie == null) {
                Log.error("SCTP: could not prepare cookie. Shutting down.");
                setToClosedOnFailure();
            }
            else {
                SCTPStateCookieChunkParameter reflectedCookie = new SCTPStateCookieChunkParameter(newCookie);
                // The same random value is passed as the first and fifth arguments, matching how
                // initiate passes its tag and an initial TSN set equal to that tag.
                SCTPInitAckChunk sctpInitAckChunk = new SCTPInitAckChunk(peerVerificationTag, _associationState.getARWND(), MIS, _associationState.getInboundChannels().getCount(), peerVerificationTag, reflectedCookie, null, null, parameterWrapper);
                synchronized (_sendLock) {
                    _sendControlChunkQueue.enqueue(sctpInitAckChunk);
                    if (_produceVerboseLoggingForSCTP) {
                        Log.debugFormat("SCTP: Responding with INIT_ACK at {0}. Remaining in CLOSED state.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                    }
                    else {
                        Log.debug("SCTP: Responding with INIT_ACK. Remaining in CLOSED state.");
                    }
                    _sendLock.pulse();
                }
            }
        }
    }

    /**
     * Queues one message. A null or empty payload throws, and a state other than ESTABLISHED fails
     * the send args instead of throwing.
     */
    public void sendData(SendSCTPArgs args) throws Exception {
        if (args.getMessage() == null || args.getMessage().getPayload() == null || ArrayExtensions.getLength(args.getMessage().getPayload()) == 0) {
            throw new Exception("SCTP payload cannot be null or empty.");
        }
        byte[] data = args.getMessage().getPayload();
        boolean isUnordered = args.getMessage().getUnordered();
        int channelId = args.getChannelIndex();
        long payloadType = args.getMessage().getPayloadType();
        synchronized (_sendLock) {
            // Outside ESTABLISHED the failure goes through the send args, and the loop is still
            // pulsed.
            if (_associationState.getState() != 4) {
                args.raiseFailure(null, null, new Exception("SCTP: Communication is only allowed in the Established state."));
                _sendLock.pulse();
            }
            else {
                ByteCollection dataCollection = new ByteCollection(data);
                if (dataCollection.getCount() > 16384) {
                    Log.warn("Sending messages in excess of 16 KB over connections managed by SCTP may have adverse consequences. Consider partitioning longer messages into smaller chunks and sending these chunks separately.");
                }
                // Payloads are split into pieces of at most 950 bytes. Example: 2000 bytes become
                // 950, 950 and 100 on consecutive TSNs; the first is marked as beginning and the
                // last as ending, and a 950-byte payload becomes one chunk marked as both.
                int individualFragmentLength = MathAssistant.min(dataCollection.getCount(), 950);
                int fragmentOffset = 0;
                boolean shouldContinue = true;
                boolean isFirstMessageSegment = true;
                while (shouldContinue) {
                    // The fragment that reaches the end of the payload is marked last; because
                    // empty payloads were rejected, this point is always reached.
                    if (individualFragmentLength == dataCollection.getCount() - fragmentOffset) {
                        shouldContinue = false;
                        //last fragment
                    }
                    if (_produceVerboseLoggingForSCTP) {
                        Log.debugFormat("Adding a new DATA chunk with TSN {0} to the outgoing queue at {1}.", new String[]{LongExtensions.toString(_associationState.getNextTSNToSend()), LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
                    }
                    SCTPDataChunk newDataChunk = new SCTPDataChunk(isUnordered, isFirstMessageSegment, !shouldContinue, _associationState.getNextTSNToSend(), channelId, _associationState.getOutboundChannels().getChannel(channelId).getNextSSN(), payloadType, dataCollection.getRange(fragmentOffset, individualFragmentLength));
                    // Every fragment carries the same send args, but close and SACK handling
                    // report success or failure only through the ending chunk, so each message is
                    // reported once.
                    newDataChunk.setSendArgs(args);
                    newDataChunk.setAcked(false);
                    _sendDATAQueue.add(newDataChunk);
                    fragmentOffset += individualFragmentLength;
                    individualFragmentLength = MathAssistant.min(dataCollection.getCount() - fragmentOffset, 950);
                    _associationState.setNextTSNToSend(SCTPAuxilary.incrementTSN(_associationState.getNextTSNToSend()));
                    isFirstMessageSegment = false;
                }
                // All fragments share one stream sequence number, and it advances once per ordered
                // message; unordered messages leave it unchanged.
                if (isUnordered == false) {
                    _associationState.getOutboundChannels().getChannel(channelId).setNextSSN(SCTPAuxilary.incrementSSN(_associationState.getOutboundChannels().getChannel(channelId).getNextSSN()));
                    // do NOT increment ssn for unordered messages
                }
                // The flag tells the next outgoing pass that unsent chunks exist; the pulse starts
                // that pass now.
                _newDATAAvailable = true;
                _sendLock.pulse();
            }
        }
    }

    /**
     * Serializes the packet and hands it to the component for DTLS encryption and sending.
     */
    private void sendSCTP(SCTPPacket sctpPacketToSend) throws Exception {
        if (getComponent() != null) {
            if (_produceVerboseLoggingForSCTP) {
                Log.debugFormat("SCTP Manager passing an SCTP packet to Ice Component to encrypt and send to peer at {0}", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
            }
            getComponent().encryptAndSendWithDTLS(sctpPacketToSend.getBytes());
        }
        else {
            // A missing component is an error only before close; once shutdown has begun, packets
            // are dropped.
            if (_shutdownInitated == false) {
                throw new Exception("Component not available");
            }
        }
    }

    /**
     * Both callers hold _sendLock, so the success callback runs under that lock.
     */
    private void setAssociationEstablished() {
        if (_produceVerboseLoggingForSCTP) {
            Log.debugFormat("SCTP: Moving into the ESTABLISHED state at {0}.", new String[]{LongExtensions.toString(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
        }
        else {
            Log.debug("SCTP: Moving into the ESTABLISHED state.");
        }
        _associationState.setState(4);
        if (_associationState.getOnAssociationInitiationSuccess() != null) {
            _associationState.getOnAssociationInitiationSuccess().invoke();
        }
    }

    public void setComponent(ICEComponent component) {
        _component = component;
    }

    void setOnSCTPMessage(DoubleAction<SCTPMessage, Integer> value) {
        _onSCTPMessage = value;
    }

    /**
     * Used for handshake failures: close stops the outgoing loop, fails pending sends and clears
     * the component, then the state is reset and the failure callback is invoked.
     */
    private void setToClosedOnFailure() throws Exception {
        Log.debug("SCTP: Failure occurred. Proceeding to Close the SCTP Association.");
        close();
        // The reset comes after close so that close can still read the send queue and state before
        // they are cleared.
        _associationState.resetAssociationState();
        if (_associationState.getOnAssociationInitiationFailure() != null) {
            _associationState.getOnAssociationInitiationFailure().invoke();
        }
    }

    /**
     * Number of DATA-bearing packets after which a SACK is sent at once instead of after the 500
     * ms delay.
     */
    private int getNewDataPacketCountTrigger() {
        return 2;
    }

    /**
     * Milliseconds added to the current time when the retransmission deadline is armed.
     */
    private int getT3TimerExtension() {
        return 1000;
    }

    /**
     * Inverse of the index mapping used in gap analysis: index 0 is minimalExaminedTSN, and with
     * wraparound the result is folded back into the 32-bit range.
     */
    private long translateIndextoTSN(int index, boolean rollover, long minimalExaminedTSN) {
        if (rollover == false) {
            return minimalExaminedTSN + index;
        }
        else {
            // Example: min 4294967294 and index 2 give 4294967296, which folds to 0.
            long checkRollover = minimalExaminedTSN + index;
            if (checkRollover <= 4294967295L) {
                return checkRollover;
            }
            else {
                return checkRollover - 4294967295L - 1;
            }
        }
    }
}
