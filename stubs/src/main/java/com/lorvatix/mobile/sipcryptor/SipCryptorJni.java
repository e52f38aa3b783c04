// Stand-in for the vendor's native cryptor library, which can't be had: it keeps each input behind a
// handle and really encrypts it, under a key pair of its own.
package com.lorvatix.mobile.sipcryptor;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Every call answers a com.lorvatix.mobile.sipcryptor.JniResult, built by name as JNI code would,
 * since that class lives in the library's caller.
 */
public final class SipCryptorJni {
    private static final int E_HANDLE = 0x80070006;
    private static final int E_INVALIDARG = 0x80070057;
    private static final int E_NOT_VALID_STATE = 0x8007139F;
    private static final int E_FAIL = 0x80004005;
    private static final int ALGORITHM_SM2 = 0;
    private static final int ALGORITHM_RSA1024 = 1;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AsymmetricCipherKeyPair SM2_KEYS;
    private static final KeyPair RSA_KEYS;
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<String, Input> inputs = new ConcurrentHashMap<>();

    static {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator sm2 = new ECKeyPairGenerator();
        sm2.init(new ECKeyGenerationParameters(new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH()), RANDOM));
        SM2_KEYS = sm2.generateKeyPair();
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(1024, RANDOM);
            RSA_KEYS = rsa.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final class Input {
        final StringBuilder characters = new StringBuilder();
        final byte[] clientRandom = new byte[16];
        Pattern regex;
        String serverRandom;
        int algorithm = ALGORITHM_SM2;
    }

    private SipCryptorJni() {
    }

    /** The handle is the string result. */
    public static <T> T CreateSipCryptor() {

        Input input = new Input();
        RANDOM.nextBytes(input.clientRandom);
        String handle = String.valueOf(lastHandle.incrementAndGet());
        inputs.put(handle, input);
        return result(0, handle, false);
    }

    public static <T> T ReleaseSipCryptor(String handle) {

        return call(handle, input -> {
            inputs.remove(handle);
            return result(0, null, false);
        });
    }

    public static <T> T SetKeyAlgType(String handle, int keyType) {

        return call(handle, input -> {
            if (keyType != ALGORITHM_SM2 && keyType != ALGORITHM_RSA1024) {
                return result(E_INVALIDARG, null, false);
            }
            input.algorithm = keyType;
            return result(0, null, false);
        });
    }

    public static <T> T SetServerRandom(String handle, String serverRandom) {

        return call(handle, input -> {
            input.serverRandom = serverRandom;
            return result(0, null, false);
        });
    }

    public static <T> T SetMatchReg(String handle, String regex) {

        return call(handle, input -> {
            try {
                input.regex = Pattern.compile(regex);
            } catch (RuntimeException e) {
                return result(E_INVALIDARG, null, false);
            }
            return result(0, null, false);
        });
    }

    public static <T> T ClearAllCharacters(String handle) {

        return call(handle, input -> {
            input.characters.setLength(0);
            return result(0, null, false);
        });
    }

    public static <T> T InsertCharacter(String handle, String character) {

        return call(handle, input -> {
            input.characters.append(character);
            return result(0, null, false);
        });
    }

    /** Deleting from an empty input does nothing. */
    public static <T> T DeleteCharacter(String handle) {

        return call(handle, input -> {
            input.characters.setLength(Math.max(0, input.characters.length() - 1));
            return result(0, null, false);
        });
    }

    /** The typed value followed by the server random; outputValueType 1 gives Base64, others hex. */
    public static <T> T GetEncryptedValue(String handle, int outputValueType) {

        return call(handle, input -> {
            if (input.serverRandom == null) {
                return result(E_NOT_VALID_STATE, null, false);
            }
            return encrypt(input, (input.characters + input.serverRandom).getBytes(StandardCharsets.UTF_8), outputValueType);
        });
    }

    /** In Base64. */
    public static <T> T GetEncryptedClientRandom(String handle) {

        return call(handle, input -> encrypt(input, input.clientRandom, 1));
    }

    /** The regex argument repeats the one given to SetMatchReg, which is the one checked. */
    public static <T> T CheckCharactersMatchReg(String handle, String regex) {

        return call(handle, input -> input.regex == null ? result(E_NOT_VALID_STATE, null, false)
                : result(0, null, input.regex.matcher(input.characters).matches()));
    }

    public static <T> T CheckInputValueMatch(String handle, String otherHandle) {

        return call(handle, input -> call(otherHandle, other -> result(0, null, input.characters.toString().contentEquals(other.characters))));
    }

    private static Object encrypt(Input input, byte[] plain, int outputValueType) {

        byte[] encrypted;
        try {
            if (input.algorithm == ALGORITHM_RSA1024) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, RSA_KEYS.getPublic(), RANDOM);
                encrypted = cipher.doFinal(plain);
            } else {
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(true, new ParametersWithRandom(SM2_KEYS.getPublic(), RANDOM));
                encrypted = engine.processBlock(plain, 0, plain.length);
            }
        } catch (GeneralSecurityException | InvalidCipherTextException | DataLengthException e) {
            return result(E_FAIL, null, false);
        }
        return result(0, outputValueType == 1 ? Base64.getEncoder().encodeToString(encrypted) : HexFormat.of().formatHex(encrypted), false);
    }

    /** An unknown handle is refused before the job runs. */
    @SuppressWarnings("unchecked")
    private static <T> T call(String handle, Function<Input, Object> job) {

        Input input = handle == null ? null : inputs.get(handle);
        return (T) (input == null ? result(E_HANDLE, null, false) : job.apply(input));
    }

    @SuppressWarnings("unchecked")
    private static <T> T result(int errorCode, String stringResult, boolean boolResult) {

        try {
            Class<?> type = Class.forName("com.lorvatix.mobile.sipcryptor.JniResult", true, SipCryptorJni.class.getClassLoader());
            Object result = type.getDeclaredConstructor().newInstance();
            set(type, result, "errorCode", errorCode);
            set(type, result, "stringResult", stringResult);
            set(type, result, "boolResult", boolResult);
            return (T) result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("JniResult cannot be built", e);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {

        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
