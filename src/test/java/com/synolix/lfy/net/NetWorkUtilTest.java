/*
 * Checks that NetWorkUtil.httpPost returns its fixed error text instead of throwing when nothing
 * listens on the target port.
 */
package com.synolix.lfy.net;

import static org.junit.Assert.assertEquals;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class NetWorkUtilTest {

	/** MyInformationActivity shows "服务器有误" when the background upload cannot reach the server. */
	@Test
	public void unreachableServerAnswersError() throws Exception {
		// Binding port 0 lets the system pick a free port, and closing it leaves that port unused,
		// so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("picStr", "AAAA"));
		assertEquals("服务器有误", NetWorkUtil.httpPost("http://127.0.0.1:" + port + "/lfy-api/doPostImage/", params));
	}
}
