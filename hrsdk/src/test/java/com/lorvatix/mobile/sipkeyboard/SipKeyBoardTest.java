/*
 * Robolectric tests that drive SipKeyBoard the way a user would: they find keys by the text they
 * draw, click them, and compare the delegator calls recorded in heard. The accept flag makes the
 * delegator accept or reject every insert and delete. Encrypted output is checked by its decoded
 * length and format, and inputs are compared across keyboards only through checkInputMatch,
 * because the characters stay inside the cryptor.
 */
package com.lorvatix.mobile.sipkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.sipkeyboard.SipKeyBoard.SIPKeyboardType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SipKeyBoardTest {
    /**
     * Must equal KeyboardWindow's delete label, because press finds keys only by their drawn text.
     */
    private static final String DELETE = "删除";
    private static final List<String> IN_ORDER = List.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
    /**
     * Holds, in order, each inserted text or "delete", "complete", "done" and "dismiss"; shift and
     * clear add nothing here.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * JUnit creates a new test instance for every test, so a test that sets this to false affects
     * no other test.
     */
    private boolean accept = true;
    private final KeyboardDelegator delegator = new KeyboardDelegator() {
        public boolean onInsertCharacters(String character) {
            heard.add(character);
            return accept;
        }

        public boolean onDeleteCharacters() {
            heard.add("delete");
            return accept;
        }

        public void onInputComplete() {
            heard.add("complete");
        }

        public void onClickDone() {
            heard.add("done");
        }

        public void onKeyboardDismiss() {
            heard.add("dismiss");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // setup() brings the activity to the resumed state, so its decor view can anchor the
        // popup.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SipKeyBoard shown(SIPKeyboardType type, boolean encrypt) throws CodeException {
        SipKeyBoard keyboard = new SipKeyBoard(activity, delegator, type, encrypt);
        show(keyboard);
        return keyboard;
    }

    private void show(SipKeyBoard keyboard) {
        keyboard.showKeyboard(activity.getWindow().getDecorView());
        assertTrue(keyboard.isShowing());
    }

    /**
     * A label that matches no key fails the test with that label named, instead of clicking
     * nothing.
     */
    private static void press(SipKeyBoard keyboard, String... labels) {
        for (String label : labels) {
            View key = find(keyboard.keyboardWindow.getContentView(), label);
            assertNotNull("no key " + label, key);
            key.performClick();
        }
    }

    private static View find(View view, String label) {
        // Searches depth first and returns the first match, comparing the text as drawn, so "B" is
        // found only while the letters are in upper case.
        if (view instanceof KeyView && label.contentEquals(shownText((KeyView) view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The text the key draws: its label after the key's transformation, such as all caps.
    private static CharSequence shownText(KeyView key) {
        return key.getTransformationMethod() == null ? key.getText() : key.getTransformationMethod().getTransformation(key.getText(), key);
    }

    private static List<String> digitLabels(SipKeyBoard keyboard) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Reads keys by id 991 + i, which is the key built for digit i, and returns what each
            // one shows; unshuffled, that is "0" through "9".
            labels.add(((KeyView) keyboard.keyboardWindow.getContentView().findViewById(991 + i)).getText().toString());
        }
        return labels;
    }

    private static byte[] base64(String value) {
        // Accepts only the standard alphabet with padding, so hex or URL-safe output fails here.
        assertTrue(value, value.matches("[A-Za-z0-9+/]+=*"));
        return Base64.getDecoder().decode(value);
    }

    // Clear resets the count, so "complete" comes only with the sixth key after it.
    @Test
    public void typesDigitsAndLettersDeletesClearsCompletesAndDismisses() throws CodeException {
        SipKeyBoard keyboard = shown(SIPKeyboardType.COMPLETE_KEYBOARD, true);
        // The keys produce 1, a, B after shift, c after shifting back, then delete and clear; the
        // six digits that follow bring "complete" at the sixth.
        press(keyboard, "1", "a", SipKeyBoard.labelUpper, "B", SipKeyBoard.labelLower, "c", DELETE, SipKeyBoard.labelClear);
        press(keyboard, "1", "2", "3", "4", "5", "6", SipKeyBoard.labelDone);
        keyboard.dismissKeyboard();

        assertEquals(List.of("1", "a", "B", "c", "delete", "1", "2", "3", "4", "5", "6", "complete", "done", "dismiss"), heard);
        assertFalse(keyboard.isShowing());
    }

    // SM2 in Base64: C1 (65) + C3 (32) + the plain text, "1234" + "server" and the 16-byte client random.
    @Test
    public void encryptsInputWithServerRandomOnceMinLengthIsReached() throws CodeException {
        SipKeyBoard keyboard = shown(SIPKeyboardType.NUMBER_KEYBOARD, true);
        press(keyboard, "1", "2", "3");
        // Three digits are short of the minimum and give this code; four digits still fail with
        // another code until a server random is set.
        assertEquals(-1073676285, assertThrows(CodeException.class, keyboard::getEncryptData).getCode());
        press(keyboard, "4");
        assertNotEquals(0, assertThrows(CodeException.class, keyboard::getEncryptData).getCode());

        keyboard.setServerRandom("server");
        SipResult result = keyboard.getEncryptData();
        // 97 + 10: the 10 bytes are "1234" plus "server"; the client random gives 97 + 16 = 113.
        assertEquals(97 + 10, base64(result.encryptedValue).length);
        assertEquals(97 + 16, base64(result.encryptedClientRandom).length);
        // The encryption is randomized, so two calls on the same input give different text.
        assertNotEquals(result.encryptedValue, keyboard.getEncryptData().encryptedValue);
    }

    // RSA-1024 gives one 128-byte block whatever the input; outputValueType 0 gives hex.
    @Test
    public void encryptsWithRsaInHex() throws CodeException {
        SipKeyBoard keyboard = shown(SIPKeyboardType.NUMBER_KEYBOARD, true);
        keyboard.setKeyAlgorithm(1);
        keyboard.setOutputValueType(0);
        keyboard.setServerRandom("server");
        press(keyboard, "1", "2", "3", "4");

        SipResult result = keyboard.getEncryptData();
        // Hex output of one 128-byte block is 256 characters, while the client random stays in
        // Base64.
        assertTrue(result.encryptedValue, result.encryptedValue.matches("[0-9a-f]{256}"));
        assertEquals(128, base64(result.encryptedClientRandom).length);
        assertNotEquals(result.encryptedValue, keyboard.getEncryptData().encryptedValue);
    }

    // The characters are compared inside the cryptor, after delete and clear.
    @Test
    public void checksRegexAndMatchesAnotherKeyboard() throws CodeException {
        SipKeyBoard first = shown(SIPKeyboardType.COMPLETE_KEYBOARD, true);
        SipKeyBoard second = shown(SIPKeyboardType.NUMBER_KEYBOARD, true);
        first.setMatchRegex("[0-9]{2}[a-z]");
        // "12x" becomes "12" after delete and fails the whole-string match; adding "q" makes
        // "12q", which matches.
        press(first, "1", "2", "x", DELETE);
        assertFalse(first.isInputMatchedRegex());
        press(first, "q");
        assertTrue(first.isInputMatchedRegex());

        press(second, "9", SipKeyBoard.labelClear, "1", "2");
        // second holds "12", because clear dropped the 9; first holds "12q" until its delete, and
        // keyboards of different types can still match.
        assertFalse(first.checkInputMatch(second));
        press(first, DELETE);
        assertTrue(first.checkInputMatch(second));
    }

    // Each show reshuffles the digits, each key is read by the digit it shows.
    @Test
    public void readsShuffledDigitsByTheirLabels() throws CodeException {
        SipKeyBoard shuffled = new SipKeyBoard(activity, delegator, SIPKeyboardType.NUMBER_KEYBOARD, true);
        SipKeyBoard ordered = shown(SIPKeyboardType.NUMBER_KEYBOARD, true);
        // Disorder is set before the first show, so the digits are already shuffled when the
        // window appears.
        shuffled.setNumDisorder(true);
        show(shuffled);
        assertNotEquals(IN_ORDER, digitLabels(shuffled));

        press(shuffled, "3", "1", "4", "1");
        press(ordered, "3", "1", "4", "1");
        // Keys are pressed by label, so the shown digit is what the delegator hears, whatever
        // position the key is in.
        assertEquals(List.of("3", "1", "4", "1", "3", "1", "4", "1"), heard);
        assertTrue(shuffled.checkInputMatch(ordered));

        shuffled.setNumDisorder(false);
        // Turning disorder off relabels the open window at once, without showing it again.
        assertEquals(IN_ORDER, digitLabels(shuffled));
    }

    // The shown number window goes away with the switch.
    @Test
    public void switchesToTheCompleteLayout() throws CodeException {
        SipKeyBoard keyboard = shown(SIPKeyboardType.NUMBER_KEYBOARD, true);
        KeyboardWindow numbers = keyboard.keyboardWindow;
        assertNull(find(numbers.getContentView(), "a"));

        // The switch dismisses the number window; the complete layout appears only after another
        // show.
        keyboard.setKeyboardType(SIPKeyboardType.COMPLETE_KEYBOARD);
        assertFalse(numbers.isShowing());
        show(keyboard);
        press(keyboard, "z", "0");
        assertEquals(List.of("z", "0"), heard);
    }

    // Without encryption only the count is kept; turning it off releases the cryptor in the library.
    @Test
    public void encryptStateMakesOrReleasesTheCryptor() throws CodeException {
        SipKeyBoard keyboard = shown(SIPKeyboardType.NUMBER_KEYBOARD, false);
        keyboard.setMaxLength(4);
        keyboard.setMatchRegex("[0-9]{9}");
        press(keyboard, "1", "2", "3", "4");
        // maxLength 4 makes the fourth key send "complete"; with encryption off there is no
        // cryptor, no encrypted data, and even an unsatisfiable regex reports true.
        assertEquals(List.of("1", "2", "3", "4", "complete"), heard);
        assertNull(keyboard.getCryptor());
        assertNull(keyboard.getEncryptData());
        assertTrue(keyboard.isInputMatchedRegex());

        keyboard.setEncryptState(true);
        keyboard.setServerRandom("server");
        press(keyboard, "5", "6", "7", "8");
        assertNotNull(keyboard.getEncryptData().encryptedValue);
        SipKeyBoard other = new SipKeyBoard(activity, delegator, SIPKeyboardType.NUMBER_KEYBOARD, true);
        // other shares the same cryptor object, so releasing it through keyboard makes other's
        // next native call fail.
        other.setCryptor(keyboard.getCryptor());
        keyboard.setEncryptState(false);
        assertThrows(CodeException.class, () -> other.setServerRandom("server"));
    }

    // The window asks for outside touches only when allowed, and an outside touch dismisses it.
    @Test
    public void outsideTouchDismissesOnlyWhenAllowed() throws CodeException {
        SipKeyBoard keyboard = new SipKeyBoard(activity, delegator, SIPKeyboardType.NUMBER_KEYBOARD, true);
        keyboard.setOutsideTouchable(false);
        show(keyboard);
        int flags = ((WindowManager.LayoutParams) keyboard.keyboardWindow.getContentView().getRootView().getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // By default the window is not focusable and does not watch outside touches.
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        keyboard.dismissKeyboard();
        // dismissKeyboard itself adds "dismiss", so heard is cleared before the outside-touch
        // check.
        heard.clear();

        keyboard.setOutsideTouchable(true);
        keyboard.setFocusable(true);
        show(keyboard);
        View root = keyboard.keyboardWindow.getContentView().getRootView();
        flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // An ACTION_OUTSIDE event on the popup's root dismisses the window and notifies the
        // delegator exactly once.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(keyboard.isShowing());
        assertEquals(List.of("dismiss"), heard);
    }

    // A rejected key is neither stored nor counted; delete on empty input stays at empty.
    @Test
    public void rejectedKeysAndDeleteOnEmptyInputChangeNothing() throws CodeException {
        SipKeyBoard keyboard = shown(SIPKeyboardType.NUMBER_KEYBOARD, true);
        SipKeyBoard empty = shown(SIPKeyboardType.NUMBER_KEYBOARD, true);
        keyboard.setMaxLength(1);
        // Delete on empty input is still offered to the delegator, but the input stays empty.
        press(keyboard, DELETE);
        accept = false;
        press(keyboard, "1");
        // The rejected "1" was heard but not stored, so keyboard still matches a keyboard that was
        // never typed on.
        assertTrue(keyboard.checkInputMatch(empty));

        accept = true;
        press(keyboard, "1", "2");
        // Both accepted keys send "complete", because the input has reached maxLength 1.
        assertEquals(List.of("delete", "1", "1", "complete", "2", "complete"), heard);
        press(keyboard, DELETE, DELETE, DELETE);
        // Three deletes are enough to empty the input, and inputLength ends at 0.
        assertTrue(keyboard.checkInputMatch(empty));
        assertEquals(0, keyboard.inputLength);
    }
}
