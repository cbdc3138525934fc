/*
 * Stand-in for the feeder's cloud server (test sources only): the feeder's video list and uploads.
 *
 * The store keeps each feeder's videos under "Files": {"<DeviceCode>": [{Type, Name, IsFeedHint,
 * Content, Size}]}: Type "V" is a video file on the feeder (Size its bytes), "N" a web video
 * (Content its address). At most one video is the feeding video (IsFeedHint).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

class FilesApi {
	static void install(final StubServer s) throws Exception {
		s.seed("seed-files.json");
		// Para {"Type":"V"}: the answer is the bare array of VideoSet, web videos included.
		s.command("CMD_GetFileList", (dev, para, b) -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : files(s, dev)) {
				JsonObject f = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.add("Type", f.get("Type"));
				o.add("Name", f.get("Name"));
				o.addProperty("IsFeedHint", f.has("IsFeedHint") && f.get("IsFeedHint").getAsBoolean());
				if (f.has("Content")) {
					o.add("Content", f.get("Content"));
				}
				list.add(o);
			}
			return list;
		});
		// Para {Type, Name}: that video becomes the feeding video; an empty Name clears it.
		s.command("CMD_SetFeedFile", (dev, para, b) -> {
			JsonObject p = JsonParser.parseString(para).getAsJsonObject();
			String name = p.get("Name").getAsString();
			JsonObject f = name.isEmpty() ? null : find(s, dev, p.get("Type").getAsString(), name);
			for (JsonElement e : files(s, dev)) {
				e.getAsJsonObject().addProperty("IsFeedHint", false);
			}
			if (f != null) {
				f.addProperty("IsFeedHint", true);
			}
			return "";
		});
		// Para {Type, Name}: the feeder deletes that video.
		s.command("CMD_NoticeDelete", (dev, para, b) -> {
			JsonObject p = JsonParser.parseString(para).getAsJsonObject();
			files(s, dev).remove(find(s, dev, p.get("Type").getAsString(), p.get("Name").getAsString()));
			return "";
		});
		// {Token, OpenID, Type, Name, Content}: "V" carries the file as Base64 (with line breaks),
		// "N" the web address. A video of the same name is replaced.
		s.route("/Devices/UpdateAV", (b, q) -> {
			s.user(b);
			JsonObject dev = s.find("Devices", "OpenID", b.get("OpenID").getAsString());
			if (dev == null) {
				throw new StubServer.Err(1010, "Unknown device");
			}
			String type = b.get("Type").getAsString();
			String name = b.get("Name").getAsString();
			String content = b.get("Content").getAsString();
			if (name.isEmpty() || content.isEmpty()) {
				throw new StubServer.Err(1013, "Empty name or content");
			}
			JsonObject f = new JsonObject();
			f.addProperty("Type", type);
			f.addProperty("Name", name);
			f.addProperty("IsFeedHint", false);
			if ("N".equals(type)) {
				f.addProperty("Content", content);
			} else {
				f.addProperty("Size", Base64.getMimeDecoder().decode(content).length);
			}
			JsonArray list = files(s, dev);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getAsJsonObject().get("Name").getAsString().equals(name)) {
					list.remove(i);
					break;
				}
			}
			list.add(f);
			return "";
		});
	}

	/** The feeder's videos in the store (made empty when it has none). */
	static JsonArray files(StubServer s, JsonObject dev) {
		JsonObject all = s.db.getAsJsonObject("Files");
		String code = dev.get("DeviceCode").getAsString();
		if (!all.has(code)) {
			all.add(code, new JsonArray());
		}
		return all.getAsJsonArray(code);
	}

	private static JsonObject find(StubServer s, JsonObject dev, String type, String name) throws StubServer.Err {
		for (JsonElement e : files(s, dev)) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("Type").getAsString().equals(type) && f.get("Name").getAsString().equals(name)) {
				return f;
			}
		}
		throw new StubServer.Err(1012, "No such video");
	}
}
