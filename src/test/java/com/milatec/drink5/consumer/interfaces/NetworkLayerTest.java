package com.milatec.drink5.consumer.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milatec.drink5.consumer.AppTestCase;
import com.milatec.frame.web.ApiTool;

import java.util.Map;

import cn.zero.android.common.util.JSONUtils;

import org.junit.Test;
import org.xutils.http.RequestParams;

/** The first commit's interfaces classes through the real ApiTool against the stand-in server. */
public class NetworkLayerTest extends AppTestCase {

    @Test
    public void memberRegistersWithTheLoggedCodeThenLogsIn() {
        String mobile = newMobile();
        RegisterLog api = new RegisterLog();
        Answer sent = new Answer();
        api.sendVerify(1, mobile, sent);
        assertNotNull(sent.await().result);
        Answer checked = new Answer();
        api.checkVerify(checked, 1, mobile, server.lastCode(mobile));
        assertNotNull(checked.await().result);
        Answer reg = new Answer();
        api.toRegister(reg, mobile, "secret1", "secret1", "", "", "", "");
        assertNotNull(reg.await().result);

        Answer login = new Answer();
        api.toLogin(login, mobile, "secret1");
        Map<String, String> user = JSONUtils.parseDataToMap(login.await().result);
        assertEquals(mobile, user.get("account"));

        Answer info = new Answer();
        new Member().info(info, user.get("m_id"), "", "");
        assertEquals(user.get("nickname"), JSONUtils.parseDataToMap(info.await().result).get("nickname"));
    }

    @Test
    public void wrongPasswordReachesOnErrorWithTheServersMessage() {
        Map<String, String> user = loginNewMember("secret1");
        Answer login = new Answer();
        new RegisterLog().toLogin(login, user.get("account"), "wrong-pwd");
        login.await();
        assertNull(login.result);
        assertEquals("error", login.error.get("flag"));
        assertEquals("密码错误", login.error.get("message"));
    }

    @Test
    public void unknownThirdPartyOpenidAnswersGoRegister() {
        Answer other = new Answer();
        new RegisterLog().otherLogin("openid-nobody-" + newMobile(), "1", "Nobody", other);
        other.await();
        assertEquals("go_register", other.error.get("data"));
    }

    @Test
    public void closedPortReachesOnException() {
        Answer answer = new Answer();
        new ApiTool().getApi(new RequestParams("http://127.0.0.1:9/index.php/Other/about"), answer);
        answer.await();
        assertNull(answer.result);
        assertNull(answer.error);
        assertNotNull(answer.exception);
    }
}
