package fm.android.conference.webrtc;

import android.os.Handler;
import android.os.Looper;

import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fm.SingleAction;
import fm.icelink.Conference;

import java.util.Hashtable;

/**
 * 信令: talks to the websync server with JSON POSTs and links the conference to the peers of the
 * session.
 * <ul>
 * <li>{"Op":"connect"} answers {"ClientID":"..."}</li>
 * <li>{"Op":"join","ClientID":"...","SessionID":"..."} answers {"PeerIDs":["..."]}, the other
 * peers of the session (the feeder)</li>
 * <li>{"Op":"leave","ClientID":"..."} leaves every session of the client</li>
 * </ul>
 * Errors come back as {"ErrCode":n,"ErrInfo":"..."}. Every network call runs on its own thread.
 */
public class Signalling {

	/** How long start waits for the server before it reports no link. */
	private static final int CONNECT_TIMEOUT = 10000;

	private final String websyncServerUrl;
	private final HttpUtil httpUtil = new HttpUtil();
	private final Gson gson = new Gson();
	private final Handler ui = new Handler(Looper.getMainLooper());
	private volatile boolean isLink = false;
	private String clientId;
	private Conference conference;
	private boolean stopped = false;

	public Signalling(String websyncServerUrl) {
		this.websyncServerUrl = websyncServerUrl;
	}

	/**
	 * Connects before it returns (waiting at most CONNECT_TIMEOUT), so getIsLink() tells the result
	 * at once. The callback gets null on success and the error otherwise; it runs later on the UI
	 * thread.
	 */
	public void start(final SingleAction<String> callback) {
		final String[] error = new String[1];
		Thread connect = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String id = post("connect", null, null).get("ClientID").getAsString();
					synchronized (Signalling.this) {
						clientId = id;
						isLink = !stopped;
					}
				} catch (Exception e) {
					error[0] = text(e);
				}
			}
		}, "Signalling connect");
		connect.start();
		try {
			connect.join(CONNECT_TIMEOUT);
		} catch (InterruptedException e) {
			error[0] = text(e);
		}
		final String result = isLink ? null : error[0] != null ? error[0] : "Not connected";
		if (callback != null) {
			ui.post(new Runnable() {
				@Override
				public void run() {
					callback.invoke(result);
				}
			});
		}
	}

	public boolean getIsLink() {
		return isLink;
	}

	/**
	 * Joins the session and links the conference to each peer the server names. The callback gets
	 * null once the peers are linked and the error otherwise; none comes after stop.
	 */
	public void attach(final Conference conference, final String sessionId, final SingleAction<String> callback) {
		final String id;
		synchronized (this) {
			this.conference = conference;
			id = clientId;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					JsonObject answer = post("join", id, sessionId);
					synchronized (Signalling.this) {
						if (stopped) {
							return;
						}
						for (JsonElement peerId : answer.getAsJsonArray("PeerIDs")) {
							conference.link(peerId.getAsString());
						}
					}
				} catch (Exception e) {
					error = text(e);
				}
				synchronized (Signalling.this) {
					if (stopped) {
						return;
					}
				}
				if (callback != null) {
					callback.invoke(error);
				}
			}
		}, "Signalling attach").start();
	}

	/**
	 * Unlinks the conference at once and leaves the server in the background.
	 */
	public void stop(final SingleAction<String> callback) {
		Conference attached;
		final String id;
		synchronized (this) {
			stopped = true;
			isLink = false;
			attached = conference;
			conference = null;
			id = clientId;
			clientId = null;
		}
		if (attached != null) {
			attached.unlinkAll();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					if (id != null) {
						post("leave", id, null);
					}
				} catch (Exception e) {
					error = text(e);
				}
				if (callback != null) {
					callback.invoke(error);
				}
			}
		}, "Signalling leave").start();
	}

	private JsonObject post(String op, String id, String sessionId) throws Exception {
		Hashtable<String, String> request = new Hashtable<String, String>();
		request.put("Op", op);
		if (id != null) {
			request.put("ClientID", id);
		}
		if (sessionId != null) {
			request.put("SessionID", sessionId);
		}
		String ret = httpUtil.sendPost(websyncServerUrl, gson.toJson(request));
		ErrCodeInfo eci = HttpUtil.errAnalysis(ret);
		if (eci.getErrCode() != 0) {
			throw new Exception(eci.getErrInfo());
		}
		return gson.fromJson(ret, JsonObject.class);
	}

	private static String text(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
