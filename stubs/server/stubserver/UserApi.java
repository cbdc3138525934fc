/*
 * Stand-in for the feeder's cloud server (test sources only): the user, version and page calls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class UserApi {
	/** The captcha text of the last /Users/VCode image. */
	public static String captcha = "";

	static void install(final StubServer s) {
		s.route("/Users/Login", (b, q) -> {
			JsonObject u = s.find("Users", "UserName", b.get("User").getAsString());
			if (u == null || u.get("UserType").getAsInt() != b.get("UserType").getAsInt()
					|| (b.get("UserType").getAsInt() == 0 && !u.get("Password").getAsString().equalsIgnoreCase(b.get("Password").getAsString()))) {
				throw new StubServer.Err(1001, "Wrong user name or password");
			}
			String token = "T" + UUID.randomUUID().toString().replace("-", "");
			s.sessions.put(token, u.get("UserName").getAsString());
			return token;
		});
		s.route("/Users/GetInfo", (b, q) -> {
			JsonObject info = s.user(b).deepCopy();
			info.remove("Password");
			info.remove("Head");
			return info;
		});
		s.route("/Users/UpdateInfo", (b, q) -> {
			JsonObject u = s.user(b);
			for (String k : new String[] {"Email", "Mobile", "Name", "Sex", "Birthday"}) {
				if (b.has(k) && !b.get(k).isJsonNull()) {
					u.add(k, b.get(k));
				}
			}
			return "";
		});
		s.route("/Users/AlterPassword", (b, q) -> {
			JsonObject u = s.user(b);
			if (!u.get("Password").getAsString().equalsIgnoreCase(b.get("OldPassword").getAsString())) {
				throw new StubServer.Err(1004, "Old password is wrong");
			}
			u.addProperty("Password", b.get("NewPassword").getAsString());
			return "";
		});
		s.route("/Users/GetUserHead", (b, q) -> {
			JsonObject u = s.find("Users", "UserName", q.get("user"));
			return u != null && u.has("Head") ? Base64.getMimeDecoder().decode(u.get("Head").getAsString()) : s.file("head.png");
		});
		s.route("/Users/SetUserHead", (b, q) -> {
			s.user(b).addProperty("Head", b.get("Img").getAsString());
			return "";
		});
		s.route("/Users/VCode", (b, q) -> {
			captcha = String.format("%04d", new Random().nextInt(10000));
			BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 100, 40);
			g.setColor(Color.BLUE);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
			g.drawString(captcha, 12, 30);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		});
		s.route("/Users/Register", (b, q) -> {
			if (!captcha.equals(b.get("RegCode").getAsString())) {
				throw new StubServer.Err(1019, "Wrong verification code");
			}
			if (s.find("Users", "UserName", b.get("UserName").getAsString()) != null) {
				throw new StubServer.Err(1005, "User name is taken");
			}
			if (s.find("Users", "Email", b.get("Email").getAsString()) != null) {
				throw new StubServer.Err(1006, "Email is taken");
			}
			JsonObject u = b.deepCopy();
			u.remove("RegCode");
			u.addProperty("Name", "");
			u.add("Devices", new JsonArray()); // a new user has no feeders yet
			s.db.getAsJsonArray("Users").add(u);
			return "";
		});
		s.route("/Users/FundPsd", (b, q) -> {
			if (s.find("Users", "Email", b.get("Email").getAsString()) == null) {
				throw new StubServer.Err(1007, "No user has this email");
			}
			JsonObject r = new JsonObject();
			r.addProperty("Info", "A new password was sent to " + b.get("Email").getAsString());
			return r;
		});
		s.route("/Users/GetIMInfo", (b, q) -> {
			JsonObject r = new JsonObject();
			r.addProperty("Addr", "127.0.0.1");
			r.addProperty("Port", s.im.port());
			r.addProperty("IDCard", "APP_" + s.user(b).get("UserName").getAsString());
			r.addProperty("IMToken", b.get("Token").getAsString());
			return r;
		});
		s.route("/Info/VersionCheck", (b, q) -> {
			JsonObject v = s.db.getAsJsonObject("Version").deepCopy();
			v.addProperty("Url", s.baseUrl() + "/Info/ApkDownload?source=1");
			return v;
		});
		s.route("/Info/ApkDownload", (b, q) -> s.file("ptouch.apk"));
		s.route("/Home/Aboutus", (b, q) -> s.db.get("AboutPage").getAsString());
		s.route("/Home/Help", (b, q) -> s.db.get("HelpPage").getAsString());
	}
}
