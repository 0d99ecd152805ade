/*
 * Tests of the reply parsers that turn server JSON into beans, plus one screen test. Each parser
 * receives the same set of failing replies and must answer null. A code-200 reply is then parsed,
 * and its fields are compared in one joined string. The last test stores a token in preferences
 * that the server refuses and waits for QuestionActivity to close itself with a toast.
 */
package com.zalravia.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalravia.TestSupport;
import com.zalravia.activity.QuestionActivity;
import com.zalravia.bean.Question;
import com.zalravia.bean.Subject;
import com.zalravia.utils.CommonUtils;
import com.zalravia.web.gson.BaseParser;
import com.zalravia.web.gson.CommonParser;
import com.zalravia.web.gson.index.QuestionParser;
import com.zalravia.web.gson.subject.SubjectParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionParsersTest {

	/**
	 * Null, blank text, non-JSON text, a bare JSON array and a well-formed reply with a non-200
	 * code: each of these must be refused.
	 */
	private static final String[] FAILURES = {null, "  ", "<html>", "[1]", "{'code':'401','message':'登录已失效'}"};

	private static void assertRefused(BaseParser<?> parser) throws Exception {
		for (String reply : FAILURES) {
			// The reply doubles as the assertion message, so a failure names the input that got
			// through.
			assertNull(reply, parser.parseJSON(reply));
		}
	}

	// QuestionParser maps each row's keys and gives nothing for failures
	@Test
	public void questionParserReadsRowsAndRefusesFailures() throws Exception {
		QuestionParser parser = new QuestionParser();
		assertRefused(parser);
		// A code-200 reply with an empty list gives an empty list, not null, which keeps "no rows"
		// apart from a refusal.
		assertTrue(parser.parseJSON("{'code':'200','list':[]}").getQuestion().isEmpty());
		Question q = parser.parseJSON("{'code':'200','list':[{'questionId':'7','questionTitle':'等高线','subjectId':'6',"
				+ "'subjectName':'地理','content':'为什么陡','createTimeStr':'2024-04-13 14:42','statusName':'已解答',"
				+ "'evaluationStars':'0','questionSate':'3','audioSrc':'a.amr'}]}").getQuestion().get(0);
		// Joining the ten getters with spaces checks every key-to-field mapping in one comparison;
		// a key that is not mapped shows up as "null" in its place.
		assertEquals("7 等高线 6 地理 为什么陡 2024-04-13 14:42 已解答 0 3 a.amr",
				String.join(" ", q.getQuestionId(), q.getTitle(), q.getSubjectId(), q.getSubjectName(), q.getContent(),
						q.getDataTime(), q.getStatusName(), q.getEvaluationStars(), q.getQuestionSate(), q.getAudios_src()));
	}

	// Subjects keep the server's order; the common reply is success only for code 200
	@Test
	public void subjectAndCommonParsersRefuseFailures() throws Exception {
		SubjectParser subjects = new SubjectParser();
		assertRefused(subjects);
		// The ids come as 3 then 1, so any sorting by id would show up in the order.
		List<Subject> list = subjects.parseJSON("{'code':'200','list':[{'subjectId':'3','name':'英语'},{'subjectId':'1','name':'语文'}]}")
				.getSubject();
		assertEquals(2, list.size());
		assertEquals("3 英语 1 语文", String.join(" ", list.get(0).getSubjectId(), list.get(0).getName(),
				list.get(1).getSubjectId(), list.get(1).getName()));

		CommonParser common = new CommonParser();
		assertNull(common.parseJSON(null));
		assertNull(common.parseJSON(" "));
		// A well-formed reply with code 400 is refused just like malformed input.
		assertNull(common.parseJSON("{'code':'400','message':'问题不存在'}"));
		assertNotNull(common.parseJSON("{'code':'200','message':'评价成功'}"));
	}

	// A refused subject request closes the grid with a toast
	@Test
	public void subjectGridClosesWhenRefused() {
		// The preferences are written directly instead of logging in, so the request carries the
		// stored token.
		CommonUtils.addToSharedPreferences(Questions.app(), "userName", "20230003");
		CommonUtils.addToSharedPreferences(Questions.app(), "token", "expired");
		QuestionActivity grid = Questions.start(QuestionActivity.class, new Intent());
		// The request runs in the background, so the test polls until the activity finishes
		// itself.
		TestSupport.waitUntil("the grid to close", grid::isFinishing);
		assertEquals("内容获取失败", ShadowToast.getTextOfLatestToast());
	}
}
