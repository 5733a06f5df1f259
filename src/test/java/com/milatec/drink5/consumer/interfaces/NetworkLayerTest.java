/*
 * Sends a GET through the real ApiTool to port 9 on the loopback address, where nothing is
 * expected to listen, and checks that the callback gets only an exception.
 */
package com.milatec.drink5.consumer.interfaces;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milatec.drink5.consumer.AppTestCase;
import com.milatec.frame.web.ApiTool;

import org.junit.Test;
import org.xutils.http.RequestParams;

/** The real ApiTool: a request that cannot connect reaches onException. */
public class NetworkLayerTest extends AppTestCase {

    @Test
    public void closedPortReachesOnException() {
        Answer answer = new Answer();
        new ApiTool().getApi(new RequestParams("http://127.0.0.1:9/index.php/Other/about"), answer);
        // await blocks until a callback fires. Result and error stay null, so a failed connection
        // is reported through onException alone.
        answer.await();
        assertNull(answer.result);
        assertNull(answer.error);
        assertNotNull(answer.exception);
    }
}
