/*
 * Exercises account and order calls of the user and order APIs against the in-process test server
 * that AppTestBase provides, through Retrofit services taken from ApiServiceManager. Tests read
 * state kept by the server's store, such as the last check code issued to a number or the items a
 * user owns, to drive each flow end to end. A refused call surfaces as a JSClientException
 * carrying an error. Login state is shared through UserService, so a test logs out before it logs
 * in as someone else.
 */
package com.zalbera.isharent.service;

import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.CheckMobileResponse;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import retrofit.mime.TypedFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class AccountBackendTest extends AppTestBase {

    @Test
    public void signUpWithCheckCodeThenLogIn() throws Exception {
        UserApiService api = ApiServiceManager.getInstance().getApiService(UserApiService.class);
        CheckMobileResponse check = api.checkMobile("13900000009");
        // The check code comes from the server's store instead of a text message, and the codeId
        // returned by checkMobile ties this validation to that request.
        api.validateMobile("13900000009", server.store().lastCheckCode("13900000009"), check.getCodeId());
        UserInfo created = UserService.getInstance(app).registerAndLogin("13900000009", "阿明", null, "secret1", 1);
        // Logging out first makes the next login a fresh one, so equal user ids show the account
        // was really stored.
        UserService.getInstance(app).logout();

        UserInfo again = login("13900000009", "secret1");
        assertEquals(created.getUserId(), again.getUserId());
        assertEquals("阿明", again.getNickname());
    }

    @Test
    public void wrongPasswordAndWrongCheckCodeAreRefused() throws Exception {
        try {
            login("13800000001", "nope00");
            fail();
        } catch (JSClientException e) {
            assertNotNull(e.getError());
        }
        UserApiService api = ApiServiceManager.getInstance().getApiService(UserApiService.class);
        CheckMobileResponse check = api.checkMobile("13900000008");
        try {
            // Sends a code that cannot match the issued one: "1111" if the server's last code is
            // "0000", otherwise "0000".
            api.validateMobile("13900000008", "0000".equals(server.store().lastCheckCode("13900000008")) ? "1111" : "0000", check.getCodeId());
            fail();
        } catch (JSClientException e) {
            assertNotNull(e.getError());
        }
    }

    @Test
    public void anOrderCannotBeAcceptedTwice() throws Exception {
        login("13800000002", "123456");
        OrderApiService orders = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
        Long itemId = server.store().itemsOf(10001).get(0).getItemId();
        // User 13800000002 books the first item listed for user 10001, and the order id is kept so
        // the owner can accept it after the login switch.
        Long orderId = orders.bookOrder(itemId, "周末借用").getOrderInfo().getOrderId();
        UserService.getInstance(app).logout();

        login("13800000001", "123456");
        // The first accept must succeed; only the repeat on the same id is expected to throw.
        orders.acceptOrder(orderId);
        try {
            orders.acceptOrder(orderId);
            fail();
        } catch (JSClientException e) {
            assertNotNull(e.getError());
        }
    }

    @Test
    public void identityCardPictureIsUploadedAsAFile() throws Exception {
        login("13800000001", "123456");
        // A one-slot array lets the lambda hand the bytes back, since a local it captures must be
        // effectively final.
        final byte[][] received = new byte[1][];
        // This handler takes over the path on the test server and keeps the multipart part named
        // "file", so the upload can be compared byte for byte.
        server.register("/user/id_cert.do", req -> {
            received[0] = req.files.get("file");
            return new BasicResponse();
        });
        File picture = new File(app.getCacheDir(), "id_card.jpg");
        // JPEG start and end markers around three filler bytes; the content only has to arrive
        // unchanged.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);

        ApiServiceManager.getInstance().getApiService(UserApiService.class)
                .identityCardCertificate(new TypedFile("image/jpeg", picture));
        assertArrayEquals(bytes, received[0]);
    }
}
