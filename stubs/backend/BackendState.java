// Stand-in for TeamOA's backend server (www.service.example), which can't be had.
// All state lives here, in memory, and every reply is computed from it: users and login tokens,
// verify codes, teams and invite codes, members, projects, events with their approvals,
// holidays, photos and uploaded files, statistics and per-user message queues.
// The actions, request keys and reply shapes follow the app's own calls (see gaps/api.md).
package backend;

import backend.BackendModel.*;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class BackendState {
	// reply codes: 0 success; the two token codes make the app drop its login (UserInfo.Respone_userInfo)
	public static final int OK = 0, ERR_TOKEN_EXPIRED = -1, ERR_TOKEN_INVALID = -2;
	public static final int ERR_BAD_REQUEST = 1, ERR_PASSWORD = 2, ERR_VERIFY_CODE = 3, ERR_INVITE_CODE = 4,
			ERR_PERMISSION = 5, ERR_NOT_FOUND = 6, ERR_CONFLICT = 7, ERR_UNKNOWN_ACTION = 8, ERR_SERVER = 99;

	static final String[] ACT_NAMES = {"加班", "请假", "活动", "会议", "出差"};
	/** MsgType per ActType (Message.java): overtime 102, leave 100, party 104, meeting 103, travel 101. */
	static final int[] ACT_MSG = {102, 100, 104, 103, 101};
	static final String[] ACT_ACTIONS = {"overtime", "leave", "party", "meeting", "traval"};
	static final int MSG_COMMON = 0, MSG_NEW_MEMBER = 1, MSG_PROJECT = 2, MSG_LOGOUT = -1;
	static final List<String> GRADUATES = List.of("大专以下", "大专", "本科", "研究生", "博士", "博士后");
	static final Set<String> USER_KEYS = Set.of("Name", "Gender", "BirthDay", "JoinJobTime", "Title", "JoinTeamTime",
			"JoinProTime", "Graduate", "ArtOrScience", "Phone", "EMail", "QQ", "Marriage", "HomeTown", "Address",
			"IDCardNo", "Passport");
	static final Set<String> TEAM_KEYS = Set.of("ShortName", "Company", "BussinessType", "Stage", "Tags", "Income",
			"CreateTime", "Slogan", "Descript", "Phone", "EMail", "WebSite", "Weibo", "WeiXin", "Address");
	static final Set<String> META_KEYS = Set.of("EchoToken", "UserID", "appver", "devicetoken");
	static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
	static final long CODE_TTL = 10 * MINUTE, VERIFIED_TTL = 30 * MINUTE, INVITE_TTL = 30 * DAY;
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The app's Gson format: "yyyy-MM-dd HH:mm:ss", local time. */
	public final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).disableHtmlEscaping().create();
	final long tokenTtl = Long.getLong("backend.tokenTtlSeconds", 30L * 24 * 3600) * 1000;
	private final SecureRandom random = new SecureRandom();
	private long idCounter = random.nextInt(1 << 20);

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, long[]> tokenExpiry = new HashMap<>();
	final Map<String, String> tokenUser = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>(); // "tel|usage" -> {code, expiry, wrong tries}
	final Map<String, String> latestCodes = new HashMap<>();
	final Map<String, Long> verifiedTels = new HashMap<>();
	final Map<String, Team> teams = new LinkedHashMap<>();
	final Map<String, Invite> invites = new LinkedHashMap<>();
	final Map<String, Project> projects = new LinkedHashMap<>();
	final Map<String, Act> acts = new LinkedHashMap<>();
	final Map<String, Photo> photos = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, List<Message>> queues = new HashMap<>();
	final Map<Integer, List<Holiday>> globalHolidays = new HashMap<>();

	static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	// ------------------------------------------------------------------ read-only accessors

	public synchronized String latestVerifyCode(String telNo) {
		return latestCodes.get(telNo);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	public synchronized User findUserByTel(String telNo) {
		for (User u : users.values())
			if (u.TelNo.equals(telNo)) return u;
		return null;
	}

	public synchronized User user(String id) {
		return users.get(id);
	}

	public synchronized Team team(String id) {
		return teams.get(id);
	}

	public synchronized List<Message> messagesOf(String userId) {
		return new ArrayList<>(queues.getOrDefault(userId, List.of()));
	}

	// ------------------------------------------------------------------ dispatch

	public synchronized JsonObject invoke(String action, JsonObject q) {
		try {
			JsonObject r = switch (action == null ? "" : action) {
				case "newVerifyCode" -> newVerifyCode(q);
				case "verifyTelNo" -> verifyTelNo(q);
				case "reg" -> reg(q);
				case "login" -> login(q);
				case "userInfo" -> userJson(auth(q), true);
				case "createTeam" -> createTeam(q);
				case "joinTeam" -> joinTeam(q);
				case "resetpwd" -> resetpwd(q);
				case "changepwd" -> changepwd(q);
				case "changeAccount" -> changeAccount(q);
				case "logout" -> logout(q);
				case "updateUser" -> updateUser(q);
				case "teamDetail" -> teamDetail(q);
				case "updateTeamDetail" -> updateTeamDetail(q);
				case "newInvitCode" -> newInvitCode(q);
				case "invitCode" -> invitCode(q);
				case "listMemeber" -> listMemeber(q);
				case "removeTeamMemeber" -> removeMember(q, false);
				case "leaveTeam" -> removeMember(q, true);
				case "setTeamMananger" -> setTeamManager(q);
				case "getHolidays" -> getHolidays(q);
				case "updateHoliday" -> updateHoliday(q);
				case "statistics" -> statistics(q);
				case "listProject" -> listProject(q);
				case "createProject" -> createProject(q);
				case "deleteProject" -> changeProject(q, "delete");
				case "closeProject" -> changeProject(q, "close");
				case "setProjectMemeber" -> changeProject(q, "members");
				case "queryAction" -> queryAction(q);
				case "actionDetail" -> actJson(findAct(q, teamOf(auth(q))));
				case "overtime", "leave", "party", "meeting", "traval" -> saveAct(q, Arrays.asList(ACT_ACTIONS).indexOf(action));
				case "updateAction" -> saveAct(q, -1);
				case "deleteAction" -> deleteAct(q);
				case "confirmAction" -> confirmAct(q);
				case "approveAction" -> approveAct(q);
				case "queryPhotos" -> queryPhotos(q);
				case "deletePhotos" -> deletePhotos(q);
				case "getMsg" -> getMsg(q);
				default -> throw new ApiError(ERR_UNKNOWN_ACTION, "未知的操作：" + action);
			};
			if (!r.has("result")) r.addProperty("result", OK);
			if (!r.has("msg")) r.addProperty("msg", "");
			return r;
		} catch (ApiError e) {
			return err(e.code, e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return err(ERR_SERVER, "服务器内部错误");
		}
	}

	static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", OK);
		r.addProperty("msg", msg);
		return r;
	}

	static JsonObject err(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", code);
		r.addProperty("msg", msg);
		return r;
	}

	// ------------------------------------------------------------------ account / session

	JsonObject newVerifyCode(JsonObject q) {
		String tel = str(q, "TelNo").trim(), usage = str(q, "Usage").trim();
		checkPhone(tel);
		switch (usage) {
			case "registe" -> {
				if (findUserByTel(tel) != null) throw new ApiError(ERR_CONFLICT, "该手机号已经注册，请直接登录");
			}
			case "reset" -> {
				if (findUserByTel(tel) == null) throw new ApiError(ERR_NOT_FOUND, "该手机号尚未注册");
			}
			case "change" -> {
				auth(q);
				if (findUserByTel(tel) != null) throw new ApiError(ERR_CONFLICT, "该手机号已经被使用");
			}
			default -> throw new ApiError(ERR_BAD_REQUEST, "无效的验证码用途");
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(tel + "|" + usage, new String[] {code, String.valueOf(now() + CODE_TTL), "0"});
		latestCodes.put(tel, code);
		System.out.println("[backend] 短信验证码 " + code + " -> " + tel + " (" + usage + ")");
		return ok("验证码已发送，请注意查收短信");
	}

	void checkCode(String tel, String usage, String code) {
		String key = tel + "|" + usage;
		String[] c = codes.get(key);
		if (c == null) throw new ApiError(ERR_VERIFY_CODE, "验证码错误");
		if (!c[0].equals(code.trim())) {
			c[2] = String.valueOf(Integer.parseInt(c[2]) + 1);
			if (Integer.parseInt(c[2]) < 5) throw new ApiError(ERR_VERIFY_CODE, "验证码错误");
			codes.remove(key);
			throw new ApiError(ERR_VERIFY_CODE, "验证码错误次数过多，请重新获取");
		}
		codes.remove(key);
		if (Long.parseLong(c[1]) < now()) throw new ApiError(ERR_VERIFY_CODE, "验证码已过期，请重新获取");
	}

	JsonObject verifyTelNo(JsonObject q) {
		String tel = str(q, "TelNo").trim();
		checkPhone(tel);
		if (findUserByTel(tel) != null) throw new ApiError(ERR_CONFLICT, "该手机号已经注册，请直接登录");
		checkCode(tel, "registe", str(q, "VerifyCode"));
		verifiedTels.put(tel, now() + VERIFIED_TTL);
		return ok("验证成功");
	}

	JsonObject reg(JsonObject q) {
		String tel = str(q, "TelNo").trim(), pwd = str(q, "Password"), code = str(q, "InvitCode").trim();
		Long verified = verifiedTels.get(tel);
		if (verified == null || verified < now()) throw new ApiError(ERR_VERIFY_CODE, "请先验证手机号");
		if (findUserByTel(tel) != null) throw new ApiError(ERR_CONFLICT, "该手机号已经注册，请直接登录");
		if (pwd.isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "请设置密码");
		if (str(q, "Name").trim().isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "请填写姓名");
		Date birthDay = parseDate(q.get("BirthDay"));
		if (birthDay == null) throw new ApiError(ERR_BAD_REQUEST, "请填写正确的生日");
		Invite inv = code.isEmpty() ? null : validInvite(code);
		if (inv == null) checkTeamFields(q);
		User u = new User();
		u._id = newId();
		u.TelNo = tel;
		u.password = pwd;
		u.Name = str(q, "Name").trim();
		u.Gender = intOf(q, "Gender", 0) == 1 ? 1 : 0;
		u.BirthDay = birthDay;
		u.RegisteTime = new Date();
		u.appver = str(q, "appver");
		u.devicetoken = str(q, "devicetoken");
		users.put(u._id, u);
		verifiedTels.remove(tel);
		if (inv != null) joinTo(u, teams.get(inv.teamId));
		else inv = newInvite(createTeamFor(u, q), "");
		JsonObject r = ok("注册成功");
		r.addProperty("ID", u._id);
		r.addProperty("TeamID", u.TeamID);
		r.addProperty("EchoToken", issueToken(u));
		r.addProperty("InvitCode", inv.code);
		return r;
	}

	JsonObject login(JsonObject q) {
		User u = findUserByTel(str(q, "TelNo").trim());
		if (u == null) throw new ApiError(ERR_NOT_FOUND, "该手机号尚未注册");
		if (!u.password.equals(str(q, "Password"))) throw new ApiError(ERR_PASSWORD, "手机号或密码错误");
		JsonObject r = userJson(u, true);
		r.addProperty("EchoToken", issueToken(u));
		r.addProperty("msg", "登录成功");
		return r;
	}

	JsonObject createTeam(JsonObject q) {
		User u = auth(q);
		if (inTeam(u)) throw new ApiError(ERR_CONFLICT, "您已经加入了一个团队");
		checkTeamFields(q);
		Invite inv = newInvite(createTeamFor(u, q), "");
		JsonObject r = ok("创建团队成功");
		r.addProperty("ID", u._id);
		r.addProperty("TeamID", u.TeamID);
		r.addProperty("EchoToken", str(q, "EchoToken"));
		r.addProperty("InvitCode", inv.code);
		return r;
	}

	JsonObject joinTeam(JsonObject q) {
		User u = auth(q);
		Invite inv = validInvite(str(q, "InvitCode"));
		if (inTeam(u)) throw new ApiError(ERR_CONFLICT, u.TeamID.equals(inv.teamId) ? "您已经是该团队的成员" : "您已经加入了一个团队");
		joinTo(u, teams.get(inv.teamId));
		return ok("加入团队成功");
	}

	JsonObject resetpwd(JsonObject q) {
		String tel = str(q, "TelNo").trim();
		User u = findUserByTel(tel);
		if (u == null) throw new ApiError(ERR_NOT_FOUND, "该手机号尚未注册");
		String pwd = str(q, "NewPassword").isEmpty() ? str(q, "Password") : str(q, "NewPassword");
		if (pwd.isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "请设置新密码");
		checkCode(tel, "reset", str(q, "Code"));
		u.password = pwd;
		revokeTokens(u);
		return ok("密码已重置，请重新登录");
	}

	JsonObject changepwd(JsonObject q) {
		User u = findUserByTel(str(q, "TelNo").trim());
		if (u == null) throw new ApiError(ERR_NOT_FOUND, "用户不存在");
		if (!u.password.equals(str(q, "Password"))) throw new ApiError(ERR_PASSWORD, "原密码错误");
		if (str(q, "NewPassword").isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "请设置新密码");
		u.password = str(q, "NewPassword");
		revokeTokens(u);
		JsonObject r = ok("修改密码成功");
		r.addProperty("EchoToken", issueToken(u));
		return r;
	}

	JsonObject changeAccount(JsonObject q) {
		User u = auth(q);
		String tel = str(q, "NewTelNo").trim();
		checkPhone(tel);
		if (findUserByTel(tel) != null) throw new ApiError(ERR_CONFLICT, "该手机号已经被使用");
		checkCode(tel, "change", str(q, "Code"));
		u.TelNo = tel;
		JsonObject r = ok("修改手机号成功");
		r.addProperty("EchoToken", str(q, "EchoToken"));
		return r;
	}

	JsonObject logout(JsonObject q) {
		String t = str(q, "EchoToken");
		tokenUser.remove(t);
		tokenExpiry.remove(t);
		return ok("已退出登录");
	}

	JsonObject updateUser(JsonObject q) {
		User me = auth(q);
		String id = str(q, "UserID");
		User t = id.isEmpty() ? me : users.get(id);
		if (t == null) throw new ApiError(ERR_NOT_FOUND, "用户不存在");
		if (t != me) {
			teamOf(me);
			if (me.Permission != 1 || !t.TeamID.equals(me.TeamID)) throw new ApiError(ERR_PERMISSION, "只能修改自己的资料");
		}
		// checked before anything is applied, so a refused update changes nothing
		if (q.has("Name") && str(q, "Name").trim().isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "姓名不能为空");
		applyFields(t, q, USER_KEYS);
		return ok("修改成功");
	}

	// ------------------------------------------------------------------ team

	JsonObject teamDetail(JsonObject q) {
		Team t;
		String code = str(q, "invitCode").isEmpty() ? str(q, "InvitCode") : str(q, "invitCode");
		if (!code.isEmpty() && str(q, "EchoToken").isEmpty()) t = teams.get(validInvite(code).teamId);
		else t = teamOf(auth(q));
		return gson.toJsonTree(t).getAsJsonObject();
	}

	JsonObject updateTeamDetail(JsonObject q) {
		Team t = teamOf(manager(q));
		applyFields(t, q, TEAM_KEYS);
		if (t.ShortName.trim().isEmpty() && t.Company.trim().isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "团队名称不能为空");
		return ok("修改成功");
	}

	JsonObject newInvitCode(JsonObject q) {
		Invite inv = newInvite(teamOf(auth(q)), str(q, "Content"));
		JsonObject r = ok("");
		r.addProperty("Code", inv.code);
		return r;
	}

	JsonObject invitCode(JsonObject q) {
		Team t = teamOf(auth(q));
		String code = str(q, "invitCode").isEmpty() ? str(q, "InvitCode") : str(q, "invitCode");
		if (!validInvite(code).teamId.equals(t._id)) throw new ApiError(ERR_INVITE_CODE, "邀请码已失效");
		return ok("");
	}

	JsonObject listMemeber(JsonObject q) {
		Team t = teamOf(auth(q));
		JsonArray a = new JsonArray();
		for (User u : teamList(t._id))
			a.add(userJson(u, false));
		JsonObject r = ok("");
		r.addProperty("Count", a.size());
		r.add("Members", a);
		return r;
	}

	/** removeTeamMemeber takes the user out of the team; leaveTeam marks them departed (both by a manager). */
	JsonObject removeMember(JsonObject q, boolean departed) {
		User me = manager(q);
		User t = users.get(str(q, "UserID"));
		if (t == null || !t.TeamID.equals(me.TeamID)) throw new ApiError(ERR_NOT_FOUND, "该成员不在团队中");
		if (t == me) throw new ApiError(ERR_BAD_REQUEST, departed ? "不能将自己设置为离职" : "不能将自己移出团队");
		if (departed && t.IsLeave != 0) throw new ApiError(ERR_BAD_REQUEST, "该成员已经离职");
		String teamId = me.TeamID;
		t.Permission = 0;
		if (departed) {
			t.IsLeave = 1;
			t.LeaveTime = new Date();
		} else {
			t.TeamID = "";
			t.IsLeave = 0;
			t.LeaveTime = null;
			for (Project p : projects.values())
				if (p.TeamID.equals(teamId)) p.Members.remove(t._id);
			for (Act a : acts.values())
				if (a.TeamID.equals(teamId)) a.Members.removeIf(m -> m.MemberID.equals(t._id));
		}
		notify(t._id, MSG_LOGOUT, teamId, departed ? "您已经被管理员设置为离职" : "您已经被管理员移出团队", false);
		return ok(departed ? "已设置为离职" : "已移出团队");
	}

	JsonObject setTeamManager(JsonObject q) {
		User me = manager(q);
		List<String> ids = strList(q, "Members");
		if (ids.isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "至少需要一名管理员");
		List<User> active = activeMembers(me.TeamID);
		for (String id : ids)
			if (active.stream().noneMatch(u -> u._id.equals(id))) throw new ApiError(ERR_NOT_FOUND, "管理员必须是团队的在职成员");
		for (User u : active)
			u.Permission = ids.contains(u._id) ? 1 : 0;
		return ok("设置成功");
	}

	JsonObject getHolidays(JsonObject q) {
		User u = auth(q);
		int type = intOf(q, "QueryType", 0) == 1 ? 1 : 0;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<Holiday> list;
		String teamId = "";
		if (type == 1) {
			list = new ArrayList<>(globalHolidays(year));
			list.addAll(globalHolidays(year + 1));
		} else {
			Team t = teamOf(u);
			teamId = t._id;
			list = t.holidays;
		}
		JsonObject r = ok("");
		r.addProperty("QueryType", type);
		r.addProperty("ListType", type);
		r.addProperty("Year", year);
		r.addProperty("TeamID", teamId);
		r.add("Holidays", gson.toJsonTree(list));
		return r;
	}

	/**
	 * The app posts the list it showed (team or global) followed by the dates now selected
	 * (TeamHolidayEditActivity.updateHoidays), so a leading copy of either list is dropped and the
	 * rest becomes the team's holiday set, one entry per day.
	 */
	JsonObject updateHoliday(JsonObject q) {
		Team t = teamOf(manager(q));
		List<Holiday> posted = new ArrayList<>();
		JsonElement arr = q.get("Holidays");
		if (arr != null && arr.isJsonArray()) {
			for (JsonElement e : arr.getAsJsonArray()) {
				if (!e.isJsonObject()) continue;
				Date d = parseDate(e.getAsJsonObject().get("Time"));
				if (d == null) throw new ApiError(ERR_BAD_REQUEST, "日期格式错误");
				posted.add(new Holiday(dayStart(d), str(e.getAsJsonObject(), "Reason")));
			}
		}
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<Holiday> global = new ArrayList<>(globalHolidays(year));
		global.addAll(globalHolidays(year + 1));
		int cut = 0;
		if (!t.holidays.isEmpty() && startsWithDays(posted, t.holidays)) cut = t.holidays.size();
		if (global.size() > cut && startsWithDays(posted, global)) cut = global.size();
		Map<Integer, Holiday> byDay = new TreeMap<>();
		for (Holiday h : posted.subList(cut, posted.size())) {
			Holiday old = byDay.get(dayKey(h.Time));
			if (old == null || old.Reason.isEmpty()) byDay.put(dayKey(h.Time), h);
		}
		t.holidays = new ArrayList<>(byDay.values());
		return ok("假期设置已保存");
	}

	// ------------------------------------------------------------------ statistics

	/** Figures of one team: avg age, avg years in the trade, avg years in the team, members, income, income per member. */
	float[] figures(Team t) {
		List<User> active = activeMembers(t._id);
		float n = active.size();
		return new float[] {avgYears(active, u -> u.BirthDay), avgYears(active, u -> u.JoinProTime),
				avgYears(active, u -> u.JoinTeamTime), n, t.Income, n > 0 ? t.Income / n : Float.NaN};
	}

	JsonObject statistics(JsonObject q) {
		Team t = teams.get(str(q, "TeamID"));
		if (t == null) throw new ApiError(ERR_NOT_FOUND, "团队不存在");
		List<User> active = activeMembers(t._id);
		float[] f = figures(t);
		JsonObject r = ok("");
		r.addProperty("CalcDate", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
		r.addProperty("AverageAge", num(f[0]));
		r.addProperty("AverageProTime", num(f[1]));
		r.addProperty("AverageOnJobTime", num(f[2]));
		r.addProperty("AverageInComingPerOne", num(f[5]));
		r.addProperty("MemeberCount", f[3]);
		int[] pro = new int[5], level = new int[6], job = new int[6];
		for (User u : active) {
			if (isSet(u.JoinProTime)) {
				float y = years(u.JoinProTime);
				pro[y < 1 ? 0 : y < 3 ? 1 : y < 5 ? 2 : y < 10 ? 3 : 4]++;
			}
			if (isSet(u.JoinTeamTime)) job[Math.max(0, Math.min(5, (int) years(u.JoinTeamTime)))]++;
			int g = GRADUATES.indexOf(u.Graduate);
			if (g >= 0) level[g]++;
		}
		String[] proKeys = {"CountProTime1", "CountProTime1to3", "CountProTime3to5", "CountProTime5to10", "CountProTime10"};
		for (int i = 0; i < 5; i++)
			r.addProperty(proKeys[i], pro[i]);
		for (int i = 0; i < 6; i++) {
			r.addProperty("CountLevel" + i, level[i]);
			r.addProperty("CountOnJobTime" + i, job[i]);
		}
		String[] trades = t.BussinessType.isEmpty() ? new String[0] : t.BussinessType.split("、");
		for (int i = 0; i < Math.min(2, trades.length); i++) {
			String trade = trades[i].trim();
			r.add("BussiTypeStatis" + i, groupStatis(trade, o -> Arrays.stream(o.BussinessType.split("、")).map(String::trim).anyMatch(trade::equals)));
		}
		if (!t.Stage.isEmpty()) r.add("StageStatis", groupStatis(t.Stage, o -> o.Stage.equals(t.Stage)));
		return r;
	}

	JsonObject groupStatis(String name, java.util.function.Predicate<Team> in) {
		String[] keys = {"AverageAge", "AverageProTime", "AverageOnJobTime", "AverageMemeberCount", "AverageInComing", "AverageInComingPerOne"};
		float[] sum = new float[6];
		int[] cnt = new int[6];
		for (Team o : teams.values()) {
			if (!in.test(o)) continue;
			float[] f = figures(o);
			for (int i = 0; i < 6; i++)
				if (!Float.isNaN(f[i])) {
					sum[i] += f[i];
					cnt[i]++;
				}
		}
		JsonObject s = new JsonObject();
		s.addProperty("TypeName", name);
		for (int i = 0; i < 6; i++)
			s.addProperty(keys[i], cnt[i] > 0 ? num(sum[i] / cnt[i]) : 0);
		return s;
	}

	// ------------------------------------------------------------------ projects

	JsonObject listProject(JsonObject q) {
		Team t = teamOf(auth(q));
		List<Project> list = projects.values().stream().filter(p -> p.TeamID.equals(t._id)).collect(Collectors.toList());
		JsonObject r = ok("");
		r.addProperty("Count", list.size());
		r.add("Projects", gson.toJsonTree(list));
		return r;
	}

	JsonObject createProject(JsonObject q) {
		User u = auth(q);
		Team t = teamOf(u);
		if (str(q, "Name").trim().isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "请输入项目名称");
		Project p = new Project();
		p._id = newId();
		p.TeamID = t._id;
		p.Name = str(q, "Name").trim();
		Date start = parseDate(q.get("StartTime"));
		p.StartTime = start != null ? start : dayStart(new Date());
		p.Leader = u._id;
		p.Members = teamMemberIds(t, strList(q, "Members"));
		projects.put(p._id, p);
		for (String m : p.Members)
			if (!m.equals(u._id)) notify(m, MSG_PROJECT, p._id, u.Name + "将您加入了项目：" + p.Name, false);
		JsonObject r = ok("创建项目成功");
		r.addProperty("ProjectID", p._id);
		return r;
	}

	JsonObject changeProject(JsonObject q, String what) {
		User u = auth(q);
		Team t = teamOf(u);
		Project p = projects.get(str(q, "ProjectID"));
		if (p == null || !p.TeamID.equals(t._id)) throw new ApiError(ERR_NOT_FOUND, "项目不存在");
		if (!p.Leader.equals(u._id) && u.Permission != 1) throw new ApiError(ERR_PERMISSION, "只有项目负责人或管理员可以操作");
		switch (what) {
			case "delete" -> projects.remove(p._id);
			case "close" -> {
				if (p.Active == 0) throw new ApiError(ERR_BAD_REQUEST, "项目已经关闭");
				p.Active = 0;
				p.DismissTime = new Date();
			}
			default -> {
				if (p.Active == 0) throw new ApiError(ERR_BAD_REQUEST, "已关闭的项目不能修改成员");
				List<String> members = teamMemberIds(t, strList(q, "Members"));
				for (String m : members)
					if (!p.Members.contains(m) && !m.equals(u._id)) notify(m, MSG_PROJECT, p._id, u.Name + "将您加入了项目：" + p.Name, false);
				p.Members = members;
			}
		}
		return ok("操作成功");
	}

	// ------------------------------------------------------------------ events (actions)

	JsonObject queryAction(JsonObject q) {
		Team t = teamOf(auth(q));
		Set<String> listed = teamList(t._id).stream().map(u -> u._id).collect(Collectors.toSet());
		Date a = parseDate(q.get("Start")), b = parseDate(q.get("End"));
		Date lo = a == null || b == null ? null : dayStart(a.before(b) ? a : b);
		Date hi = a == null || b == null ? null : new Date(dayStart(a.before(b) ? b : a).getTime() + DAY - 1);
		JsonArray arr = new JsonArray();
		for (Act act : acts.values()) {
			if (!act.TeamID.equals(t._id) || !listed.contains(act.Owner)) continue;
			if (lo != null && (act.End.before(lo) || act.Start.after(hi))) continue;
			arr.add(gson.toJsonTree(act));
		}
		JsonObject r = ok("");
		r.addProperty("Count", arr.size());
		r.add("Actions", arr);
		return r;
	}

	JsonObject actJson(Act a) {
		return gson.toJsonTree(a).getAsJsonObject();
	}

	Act findAct(JsonObject q, Team t) {
		Act a = acts.get(str(q, "ActionID"));
		if (a == null || !a.TeamID.equals(t._id)) throw new ApiError(ERR_NOT_FOUND, "该事件不存在或已被删除");
		return a;
	}

	/** Creates an event of the given ActType (from the action name), or updates one when type is -1. */
	JsonObject saveAct(JsonObject q, int type) {
		User u = auth(q);
		Team t = teamOf(u);
		Act a;
		if (type < 0) {
			a = findAct(q, t);
			if (!a.Owner.equals(u._id)) throw new ApiError(ERR_PERMISSION, "只能修改自己创建的" + ACT_NAMES[a.ActType]);
			if (a.isPersonal() && a.Approved != 0) throw new ApiError(ERR_BAD_REQUEST, "已处理的申请不能修改");
		} else {
			a = new Act();
			a.ActType = type;
		}
		TreeMap<Integer, ActDate> dates = new TreeMap<>();
		JsonElement arr = q.get("Dates");
		if (arr != null && arr.isJsonArray()) {
			for (JsonElement e : arr.getAsJsonArray()) {
				if (!e.isJsonObject()) continue;
				ActDate d = new ActDate();
				Date start = parseDate(e.getAsJsonObject().get("Start"));
				if (start == null) throw new ApiError(ERR_BAD_REQUEST, "日期格式错误");
				d.Start = dayStart(start);
				d.Duration = intOf(e.getAsJsonObject(), "Duration", 2);
				if (d.Duration != 2 && d.Duration != 1 && d.Duration != -1) throw new ApiError(ERR_BAD_REQUEST, "时长无效");
				if (d.Duration != 2 && a.ActType != 1) d.Duration = 2;
				dates.put(dayKey(d.Start), d);
			}
		}
		if (dates.isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "请选择日期");
		if (a.ActType == 3 && dates.size() > 1) throw new ApiError(ERR_BAD_REQUEST, "会议只能选择一天");
		String title = str(q, "Title").trim();
		if (!a.isPersonal() && title.isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "请输入" + ACT_NAMES[a.ActType] + "主题");
		a.Title = title;
		a.Content = str(q, "Content");
		a.Dates = new ArrayList<>(dates.values());
		a.Start = a.Dates.get(0).Start;
		a.End = a.Dates.get(a.Dates.size() - 1).Start;
		a.Members = new ArrayList<>();
		if (!a.isPersonal())
			for (String id : teamMemberIds(t, strList(q, "Members"))) {
				ActMember m = new ActMember();
				m.MemberID = id;
				a.Members.add(m);
			}
		String name = ACT_NAMES[a.ActType];
		if (type >= 0) {
			a._id = newId();
			a.TeamID = t._id;
			a.Owner = u._id;
			a.SubmitTime = new Date();
			acts.put(a._id, a);
		}
		String verb = type >= 0 ? (a.isPersonal() ? "提交了" : "邀请您参加") : "修改了";
		if (a.isPersonal()) {
			for (User m : activeMembers(t._id))
				if (m.Permission == 1 && m != u) notify(m._id, ACT_MSG[a.ActType], a._id, u.Name + verb + name + "申请（" + dateRange(a) + "）", true);
		} else {
			for (ActMember m : a.Members)
				if (!m.MemberID.equals(u._id)) notify(m.MemberID, ACT_MSG[a.ActType], a._id, u.Name + verb + name + "：" + a.Title + "（" + dateRange(a) + "）", true);
		}
		JsonObject r = ok("提交成功");
		r.addProperty("ActionID", a._id);
		return r;
	}

	JsonObject deleteAct(JsonObject q) {
		User u = auth(q);
		Act a = findAct(q, teamOf(u));
		if (!a.Owner.equals(u._id) && u.Permission != 1) throw new ApiError(ERR_PERMISSION, "只能删除自己创建的" + ACT_NAMES[a.ActType]);
		acts.remove(a._id);
		if (!a.isPersonal())
			for (ActMember m : a.Members)
				if (!m.MemberID.equals(u._id)) notify(m.MemberID, MSG_COMMON, a.TeamID, u.Name + "取消了" + ACT_NAMES[a.ActType] + "：" + a.Title, false);
		return ok("删除成功");
	}

	JsonObject confirmAct(JsonObject q) {
		User u = auth(q);
		Act a = findAct(q, teamOf(u));
		if (a.isPersonal()) throw new ApiError(ERR_BAD_REQUEST, "该事件不需要确认");
		int accept = accept(q);
		ActMember me = a.Members.stream().filter(m -> m.MemberID.equals(u._id)).findFirst().orElse(null);
		if (me == null) throw new ApiError(ERR_PERMISSION, "您不在邀请名单中");
		me.Accepted = accept;
		if (!a.Owner.equals(u._id))
			notify(a.Owner, ACT_MSG[a.ActType], a._id, u.Name + (accept == 1 ? "接受了" : "拒绝了") + "您的" + ACT_NAMES[a.ActType] + "邀请：" + a.Title, false);
		return ok("操作成功");
	}

	JsonObject approveAct(JsonObject q) {
		User u = manager(q);
		Act a = findAct(q, teamOf(u));
		if (!a.isPersonal()) throw new ApiError(ERR_BAD_REQUEST, "该事件不需要审批");
		int accept = accept(q);
		if (a.Approved != 0) throw new ApiError(ERR_BAD_REQUEST, "该申请已经处理过了");
		a.Approved = accept;
		a.ProcessedID = u._id;
		if (!a.Owner.equals(u._id))
			notify(a.Owner, ACT_MSG[a.ActType], a._id, u.Name + (accept == 1 ? "批准了" : "拒绝了") + "您的" + ACT_NAMES[a.ActType] + "申请（" + dateRange(a) + "）", false);
		return ok("操作成功");
	}

	static int accept(JsonObject q) {
		int accept = intOf(q, "Accept", 0);
		if (accept != 1 && accept != -1) throw new ApiError(ERR_BAD_REQUEST, "无效的操作");
		return accept;
	}

	static String dateRange(Act a) {
		SimpleDateFormat f = new SimpleDateFormat("M月d日");
		return a.Dates.size() == 1 ? f.format(a.Start) : f.format(a.Start) + "至" + f.format(a.End);
	}

	// ------------------------------------------------------------------ photos and files

	JsonObject queryPhotos(JsonObject q) {
		Team t = teamOf(auth(q));
		List<Photo> list = photos.values().stream().filter(p -> p.teamId.equals(t._id))
				.sorted(Comparator.comparing(p -> p.Time)).collect(Collectors.toList());
		JsonObject r = ok("");
		r.addProperty("Count", list.size());
		r.add("Photos", gson.toJsonTree(list));
		return r;
	}

	JsonObject deletePhotos(JsonObject q) {
		User u = auth(q);
		Team t = teamOf(u);
		List<Photo> list = new ArrayList<>();
		for (String id : strList(q, "PhotoList")) {
			Photo p = photos.get(id);
			if (p == null || !p.teamId.equals(t._id)) throw new ApiError(ERR_NOT_FOUND, "照片不存在");
			if (u.Permission != 1 && !p.Owner.equals(u._id)) throw new ApiError(ERR_PERMISSION, "只能删除自己上传的照片");
			list.add(p);
		}
		for (Photo p : list) {
			photos.remove(p._id);
			files.remove("photos/" + p.File);
			files.remove("photos/" + p.thumb);
		}
		return ok("删除成功");
	}

	/**
	 * Upload.ashx: Usage head / logo / background replaces head/&lt;user&gt;.jpg, logo/&lt;team&gt;.jpg,
	 * background/&lt;team&gt;.jpg; any other Usage (the app's photo upload has none fixed) adds a team photo.
	 */
	public synchronized JsonObject upload(Map<String, String> fields, String fileName, byte[] data) {
		try {
			User u = authToken(fields.getOrDefault("EchoToken", "").trim());
			if (data == null || data.length == 0) throw new ApiError(ERR_BAD_REQUEST, "没有收到文件");
			String usage = fields.getOrDefault("Usage", "").trim().toLowerCase(Locale.ROOT);
			String name = fileName == null ? "" : fileName.replaceAll("^.*[/\\\\]", "").replaceAll("(?U)[^\\w.\\-]", "_");
			int dot = name.lastIndexOf('.');
			String ext = dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "jpg";
			JsonObject r = ok("上传成功");
			String path;
			if (usage.equals("head")) {
				String id = fields.getOrDefault("UserID", "").trim();
				User t = users.get(id.isEmpty() && dot > 0 ? name.substring(0, dot) : id);
				if (t == null) throw new ApiError(ERR_NOT_FOUND, "用户不存在");
				if (t != u && (u.Permission != 1 || !inTeam(u) || !t.TeamID.equals(u.TeamID))) throw new ApiError(ERR_PERMISSION, "只能设置自己的头像");
				path = "head/" + t._id + "." + ext;
			} else if (usage.equals("logo") || usage.equals("background")) {
				Team t = teamOf(u);
				if (u.Permission != 1) throw new ApiError(ERR_PERMISSION, "只有管理员才能进行此操作");
				path = usage + "/" + t._id + "." + ext;
			} else {
				Team t = teamOf(u);
				Date now = new Date();
				String base = dot > 0 ? name.substring(0, dot) : (name.isEmpty() ? "photo" : name);
				String stamp = new SimpleDateFormat("yyyy-MM").format(now) + "/" + new SimpleDateFormat("MMddHHmmss").format(now);
				Photo p = new Photo();
				p._id = newId();
				p.teamId = t._id;
				p.Owner = u._id;
				p.Time = now;
				p.File = t._id + "/" + stamp + "_" + base + "." + ext;
				for (int i = 2; files.containsKey("photos/" + p.File); i++)
					p.File = t._id + "/" + stamp + "_" + base + "_" + i + "." + ext;
				// the app's thumbnail URL (Photo.GetThumnial): the name without extension + ".thumb.jpg"
				p.thumb = ext.length() <= 5 ? p.File.substring(0, p.File.lastIndexOf('.')) + ".thumb.jpg" : p.File + ".thumb.jpg";
				files.put("photos/" + p.thumb, thumbnail(data));
				photos.put(p._id, p);
				path = "photos/" + p.File;
				r.addProperty("PhotoID", p._id);
			}
			files.put(path, data.clone());
			r.addProperty("File", path);
			return r;
		} catch (ApiError e) {
			return err(e.code, e.getMessage());
		}
	}

	static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img == null) return data.clone();
			double s = Math.min(1.0, 240.0 / Math.max(img.getWidth(), img.getHeight()));
			int w = Math.max(1, (int) Math.round(img.getWidth() * s)), h = Math.max(1, (int) Math.round(img.getHeight() * s));
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(img, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", bos);
			return bos.toByteArray();
		} catch (Throwable e) {
			return data.clone();
		}
	}

	/** The team's share page (SysCfg.SHADING_SHARE_TEAM_URL), built from the team's record; null if unknown. */
	public synchronized String sharePage(String teamId) {
		Team t = teams.get(teamId);
		if (t == null) return null;
		String name = esc(t.ShortName.isEmpty() ? t.Company : t.ShortName);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
				+ "<h1>" + name + "</h1><p>" + esc(t.Company) + "</p><p>" + esc(t.Slogan) + "</p><p>成员 " + activeMembers(t._id).size()
				+ " 人</p><p>" + esc(t.Descript) + "</p></body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ messages

	void notify(String userId, int type, String targetId, String content, boolean needRespone) {
		Message m = new Message();
		m._id = newId();
		m.UserID = userId;
		m.MsgType = type;
		m.TargetID = targetId;
		m.Content = content;
		m.TimeStamp = new Date();
		m.NeedRespone = needRespone;
		queues.computeIfAbsent(userId, k -> new ArrayList<>()).add(m);
	}

	JsonObject getMsg(JsonObject q) {
		User u = auth(q);
		List<Message> pending = queues.getOrDefault(u._id, List.of()).stream().filter(m -> !m.Fetched).collect(Collectors.toList());
		JsonObject r = ok("");
		r.addProperty("Count", pending.size());
		r.add("MsgList", gson.toJsonTree(pending));
		JsonElement taken = q.get("Taken");
		if (taken != null && taken.isJsonPrimitive() && (taken.getAsString().equalsIgnoreCase("true") || taken.getAsString().equals("1")))
			pending.forEach(m -> m.Fetched = true);
		return r;
	}

	// ------------------------------------------------------------------ helpers: users, teams, tokens, invites

	JsonObject userJson(User u, boolean self) {
		JsonObject o = gson.toJsonTree(u).getAsJsonObject();
		o.addProperty("LeaveDays", days(u, 1));
		o.addProperty("OvertimeDays", days(u, 0));
		o.addProperty("TravalDays", days(u, 4));
		if (self && u.IsLeave != 0) {
			o.addProperty("TeamID", "");
			o.addProperty("Permission", 0);
		}
		return o;
	}

	/** Σ|Duration|/2 over the user's events of that type in the current team, rejected ones left out. */
	float days(User u, int type) {
		float half = 0;
		for (Act a : acts.values())
			if (a.Owner.equals(u._id) && a.ActType == type && a.TeamID.equals(u.TeamID) && a.Approved != -1)
				for (ActDate d : a.Dates)
					half += Math.abs(d.Duration);
		return half / 2;
	}

	static boolean inTeam(User u) {
		return !u.TeamID.isEmpty() && u.IsLeave == 0;
	}

	Team teamOf(User u) {
		Team t = inTeam(u) ? teams.get(u.TeamID) : null;
		if (t == null) throw new ApiError(ERR_NOT_FOUND, "您还没有加入团队");
		return t;
	}

	User manager(JsonObject q) {
		User u = auth(q);
		teamOf(u);
		if (u.Permission != 1) throw new ApiError(ERR_PERMISSION, "只有管理员才能进行此操作");
		return u;
	}

	/** Everyone listed in the team: current and departed members. */
	List<User> teamList(String teamId) {
		return users.values().stream().filter(u -> u.TeamID.equals(teamId)).collect(Collectors.toList());
	}

	List<User> activeMembers(String teamId) {
		return users.values().stream().filter(u -> u.TeamID.equals(teamId) && u.IsLeave == 0).collect(Collectors.toList());
	}

	List<String> teamMemberIds(Team t, List<String> ids) {
		Set<String> active = activeMembers(t._id).stream().map(u -> u._id).collect(Collectors.toSet());
		return ids.stream().filter(active::contains).distinct().collect(Collectors.toList());
	}

	void joinTo(User u, Team t) {
		for (User m : activeMembers(t._id))
			notify(m._id, MSG_NEW_MEMBER, u._id, u.Name + "加入了团队", false);
		u.TeamID = t._id;
		u.Permission = 0;
		u.IsLeave = 0;
		u.LeaveTime = null;
	}

	static void checkTeamFields(JsonObject q) {
		if (str(q, "CompanyShortName").trim().isEmpty() && str(q, "Company").trim().isEmpty())
			throw new ApiError(ERR_BAD_REQUEST, "请填写团队名称");
	}

	/** reg/createTeam send the short name and stage as CompanyShortName/CompanyStage; TeamInfo reads ShortName/Stage. */
	Team createTeamFor(User u, JsonObject q) {
		Team t = new Team();
		t._id = newId();
		t.Company = str(q, "Company").trim();
		t.ShortName = str(q, "CompanyShortName").trim();
		if (t.ShortName.isEmpty()) t.ShortName = t.Company;
		t.Stage = str(q, "CompanyStage").trim();
		t.BussinessType = str(q, "BussinessType").trim();
		t.CreateTime = new Date();
		t.creator = u._id;
		teams.put(t._id, t);
		u.TeamID = t._id;
		u.Permission = 1;
		u.IsLeave = 0;
		u.LeaveTime = null;
		return t;
	}

	Invite newInvite(Team t, String content) {
		Invite inv = new Invite();
		do inv.code = String.format("%06d", random.nextInt(1_000_000));
		while (invites.containsKey(inv.code));
		inv.teamId = t._id;
		inv.content = content.isEmpty() ? "邀请您加入" + t.ShortName : content;
		inv.created = new Date();
		inv.expires = now() + INVITE_TTL;
		invites.put(inv.code, inv);
		return inv;
	}

	Invite validInvite(String code) {
		Invite inv = invites.get(code.trim().toUpperCase(Locale.ROOT));
		if (inv == null || inv.expires < now() || !teams.containsKey(inv.teamId)) throw new ApiError(ERR_INVITE_CODE, "无效的邀请码");
		return inv;
	}

	String issueToken(User u) {
		String t = String.format("%016x%016x", random.nextLong(), random.nextLong());
		tokenUser.put(t, u._id);
		tokenExpiry.put(t, new long[] {now() + tokenTtl});
		return t;
	}

	void revokeTokens(User u) {
		tokenUser.entrySet().removeIf(e -> {
			boolean mine = e.getValue().equals(u._id);
			if (mine) tokenExpiry.remove(e.getKey());
			return mine;
		});
	}

	User auth(JsonObject q) {
		return authToken(str(q, "EchoToken"));
	}

	/** A missing, unknown or logged-out token is invalid; an old one has expired. Each use extends it. */
	User authToken(String t) {
		String id = t.isEmpty() ? null : tokenUser.get(t);
		if (id == null || !users.containsKey(id)) throw new ApiError(ERR_TOKEN_INVALID, "登录信息无效，请重新登录");
		long[] exp = tokenExpiry.get(t);
		if (exp[0] < now()) {
			tokenUser.remove(t);
			tokenExpiry.remove(t);
			throw new ApiError(ERR_TOKEN_EXPIRED, "登录已过期，请重新登录");
		}
		exp[0] = now() + tokenTtl;
		return users.get(id);
	}

	static void checkPhone(String tel) {
		if (!tel.matches("\\+?\\d{5,20}")) throw new ApiError(ERR_BAD_REQUEST, "请输入有效的手机号码");
	}

	synchronized String newId() {
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, (++idCounter) ^ ((long) random.nextInt() << 24)).substring(0, 24);
	}

	static long now() {
		return System.currentTimeMillis();
	}

	// ------------------------------------------------------------------ helpers: request values

	static String str(JsonObject q, String k) {
		JsonElement e = q.get(k);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int intOf(JsonObject q, String k, int def) {
		String s = str(q, k).trim();
		if (s.isEmpty()) return def;
		if (s.equalsIgnoreCase("true")) return 1;
		try {
			return (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new ApiError(ERR_BAD_REQUEST, "数值格式错误：" + k);
		}
	}

	/** A list of ids: plain strings, or objects carrying MemberID / _id. */
	static List<String> strList(JsonObject q, String k) {
		List<String> l = new ArrayList<>();
		JsonElement e = q.get(k);
		if (e == null || !e.isJsonArray()) return l;
		for (JsonElement x : e.getAsJsonArray()) {
			if (x.isJsonPrimitive()) l.add(x.getAsString());
			else if (x.isJsonObject()) l.add(str(x.getAsJsonObject(), x.getAsJsonObject().has("MemberID") ? "MemberID" : "_id"));
		}
		return l;
	}

	/**
	 * Sets each posted key (one of allowed) on the record's field of that name, from the string the
	 * app sends ("12.0", "1", "2015-8-1 00:00:00") or, for Address, the posted object.
	 */
	void applyFields(Object target, JsonObject q, Set<String> allowed) {
		Map<Field, Object> values = new LinkedHashMap<>();
		for (String key : q.keySet()) {
			if (META_KEYS.contains(key)) continue;
			if (!allowed.contains(key)) throw new ApiError(ERR_BAD_REQUEST, "不支持修改的字段：" + key);
			JsonElement v = q.get(key);
			try {
				Field f = target.getClass().getField(key);
				Class<?> ty = f.getType();
				String s = v.isJsonPrimitive() ? v.getAsString().trim() : "";
				Object value;
				if (ty == String.class) value = v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
				else if (ty == int.class) value = s.isEmpty() ? -1 : (int) Double.parseDouble(s);
				else if (ty == float.class) value = s.isEmpty() ? 0f : Float.parseFloat(s);
				else if (ty == Date.class) {
					value = parseDate(v);
					if (value == null && !s.replace("00:00:00", "").trim().isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "日期格式错误");
				} else {
					JsonElement obj = v.isJsonPrimitive() && s.startsWith("{") ? JsonParser.parseString(s) : v;
					if (!obj.isJsonObject()) throw new ApiError(ERR_BAD_REQUEST, "地址格式错误");
					Address a = gson.fromJson(obj, Address.class);
					a.fixNulls();
					value = a;
				}
				values.put(f, value);
			} catch (NumberFormatException e) {
				throw new ApiError(ERR_BAD_REQUEST, "数值格式错误：" + key);
			} catch (ReflectiveOperationException | RuntimeException e) {
				if (e instanceof ApiError) throw (ApiError) e;
				throw new ApiError(ERR_BAD_REQUEST, "无效的值：" + key);
			}
		}
		if (values.isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "没有要修改的内容");
		values.forEach((f, v) -> {
			try {
				f.set(target, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	// ------------------------------------------------------------------ helpers: dates

	static final Pattern DATE_RE = Pattern.compile("^(\\d{4})\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})\\s*日?(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

	/** Lenient: "2015-8-1 00:00:00", "2015-08-01", "2015.08.01", "2015年8月1日", epoch millis, Gson's default "Aug 1, 2015 12:00:00 AM". */
	static Date parseDate(JsonElement e) {
		if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
		if (e.getAsJsonPrimitive().isNumber()) return new Date(e.getAsLong());
		return parseDate(e.getAsString());
	}

	static Date parseDate(String s) {
		if (s == null) return null;
		s = s.replace('\u202f', ' ').replace('\u00a0', ' ').trim();
		if (s.isEmpty()) return null;
		Matcher m = DATE_RE.matcher(s);
		if (m.find()) {
			int mo = Integer.parseInt(m.group(2)), d = Integer.parseInt(m.group(3));
			if (mo < 1 || mo > 12 || d < 1 || d > 31) return null;
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(m.group(1)), mo - 1, d, m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
					m.group(5) == null ? 0 : Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
			return c.getTime();
		}
		if (s.matches("\\d{8}")) return parseDate(s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6));
		if (s.matches("-?\\d{9,}")) return new Date(Long.parseLong(s));
		for (String p : new String[] {"MMM d, yyyy h:mm:ss a", "MMM d, yyyy", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
			try {
				return new SimpleDateFormat(p, Locale.US).parse(s);
			} catch (java.text.ParseException ignored) {
			}
		}
		return null;
	}

	static Date dayStart(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	static int dayKey(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	static boolean startsWithDays(List<Holiday> posted, List<Holiday> prefix) {
		if (posted.size() < prefix.size()) return false;
		for (int i = 0; i < prefix.size(); i++)
			if (dayKey(posted.get(i).Time) != dayKey(prefix.get(i).Time)) return false;
		return true;
	}

	static float years(Date d) {
		return (float) ((now() - d.getTime()) / (365.2425 * DAY));
	}

	/** The app treats a missing date, or one 100 years or more ago, as not filled in. */
	static boolean isSet(Date d) {
		return d != null && years(d) < 100;
	}

	static float avgYears(List<User> list, java.util.function.Function<User, Date> get) {
		float sum = 0;
		int n = 0;
		for (User u : list) {
			Date d = get.apply(u);
			if (isSet(d)) {
				sum += years(d);
				n++;
			}
		}
		return n == 0 ? Float.NaN : sum / n;
	}

	static float num(float f) {
		return Float.isNaN(f) || Float.isInfinite(f) ? 0 : Math.round(f * 100) / 100f;
	}

	// ------------------------------------------------------------------ global (statutory) holidays

	/** Gregorian dates of the lunar New Year, Dragon Boat and Mid-Autumn festivals: {month, day} x 3. */
	static final Map<Integer, int[]> LUNAR = Map.of(
			2024, new int[] {2, 10, 6, 10, 9, 17}, 2025, new int[] {1, 29, 5, 31, 10, 6},
			2026, new int[] {2, 17, 6, 19, 9, 25}, 2027, new int[] {2, 6, 6, 9, 9, 15},
			2028, new int[] {1, 26, 5, 28, 10, 3}, 2029, new int[] {2, 13, 6, 16, 9, 22},
			2030, new int[] {2, 3, 6, 5, 9, 12});

	/** China's public holidays of a year: fixed dates, Qingming by the solar-term formula, lunar ones from the table. */
	synchronized List<Holiday> globalHolidays(int year) {
		return globalHolidays.computeIfAbsent(year, y -> {
			Map<Integer, Holiday> days = new TreeMap<>();
			addDays(days, y, 1, 1, 1, "元旦");
			int[] lunar = LUNAR.get(y);
			if (lunar != null) addDays(days, y, lunar[0], lunar[1] - 1, 8, "春节");
			int yy = y % 100;
			if (y >= 2000 && y < 2100) addDays(days, y, 4, (int) (yy * 0.2422 + 4.81) - yy / 4, 1, "清明节");
			addDays(days, y, 5, 1, 5, "劳动节");
			if (lunar != null) {
				addDays(days, y, lunar[2], lunar[3], 1, "端午节");
				addDays(days, y, lunar[4], lunar[5], 1, "中秋节");
			}
			addDays(days, y, 10, 1, 7, "国庆节");
			return List.copyOf(days.values());
		});
	}

	static void addDays(Map<Integer, Holiday> days, int y, int month, int day, int count, String reason) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, month - 1, day);
		for (int i = 0; i < count; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			Holiday old = days.get(dayKey(c.getTime()));
			days.put(dayKey(c.getTime()), new Holiday(c.getTime(), old == null ? reason : old.Reason + "、" + reason));
		}
	}
}
