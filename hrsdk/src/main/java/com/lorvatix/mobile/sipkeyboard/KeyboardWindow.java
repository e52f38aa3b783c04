/*
 * Builds the keyboard popup from a row layout. Each character in a row becomes an equal-width
 * KeyView. Digit and letter keys pass their clicks to SipKeyBoard, while the special keys call its
 * delete, clear and done methods or flip the letter case here. Digit keys keep fixed ids and only
 * their labels move, so numberOffsets records which digit each id currently shows. create picks
 * the layout, setNumDisorder or shuffleKeys reorders the labels, and any CodeException thrown by a
 * key is logged instead of propagated.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.log.MLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The keys, built in code. Each row names its keys: a digit or letter, '<' delete, '#' clear,
 * '=' done, '^' shift.
 */
public class KeyboardWindow extends PopupWindow {
    /**
     * Every layout must contain all ten digits, because arrangeDigits labels numberKeys[0] through
     * numberKeys[9].
     */
    private static final String[] NUMBER_ROWS = {"123", "456", "789", "#0<", "="};
    private static final String[] COMPLETE_ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "^zxcvbnm<", "#="};
    /**
     * Immutable and in order; shuffleKeys shuffles a copy, since shuffling a List.of list throws
     * UnsupportedOperationException.
     */
    private static final List<Integer> DIGITS = List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    private static final String labelDelete = "删除";
    /**
     * One SecureRandom is shared by all windows, so digit orders cannot be predicted.
     */
    private static final SecureRandom random = new SecureRandom();
    private final SipKeyBoard keyboard;
    private final KeyView[] numberKeys = new KeyView[10];
    // Key 991 + i shows the digit 991 + i - numberOffsets[i].
    private final int[] numberOffsets = new int[10];
    private final List<KeyView> letterKeys = new ArrayList<>();

    /**
     * Lets key lambdas throw the checked CodeException, which View.OnClickListener cannot do; the
     * listener in key catches it.
     */
    private interface KeyAction {
        void onKey(View view) throws CodeException;
    }

    private KeyboardWindow(Activity activity, SipKeyBoard keyboard, String[] rows) {

        this.keyboard = keyboard;
        // 48 dp converted to pixels and truncated: at a density of 2.0 each key is 96 px, and five
        // rows give a height of 480 px.
        int keyHeight = (int) (48 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (String row : rows) {
            LinearLayout line = new LinearLayout(activity);
            for (char name : row.toCharArray()) {
                // A width of 0 with weight 1 splits a row evenly, so "#=" gives each key half the
                // width and "qwertyuiop" gives each a tenth.
                line.addView(this.key(activity, name), new LinearLayout.LayoutParams(0, keyHeight, 1));
            }
            content.addView(line);
        }
        // This must run after the loop, because numberKeys is filled only while the keys are
        // created.
        this.arrangeDigits(DIGITS);
        this.setContentView(content);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(rows.length * keyHeight);
    }

    public static KeyboardWindow create(Activity activity, SipKeyBoard keyboard, SipKeyBoard.SIPKeyboardType type) throws CodeException {

        if (type == null) {
            // A null type fails with this code; any type other than COMPLETE_KEYBOARD gets the
            // number rows.
            throw new CodeException(-2147024809, "keyboardType is null");
        }
        return new KeyboardWindow(activity, keyboard, type == SipKeyBoard.SIPKeyboardType.COMPLETE_KEYBOARD ? COMPLETE_ROWS : NUMBER_ROWS);
    }

    private KeyView key(Activity activity, char name) {

        KeyView key = new KeyView(activity);
        KeyAction action;
        switch (name) {
            case '<':
                key.setText(labelDelete);
                action = view -> this.keyboard.deleteLastCharacter();
                break;
            case '#':
                key.setText(SipKeyBoard.labelClear);
                action = view -> this.keyboard.clear();
                break;
            case '=':
                key.setText(SipKeyBoard.labelDone);
                action = view -> this.keyboard.clickDone();
                break;
            case '^':
                key.setText(SipKeyBoard.labelUpper);
                action = view -> this.shift((KeyView) view);
                break;
            default:
                if (Character.isDigit(name)) {
                    // Digit d gets id 991 + d, and its label is set later by arrangeDigits; letter
                    // ids run from 1001, so 'q' gets 1001 + 16 = 1017.
                    key.setId(991 + name - '0');
                    this.numberKeys[name - '0'] = key;
                } else {
                    key.setId(KeyUtil.FIRST_LETTER_ID + name - 'a');
                    key.setText(String.valueOf(name));
                    this.letterKeys.add(key);
                }
                // The method reference receives the clicked KeyView itself, so handleKeyClick sees
                // the key's id and current label.
                action = this.keyboard::handleKeyClick;
        }
        key.setOnClickListener(view -> {
            // The flag is read on every click, so changing it also affects keys that were already
            // built.
            if (this.keyboard.hasButtonClickSound) {
                view.playSoundEffect(SoundEffectConstants.CLICK);
            }
            try {
                action.onKey(view);
            } catch (CodeException e) {
                MLog.traceError("error in KeyboardWindow key click CodeException:" + e.getCode() + ":" + e.getMessage());
            }
        });
        return key;
    }

    /** The shift key's own mode is the letters' mode. */
    private void shift(KeyView shiftKey) {

        // Toggles the mode; the label then names the mode a second press switches to. From lower
        // case, the letters become upper case, the key reads labelLower, and id 1002 is relabeled
        // "B".
        shiftKey.keyMode = shiftKey.keyMode == KeyView.MODE_UPPER ? KeyView.MODE_LOWER : KeyView.MODE_UPPER;
        shiftKey.setText(shiftKey.keyMode == KeyView.MODE_UPPER ? SipKeyBoard.labelLower : SipKeyBoard.labelUpper);
        for (KeyView key : this.letterKeys) {
            key.keyMode = shiftKey.keyMode;
            key.setText(KeyUtil.getKeyValue(key.getId(), key.keyMode));
        }
    }

    private void arrangeDigits(List<Integer> digits) {

        for (int i = 0; i < 10; i++) {
            // In order, every offset is 991. If a shuffle puts 7 at i = 3, the offset is 994 - 7 =
            // 987, and 994 - 987 gives back 7.
            this.numberOffsets[i] = 991 + i - digits.get(i);
            this.numberKeys[i].setText(String.valueOf(digits.get(i)));
        }
    }

    public void setNumDisorder(boolean numDisorder) {

        if (numDisorder) {
            this.shuffleKeys();
        } else {
            this.arrangeDigits(DIGITS);
        }
    }

    public void shuffleKeys() {

        List<Integer> digits = new ArrayList<>(DIGITS);
        Collections.shuffle(digits, random);
        this.arrangeDigits(digits);
    }

    public int[] getNumberOffsets() {

        // This is the live array, so it follows later shuffles, and writes to it change this
        // window's own offsets.
        return this.numberOffsets;
    }

    /** True once SipKeyBoard's dismiss listener is installed. */
    public boolean reportsDismiss() {

        // Any dismiss listener counts, not only the one SipKeyBoard installs.
        return this.getOnDismissListener() != null;
    }
}
