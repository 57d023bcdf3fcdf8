package hxapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evtanix.hxtd.TestServers;

/** Sign-ups on a backend that starts again over the chat accounts Prosody kept from its last run. */
public class SignUpAfterRestartTest {

	@Test
	public void theFirstUserAfterARestartGetsTheFirstIdAndItsNewChatPassword() throws Exception {
		TestServers.start();
		new HxApiServer(0).newUser(4, "", 1, "leftover");
		assertEquals(10001, new HxApiServer(0).newUser(4, "", 1, "secret1").id);
		TestServers.xmpp("10001", "secret1").disconnect();
	}
}
