/*
 * Runs a singleton video session with one remote device on Android. setCamState is the entry
 * point: leaving state 0 calls start, which fetches session parameters over HTTP on a background
 * task, then builds signalling, local media, audio and video streams and a conference in that
 * order, each step inside the previous step's success callback. A 30-second timer ends the attempt
 * unless a remote video view arrives first. stop and reset tear everything down through reSetCam.
 * The remaining methods mute or unmute local video and grab one remote frame as a Bitmap.
 */
package fm.android.conference.webrtc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import aopus.OpusCodec;
import aopus.OpusEchoCanceller;

import avp8.Vp8Codec;

import com.google.gson.Gson;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.WebRtcPara;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;

import fm.AndroidLogProvider;
import fm.DoubleAction;
import fm.EmptyFunction;
import fm.Log;
import fm.LogLevel;
import fm.SingleAction;
import fm.icelink.Certificate;
import fm.icelink.Conference;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkInitArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.webrtc.AudioCodec;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.DefaultProviders;
import fm.icelink.webrtc.LinkExtensions;
import fm.icelink.webrtc.MediaStream;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoFrameCapturedArgs;
import fm.icelink.webrtc.VideoStream;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class App {
    /**
     * Handlers are kept in fields so that reSetCam can pass the same instances to the remove
     * methods that were passed to the add methods in start.
     */
    private SingleAction<LinkInitArgs> logLinkInitEvent = new SingleAction<LinkInitArgs>() {
        @Override
        public void invoke(LinkInitArgs args) { logLinkInit(args); }
    };
    private SingleAction<LinkUpArgs> logLinkUpEvent = new SingleAction<LinkUpArgs>() {
        @Override
        public void invoke(LinkUpArgs args) { logLinkUp(args); }
    };
    private SingleAction<LinkDownArgs> logLinkDownEvent = new SingleAction<LinkDownArgs>() {
        @Override
        public void invoke(LinkDownArgs args) { logLinkDown(args); }
    };
    private SingleAction<StreamLinkInitArgs> addRemoteVideoControlEvent = new SingleAction<StreamLinkInitArgs>() {
        @Override
        public void invoke(StreamLinkInitArgs args) { addRemoteVideoControl(args); }
    };
    private SingleAction<StreamLinkDownArgs> removeRemoteVideoControlEvent = new SingleAction<StreamLinkDownArgs>() {
        @Override
        public void invoke(StreamLinkDownArgs args) { removeRemoteVideoControl(args); }
    };

    /**
     * Generated once in the constructor and set as the DTLS certificate on every conference that
     * start builds.
     */
    private Certificate certificate;
    private Conference conference;
    private LocalMedia localMedia;
    private Signalling signalling;
    private AudioStream audioStream;
    private VideoStream videoStream;
    private boolean enableEchoCancellation = true;
    private OpusEchoCanceller opusEchoCanceller = null;
    /**
     * Used both when registering the opus codec and when creating the echo canceller, so the two
     * agree on rate and channel count.
     */
    private int opusClockRate = 48000;
    private int opusChannels = 2;

    private App() throws Exception
    {
        Log.setProvider(new AndroidLogProvider(LogLevel.Info));

        VideoStream.registerCodec("VP8", new EmptyFunction<VideoCodec>() {
            public VideoCodec invoke() {
                return new Vp8Codec();
            }
        }, true);

        // The factory reads opusEchoCanceller when a codec is created, not at registration, so
        // codecs pick up whichever canceller start has built by then.
        AudioStream.registerCodec("opus", opusClockRate, opusChannels, new EmptyFunction<AudioCodec>() {
            public AudioCodec invoke() {
                if (enableEchoCancellation) {
                    return new OpusCodec(opusEchoCanceller);
                } else {
                    return new OpusCodec();
                }
            }
        }, true);

        certificate = fm.icelink.Certificate.generateCertificate();
    }

    private static App app=null;
    /**
     * Synchronized so that concurrent first calls create only one App, and with it only one codec
     * registration and certificate.
     */
    public static synchronized App getInstance() throws Exception {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    /**
     * UI callbacks set by the caller. stateChangeCaller receives the new state as a string,
     * errCaller the error text, and completeCaller and startCaller an empty string.
     */
    public SingleAction<String> errCaller,completeCaller,stateChangeCaller,startCaller;
    public LoginInfo curDev;
    public ViewGroup container;
    public Activity runUI;
    public int getCurState() {
        return curState;
    }


    /**
     * 0 means stopped, 1 means local video and audio muted ("single"), and 2 means local video and
     * audio sent ("both").
     */
    int curState=0;

    WebRtcPara webRtcPara;
    AppParameter appPara=new AppParameter();
    HttpUtil httpUtil=new HttpUtil(); Gson gson=new Gson();

    /**
     * Drops callbacks and UI references, cancels a pending start and tears down media, back to
     * state 0, without calling errCaller or stateChangeCaller.
     */
    public void reset() {
        errCaller=null;completeCaller=null;
        stateChangeCaller=null;startCaller=null;
        curDev=null;container=null;
        runUI=null;appPara=new AppParameter();
        // curState is set to 0 directly rather than through stop, so neither stateChangeCaller nor
        // errCaller fire, and they have just been cleared anyway.
        completeSign=true;isStarting=false;curState=0;
        if(curSAT!=null){
            curSAT.cancel(true); curSAT=null;
        }
        if(outTimer!=null){
            outTimer.cancel();       outTimer=null;
        }
        reSetCam();
    }


    /**
     * False from start until a remote video view is added or the session stops; MyTask reads it to
     * decide on a timeout.
     */
    boolean completeSign=true;
    StartAsyncTask curSAT=null;
    Timer outTimer;
    /**
     * Returns the resulting state. From 0 a request for 1 or 2 runs start with the matching mute
     * mode. Between 1 and 2 it toggles mute directly, except when a start launched in the opposite
     * mode is still running, where no toggle is made. For example, 2 then 1 while isStarting is
     * true leaves the local media alone and only records state 1.
     */
    public synchronized int setCamState(int state){
        switch (state){
            case 0:
                stop(null);
                break;
            case 1:
                if(curState==1) break;
                if(curState==0) start(true);
                else if(curState!=2 || !isStarting) toSingleVideo();
                curState=1;
                break;
            case 2:
                if(curState==2) break;
                if(curState==0) start(false);
                else if(curState!=1 || !isStarting) toBothVideo();
                curState=2;
                break;
        }
        // State 0 is not reported here because stop already reports it.
        if(stateChangeCaller!=null && curState!=0) stateChangeCaller.invoke(""+curState);
        return curState;
    }

    boolean isStarting=false;
    /**
     * isStarting is cleared at the end of onFinish, which runs once local media start has been
     * requested, not when the conference is attached.
     */
    synchronized void start(final boolean isSingle){
        isStarting=true;
        if(startCaller!=null) startCaller.invoke("");
        completeSign=false;
        if(outTimer!=null){outTimer.cancel();outTimer=null;}
        outTimer=new Timer();
        // First check after 30 s, then every 30 s until MyTask or a completed link cancels the
        // timer.
        outTimer.schedule(new MyTask(), 30000,30000);
        curSAT=new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
            @Override
            public Object onExecute(Object... params) throws Exception {
                // The request body is JSON with the app token and the device's OpenID. A non-zero
                // error code from errAnalysis is thrown and routed to onException, which stops
                // with that message.
                Hashtable ht=new Hashtable();
                ht.put("Token", PtouchApplication.Token);
                ht.put("OpenID",curDev.getOpenID());
                String ret=httpUtil.safetySendPost(appPara.INTERACT_URL,gson.toJson(ht));
                ErrCodeInfo eci=HttpUtil.errAnalysis(ret);
                if(eci.getErrCode()!=0) throw new Exception(eci.toString());
                webRtcPara=gson.fromJson(ret,WebRtcPara.class);
                return null;
            }

            @Override
            public void onException(String errMsg) {
                stop(errMsg);
            }
            @Override
            public void onFinish(Object o) {
                // Clears any media left from an earlier session before new objects are assigned to
                // the same fields.
                reSetCam();
                try {
                    signalling = new Signalling(webRtcPara.getWebsync());
                    signalling.start(new SingleAction<String>() {
                        @Override
                        public void invoke(String error) {
                            if(error!=null) stop("netErr");
                        }
                    });
                    // Returns without building media when signalling is not linked after start;
                    // the signalling callback is then responsible for calling stop.
                    if(!signalling.getIsLink()) return;
                    DefaultProviders.setAndroidContext(runUI);
                    localMedia = new LocalMedia();
                    localMedia.start(container, new SingleAction<String>() {
                        @Override
                        public void invoke(String error) {
                            if(error == null) {
                                try{
                                    // Checked again because the link can drop while local media is
                                    // starting.
                                    if(!signalling.getIsLink()) return;
                                    // Mutes local video before the streams are built from the
                                    // local media stream, so a single-mode start never sends
                                    // video.
                                    if(isSingle) toSingleVideo();
                                    audioStream = new AudioStream(localMedia.getLocalMediaStream());
                                    videoStream = new VideoStream(localMedia.getLocalMediaStream());
                                    videoStream.addOnLinkInit(addRemoteVideoControlEvent);
                                    videoStream.addOnLinkDown(removeRemoteVideoControlEvent);
                                    conference = new Conference(webRtcPara.getServerAddr(), new Stream[]{audioStream, videoStream});
                                    conference.setDtlsCertificate(certificate);
                                    conference.setRelayUsername(webRtcPara.getRelayUserName());
                                    conference.setRelayPassword(webRtcPara.getRelayPassword());
                                    conference.addOnLinkInit(logLinkInitEvent);
                                    conference.addOnLinkUp(logLinkUpEvent);
                                    conference.addOnLinkDown(logLinkDownEvent);
                                    if (enableEchoCancellation) {
                                        // Created before attach so that opus codecs built for the
                                        // new links receive this canceller through the registered
                                        // factory.
                                        opusEchoCanceller = new OpusEchoCanceller(opusClockRate, opusChannels);
                                        opusEchoCanceller.start();
                                    }
                                    signalling.attach(conference, webRtcPara.getSessionID(), new SingleAction<String>() {
                                                @Override
                                                public void invoke(String error) {
                                                    if(error==null) return;
                                                    stop(error);
                                                }
                                            }
                                    );
                                }catch(Exception e){
                                    stop("Start conference is error\r\n" + e.getMessage()); return;
                                }
                            } else { stop("LocalMedia create error\r\n" + error);return;}
                        }
                    });
                }catch (Exception ex){
                    stop("Start is error\r\n" + ex.getMessage());
                }
                isStarting=false;
            }
        });
        curSAT.executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * Each teardown sits in its own try so that a failure in one does not skip the rest: the echo
     * canceller, conference and stream handlers are released first, then local media, then
     * signalling.
     */
    synchronized void reSetCam(){
        try {
            if(opusEchoCanceller != null && enableEchoCancellation){
                opusEchoCanceller.stop(); opusEchoCanceller = null;
            }
            if(conference!=null){
                conference.removeOnLinkInit(logLinkInitEvent);
                conference.removeOnLinkUp(logLinkUpEvent);
                conference.removeOnLinkDown(logLinkDownEvent);
                conference = null;
            }
            if(videoStream!=null){
                videoStream.removeOnLinkInit(addRemoteVideoControlEvent);
                videoStream.removeOnLinkDown(removeRemoteVideoControlEvent);
                videoStream = null;
            }
            audioStream = null;
        }catch(Exception e){}
        try {
            if(localMedia!=null){
                localMedia.stop(null);localMedia=null;
            }
        }catch(Exception e){}
        try {
            if(signalling!=null){
                signalling.stop(null); signalling=null;
            }
        }catch(Exception e){}
    }
    /**
     * Order matters: state and timers are cleared and media is torn down before listeners are
     * told, so a callback that calls setCamState sees state 0. errMsg is null when called from
     * setCamState(0).
     */
    synchronized void stop(String errMsg){
        curState=0;
        completeSign=true;isStarting=false;
        if(curSAT!=null){
            curSAT.cancel(true); curSAT=null;
        }
        if(outTimer!=null){outTimer.cancel();outTimer=null;}
        reSetCam();
        if(stateChangeCaller!=null)stateChangeCaller.invoke(""+curState);
        if(errCaller!=null) errCaller.invoke(errMsg);
    }
    /**
     * Audio mute is toggled only together with video mute, so the two stay paired; when video is
     * already muted nothing is toggled. The local preview is hidden as well.
     */
    void toSingleVideo(){
        if(localMedia==null||localMedia.getLocalMediaStream()==null) return;
        if(!localMedia.localMediaStream.getVideoIsMuted()){
            localMedia.localMediaStream.toggleVideoMute();
            localMedia.localMediaStream.toggleAudioMute();
        }
        if(!localMedia.localMediaStream.getVideoPreviewIsMuted()){
            localMedia.localMediaStream.toggleVideoPreviewMute();
        }
    }

    /**
     * Mirror of toSingleVideo: unmutes video and toggles audio together, then shows the preview.
     */
    void toBothVideo(){
        if(localMedia==null||localMedia.getLocalMediaStream()==null) return;
        if(localMedia.localMediaStream.getVideoIsMuted()){
            localMedia.localMediaStream.toggleVideoMute();
            localMedia.localMediaStream.toggleAudioMute();
        }
        if(localMedia.localMediaStream.getVideoPreviewIsMuted()){
            localMedia.localMediaStream.toggleVideoPreviewMute();
        }
    }

    private class RGB{
        public int b;
        public int g;
        public int r;
    }
    /**
     * Y is read as 0–255 and U and V are centred on 128. Example: Y=128, U=128, V=255 gives v=127,
     * r=128+1.4075*127≈306, clamped to 255, g≈128−91=36, b=128.
     */
    private RGB yuvTorgb(byte yt, byte ut,byte vt){
        RGB rgb=new RGB();
        double y=yt&0xff,u=(ut&0xff)-128,v=(vt&0xff)-128;
        rgb.r=(int)(y+1.4075*v);
        rgb.g=(int)(y-(0.3455*u)-(0.7169*v));
        rgb.b=(int)(y+(1.779*u));
        rgb.r=rgb.r<0?0:(rgb.r>255)?255:rgb.r;
        rgb.g=rgb.g<0?0:(rgb.g>255)?255:rgb.g;
        rgb.b=rgb.b<0?0:(rgb.b>255)?255:rgb.b;
        return  rgb;
    }

    /**
     * Expects an I420 buffer: a full Y plane, then U and V planes of a quarter size each. Every
     * 2×2 pixel block shares one U and one V sample. For width 4 and height 2 the U plane is at
     * 8–9 and V at 10–11, and pixel (3,1) reads Y[7], U[9] and V[11]. Output is one opaque ARGB
     * int per pixel.
     */
    public int[] I420ToRGB24(byte[] data, int width, int height){
        int ySize=width*height;
        int vPlaneOff=ySize/4+ySize;
        int[] rgb24=new int[ySize];
        int index=0;
        for(int y=0;y<height;y++){
            int yOff=y*width;
            int uvPerLineSize=width/2;
            int uvLineSize=y/2*uvPerLineSize;
            int uOff=ySize+uvLineSize;
            int vOff=vPlaneOff+uvLineSize;
            for(int x=0;x<width;x++){
                index=yOff+x;
                RGB rgb=yuvTorgb(data[index],data[(uOff+x/2)],data[vOff+x/2]);
                rgb24[index]=0xff000000|(rgb.r<<16)|(rgb.g<<8)|(rgb.b);
            }
        }
        return rgb24;
    }

    /**
     * Captures from the device peer recorded in the session parameters; returns null before any
     * session parameters exist.
     */
    public Bitmap StartCut()
    {
        return StartCut(webRtcPara==null?null:webRtcPara.getDevPeerID());
    }

    /**
     * Blocks the calling thread while the capture handler fills bm on a media thread. Returns null
     * when there is no conference, local media or remote stream for peerId, or when no frame
     * arrives in time.
     */
    public Bitmap StartCut(String peerId)
    {
        bm=null;
        MediaStream remoteStream= conference==null?null:LinkExtensions.getRemoteStream(conference.getLink(peerId));
        if(localMedia==null||localMedia.localMediaStream==null || remoteStream==null)
            return null;
        removeVideoCapturedEvent = remoteStream.addOnVideoCaptured(new DoubleAction<MediaStream, VideoFrameCapturedArgs>() {
            @Override
            public void invoke(MediaStream stream, VideoFrameCapturedArgs args)
            {
                super.invoke(stream,args);
                // A call after a frame has been captured only unregisters the handler, so frames
                // are converted at most until bm is set.
                if (bm != null) {
                    stream.removeOnVideoCaptured(removeVideoCapturedEvent);
                    return;
                }
                byte[] frameBuffer = args.getBuffer().getPlane().getData();
                int[] rgbFrameBuffer = I420ToRGB24(frameBuffer, stream.getVideoWidth(), stream.getVideoHeight());
                bm= Bitmap.createBitmap(rgbFrameBuffer,stream.getVideoWidth(),stream.getVideoHeight(), Bitmap.Config.ARGB_8888);
                Log.error(bm+"");
            }
        });
        remoteStream.addOnVideoCaptured(removeVideoCapturedEvent);
        // wait up to 2.5 s for a captured frame
        int waitTime=0;
        // Polls in 500 ms steps, five at most, so the result can be up to 500 ms later than the
        // frame.
        while(bm==null && waitTime<2500){
            try{
                Thread.sleep(500);
                waitTime+=500;
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
        return bm;
    }

    private DoubleAction<MediaStream, VideoFrameCapturedArgs> removeVideoCapturedEvent = new DoubleAction<MediaStream, VideoFrameCapturedArgs>();
    /**
     * Written by the capture handler and read by the polling loop in StartCut; reset to null at
     * the start of each capture.
     */
    public Bitmap bm = null;

    /**
     * Each of these three methods does nothing when local media or its stream does not exist.
     */
    public void useNextVideoDevice() {
        if(localMedia==null||localMedia.getLocalMediaStream()==null) return;
        localMedia.getLocalMediaStream().useNextVideoDevice();
    }


    public void pauseLocalVideo() {
        if(localMedia==null||localMedia.getLocalMediaStream()==null) return;
        localMedia.getLocalMediaStream().pauseVideo();
    }

    public void resumeLocalVideo() {
        if(localMedia==null||localMedia.getLocalMediaStream()==null) return;
        localMedia.getLocalMediaStream().resumeVideo();
    }


    /**
     * Kept empty; these handlers are only registered on the conference and removed in reSetCam.
     */
    private void logLinkInit(LinkInitArgs args)
    {
    }

    private void logLinkUp(LinkUpArgs args)
    {
    }

    private void logLinkDown(LinkDownArgs args)
    {
    }

    /**
     * A remote video link coming up counts as a completed start: it marks completeSign, cancels
     * the timeout timer and calls completeCaller. Failures are only logged, so the timer can still
     * end the attempt.
     */
    private void addRemoteVideoControl(StreamLinkInitArgs args)
    {
        try
        {
            View remote = (View)LinkExtensions.getRemoteVideoControl(args.getLink());
            localMedia.getLayoutManager().addRemoteVideoControl(args.getPeerId(), remote);
            completeSign=true;
            if(outTimer!=null){
                outTimer.cancel(); outTimer=null;
            }
            if(completeCaller!=null)
                completeCaller.invoke("");
        }
        catch (Exception ex)
        {
            Log.error("Could not add remote video control.", ex);
        }
    }

    private void removeRemoteVideoControl(StreamLinkDownArgs args)
    {
        try
        {
            if(localMedia!=null&&localMedia.getLayoutManager()!=null){
                localMedia.getLayoutManager().removeRemoteVideoControl(args.getPeerId());
                // The session stops once no remote video views remain or the conference has no
                // links left.
                if(localMedia.getLayoutManager().getRemoteVideoControls().length == 0 || conference.getLinks().length == 0) {
                    stop("netErr");
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not remove remote video control.", ex);
        }
    }

    // stops a start attempt that has not produced remote video in time
    class MyTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread. If the start is still incomplete the session stops with a
            // timeout error; otherwise the timer is cancelled here as well.
            if(!completeSign) stop("Connection timeout");
            else if(outTimer!=null){outTimer.cancel();outTimer=null;}
        }
    }

}
