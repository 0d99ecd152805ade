/*
 * Stand-in for the app's servers (main app server, update platform, spoken-English event server and
 * Qiniu's upload storage), used only for running and testing here. Not part of the app.
 */
package stubserver;

import java.util.Map;

/** The HTML pages the app opens in its web views or the browser, built from the store's state (caller holds its lock). */
final class Pages {
	private Pages() {
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	/** The page at path for the query q, or null when there is none. */
	static String page(Store store, String path, Map<String, String> q) {
		switch (path) {
		case "/app/page/portal":
			return html("学生服务平台", "<p>在这里可以向老师提问、查看学业诊断，参加英语口语活动。</p>"
					+ "<p><a href=\"/app/page/forgetId\">忘记教育ID</a></p>");
		case "/app/page/forgetId":
			return forgetId(store, Store.v(q, "name"), Store.v(q, "birthDay"));
		case "/app/page/diagnosis":
			return diagnosis(store, Store.v(q, "userName"), Store.v(q, "bankId"));
		case "/qrs/page/event":
			return event(store.auth(q));
		case "/qrs/page/raffle":
			return raffle(store, store.auth(q));
		default:
			return null;
		}
	}

	private static String forgetId(Store store, String name, String birthDay) {
		String form = "<form method=\"get\" action=\"/app/page/forgetId\">姓名 <input name=\"name\" value=\"" + esc(name)
				+ "\"><br>出生日期 <input name=\"birthDay\" value=\"" + esc(birthDay) + "\" placeholder=\"2010-05-01\"><br>"
				+ "<button type=\"submit\">查询</button></form>";
		if (name.isEmpty() || birthDay.isEmpty()) {
			return html("找回教育ID", form);
		}
		Store.User u = store.findUser(name, birthDay);
		return html("找回教育ID", (u == null ? "<p id=\"result\">没有找到该学生，请核对姓名和出生日期。</p>"
				: "<p id=\"result\">" + esc(u.name) + "的教育ID是：" + esc(u.userName) + "</p>") + form);
	}

	private static String diagnosis(Store store, String userName, String bankId) {
		Store.User u = store.users.get(userName);
		if (u == null) {
			return html("学业诊断", "<p>没有该学生。</p>");
		}
		StringBuilder rows = new StringBuilder();
		int sum = 0, n = 0;
		for (Store.Diagnosis d : store.diagnoses(userName, bankId)) {
			rows.append("<tr><td>").append(esc(d.subjectName)).append("</td><td>").append(esc(d.unitNames)).append("</td><td>")
					.append(esc(d.startTime)).append("</td><td>").append(esc(d.accuracy)).append("</td></tr>");
			sum += Integer.parseInt(d.accuracy.replaceAll("\\D", "").isEmpty() ? "0" : d.accuracy.replaceAll("\\D", ""));
			n++;
		}
		return html("学业诊断", "<p>" + esc(u.name) + "（" + esc(u.schoolName) + " " + esc(u.gradeName) + "），题库 " + esc(bankId)
				+ "：共诊断 " + n + " 次" + (n > 0 ? "，平均正确率 " + sum / n + "%" : "") + "。</p>"
				+ "<table border=\"1\"><tr><th>学科</th><th>单元</th><th>时间</th><th>正确率</th></tr>" + rows + "</table>");
	}

	private static String event(Store.User u) {
		if (u == null) {
			return html("英语口语活动", "<p>登录已失效，请重新登录后再进入活动。</p>");
		}
		return html("英语口语活动", "<p>" + esc(u.name) + "同学，欢迎参加英语口语活动：篇章朗读、情景问答、话题复述三道题目。</p>"
				+ "<button id=\"join\" onclick=\"api.addActivity('1')\">参加活动</button>");
	}

	private static String raffle(Store store, Store.User u) {
		if (u == null) {
			return html("幸运抽奖", "<p>登录已失效，请重新登录后再抽奖。</p>");
		}
		int[] counts = store.raffleCounts(u);
		return html("幸运抽奖", "<p>" + esc(u.name) + "同学：已提交待评分 " + counts[0] + " 题，已评分 " + counts[1] + " 次。</p>"
				+ "<p>" + (counts[1] > 0 ? "您有 " + counts[1] + " 次抽奖机会。" : "完成评分后即可获得抽奖机会。") + "</p>");
	}
}
