/*
 * Runs every HRSDK job once, in the order a host app would, and prints each result map. Values
 * flow forward: getUserIDs supplies openID and personUnionID for the user, product and pay calls.
 * getSecurity supplies queryUUID and queryResult for the security calls and openOrderPay.
 * getRandomNumber supplies random for openOrderPay and the keyboard. Each job that opens a screen
 * also plays that screen's page inside the same job, because TestHost.call waits for one result
 * and the screen gives it only after onResult. At the end, the number keyboard is driven by
 * clicks, and the SDK log is sent to a file and read back.
 */
package com.torvenor.hrsdk;

import static com.torvenor.hrsdk.TestHost.call;
import static com.torvenor.hrsdk.TestHost.screen;

import android.app.Activity;
import android.os.Handler;

import com.lorvatix.mobile.sipkeyboard.KeyboardDelegator;
import com.lorvatix.mobile.sipkeyboard.SipKeyBoard;
import com.lorvatix.mobile.sipkeyboard.SipResult;
import com.torvenor.hrsdk.activity.BindCardActivity;
import com.torvenor.hrsdk.activity.SecurityActivity;
import com.torvenor.hrsdk.utils.HRLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The host app's part, under Robolectric: every job of the library in the order an app calls
 * them, against the stand-in back end, printing each result map. Run it with
 * mvn -B -q -pl hrsdk -am test -Dtest=HRSDKExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HRSDKExample {

    /**
     * This is the JSON a page reports back; HRSDKTest shows that its fields become the result map,
     * so each screen job prints returnCode 000000.
     */
    private static final String PAGE_RESULT = "{\"returnCode\":\"000000\",\"returnMsg\":\"page done\",\"errorCode\":\"\",\"errorMsg\":\"\"}";

    /**
     * Delegates to TestHost.call, so a job that delivers no result within the wait fails the test
     * here, before anything is printed.
     */
    private static Map run(String job, Consumer<Handler> call) {
        Map result = call(call);
        System.out.println(job + ": " + result);
        return result;
    }

    /**
     * Plays the page's part: reads what the screen hands it, then reports its result.
     */
    private static void page(Activity activity, Class<? extends SecurityActivity> type) {
        // Takes the Intent the SDK started from the activity, checks its screen class and builds
        // the screen from it, so this must run after the SDK call in the same job.
        SecurityActivity screen = screen(activity, type);
        // Prints the page URL and the extras JSON that the screen passes on to its page.
        System.out.println("  page " + screen.getIntent().getStringExtra("URL") + " got " + screen.getExtras());
        screen.onResult(PAGE_RESULT);
    }

    @Test
    public void run() throws Exception {
        // Starts the back end with pages so that the screen jobs get a URL to open; HRSDKErrorTest
        // shows that without pages the screens fail with an empty URL.
        TestHost.start(true);
        Activity activity = TestHost.activity(true);

        // approveDev comes first because, as HRSDKErrorTest shows, the later calls are refused
        // without the token it stores.
        run("approveDev", h -> HRSDK.approveDev("sign-1", "random-1", h));
        Map user = run("getUserIDs", h -> HRSDK.Users.getUserIDs("user-token-1", h));
        // These casts give null if getUserIDs left the ids out, and every later call would then
        // receive null ids.
        String openID = (String) user.get("openID");
        String personUnionID = (String) user.get("personUnionID");
        run("getCampaignInfo", h -> HRSDK.Campaign.getCampaignInfo(openID, "A", "", h));
        run("getProductList", h -> HRSDK.Product.getProductList(h));
        run("getProductInfo", h -> HRSDK.Product.getProductInfo("P001", "01", h));
        run("getPurchaseList", h -> HRSDK.Product.getPurchaseList(openID, personUnionID, h));
        run("bindCard", h -> {
            HRSDK.Users.bindCard(activity, openID, personUnionID, "", null, Collections.emptyMap(), h);
            page(activity, BindCardActivity.class);
        });
        run("orderPay", h -> {
            HRSDK.Pay.orderPay(openID, personUnionID, "shop", "mch-1", "T1", "book", "1 book", "r-1", "s-1", "-", "1", "100",
                    "0", "100", "", "", "none", "30", "", Collections.emptyMap(), null, activity, h);
            // orderPay and purchaseProduct open SecurityActivity itself, while bindCard opens
            // BindCardActivity, and screen() checks the exact class name.
            page(activity, SecurityActivity.class);
        });
        run("purchaseProduct", h -> {
            HRSDK.Product.purchaseProduct(openID, personUnionID, "P001", "01", Collections.emptyMap(), null, activity, h);
            page(activity, SecurityActivity.class);
        });
        run("orderQuery", h -> HRSDK.Pay.orderQuery("mch-1", "T1", "PAY-1", "", h));
        run("refundreQuest", h -> HRSDK.Pay.refundreQuest("mch-1", "T1", "PAY-1", "R1", "100", "30", "damaged", h));
        run("refundQuery", h -> HRSDK.Pay.refundQuery("mch-1", "T1", "PAY-1", "R1", null, h));
        run("orderClose", h -> HRSDK.Pay.orderClose("mch-1", "T1", "PAY-1", h));
        // The queryUUID and queryResult from this map are reused by the three security calls and
        // openOrderPay below.
        Map security = run("getSecurity", h -> HRSDK.security.getSecurity("1 book", "01", h));
        String queryUUID = (String) security.get("queryUUID");
        run("sendSecurityMsgCode", h -> HRSDK.security.sendSecurityMsgCode(queryUUID, h));
        Map random = run("getRandomNumber", h -> HRSDK.security.getRandomNumber(openID, h));
        run("resetpwd", h -> HRSDK.security.resetpwd("01", "123456", security.get("queryResult"), "1 book", queryUUID, "pw", "pw", h));
        run("openOrderPay", h -> HRSDK.Pay.openOrderPay(null, security.get("queryResult"), queryUUID, (String) random.get("random"),
                "s-1", "123456", "1 book", "01", h));

        // The delegator returns true for every insert and delete and only prints when input
        // completes, so the clicks below alone decide the typed value.
        SipKeyBoard keyboard = new SipKeyBoard(activity, new KeyboardDelegator() {
            public boolean onInsertCharacters(String character) {
                return true;
            }

            public boolean onDeleteCharacters() {
                return true;
            }

            public void onInputComplete() {
                System.out.println("keyboard: input complete");
            }

            public void onClickDone() {
            }

            public void onKeyboardDismiss() {
            }
        }, SipKeyBoard.SIPKeyboardType.NUMBER_KEYBOARD, true);
        // Uses the same random that getRandomNumber returned and that openOrderPay received above.
        keyboard.setServerRandom((String) random.get("random"));
        // Shown on the activity's decor view; the clicks below look the keys up in
        // keyboardWindow's content view.
        keyboard.showKeyboard(activity.getWindow().getDecorView());
        for (int digit : new int[]{1, 2, 3, 4, 5, 6}) {
            // the digit keys have the ids 991..1000, in order while the digits are not shuffled
            keyboard.keyboardWindow.getContentView().findViewById(991 + digit).performClick();
        }
        // One SipResult holds both the encrypted value and the encrypted client random, and it is
        // read before dismissKeyboard.
        SipResult encrypted = keyboard.getEncryptData();
        System.out.println("keyboard: encryptedValue " + encrypted.encryptedValue);
        System.out.println("keyboard: encryptedClientRandom " + encrypted.encryptedClientRandom);
        keyboard.dismissKeyboard();

        // With only a file name, the log goes to the activity's files directory, which is where it
        // is read back below and where HRLogTest checks it.
        HRLog.getInstance().redirectLogToFile(activity, "example.log");
        HRLog.i("HRSDKExample", "all jobs ran");
        File log = new File(activity.getFilesDir(), "example.log");
        // trim drops the trailing line break so that the printed log ends cleanly.
        System.out.println("log " + log + ": " + new String(Files.readAllBytes(log.toPath()), "UTF-8").trim());
    }
}
