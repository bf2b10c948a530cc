/*
 * Builds log metadata. extractStackTrace turns a fixed-depth stack frame into an
 * NXToyStackTraceInfo for the tag. parseVarargs turns a message plus alternating key and value
 * arguments into an ordered map. Before the pairs join that map, maskPersonalDataInMap rewrites
 * values whose keys or contents look personal, and it recurses on itself to flatten Bundles and
 * nested maps into masked text.
 */
package com.callalin.core.log.util;

import android.os.Bundle;

import com.callalin.core.log.model.NXToyStackTraceInfo;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.util.NXStringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class NXToyLogUtil {

    public static NXToyStackTraceInfo extractStackTrace() {
        // Index 5 assumes Android's fixed call depth: VMStack.getThreadStackTrace,
        // Thread.getStackTrace, this method, NXToyLogManager.log and the ToyLog method; adding or
        // removing a wrapper layer shifts the tag onto the wrong frame.
        StackTraceElement callerStackTraceElement = Thread.currentThread().getStackTrace()[5];
        int lineNumber = callerStackTraceElement.getLineNumber();
        String className = callerStackTraceElement.getClassName();
        String methodName = callerStackTraceElement.getMethodName();

        //Remove package name
        className = className.substring(className.lastIndexOf(".") + 1);

        return new NXToyStackTraceInfo(className, methodName, "" + lineNumber);
    }

    /**
     * Returns a LinkedHashMap with "message" first and the pairs after it in call order. A null or
     * empty varargs, or a null first element, drops every pair, so ("hi", null, "id", 7) logs only
     * the message.
     */
    @SuppressWarnings("Unchecked")
    public static Map<String, Object> parseVarargs(String message, Object... varargs) {
        Map<String, Object> logMap;
        if (varargs == null || varargs.length == 0 || varargs[0] == null) {
            logMap = new LinkedHashMap<>();
            logMap.put("message", message);
        } else {
            Object[] args = varargs;
            // An odd count gets a trailing null so that the i + 1 read below stays in bounds:
            // ("login", "id", 7, "pw") becomes id=7, pw=null.
            if (args.length % 2 != 0) {
                args = new Object[varargs.length + 1];
                System.arraycopy(varargs, 0, args, 0, varargs.length);
                args[varargs.length] = null;
            }

            logMap = new LinkedHashMap<>();
            logMap.put("message", message);

            Map<String, Object> keyValueMap = new LinkedHashMap<>();
            for (int i = 0; i < args.length; i = i + 2) {
                Object key = args[i];
                // Pairs with a null key are skipped, and other keys become text through toString.
                // A repeated key keeps its first position but takes the last value.
                if (key != null) {
                    if (key instanceof String) {
                        keyValueMap.put((String) key, args[i + 1]);
                    } else {
                        keyValueMap.put(key.toString(), args[i + 1]);
                    }
                }
            }


            // 개인 정보 변환.
            Map<String, Object> maskedKeyValueMap = maskPersonalDataInMap(keyValueMap);


            // Masked pairs go in after the message, so a pair whose key is "message" replaces the
            // message value in place.
            logMap.putAll(maskedKeyValueMap);
        }

        return logMap;
    }


    /**
     * Copies sourceMap in order and replaces each value by rule. Null stays null, password and
     * token keys become "hidden", and phone keys are masked. Boxed numbers, characters and
     * booleans stay as they are, strings are email-masked, and anything else becomes text.
     */
    @SuppressWarnings("Unchecked")
    private static Map<String, Object> maskPersonalDataInMap(Map<String, Object> sourceMap) {

        final String HIDDEN_VALUE = "hidden";

        Map<String, Object> maskedMap = new LinkedHashMap<>();

        for (String key : sourceMap.keySet()) {
            Object value = sourceMap.get(key);
            // This check comes first, so a null password or phone value is logged as null rather
            // than "hidden".
            if (value == null) {
                maskedMap.put(key, null);
                continue;
            }

            // 1. 패스워드는 hidden 처리
            if (key.equalsIgnoreCase("pw")
                    || key.equalsIgnoreCase("password")
                    || key.equalsIgnoreCase("pass_word")
                    || key.equalsIgnoreCase("passwd")
                    || key.equalsIgnoreCase("token")
                    || key.equalsIgnoreCase("accessToken")
                    || key.equalsIgnoreCase("access_Token")
                    || key.equalsIgnoreCase("key_accessToken")
                    || key.equalsIgnoreCase("access_Token")
                    ) {
                maskedMap.put(key, HIDDEN_VALUE);
                continue;
            }

            // 2. TelephoneNumber 일 경우 마스킹 처리
            if (key.equalsIgnoreCase("PhoneNumber")
                    || key.equalsIgnoreCase("Phone_Number")) {

                // Only String values go to NXStringUtil for masking; a phone value of any other
                // type is replaced by "hidden".
                if (value instanceof String) {
                    String valueString = (String) value;

                    String maskedTelephoneNumber = NXStringUtil.getMaskedPhoneNumber(valueString);
                    maskedMap.put(key, maskedTelephoneNumber);

                } else {
                    maskedMap.put(key, HIDDEN_VALUE);
                }

                continue;
            }

            // 3. value 체크.
            if (value.getClass().isPrimitive()
                    || value instanceof Byte
                    || value instanceof Short
                    || value instanceof Integer
                    || value instanceof Long
                    || value instanceof Float
                    || value instanceof Double
                    || value instanceof Character
                    || value instanceof Boolean
                    || value instanceof Void) {
                maskedMap.put(key, value);

            } else if (value instanceof String) {
                String stringValue = (String) value;

                // A string is rewritten by getMaskedEmail only when containsEmail accepts it;
                // otherwise it is logged as given.
                if (NXStringUtil.containsEmail(stringValue)) {
                    maskedMap.put(key, NXStringUtil.getMaskedEmail(stringValue));
                } else {
                    maskedMap.put(key, value);
                }


            } else if (value instanceof NXClassInfo) {
                // The info's map is copied as it is and kept as a map, and its entries skip the
                // masking rules.
                maskedMap.put(key, new LinkedHashMap<>(((NXClassInfo) value).toMap()));

            } else if (value instanceof Bundle) {
                Bundle bundle = (Bundle) value;
                Map<String, Object> bundleMap = new LinkedHashMap<>();
                // Bundle entries are copied into a plain map so that the same rules apply to them;
                // the masked result is stored as its toString text, not as a map.
                for (String bundleKey : bundle.keySet()) {
                    bundleMap.put(bundleKey, bundle.get(bundleKey));
                }

                // 재귀
                maskedMap.put(key, maskPersonalDataInMap(bundleMap).toString());

            } else if (value instanceof Map) {
                // Keys of any type, as text, like the bundle's above
                Map<String, Object> stringKeyMap = new LinkedHashMap<>();
                // String.valueOf turns a null key into "null", so such an entry is kept here,
                // unlike in parseVarargs, where it is skipped.
                for (Object mapKey : ((Map<?, ?>) value).keySet()) {
                    stringKeyMap.put(String.valueOf(mapKey), ((Map<?, ?>) value).get(mapKey));
                }

                // 재귀
                maskedMap.put(key, maskPersonalDataInMap(stringKeyMap).toString());

            } else {
                maskedMap.put(key, value.toString());
            }
        }

        return maskedMap;
    }
}
