/*
 * Stand-in for the app's servers (main app server, update platform, spoken-English event server and
 * Qiniu's upload storage), used only for running and testing here. Not part of the app.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The servers' state (users, sessions, questions, files, submissions), loaded from the seed file, and
 * every answer computed from it. Callers hold the store's lock; methods taking a User are called only
 * for a request whose userName and token make a live session (see StubServer).
 */
class Store {
	static class User {
		String userName, password, name, birthDay, sid, stageName, schoolName = "", gradeName = "", contiyName = "", returnCodes = "";
		List<Score> scores = new ArrayList<>();
	}

	/** One graded attempt of the spoken-English event; "0" is not scored. */
	static class Score {
		String questionOne = "0", questionTwo = "0", questionThree = "0";
	}

	static class Subject {
		String subjectId, name;
		List<String> stages = new ArrayList<>();
	}

	static class Question {
		int id, state, level;
		String userName, subjectId, title = "", content = "", createTime, audio = "", levelDesc = "";
		String isComplaints = "0", complaintContent = "", evaluationStars = "0", evaluation = "";
		List<String> images = new ArrayList<>();
		List<Reply> replies = new ArrayList<>();
		transient long created;
	}

	/** An answer (participant "1", teacher) or a follow-up ("2", student). */
	static class Reply {
		String participant, title = "", content = "", audio = "";
		List<String> images = new ArrayList<>();
	}

	static class Diagnosis {
		String id, userName, bankId, subjectName, startTime, accuracy, unitNames;
	}

	static class Holiday {
		String start, end, msg;
	}

	static class Version {
		String code, platform, newest, oldest, file;
	}

	/** Opening times: small values are days from the server's start, large ones absolute ms. */
	static class Event {
		double oneDate, twoDate, threeDate;
	}

	static class Seed {
		List<User> users = new ArrayList<>();
		List<Subject> subjects = new ArrayList<>();
		List<Question> questions = new ArrayList<>();
		List<Diagnosis> diagnoses = new ArrayList<>();
		List<Holiday> holidays = new ArrayList<>();
		List<Version> versions = new ArrayList<>();
		Event event = new Event();
	}

	static final List<Integer> LEVELS = Arrays.asList(10, 20, 21, 22, 23, 24, 30);
	static final String[] STATUS = {"", "待解答", "解答中", "已解答", "已追答", "已完成"};

	final String base;
	final Seed seed;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<Integer, Question> questions = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Set<String> devices = new HashSet<>();
	final Map<String, String> deviceUsers = new HashMap<>();
	/** Unconfirmed push messages per user: question id to alert text, oldest first. */
	final Map<String, LinkedHashMap<Integer, String>> pushes = new HashMap<>();
	final Set<Integer> announced = new HashSet<>();
	final Map<String, String> qiniuTokens = new HashMap<>();
	/** Qiniu objects by key: the uploading user and the bytes. */
	final Map<String, Object[]> qiniuObjects = new HashMap<>();
	/** Submissions awaiting their score per user: level to file key. */
	final Map<String, Map<Integer, String>> pending = new HashMap<>();
	final long[] eventDates = new long[3];
	int nextQuestionId, nextFileId = 1;

