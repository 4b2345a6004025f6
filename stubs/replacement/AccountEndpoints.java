// Replacement for the app's own web service (stubs/): accounts: sign-up, login, silent login,
// logout, find password, social-id check and the WeChat sign-in steps (a stand-in deriving its
// answers from what it is sent).
package replacement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

public final class AccountEndpoints {
	static final Pattern PASS = Pattern.compile("^[a-zA-Z0-9_]{5,16}$");
	static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	static final String SIGNIN_FAILED = "用户名/邮箱或密码错误";
	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/login", AccountEndpoints::login);
		ws.add("/ws/slogin", AccountEndpoints::silentLogin);
		ws.add("/ws/logout", r -> Reply.ok());
		ws.add("/ws/signup", AccountEndpoints::signUp);
		ws.add("/ws/uname_signup", AccountEndpoints::signUpByUserName);
		ws.add("/ws/f_pass", AccountEndpoints::findPass);
		ws.add("/ws/f_pass_code", AccountEndpoints::findPassCode);
		ws.add("/ws/f_pass_reset", AccountEndpoints::findPassReset);
		ws.add("/ws/chk_social_id", AccountEndpoints::checkSocialId);
		ws.add("/ws/pull_wechat_access_token", AccountEndpoints::wechatAccessToken);
		ws.add("/ws/pull_wechat_user_info", AccountEndpoints::wechatUserInfo);
	}

	/** The keys a login answer carries: uid, uname, uphoto (absolute URL), hasuphoto, uphone. */
	static Reply loggedIn(User u) {
		return Reply.ok().put("uid", u.id).put("uname", u.name).put("uphoto", Records.abs(Records.userPhoto(u)))
				.put("hasuphoto", u.photo.length() > 0 ? 1 : 0).put("uphone", u.phone);
	}

	static Reply login(Request r) {
		User u = r.store.userByLogin(r.get("name"));
		// trimmed: the app's silent login sends the stored password with the line end that
		// Utils.readTxtFile adds (passwords hold no blanks)
		if (u == null || u.pass.length() == 0 || !u.pass.equals(r.get("pass").trim())) {
			return Reply.fail(SIGNIN_FAILED).put("signin", SIGNIN_FAILED);
		}
		return loggedIn(u);
	}

	/** By name and password when both are sent, else by the stored user id (puid). */
	static Reply silentLogin(Request r) {
		if (r.has("name") && r.has("pass")) {
			return login(r);
		}
		User u = r.store.user(r.getLong("puid", 0));
		if (u == null) {
			return Reply.fail(SIGNIN_FAILED).put("signin", SIGNIN_FAILED);
		}
		return loggedIn(u);
	}

	static Reply signUp(Request r) {
		Store s = r.store;
		String email = r.get("uname").trim();
		String realName = r.get("rname").trim();
		String pass = r.get("pass");
		Reply err = Reply.fail("");
		StringBuilder all = new StringBuilder();
		if (realName.length() == 0) {
			field(err, all, "real_name", "请填写姓名");
		} else if (realName.length() > 30) {
			field(err, all, "real_name", "姓名最长30字符");
		}
		if (!EMAIL.matcher(email).matches()) {
			field(err, all, "user_name", "请填写正确的电子邮件");
		} else if (s.userByLogin(email) != null) {
			field(err, all, "user_name", "该电子邮件已注册");
		}
		if (!PASS.matcher(pass).matches()) {
			field(err, all, "pass", "密码必须为5-16位的数字、字母或'_'组合");
		}
		if (r.has("open_id") && s.userByOpenId(r.get("open_id")) != null) {
			field(err, all, "user_name", "该账号已绑定");
		}
		if (all.length() > 0) {
			return err.put("500", all.toString().trim()).put("err", all.toString().trim());
		}
		User u = newUser(r, realName, pass);
		u.email = email;
		return loggedIn(u);
	}

	static Reply signUpByUserName(Request r) {
		Store s = r.store;
		String name = r.get("nickname").trim();
		String pass = r.get("pass");
		Reply err = Reply.fail("");
		StringBuilder all = new StringBuilder();
		if (name.length() == 0) {
			field(err, all, "nickname", "请填写用户名");
		} else if (name.length() > 30) {
			field(err, all, "nickname", "用户名最长30字符");
		} else if (s.userByLogin(name) != null) {
			field(err, all, "nickname", "该用户名已被使用");
		}
		if (!PASS.matcher(pass).matches()) {
			field(err, all, "pass", "密码必须为5-16位的数字、字母或'_'组合");
		}
		if (r.has("open_id") && s.userByOpenId(r.get("open_id")) != null) {
			field(err, all, "nickname", "该账号已绑定");
		}
		if (all.length() > 0) {
			return err.put("500", all.toString().trim()).put("err", all.toString().trim());
		}
		return loggedIn(newUser(r, name, pass));
	}

	private static void field(Reply err, StringBuilder all, String key, String text) {
		if (!err.values.containsKey(key)) {
			err.put(key, text);
			all.append(' ').append(text);
		}
	}

	private static User newUser(Request r, String name, String pass) {
		User u = new User();
		u.id = r.store.nextId();
		u.name = name;
		u.pass = pass;
		u.signupTime = Store.now("yyyy-MM-dd");
		if (r.has("open_id")) {
			u.snsType = r.get("sns_type");
			u.openId = r.get("open_id");
			u.additionalInfo = r.get("additional_info");
		}
		r.store.users.put(u.id, u);
		return u;
	}

	/** Makes a 6-digit code for the user and keeps it (Store.resetCodes); mail is not sent. */
	static Reply findPass(Request r) {
		User u = r.store.userByLogin(r.get("user_name").trim());
		if (u == null) {
			return Reply.fail("该用户不存在");
		}
		r.store.resetCodes.put(u.id, String.format("%06d", RANDOM.nextInt(1000000)));
		return Reply.ok();
	}

	static Reply findPassCode(Request r) {
		return checkCode(r) == null ? Reply.fail("验证码错误") : Reply.ok();
	}

	static Reply findPassReset(Request r) {
		User u = checkCode(r);
		if (u == null) {
			return Reply.fail("验证码错误");
		}
		String pass = r.get("password");
		if (!PASS.matcher(pass).matches()) {
			return Reply.fail("密码必须为5-16位的数字、字母或'_'组合");
		}
		if (!pass.equals(r.get("repassword"))) {
			return Reply.fail("两次密码输入不一致！");
		}
		u.pass = pass;
		r.store.resetCodes.remove(u.id);
		return Reply.ok();
	}

	private static User checkCode(Request r) {
		User u = r.store.userByLogin(r.get("user_name").trim());
		String code = u == null ? null : r.store.resetCodes.get(u.id);
		return code != null && code.equals(r.get("code").trim()) ? u : null;
	}

	/** user_id "0" when no account holds the open id, else the login keys. */
	static Reply checkSocialId(Request r) {
		if (!r.has("open_id")) {
			return Reply.fail("缺少账号信息");
		}
		User u = r.store.userByOpenId(r.get("open_id"));
		if (u == null) {
			return Reply.ok().put("user_id", "0");
		}
		return loggedIn(u).put("user_id", u.id);
	}

	/**
	 * WeChat stand-in: an open id derived from the code's user part (the code is
	 * "<user>.<state of the request>"), and a new access token for it.
	 */
	static Reply wechatAccessToken(Request r) {
		if (!r.has("code")) {
			return Reply.fail("微信授权失败");
		}
		String openId = "wx" + hash(r.get("code").split("\\.")[0]).substring(0, 16);
		String token = "at" + hash(openId + RANDOM.nextLong()).substring(0, 24);
		r.store.wechatTokens.put(token, openId);
		String info = "{\"access_token\":" + Json.quote(token) + ",\"expires_in\":7200,\"refresh_token\":"
				+ Json.quote("rt" + token.substring(2)) + ",\"openid\":" + Json.quote(openId)
				+ ",\"scope\":\"snsapi_userinfo\"}";
		return Reply.ok().put("access_token_info", info);
	}

	/** WeChat stand-in: the user info of the open id the token was given for. */
	static Reply wechatUserInfo(Request r) {
		String openId = r.store.wechatTokens.get(r.get("access_token"));
		if (openId == null || !openId.equals(r.get("openid"))) {
			return Reply.fail("微信授权已失效");
		}
		String info = "{\"openid\":" + Json.quote(openId) + ",\"nickname\":" + Json.quote("微信用户" + openId.substring(2, 8))
				+ ",\"sex\":0,\"province\":\"\",\"city\":\"\",\"country\":\"CN\",\"headimgurl\":\"\"}";
		return Reply.ok().put("user_info", info);
	}

	private static String hash(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
