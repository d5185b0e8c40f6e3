package com.quamevio.dejiaassistant;

import android.os.Looper;

import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.LoginEntity;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StorageDirs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The request layer against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	private BackendServer server;

	/** Records the one reply a request gets, and on which thread. */
	static class Reply implements RequestCallback {
		Integer id;
		Object entity;
		String failure;
		boolean onMainThread;

		@Override
		public void onSuccess(int msgId, String message, Object result) {
			id = msgId;
			entity = result;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onFailure(int msgId, String message) {
			id = msgId;
			failure = message;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
	}

	@Test
	public void loginReachesTheServerAndItsReplyTheCallbackOnTheMainThread() throws Exception {
		Store.Member member = server.store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		final Reply reply = new Reply();
		ApiManager.getInstance().getMemberApi().login(reply, member.no, "secret1", MyApplication.getInstance());
		TestSupport.waitUntil(() -> reply.id != null);

		assertEquals(5, (int) reply.id);
		assertTrue(reply.onMainThread);
		LoginEntity login = (LoginEntity) reply.entity;
		assertTrue(login.isSuccess());
		assertEquals(member.no, login.items.get(0).no);
		assertEquals(member.no, server.store.sessions.get(login.items.get(0).token));
	}

	@Test
	public void aRefusalArrivesAsAnUnsuccessfulEntityAndAnUnreachableServerAsAFailure() throws Exception {
		server.store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		final Reply refused = new Reply();
		ApiManager.getInstance().getMemberApi().login(refused, "10001", "wrong", MyApplication.getInstance());
		TestSupport.waitUntil(() -> refused.id != null);
		assertFalse(((BaseEntity) refused.entity).isSuccess());
		assertNotNull(((BaseEntity) refused.entity).msg);

		final Reply unreachable = new Reply();
		new JsonRequest(unreachable).send(7, "http://127.0.0.1:1/none", BaseEntity.class, new JSONObject());
		TestSupport.waitUntil(() -> unreachable.id != null);
		assertEquals(7, (int) unreachable.id);
		assertNotNull(unreachable.failure);
		assertTrue(unreachable.onMainThread);
	}

	@Test
	public void areaDataLoadWritesWhatTheServerSent() throws Exception {
		final File areaFile = StorageDirs.getAreaJsonFile();
		areaFile.delete();
		AppSettings.getInstance().setAreaVersion(1);
		MyApplication.getInstance().loadAreaData();
		TestSupport.waitUntil(() -> areaFile.exists());

		JSONObject regions = new JSONObject(new String(Files.readAllBytes(areaFile.toPath()), StandardCharsets.UTF_8));
		assertEquals("Pudong", regions.getJSONObject("area").getJSONArray("Shanghai-Shanghai").getString(0));
		assertEquals(2, AppSettings.getInstance().getAreaVersion());
	}
}
