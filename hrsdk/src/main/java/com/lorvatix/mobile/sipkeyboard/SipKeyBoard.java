/*
 * Drives an on-screen secure input keyboard. A KeyboardWindow popup shows the keys, and each key
 * press comes through handleKeyClick. The KeyboardDelegator may accept or refuse each insertion
 * and deletion. When encryption is on, every accepted character is passed to a native SipCryptor
 * handle through SipCryptorJni, while inputLength keeps a plain count beside it. getEncryptData,
 * isInputMatchedRegex and checkInputMatch read results back from that native state. Native
 * failures come back as nonzero JniResult error codes, which most methods turn into CodeException
 * and a few only log.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipcryptor.JniResult;
import com.lorvatix.mobile.sipcryptor.SipCryptor;
import com.lorvatix.mobile.sipcryptor.SipCryptorJni;

import java.io.Serializable;

public class SipKeyBoard {
    private static int Algorithm_RSA1024 = 1;
    private static int Algorithm_SM2 = 0;
    static String labelClear = "清空";
    static String labelDone = "完成";
    static String labelUpper = "大写";
    static String labelLower = "小写";
    private static String version = "3.5.0.3";
    private static String productName = "cfca_sip";
    /**
     * Kept only while encryption is on, because setMatchRegex ignores calls otherwise;
     * isInputMatchedRegex treats null as always matching.
     */
    private String matchRegex = null;
    public boolean numDisorder = false;
    public boolean encryptState = true;
    public boolean inputEnabled = false;
    public boolean outsideTouchable = true;
    boolean hasButtonClickSound = false;
    /**
     * Checked by getEncryptData against inputLength; setMinLength does not compare it with
     * maxLength.
     */
    public int minLength = 4;
    public int maxLength = 6;
    /**
     * Plain count of accepted characters, kept beside the native buffer rather than read from it;
     * clear and setEncryptState reset it to 0, and deleteLastCharacter never takes it below 0.
     */
    public int inputLength = 0;
    /**
     * Passed unchanged to GetEncryptedValue and chooses the output form of getEncryptData.
     */
    public int outputValueType = 1;
    public Activity activity = null;
    /**
     * Set only while encryptState is true, apart from setCryptor; getCryptor hides it when
     * encryption is off.
     */
    public SipCryptor cryptor = null;
    public KeyboardWindow keyboardWindow = null;
    public SIPKeyboardType keyboardType = null;
    public KeyboardDelegator delegator = null;


    /**
     * The window is created last and receives this instance, so the cryptor, type and delegator
     * are already set when it is built; a CodeException from SipCryptor.create or
     * KeyboardWindow.create reaches the caller.
     */
    public SipKeyBoard(Activity activity, KeyboardDelegator delegate, SIPKeyboardType keyboardType, boolean encryptState) throws CodeException {

        // Both the delegate and the activity are required; either being null raises the same
        // CodeException.
        if ((delegate == null) || (activity == null)) {
            throw new CodeException(-2147024809, "keyBoardDelegator is null");
        }

        this.activity = activity;
        this.keyboardType = keyboardType;
        this.encryptState = encryptState;

        this.delegator = delegate;

        if (this.encryptState) {
            this.cryptor = SipCryptor.create(activity);
        }

        this.keyboardWindow = KeyboardWindow.create(activity, this, this.keyboardType);
    }

    /**
     * Leaves every field at its default, so there is no window or cryptor until they are assigned.
     */
    SipKeyBoard() {
    }

    /**
     * Does nothing while there is no cryptor, and a native failure is only logged, unlike the
     * other cryptor calls, which throw.
     */
    public final void setKeyAlgorithm(int keyType) {

        if (this.cryptor != null) {
            JniResult jniResult = SipCryptorJni.SetKeyAlgType(this.cryptor.handle, keyType);
            if (jniResult.getErrorCode() != 0) {
                MLog.traceError("error in SipCryptor.setKeyAlgType(): jniResult errorCode: " + jniResult.getErrorCode());
            }
        }
    }

    public final void clickDone() {

        if (this.delegator != null) {
            this.delegator.onClickDone();
        }
    }

    public final void setInputEnabled(boolean enabled) {

        this.inputEnabled = enabled;
    }

    public final boolean isInputEnabled() {

        return this.inputEnabled;
    }

    public final void setHasButtonClickSound(boolean boolValue) {

        this.hasButtonClickSound = boolValue;

        if (this.activity == null) return;
    }

    public final boolean isHasButtonClickSound() {

        return this.hasButtonClickSound;
    }

    /**
     * Typed as Serializable; checkInputMatch and setCryptor cast it back to SipCryptor. Null while
     * encryption is off.
     */
    public final Serializable getCryptor() {

        if (!this.encryptState) return null;
        return this.cryptor;
    }

    /**
     * Forwarded to the native cryptor only while encryption is on; otherwise ignored without
     * error.
     */
    public final void setServerRandom(String serverRandom) throws CodeException {

        if (this.encryptState) {
            JniResult jniResult = SipCryptorJni.SetServerRandom(this.cryptor.handle, serverRandom);
            if (jniResult.getErrorCode() != 0) {
                throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.SetServerRandom()");
            }
        }
    }

    /**
     * Ignored entirely while encryption is off, leaving the stored pattern unchanged; null clears
     * the stored pattern but sends nothing to the native side.
     */
    public final void setMatchRegex(String matchRegex) throws CodeException {

        if (!this.encryptState) return;
        this.matchRegex = matchRegex;
        if (this.matchRegex != null) {
            JniResult jniResult = SipCryptorJni.SetMatchReg(this.cryptor.handle, this.matchRegex);
            if (jniResult.getErrorCode() != 0) {
                throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.SetMatchReg()");
            }
        }
    }

    private String getMatchRegex() {

        return this.matchRegex;
    }

    /**
     * The count is reset even with encryption off; with it on, a native failure throws before the
     * reset, so the count keeps its old value.
     */
    public final void clear() throws CodeException {

        JniResult jniResult;
        if (this.encryptState) {
            jniResult = SipCryptorJni.ClearAllCharacters(this.cryptor.handle);
            if (jniResult.getErrorCode() != 0) {
                throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.ClearAllCharacters()");
            }
        }
        this.inputLength = 0;
    }

    /**
     * Only KeyView instances are handled; any other view is ignored.
     */
    public final void handleKeyClick(View keyView) throws CodeException {

        if (keyView instanceof KeyView) {
            // number keys have the ids 991..1000
            String keyName = keyView.getId() >= 991 && keyView.getId() <= 1000 ? String.valueOf((char) ('0' + (keyView.getId() - keyboardWindow.getNumberOffsets()[keyView.getId() - 991]))) : KeyUtil.getKeyValue(keyView.getId(), ((KeyView) keyView).getKeyMode());
            // The delegator sees the character first and can refuse it, in which case neither the
            // cryptor nor the count changes.
            if (this.delegator.onInsertCharacters(keyName)) {
                JniResult jniResult;
                if (this.encryptState) {
                    jniResult = SipCryptorJni.InsertCharacter(this.cryptor.handle, keyName);
                    if (jniResult.getErrorCode() != 0) {
                        throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.InsertCharacter()");
                    }
                }

                ++this.inputLength;
                // Nothing here stops input at maxLength, so onInputComplete is called on each
                // accepted key from then on; with maxLength 6, the sixth and every later accepted
                // key report it.
                if (this.inputLength >= this.maxLength) {
                    this.delegator.onInputComplete();
                }
            }
        }
    }


    public final void deleteLastCharacter() throws CodeException {

        JniResult jniResult;
        // A refused deletion changes nothing. An accepted one is sent to the cryptor even when the
        // count is already 0, and only the count is kept from going negative.
        if (this.delegator.onDeleteCharacters()) {
            if (this.encryptState) {
                jniResult = SipCryptorJni.DeleteCharacter(this.cryptor.handle);
                if (jniResult.getErrorCode() != 0) {
                    throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.DeleteCharacter()");
                }
            }

            if (this.inputLength > 0) {
                --this.inputLength;
            }
        }
    }

    /**
     * Returns null with encryption off. Otherwise the count must reach minLength (with minLength 4
     * and three keys accepted, it throws). Two native reads must then succeed in order: the value
     * in the outputValueType form, then the encrypted client random. The first failure throws with
     * its native code.
     */
    public final SipResult getEncryptData() throws CodeException {

        JniResult clientRandom;
        if (!this.encryptState) {
            return null;
        } else if (this.minLength > this.inputLength) {
            throw new CodeException(-1073676285, "input is shorter than minLength");
        } else {
            SipResult sipEncryptedDataParams = new SipResult();
            JniResult encryptedData = SipCryptorJni.GetEncryptedValue(this.cryptor.handle, this.outputValueType);
            if (encryptedData.getErrorCode() == 0) {
                sipEncryptedDataParams.encryptedValue = encryptedData.getStringResult();
                clientRandom = SipCryptorJni.GetEncryptedClientRandom(this.cryptor.handle);
                if (clientRandom.getErrorCode() == 0) {
                    sipEncryptedDataParams.encryptedClientRandom = clientRandom.getStringResult();
                    return sipEncryptedDataParams;
                } else {
                    throw new CodeException(clientRandom.getErrorCode(), "error in SipCryptor.getEncryptedClientRandom()");
                }
            } else {
                throw new CodeException(encryptedData.getErrorCode(), "error in SipCryptor.getEncryptedValue()");
            }
        }
    }

    /**
     * Reports true when there is nothing to check, that is, no pattern set or encryption off;
     * otherwise the native cryptor tests its buffered input.
     */
    public final boolean isInputMatchedRegex() throws CodeException {

        if (this.matchRegex != null && this.encryptState) {
            JniResult jniResult = SipCryptorJni.CheckCharactersMatchReg(this.cryptor.handle, this.matchRegex);
            if (jniResult.getErrorCode() == 0) {
                return jniResult.getBoolResult();
            } else {
                throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.CheckCharactersMatchReg()");
            }
        } else {
            return true;
        }
    }


    /**
     * Compares this keyboard's input with another's through their two native handles. Returns
     * false with encryption off here; the other cryptor comes from its getCryptor, so that
     * keyboard needs encryption on as well.
     */
    public final boolean checkInputMatch(SipKeyBoard sipKeyBoard) throws CodeException {

        if (!this.encryptState) {
            return false;
        } else {
            JniResult jniResult = SipCryptorJni.CheckInputValueMatch(this.cryptor.handle, ((SipCryptor) sipKeyBoard.getCryptor()).handle);
            if (jniResult.getErrorCode() == 0) {
                return jniResult.getBoolResult();
            } else {
                throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.CheckInputValueMatch()");
            }
        }
    }

    /**
     * Background and outside-touch flag are set together, and a new DismissListener is installed
     * on each call so dismissals of the window reach the delegator; setKeyboardType relies on this
     * call to set up a replacement window.
     */
    public final void setOutsideTouchable(boolean outside) {

        this.outsideTouchable = outside;
        this.keyboardWindow.setBackgroundDrawable(outside ? new BitmapDrawable() : null);
        this.keyboardWindow.setOutsideTouchable(outside);
        this.keyboardWindow.setOnDismissListener(new SipKeyBoard.DismissListener());
    }

    private boolean isOutsideTouchable() {

        return this.outsideTouchable;
    }

    public final void setFocusable(boolean focusable) {

        this.keyboardWindow.setFocusable(focusable);
    }

    private int getInputLength() {

        return this.inputLength;
    }

    public final void setCryptor(Serializable cryptor) {

        if (!this.encryptState) return;
        this.cryptor = (SipCryptor) cryptor;
    }

    private KeyboardDelegator getDelegator() {

        return this.delegator;
    }

    private void setDelegator(KeyboardDelegator delegate) {

        this.delegator = delegate;
    }

    private SIPKeyboardType getKeyboardType() {

        return this.keyboardType;
    }

    /**
     * The new window is built before the old one is dismissed, so if creation throws, the old
     * window and type stay in place and the error is only logged. The new window then gets the
     * current numDisorder and the outside-touch settings.
     */
    public final void setKeyboardType(SIPKeyboardType keyboardType) {

        try {
            if (this.keyboardType != keyboardType) {
                KeyboardWindow oldWindow = this.keyboardWindow;
                this.keyboardWindow = KeyboardWindow.create(this.activity, this, keyboardType);
                oldWindow.dismiss();
                this.keyboardWindow.setNumDisorder(this.numDisorder);
                this.keyboardType = keyboardType;
                this.setOutsideTouchable(this.outsideTouchable);
            }
        } catch (CodeException e) {
            MLog.traceInfo("error in SipKeyboard.setKeyboardType() CodeException:" + e.getCode() + ":" + e.getMessage());
        }
    }

    /**
     * Uses the default display's height, which showKeyboard compares with the root view's bottom
     * edge.
     */
    private int getScreenHeight() {

        int height = this.activity.getWindowManager().getDefaultDisplay().getHeight();
        return height;
    }

    public final boolean isShowing() {

        return this.keyboardWindow.isShowing();
    }

    public final void dismissKeyboard() {

        // Does nothing when the window is absent or already hidden.
        if (this.keyboardWindow != null && this.keyboardWindow.isShowing()) {
            this.keyboardWindow.dismiss();
            // A dismiss listener, once installed, has already reported it.
            if (this.delegator != null && !this.keyboardWindow.reportsDismiss()) {
                this.delegator.onKeyboardDismiss();
            }
        }
    }

    public final void showKeyboard(View keyboardParentView) {

        // Shows nothing unless the window is hidden and the parent's root view is attached to a
        // window, that is, has a non-null token.
        if (this.keyboardWindow != null && !this.keyboardWindow.isShowing() && keyboardParentView.getRootView().getWindowToken() != null) {
            int[] location = new int[2];
            keyboardParentView.getRootView().getLocationOnScreen(location);
            int y = location[1];
            // Offset of the root view's bottom from the screen's bottom: a root at y 0 and 1920
            // tall on a 1920-pixel screen gives 0, and one at y 0 and 1200 tall gives -720.
            int bottom = y + keyboardParentView.getRootView().getHeight() - this.getScreenHeight();
            // Keys are reshuffled on every show while numDisorder is on, not only when it is set.
            if (this.numDisorder) {
                this.keyboardWindow.shuffleKeys();
            }

            this.keyboardWindow.showAtLocation(keyboardParentView.getRootView(), Gravity.BOTTOM, 0, bottom);
        }
    }

    public final int getHeight() {

        return this.keyboardWindow.getHeight();
    }

    private boolean isNumDisorder() {

        return this.numDisorder;
    }

    /**
     * Stored here as well as in the window, so setKeyboardType can apply it to a replacement
     * window.
     */
    public final void setNumDisorder(boolean numDisorder) {

        this.numDisorder = numDisorder;
        this.keyboardWindow.setNumDisorder(numDisorder);
    }

    private int getOutputValueType() {

        return this.outputValueType;
    }

    public final void setOutputValueType(int valueType) {

        this.outputValueType = valueType;
    }

    private int getMinLength() {

        return this.minLength;
    }

    public final void setMinLength(int minLength) {

        this.minLength = minLength;
    }

    private int getMaxLength() {

        return this.maxLength;
    }

    public final void setMaxLength(int maxLength) {

        this.maxLength = maxLength;
    }

    private boolean isEncryptState() {

        return this.encryptState;
    }

    public final void setEncryptState(boolean encryptState) {

        // Turning encryption on creates a fresh cryptor with empty input. Turning it off releases
        // the cryptor. encryptState changes, and the count restarts, only once that step succeeds;
        // errors are only logged.
        if (this.encryptState != encryptState) {

            try {
                if (encryptState) {
                    this.cryptor = SipCryptor.create(this.activity);
                } else {
                    this.cryptor.release();
                    this.cryptor = null;
                }
                this.encryptState = encryptState;
                this.inputLength = 0;
            } catch (CodeException e) {
                MLog.traceInfo("error in SipKeyboard.setEncryptState() CodeException:" + e.getCode() + ":" + e.getMessage());
            } catch (Throwable e){
               MLog.traceInfo("error in SipKeyboard.setEncryptState() Throwable:" + e.getMessage());
            }
        }
    }

    /**
     * Layout chosen when the window is created; changing it later goes through setKeyboardType,
     * which replaces the window.
     */
    public enum SIPKeyboardType {
        COMPLETE_KEYBOARD,
        NUMBER_KEYBOARD;

        private SIPKeyboardType() {
        }
    }

    /**
     * Reads the delegator at dismiss time, so a delegator assigned later still gets the callback,
     * and a null delegator is skipped.
     */
    final class DismissListener implements PopupWindow.OnDismissListener {
        private SipKeyBoard keyboard = SipKeyBoard.this;

        private DismissListener() {
        }

        public final void onDismiss() {
            if (this.keyboard.delegator != null) {
                this.keyboard.delegator.onKeyboardDismiss();
            }
        }
    }
}