	/** Reads the seed and the files in the "files" folder beside it; port makes the file addresses. */
	Store(int port, String seedPath) throws Exception {
		base = "http://localhost:" + port;
		File seedFile = new File(seedPath).getAbsoluteFile();
		try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(r, Seed.class);
		}
		File[] dir = new File(seedFile.getParentFile(), "files").listFiles();
		for (File f : dir == null ? new File[0] : dir) {
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
		}
		seed.users.forEach(u -> users.put(u.userName, u));
		for (Question q : seed.questions) {
			q.created = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(q.createTime).getTime();
			q.images = fileUrls(q.images);
			q.audio = fileUrl(q.audio);
			for (Reply r : q.replies) {
				r.images = fileUrls(r.images);
				r.audio = fileUrl(r.audio);
			}
			questions.put(q.id, q);
			nextQuestionId = Math.max(nextQuestionId, q.id + 1);
		}
		long now = System.currentTimeMillis();
		double[] d = {seed.event.oneDate, seed.event.twoDate, seed.event.threeDate};
		for (int i = 0; i < 3; i++) {
			eventDates[i] = Math.abs(d[i]) < 1e9 ? now + (long) (d[i] * 24 * 3600 * 1000) : (long) d[i];
		}
	}

	private String fileUrl(String name) {
		return name == null ? "" : name.isEmpty() || name.startsWith("http") ? name : base + "/files/" + name;
	}

	private List<String> fileUrls(List<String> names) {
		return names.stream().map(this::fileUrl).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- helpers

	/** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : v.toString());
			}
		}
		return o;
	}

	static JsonObject ok(String message, Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("code", "200");
		o.addProperty("message", message);
		return o;
	}

	static JsonObject fail(String code, String message) {
		return obj("code", code, "message", message);
	}

	static JsonObject flag(String code, String message, Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("flag", code);
		o.addProperty("message", message);
		return o;
	}

	static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s.trim();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The user whose live session the request's userName and token name, or null. */
	User auth(Map<String, String> p) {
		String name = v(p, "userName");
		return name.equals(sessions.get(v(p, "token"))) ? users.get(name) : null;
	}

	private Question own(User u, String id) {
		Question q = questions.get(num(id, -1));
		return q != null && q.userName.equals(u.userName) ? q : null;
	}

	private static JsonArray strings(List<String> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	private static <T> List<T> page(List<T> all, int size, int num) {
		int from = Math.max(0, (num - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static boolean sameDay(String a, String b) {
		return a.replaceAll("\\D", "").equals(b.replaceAll("\\D", ""));
	}

	// ---------------------------------------------------------------- app_host

	JsonObject holiday() {
		// stub.today (yyyy-MM-dd) pins the date the holidays are checked against
		String today = System.getProperty("stub.today", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		Holiday off = seed.holidays.stream().filter(h -> today.compareTo(h.start) >= 0 && today.compareTo(h.end) <= 0).findFirst().orElse(null);
		return obj("code", "0", "data", obj("isoff", off != null, "msg", off == null ? "" : off.msg));
	}

	JsonObject login(Map<String, String> p) {
		User u = users.get(v(p, "userName"));
		if (u == null || !u.password.equals(v(p, "password"))) {
			return fail("400", "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.userName);
		return ok("登录成功", "userName", u.userName, "token", token, "sid", u.sid, "stageName", u.stageName, "name", u.name);
	}

	JsonObject logout(User u, Map<String, String> p) {
		sessions.remove(v(p, "token"));
		return ok("已退出登录");
	}

	JsonObject updatePassword(User u, Map<String, String> p) {
		String np = v(p, "newPassword");
		if (!u.password.equals(v(p, "oldPassword"))) {
			return fail("400", "原密码错误");
		}
		if (np.isEmpty() || !np.equals(v(p, "rePassword"))) {
			return fail("400", "两次输入的新密码不一致");
		}
		u.password = np;
		return ok("密码修改成功");
	}

	JsonObject forgetPassword(Map<String, String> p) {
		User u = users.get(v(p, "userName"));
		String np = v(p, "newPassword");
		if (u == null || !u.name.equals(v(p, "name")) || !sameDay(u.birthDay, v(p, "birthDay"))) {
			return fail("400", "身份信息不符");
		}
		if (np.isEmpty() || !np.equals(v(p, "rePassword"))) {
			return fail("400", "两次输入的新密码不一致");
		}
		u.password = np;
		return ok("密码已重置");
	}

	/** The user with that name and birthday (for the forgotten-id page), or null. */
	User findUser(String name, String birthDay) {
		return users.values().stream().filter(u -> u.name.equals(name) && sameDay(u.birthDay, birthDay)).findFirst().orElse(null);
	}

	/** Registers the device id sent as "token". */
	JsonObject uploadPush(Map<String, String> p) {
		String device = v(p, "token");
		if (!device.isEmpty()) {
			devices.add(device);
		}
		return obj("code", device.isEmpty() ? 1 : 0);
	}

	/** Queues a message for each answered question of the user not yet announced, then gives the oldest. */
	JsonObject pushInfo(Map<String, String> p) {
		String device = v(p, "token"), name = v(p, "userName");
		if (!devices.contains(device) || !users.containsKey(name)) {
			return obj("code", 2, "alert", "", "qid", 0);
		}
		deviceUsers.put(device, name);
		LinkedHashMap<Integer, String> queue = pushes.computeIfAbsent(name, k -> new LinkedHashMap<>());
		for (Question q : questions.values()) {
			if (q.userName.equals(name) && (q.state == 3 || q.state == 4) && announced.add(q.id)) {
				queue.put(q.id, "您的问题“" + (q.title.isEmpty() ? q.content : q.title) + "”老师已解答");
			}
		}
		if (queue.isEmpty()) {
			return obj("code", 1, "alert", "", "qid", 0);
		}
		Map.Entry<Integer, String> first = queue.entrySet().iterator().next();
		return obj("code", 0, "alert", first.getValue(), "qid", first.getKey());
	}

	JsonObject pushConfirm(Map<String, String> p) {
		String name = deviceUsers.get(v(p, "token"));
		Map<Integer, String> queue = name == null ? null : pushes.get(name);
		return obj("code", queue != null && queue.remove(num(v(p, "qid"), -1)) != null ? 0 : 1);
	}

	JsonObject subjects(User u, Map<String, String> p) {
		JsonArray data = new JsonArray();
		seed.subjects.stream().filter(s -> s.stages.contains(u.stageName)).forEach(s -> data.add(obj("subjectId", s.subjectId, "name", s.name)));
		return ok("", "list", data);
	}

	private String subjectName(String id) {
		return seed.subjects.stream().filter(s -> s.subjectId.equals(id)).map(s -> s.name).findFirst().orElse("");
	}

	/** The keys QuestionParser and AnswerActivity read for a question. */
	private JsonObject questionJson(Question q) {
		User u = users.get(q.userName);
		return obj("questionId", String.valueOf(q.id), "questionTitle", q.title, "subjectId", q.subjectId,
				"subjectName", subjectName(q.subjectId), "content", q.content,
				"createTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(q.created)),
				"statusName", STATUS[q.state], "evaluationStars", q.evaluationStars, "schoolName", u.schoolName,
				"gradeName", u.gradeName, "stuName", u.name, "questionSate", String.valueOf(q.state), "audioSrc", q.audio);
	}

	JsonObject questionList(User u, Map<String, String> p) {
		int filter = num(v(p, "questionStatus"), 0);
		if (filter < 1 || filter > 4) {
			return fail("400", "问题状态有误");
		}
		List<Question> mine = questions.values().stream()
				.filter(q -> q.userName.equals(u.userName) && (filter == 4 || filter == (q.state <= 2 ? 1 : q.state <= 4 ? 2 : 3)))
				.sorted(Comparator.comparingLong((Question q) -> q.created).thenComparingInt(q -> q.id).reversed()).collect(Collectors.toList());
		JsonArray list = new JsonArray();
		for (Question q : page(mine, Math.max(1, num(v(p, "pageSize"), 10)), num(v(p, "pageNum"), 1))) {
			list.add(questionJson(q));
		}
		return ok("", "list", list);
	}

	JsonObject questionDetails(User u, Map<String, String> p) {
		Question q = own(u, v(p, "questionId"));
		if (q == null) {
			return fail("404", "问题不存在");
		}
		JsonArray list = new JsonArray();
		JsonObject first = questionJson(q);
		first.add("imgArray", strings(q.images));
		first.add("audioArray", strings(q.audio.isEmpty() ? Arrays.<String>asList() : Arrays.asList(q.audio)));
		list.add(first);
		for (Reply r : q.replies) {
			list.add(obj("questionTitle", r.title, "content", r.content, "participant", r.participant, "imgArray", strings(r.images),
					"audioArray", strings(r.audio.isEmpty() ? Arrays.<String>asList() : Arrays.asList(r.audio))));
		}
		return ok("", "isComplaints", q.isComplaints, "complaintContent", q.complaintContent, "list", list);
	}

	/** Stores an uploaded file and gives its address. */
	String uploadFile(User u, Map<String, String> p, byte[] data) {
		String ext = v(p, "fileType").replaceAll("[^A-Za-z0-9]", "");
		String name = "upload" + nextFileId++ + (ext.isEmpty() ? "" : "." + ext);
		files.put(name, data);
		return base + "/files/" + name;
	}

	JsonObject questionCreate(User u, Map<String, String> p) {
		List<String> images = Arrays.stream(v(p, "imageSrc").split(",")).map(String::trim)
				.filter(s -> !s.isEmpty() && !"null".equals(s)).collect(Collectors.toList());
		String audio = "null".equals(v(p, "audiosSrc")) ? "" : v(p, "audiosSrc"), content = v(p, "content");
		if (content.isEmpty() && images.isEmpty() && audio.isEmpty()) {
			return fail("400", "请输入问题内容");
		}
		if ("1".equals(v(p, "isFirst"))) {
			if (subjectName(v(p, "subjectId")).isEmpty()) {
				return fail("400", "学科不存在");
			}
			Question q = new Question();
			q.id = nextQuestionId++;
			q.userName = u.userName;
			q.subjectId = v(p, "subjectId");
			q.title = v(p, "questionTitle");
			q.content = content;
			q.images = images;
			q.audio = audio;
			q.state = 1;
			q.created = System.currentTimeMillis();
			questions.put(q.id, q);
			return ok("问题提交成功，请等待老师解答");
		}
		Question q = own(u, v(p, "questionId"));
		if (q == null || (q.state != 3 && q.state != 4)) {
			return fail("400", q == null ? "问题不存在" : "该问题当前不能追问");
		}
		Reply r = new Reply();
		r.participant = "2";
		r.title = v(p, "questionTitle");
		r.content = content;
		r.images = images;
		r.audio = audio;
		q.replies.add(r);
		q.state = 1;
		announced.remove(q.id);
		return ok("追问提交成功，请等待老师解答");
	}

	JsonObject complain(User u, Map<String, String> p) {
		Question q = own(u, v(p, "questionId"));
		if (q == null || v(p, "complaintContent").isEmpty()) {
			return fail("400", q == null ? "问题不存在" : "请输入投诉内容");
		}
		q.isComplaints = "1";
		q.complaintContent = v(p, "complaintContent");
		return ok("投诉已提交");
	}

	JsonObject eva(User u, Map<String, String> p) {
		Question q = own(u, v(p, "questionId"));
		int stars = num(v(p, "evaluationStars"), -1);
		if (q == null || v(p, "evaluation").isEmpty() || stars < 0 || stars > 5) {
			return fail("400", q == null ? "问题不存在" : "评价内容不完整");
		}
		q.evaluation = v(p, "evaluation");
		q.evaluationStars = String.valueOf(stars);
		q.state = 5;
		return ok("评价成功");
	}

	/** Rating by level (no session fields are sent): level 1-4 and its text; the question is finished. */
	JsonObject evaluate(Map<String, String> p) {
		Question q = questions.get(num(v(p, "question_id"), -1));
		int level = num(v(p, "level"), 0);
		if (q == null || level < 1 || level > 4) {
			return fail("400", q == null ? "问题不存在" : "请选择评价等级");
		}
		q.level = level;
		q.levelDesc = v(p, "desc");
		q.state = 5;
		return ok("评价成功");
	}

	JsonObject diagnosisAddress(User u, Map<String, String> p) {
		if (v(p, "bankId").isEmpty()) {
			return fail("400", "题库不存在");
		}
		return ok("", "url", base + "/app/page/diagnosis?userName=" + enc(u.userName) + "&bankId=" + enc(v(p, "bankId")));
	}

	/** A user's diagnosis records, newest first; bankId null for all banks. */
	List<Diagnosis> diagnoses(String userName, String bankId) {
		return seed.diagnoses.stream().filter(d -> d.userName.equals(userName) && (bankId == null || d.bankId.equals(bankId)))
				.sorted(Comparator.comparing((Diagnosis d) -> d.startTime).reversed()).collect(Collectors.toList());
	}

	JsonObject diagnosisHistory(User u, Map<String, String> p) {
		List<Diagnosis> all = diagnoses(u.userName, null);
		JsonArray list = new JsonArray();
		for (Diagnosis d : page(all, Math.max(1, num(v(p, "pageSize"), 10)), num(v(p, "pageNum"), 1))) {
			list.add(obj("id", d.id, "subjectName", d.subjectName, "startTime", d.startTime, "accuracy", d.accuracy, "unitNames", d.unitNames));
		}
		return ok("", "total", String.valueOf(all.size()), "list", list);
	}

	// ---------------------------------------------------------------- app_host_restless

	/** Compares "st1.2"-style versions by their numbers. */
	private static int compareVersion(String a, String b) {
		String[] x = a.replaceAll("^[^0-9]*", "").split("\\."), y = b.replaceAll("^[^0-9]*", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	JsonObject versionCheck(Map<String, String> p) {
		for (Version ver : seed.versions) {
			if (ver.code.equals(v(p, "code")) && ver.platform.equals(v(p, "platform"))) {
				String sent = v(p, "version");
				String update = compareVersion(sent, ver.newest) >= 0 ? "0" : compareVersion(sent, ver.oldest) < 0 ? "2" : "1";
				String message = "0".equals(update) ? "已是最新版本"
						: "2".equals(update) ? "当前版本已停用，请更新到" + ver.newest : "有新版本" + ver.newest + "可以下载";
				return ok(message, "update", update, "updateUrl", fileUrl(ver.file));
			}
		}
		return fail("404", "没有该应用的版本信息");
	}

	// ---------------------------------------------------------------- app_host_qrs

	private Map<Integer, String> pendingOf(User u) {
		return pending.computeIfAbsent(u.userName, k -> new HashMap<>());
	}

	/** Whether the user has a pending or scored submission of question 1, 2 or 3. */
	private boolean submitted(User u, int question) {
		return pendingOf(u).keySet().stream().anyMatch(level -> level / 10 == question) || u.scores.stream()
				.anyMatch(s -> num(question == 1 ? s.questionOne : question == 2 ? s.questionTwo : s.questionThree, 0) > 0);
	}

	/** Whole percent of the event's users (all but primary school) who submitted that question. */
	private String percent(int question) {
		List<User> all = users.values().stream().filter(u -> !"小学".equals(u.stageName)).collect(Collectors.toList());
		long done = all.stream().filter(u -> submitted(u, question)).count();
		return String.valueOf(all.isEmpty() ? 0 : done * 100 / all.size());
	}

	JsonObject qrsInit(User u, Map<String, String> p) {
		Map<Integer, String> mine = pendingOf(u);
		StringBuilder two = new StringBuilder();
		for (int level = 20; level <= 24; level++) {
			two.append(level > 20 ? "," : "").append(mine.containsKey(level) ? "1" : "0");
		}
		return flag("200", "", "sysDate", System.currentTimeMillis(), "oneDate", eventDates[0], "twoDate", eventDates[1],
				"threeDate", eventDates[2], "questionOne", mine.containsKey(10) ? "1" : "0", "questionTwo", two.toString(),
				"questionThree", mine.containsKey(30) ? "1" : "0", "codes", u.returnCodes,
				"one", percent(1), "two", percent(2), "three", percent(3));
	}

	/** The best total of a user's graded attempts. */
	private static int total(User u) {
		return u.scores.stream().mapToInt(s -> num(s.questionOne, 0) + num(s.questionTwo, 0) + num(s.questionThree, 0)).max().orElse(0);
	}

	JsonObject rank(User me, Map<String, String> p) {
		List<User> ranked = users.values().stream().filter(u -> !u.scores.isEmpty())
				.sorted(Comparator.comparingInt(Store::total).reversed().thenComparing(u -> u.sid)).collect(Collectors.toList());
		JsonArray list = new JsonArray();
		for (User u : page(ranked, 10, num(v(p, "pageNo"), 1))) {
			list.add(obj("edcationId", u.sid, "name", u.name, "score", String.valueOf(total(u)), "contiyName", u.contiyName));
		}
		return flag("200", "", "list", list);
	}

	JsonObject personScores(User me, Map<String, String> p) {
		User u = users.values().stream().filter(x -> x.sid.equals(v(p, "educationId"))).findFirst().orElse(null);
		return u == null ? flag("404", "没有该学生") : flag("200", "", "list", new Gson().toJsonTree(u.scores));
	}

	JsonObject qiniuToken(User u, Map<String, String> p) {
		String token = "qn" + UUID.randomUUID().toString().replace("-", "");
		qiniuTokens.put(token, u.userName);
		return flag("200", "", "token", token);
	}

	/** Qiniu upload: stores data under key when the token was issued; null when refused. */
	JsonObject qiniuUpload(String key, String token, byte[] data) throws Exception {
		// Any token that qiniuToken handed out is accepted for any key for as long as the server
		// runs, unlike Qiniu, whose upload tokens are signed with an access key and carry a scope
		// and a deadline in their upload policy.
		String owner = qiniuTokens.get(token);
		if (owner == null || key.isEmpty() || data == null) {
			return null;
		}
		qiniuObjects.put(key, new Object[] {owner, data});
		// The reply carries only the key, unlike Qiniu's default upload reply, which also gives
		// the stored file's hash.
		return obj("key", key);
	}

	JsonObject submitAudio(User u, Map<String, String> p) {
		int level = num(v(p, "questionLeve"), -1);
		Object[] stored = qiniuObjects.get(v(p, "fileName"));
		if (!LEVELS.contains(level)) {
			return flag("400", "题目不存在");
		}
		if (!u.sid.equals(v(p, "educationId")) || !u.returnCodes.equals(v(p, "returnCodes"))) {
			return flag("403", "身份校验失败");
		}
		if (stored == null || !u.userName.equals(stored[0])) {
			return flag("404", "没有找到上传的录音");
		}
		if (pendingOf(u).containsKey(level)) {
			return flag("409", "该题已提交，请等待评分");
		}
		pendingOf(u).put(level, v(p, "fileName"));
		return flag("200", "提交成功");
	}

	/** The user's pending submissions and graded attempts, for the raffle page. */
	int[] raffleCounts(User u) {
		return new int[] {pendingOf(u).size(), u.scores.size()};
	}
}
