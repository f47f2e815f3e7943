/*
 * Runs phone sign-up end to end against a local BackendServer. Each request's reply lands in a
 * TestHost.Reply, whose await blocks until the reply arrives. The steps depend on each other: the
 * SMS request yields the user id and the server's code, activation uses that code, sign-up
 * follows, and a final SMS request checks the now-taken phone.
 */
package com.melnoren.android.API;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.Registration.SendVerifySMSInputModel;
import com.melnoren.android.API.Model.Input.Registration.SignUpInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.TestHost.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A driver signs up by phone the way SmsVerificationActivity and SignUpActivity do it, through
 * ApiHelper and RestClient against the replacement server started here.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpApiTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, so a phone number left from another test cannot collide.
        server = TestHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // System properties are JVM-wide, so this one is cleared to keep it from reaching the next
        // test.
        System.clearProperty("melnoren.server");
    }

    @Test
    public void signUpWithSmsCode() throws Exception {
        String phone = "501234567";
        Reply<SendVerifySMSInputModel> sent = new Reply<>();
        ApiHelper.sendVerifySmsRequest(phone, 0, sent);
        assertTrue(sent.await().success);
        // The code is read from the server itself rather than from an SMS.
        String code = BackendServer.lastSmsCode(phone);
        assertNotNull(code);

        // One UserInfo is mutated by its setters and reused, so each later request also carries
        // every field set earlier.
        UserInfo info = new UserInfo().setUserId(sent.model.getUserId()).setType(0).setPhone(phone)
                .setPassword(CPAUtils.generateNewPassword());
        Reply<BaseInputModel> wrong = new Reply<>();
        // Always differs from the real code: a real "000" sends "001", and anything else sends
        // "000".
        ApiHelper.userActivateRequest(info.setVerificationCode(code.equals("000") ? "001" : "000"), wrong);
        assertFalse(wrong.await().success);
        assertEquals("Wrong confirmation code", wrong.message);

        Reply<BaseInputModel> activated = new Reply<>();
        ApiHelper.userActivateRequest(info.setVerificationCode(code), activated);
        assertTrue(activated.await().success);

        Reply<SignUpInputModel> signedUp = new Reply<>();
        ApiHelper.signUpRequest(info.setFirstName("Omar").setLastName("Haddad").setEmail("omar@example.ae"), signedUp);
        assertTrue(signedUp.await().success);
        // Sign-up keeps the user id created by the SMS request rather than making a new one.
        assertEquals(sent.model.getUserId(), signedUp.model.getUserId());

        // The phone is taken now: a second sign-up gets the "log in instead" status.
        Reply<SendVerifySMSInputModel> again = new Reply<>();
        ApiHelper.sendVerifySmsRequest(phone, 0, again);
        assertEquals(50, again.await().model.getStatus());
    }
}
