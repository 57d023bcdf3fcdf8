package hxapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evtanix.hxtd.TestServers;

/** Sign-ups on a backend that starts again over the chat accounts Prosody kept from its last run. */
public class SignUpAfterRestartTest {

	@Test
	public void theFirstUserAfterARestartGetsTheFirstIdAndItsNewChatPassword() throws Exception {
		// only Prosody: the shared server on 8989 belongs to the Robolectric tests' TestServers
		assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor());
		// This first backend signs up 10001 with the password leftover, and Prosody keeps that
		// chat account.
		new HxApiServer(0).newUser(4, "", 1, "leftover");
		// Another backend starts counting again at 10001. The xmpp login below works only if
		// sign-up set the chat password to secret1.
		assertEquals(10001, new HxApiServer(0).newUser(4, "", 1, "secret1").id);
		HxApiServer.disconnect(TestServers.xmpp("10001", "secret1"));
	}
}
