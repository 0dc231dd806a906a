/*
 * Each test starts a portal with one account and three pending logs, sends everything printed to a
 * buffer, runs one job and then checks the job's console text and how many logs the account still
 * has. Jobs that read the console get their input from a fresh `System.in`, which is set before
 * they run. The `@AfterEach` method stops the server and restores the real `System.out`, so every
 * test begins with a new portal that has all three logs pending.
 */
import com.lantafen.LoginException;
import com.lantafen.NetworkException;
import com.lantafen.SaveTeacherLog;
import com.lantafen.SaveTeacherLog2;
import com.lantafen.TestV2;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 在门户替身(stubs/PortalStub)上运行各个任务
 */
class JobsTest {
	/**
	 * The real console is kept so that `stop()` can restore it; without this, output after the
	 * tests would keep going into a buffer that no one reads.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PortalStub portal;

	@BeforeEach
	void start() throws IOException {
		// The stub splits this argument on ':' into account t001, password 111 and 3 pending logs.
		// It binds port 80, so a test that did not stop it would leave the next `start` unable to
		// bind.
		portal = PortalStub.start("t001:111:3");
		// Autoflush is on, so every `println` reaches the buffer before `printed()` reads it.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		type("");	// 任务会关闭System.in，不能是surefire的
	}

	@AfterEach
	void stop() {
		portal.stop();
		System.setOut(stdout);
	}

	// 模拟控制台输入
	private void type(String input) {
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
	}

	private String printed() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void testRetriesLoginThenFillsAll() {
		// The first login, t001/bad, fails and the job asks again; the second login, t001/111,
		// succeeds.
		type("t001\nbad\nt001\n111\n");
		com.lantafen.Test.main(new String[0]);
		String text = printed();
		assertTrue(text.contains("登陆失败，请重新登陆！"), text);
		assertTrue(text.contains("您共有3条教师日志需要填写!"), text);
		assertTrue(text.contains("恭喜您，日志填写完毕！"), text);
		assertEquals(0, portal.left("t001"));
	}

	@Test
	void testV2FillsAll() {
		type("t001\n111\n");
		TestV2.main(new String[0]);
		String text = printed();
		assertTrue(text.contains("您共有3条日志需要填写！"), text);
		// Using `endsWith` proves that nothing is printed after the closing message. `println`
		// ends that message with the platform's line separator.
		assertTrue(text.endsWith("程序结束！" + System.lineSeparator()), text);
		assertEquals(0, portal.left("t001"));
	}

	@Test
	void saveFillsAll() {
		new SaveTeacherLog("t001", "111").save();
		assertTrue(printed().contains("账号t001填写完成"), printed());
		assertEquals(0, portal.left("t001"));
	}

	@Test
	void saveFailsOnWrongPassword() {
		new SaveTeacherLog("t001", "bad").save();
		assertTrue(printed().contains("账号t001填写失败！"), printed());
		assertEquals(3, portal.left("t001"));
	}

	@Test
	void save2FillsOneLogPerLogin() throws IOException {
		new SaveTeacherLog2("t001", "111").save2();
		assertTrue(printed().contains("t001填写第3次日志成功！"), printed());
		assertEquals(0, portal.left("t001"));
	}

	@Test
	void save2ThrowsOnWrongPassword() {
		assertThrows(LoginException.class, () -> new SaveTeacherLog2("t001", "bad").save2());
		assertEquals(3, portal.left("t001"));
	}

	@Test
	void save2ThrowsWithoutPortal() {
		// The server is stopped before the job runs, so its connection fails instead of reaching a
		// login page.
		portal.stop();
		assertThrows(NetworkException.class, () -> new SaveTeacherLog2("t001", "111").save2());
	}
}
