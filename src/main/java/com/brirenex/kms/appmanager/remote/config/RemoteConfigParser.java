/*
 * Parses a quoted rule such as 'os' == 'android' and 'appVersion' >= '1.2.0' into numbered clauses
 * joined by and/or, then evaluates it against properties given through setProperty. The
 * constructor splits on single quotes and normalises operator pieces, and initData turns the
 * pieces into clause keys, operators and values stored by position. checkCondition evaluates each
 * clause through checkKeyword. checkKeyword sends version keys to a packed numeric comparison, the
 * % key to a per-device percentage rollout cached in RemoteConfigService, and every other key to
 * executeOperation. checkCondition then folds the results left to right with the joining words.
 */
package com.brirenex.kms.appmanager.remote.config;

import com.brirenex.kms.auth.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RemoteConfigParser {
    /**
     * Property values keyed by lowercased name; clause keys are lowercased too, so matching
     * ignores case on both sides. While empty, checkCondition returns false.
     */
    private HashMap<String, Object> mProperties;
    /**
     * Clause position to the raw value text from the rule, kept with any spaces it had inside the
     * quotes.
     */
    private HashMap<Integer, Object> mData;
    /**
     * Clause position in the rule, counting from 0, to its key, so results combine in source order
     * despite HashMap iteration order and a key may be tested by more than one clause. mData and
     * mOperations are keyed by the same positions.
     */
    private HashMap mDataKeys;
    /**
     * The first six entries are comparisons and the last two join clauses; initData relies on that
     * split at index 6, so new operators must keep it.
     */
    private String[] mDefaultKeywords = {"!=", ">", "<", "==", ">=", "<=", "and", "or"};
    // 0    "!=", &ne;
    // 1    ">", &gt;
    // 2    "<", &lt;
    // 3    "==", &eq;
    // 4    ">=", &ge;
    // 5    "<=", &le;
    // 6    "and", &and;
    // 7    "or", &or;

    HashMap mOperations;

    /**
     * Joining words in rule order; checkCondition uses entry n to combine the running result with
     * clause n+1.
     */
    List<String> mKeywords;

    RemoteConfigParser(String ruleStr) {
        mProperties = new HashMap<String, Object>();
        mData = new HashMap<Integer, Object>();
        mDataKeys = new HashMap();
        mOperations = new HashMap();
        mKeywords = new ArrayList<String>();

        // Splitting on the quote leaves operands and the text between them as alternating pieces:
        // "'os' == 'x y'" gives "", "os", " == ", "x y". A piece that matches an operator once its
        // spaces are removed becomes the bare operator, so " == " turns into "=="; every other
        // piece keeps its spaces, so the value stays "x y".
        String[] preProcessArray = ruleStr.split("'");
        String[] ruleStrArray = new String[preProcessArray.length];

        for (int i = 0; i < preProcessArray.length; i++) {
            String item = preProcessArray[i].replaceAll(" ", "");
            boolean match = false;
            for(int j = 0; j < mDefaultKeywords.length; j++) {
                if (item.equals(mDefaultKeywords[j])) {
                    match = true;
                    break;
                }
            }

            if (match) {
                ruleStrArray[i] = item;
            } else {
                ruleStrArray[i] = preProcessArray[i];
            }
        }

        initData(ruleStrArray);
    }

    public void setProperty(String k, Object v) {
        k = k.toLowerCase();
        mProperties.put(k, v);
    }

    /**
     * Walks the pieces with key and value as state. A piece followed by a comparison becomes the
     * key, and the operator is stored at the next free position. The comparison piece itself is
     * skipped, and the piece after it is the value, committed with the lowercased, trimmed key at
     * that same position. A joining word is appended to mKeywords and clears the state. For the
     * pieces above, "os" sets the key and operation 0, and "x y" commits clause 0.
     */
    private void initData(String[] ruleStrArray) {
        String key = "";
        String value = "";
        for (int i = 0; i < ruleStrArray.length; i++) {
            // A rule with a space before its first quote yields a leading single-space piece,
            // which is skipped; a leading empty piece passes through harmlessly because no
            // operator stands next to it.
            if (i == 0 && ruleStrArray[i].equals(" ")) {
                continue;
            }
            boolean isKeyword = false;
            for(int j = 0; j < 6; j++) {
                if (ruleStrArray[i].equals(mDefaultKeywords[j])) {
                    isKeyword = true;
                    break;
                }
            }
            for(int j = 6; j < mDefaultKeywords.length; j++) {
                if (ruleStrArray[i].equals(mDefaultKeywords[j])) {
                    isKeyword = true;
                    mKeywords.add(ruleStrArray[i]);
                    key = "";
                    value = "";
                    break;
                }
            }

            if (isKeyword == false) {
                // A piece after a finished clause, such as the gap between two quoted operands,
                // resets the state and is dropped.
                if (!key.isEmpty() && mData.size() == mOperations.size()) {
                    key = "";
                    value = "";
                    continue;
                }

                boolean isOKeyword = false;
                // Only the six comparisons are tested on either side, so a joining word next to a
                // piece never makes it a key or a value.
                for(int j = 0; j < 6; j++) {
                    if (i < ruleStrArray.length - 1 && ruleStrArray[i + 1].equals(mDefaultKeywords[j])) {
                        isOKeyword = true;
                        key = ruleStrArray[i];
                        // Stored under mData.size(), the position the matching value will take
                        // when it is committed.
                        mOperations.put(mData.size(), ruleStrArray[i + 1]);
                        break;
                    } else if (i > 0 && ruleStrArray[i - 1].equals(mDefaultKeywords[j])) {
                        value = ruleStrArray[i];
                        break;
                    }
                }

                if (isOKeyword == false) {
                    // With no key the piece belongs to no clause, like the leading empty piece,
                    // and is dropped.
                    if (!key.isEmpty()) {
                        mDataKeys.put(mData.size(), key.toLowerCase().trim());
                        mData.put(mData.size(), value);
                    } 
                }
            }

        }
    }

    /**
     * Turns pairs of hex digits into bytes after removing spaces, e.g. "0a ff" gives {0x0a, (byte)
     * 0xff}. The string needs an even number of digits; an odd count makes charAt read past the
     * end and throw StringIndexOutOfBoundsException.
     */
    private static byte[] hexStringToByteArray(String s) {
        s = s.replaceAll(" ", "");
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Assembles the first four bytes as a little-endian int: {0x01, 0x02, 0x03, 0x04} gives
     * 0x04030201. Each of the lower three bytes is confined to its own eight bits so sign
     * extension cannot spill upward; the fourth needs no mask because its extra sign bits shift
     * out. Fewer than four bytes throws ArrayIndexOutOfBoundsException.
     */
    public static int byte2int(byte[] res) {
        int targets = (res[0] & 0xFF) | ((res[1] << 8) & 0xFF00) | ((res[2] << 24) >>> 8);
        targets|= res[3] << 24;
        return targets;
    }

    /**
     * Reads the first character as the lowest digit, e.g. "321" is 3 + 2*16 + 1*256 = 0x123. Only
     * lowercase hex letters count, and digits past the sixteenth add nothing.
     */
    private long hexStringToLong(String string) {

        long value = 0;
        for (int i = 0; i < string.length(); i++) {
            long multiple = 1;
            for (int j = i; j > 0; j--) {
                multiple *= 16;
            }

            if (Character.isDigit(string.charAt(i))){
                value += Integer.parseInt(String.valueOf(string.charAt(i))) * multiple;
            } else {
                switch (string.charAt(i)) {
                    case 'a' :
                        value += 10L * multiple;
                        break;
                    case 'b' :
                        value += 11L * multiple;
                        break;
                    case 'c' :
                        value += 12L * multiple;
                        break;
                    case 'd' :
                        value += 13L * multiple;
                        break;
                    case 'e' :
                        value += 14L * multiple;
                        break;
                    case 'f' :
                        value += 15L * multiple;
                        break;
                }
            }

        }

        return value;
    }

    /**
     * Compares the property version s1 with the rule version s2 using op, after packing each into
     * a long so the numeric branch of executeOperation applies.
     */
    private boolean checkVersionOperation(String op, String s1, String s2) {
        // s1 compare s2
        String[] s1Array = s1.split("\\.");
        String[] s2Array = s2.split("\\.");

        StringBuilder s1SB = new StringBuilder();
        StringBuilder s2SB = new StringBuilder();

        int len = s1Array.length > s2Array.length ? s1Array.length : s2Array.length;
        // Parts are written last first, each as four hex digits lowest first, so hexStringToLong,
        // which reads the first digit as lowest, puts the major part highest: "1.2.3" becomes
        // "300020001000" and then 0x000100020003. Ordering is exact for three parts below 65536,
        // or four with the first below 32768. A missing part counts as 0, so "1.2" equals "1.2.0"
        // and is below "1.2.5". A non-numeric part throws NumberFormatException.
        for (int i = len - 1; i >= 0; i--) {
            s1SB.append(new StringBuilder(String.format("%04x", i < s1Array.length ? Integer.parseInt(s1Array[i]) : 0)).reverse());
        }
        for (int i = len - 1; i >= 0; i--) {
            s2SB.append(new StringBuilder(String.format("%04x", i < s2Array.length ? Integer.parseInt(s2Array[i]) : 0)).reverse());
        }

        long s1Version = hexStringToLong(s1SB.toString());
        long s2Version = hexStringToLong(s2SB.toString());
        return executeOperation(op, s1Version, s2Version);
    }

    private boolean checkOperation(String op, Object v1, Object v2) {
        return executeOperation(op, v1, v2);
    }

    /**
     * Decides whether this device falls inside a percentage rollout. With a device ID the bucket
     * is the sum of its character codes modulo 100, so a device always gets the same answer: "ab"
     * sums to 195, bucket 95, which passes ">= 90". Without a device ID a random number from 0 to
     * 100 is drawn and used in its place.
     */
    private boolean inspectionPercentage(String op, Object v) {
        // A non-numeric percentage throws NumberFormatException, which nothing in this class
        // catches on the way up through checkKeyword and checkCondition.
        int percentage = Integer.parseInt(v.toString());

        String deviceId = AuthService.getInstance().getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }
        
        boolean ret = false; 
        // Drawn on every call, though only the branches without a device ID read it.
        int randomNum = (new Random()).nextInt(101);
        if (op.equals("==")) {
            if (deviceId.isEmpty()) {
                if (randomNum == percentage) {
                    ret = true;
                }
            } else {
                long sumDeviceId = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    sumDeviceId += deviceId.charAt(i);
                }

                // For == only the exact bucket matches, with no special case for zero: "% == 5"
                // admits one bucket in a hundred.
                if (sumDeviceId % 100 == percentage) {
                    ret = true;
                }
            }
        } else if (op.equals(">=")) {
            // Here and in the > branch a zero bucket always passes, and in the < and <= branches
            // it always fails, so "% <= 30" and "% > 30" split every device between them without
            // overlap.
            if (deviceId.isEmpty()) {
                if (randomNum == 0 || randomNum >= percentage) {
                    ret = true;
                }
            } else {
                long sumDeviceId = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    sumDeviceId += deviceId.charAt(i);
                }

                long deviceIdHash = sumDeviceId % 100;
                if (deviceIdHash == 0 || deviceIdHash >= percentage) {
                    ret = true;
                }
            }
        } else if (op.equals(">")) {
            if (deviceId.isEmpty()) {
                if (randomNum == 0 || randomNum > percentage) {
                    ret = true;
                }
            } else {
                long sumDeviceId = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    sumDeviceId += deviceId.charAt(i);
                }

                long deviceIdHash = sumDeviceId % 100;
                if (deviceIdHash == 0 || deviceIdHash > percentage) {
                    ret = true;
                }
            }
        } else if (op.equals("<=")) {
            if (deviceId.isEmpty()) {
                if (randomNum != 0 && randomNum <= percentage) {
                    ret = true;
                }
            } else {
                long sumDeviceId = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    sumDeviceId += deviceId.charAt(i);
                }

                long deviceIdHash = sumDeviceId % 100;
                if (deviceIdHash != 0 && deviceIdHash <= percentage) {
                    ret = true;
                }
            }
        } else if (op.equals("<")) {
            if (deviceId.isEmpty()) {
                if (randomNum != 0 && randomNum < percentage) {
                    ret = true;
                }
            } else {
                long sumDeviceId = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    sumDeviceId += deviceId.charAt(i);
                }

                long deviceIdHash = sumDeviceId % 100;
                if (deviceIdHash != 0 && deviceIdHash < percentage) {
                    ret = true;
                }
            }
        }

        // The outcome is cached in RemoteConfigService for this clause as 1 for in and 2 for out,
        // and checkKeyword returns the cached answer instead of drawing again. An unrecognised
        // operator caches 2.
        if (ret) {
            RemoteConfigService.getInstance().setPercentageValue("%" + op + v, 1);
        } else {
            RemoteConfigService.getInstance().setPercentageValue("%" + op + v, 2);
        }

        return ret;
    }

    /**
     * Any key containing "appversion", including longer names, goes to the version comparison; its
     * property must be set, since a missing one fails on toString with NullPointerException.
     */
    private boolean checkKeyword(int idx) {
        String key = (String) mDataKeys.get(idx);
        if (key.indexOf("appversion") >= 0) {
            return checkVersionOperation((String)mOperations.get(idx), mProperties.get(key).toString(), mData.get(idx).toString());
        } else if (key.equals("%")) {
            // Builds the same text inspectionPercentage stores under, e.g. "%<=30", so a clause
            // already decided is answered from RemoteConfigService; any other stored value leads
            // to a fresh decision.
            String clause = key + mOperations.get(idx) + mData.get(idx);
            if (RemoteConfigService.getInstance().getPercentageValue(clause) == 1) {
                return true;
            } else if (RemoteConfigService.getInstance().getPercentageValue(clause) == 2) {
                return false;
            }
            return inspectionPercentage((String)mOperations.get(idx), mData.get(idx));
        } else {
            // A key with no property set passes null, which matches no type in executeOperation,
            // so the clause is false for every operator, != included.
            return checkOperation(((String)mOperations.get(idx)), mProperties.get(key), mData.get(idx));
        }
    }
    
    /**
     * The Java type of v1, the property, decides how v2, the rule text, is parsed: an Integer
     * property 5 with value "3" under > parses 3 and returns true. Strings and Booleans support
     * only == and !=, and Booleans are compared as text ignoring case; ordering needs an Integer,
     * Double or Long. A failed parse, an unsupported type or an unknown operator returns false
     * instead of throwing.
     */
    private boolean executeOperation(String op, Object v1, Object v2) {

        switch (op) {
            case "==":
                try {
                    if (v1 instanceof Integer) {
                        return ((Integer) v1).intValue() == Integer.parseInt(v2.toString());
                    } else if (v1 instanceof String) {
                        // Only the rule value is trimmed; the property string is compared as
                        // given.
                        return ((String) v1).equals(v2.toString().trim());
                    } else if (v1 instanceof Double) {
                        return ((Double) v1).doubleValue() == Double.parseDouble(v2.toString());
                    } else if (v1 instanceof Boolean) {
                        return (((Boolean) v1).toString()).toLowerCase().equals((v2.toString()).toLowerCase());
                    } else if (v1 instanceof Long) {
                        return ((Long) v1).longValue() == Long.parseLong(v2.toString());
                    } else {
                        return false;
                    }
                } catch(Exception err) {
                    return false;
                }
            case ">":
                try {
                    if (v1 instanceof Integer) {
                        return ((Integer) v1).intValue() > Integer.parseInt(v2.toString());
                    } else if (v1 instanceof Double) {
                        return ((Double) v1).doubleValue() > Double.parseDouble(v2.toString());
                    } else if (v1 instanceof Long) {
                        return ((Long) v1).longValue() > Long.parseLong(v2.toString());
                    } else {
                        return false;
                    }
                } catch(Exception err) {
                    return false;
                }
            case "<":
                try {
                    if (v1 instanceof Integer) {
                        return ((Integer) v1).intValue() < Integer.parseInt(v2.toString());
                    } else if (v1 instanceof Double) {
                        return ((Double) v1).doubleValue() < Double.parseDouble(v2.toString());
                    } else if (v1 instanceof Long) {
                        return ((Long) v1).longValue() < Long.parseLong(v2.toString());
                    } else {
                        return false;
                    }
                } catch(Exception err) {
                    return false;
                }
            case ">=":
                try {
                    if (v1 instanceof Integer) {
                        return ((Integer) v1).intValue() >= Integer.parseInt(v2.toString());
                    } else if (v1 instanceof Double) {
                        return ((Double) v1).doubleValue() >= Double.parseDouble(v2.toString());
                    } else if (v1 instanceof Long) {
                        return ((Long) v1).longValue() >= Long.parseLong(v2.toString());
                    } else {
                        return false;
                    }
                } catch(Exception err) {
                    return false;
                }
            case "<=":
                try {
                    if (v1 instanceof Integer) {
                        return ((Integer) v1).intValue() <= Integer.parseInt(v2.toString());
                    } else if (v1 instanceof Double) {
                        return ((Double) v1).doubleValue() <= Double.parseDouble(v2.toString());
                    } else if (v1 instanceof Long) {
                        return ((Long) v1).longValue() <= Long.parseLong(v2.toString());
                    } else {
                        return false;
                    }
                } catch(Exception err) {
                    return false;
                }
            case "!=":
                try {
                    if (v1 instanceof Integer) {
                        return ((Integer) v1).intValue() != Integer.parseInt(v2.toString());
                    } else if (v1 instanceof String) {
                        return !((String) v1).equals(v2.toString().trim());
                    } else if (v1 instanceof Double) {
                        return ((Double) v1).doubleValue() != Double.parseDouble(v2.toString());
                    } else if (v1 instanceof Boolean) {
                        return !(((v1.toString()).toLowerCase()).equals((v2.toString()).toLowerCase()));
                    } else if (v1 instanceof Long) {
                        return ((Long) v1).longValue() != Long.parseLong(v2.toString());
                    } else {
                        return false;
                    }
                } catch(Exception err) {
                    return false;
                }
            // Used by checkCondition to fold clause results; anything but two Booleans gives
            // false.
            case "and":
                if (v1 instanceof Boolean && v2 instanceof Boolean) {
                    return ((Boolean) v1).booleanValue() && ((Boolean) v2).booleanValue();
                } else {
                    return false;
                }
            case "or":
                if (v1 instanceof Boolean && v2 instanceof Boolean) {
                    return ((Boolean) v1).booleanValue() || ((Boolean) v2).booleanValue();
                } else {
                    return false;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Returns false without looking at the rule when no property has been set. Every clause is
     * evaluated first, so a percentage clause is decided and cached even when the final outcome no
     * longer depends on it.
     */
    public boolean checkCondition() {
        int sizeProperties = mProperties.size();
        boolean result = false;
        if (sizeProperties > 0) {
            HashMap resultMap = new HashMap();
            for (int dataIndex : mData.keySet()) {
                boolean tmpResult = checkKeyword(dataIndex);
                resultMap.put(dataIndex, tmpResult);
            }
            // Results are folded strictly left to right, with no precedence between and and or: "a
            // or b and c" is (a or b) and c. The first step takes clauses 0 and 1 and each later
            // step the next clause, so n clauses use n-1 joining words.
            if (mKeywords.size() > 0) {
                int keywordsIndex = 0;
                for(int k = 0; k < resultMap.size(); k++) {
                    String keywordStr = mKeywords.get(keywordsIndex);
                    // resultMap.get(k) finds every clause because positions run from 0 without
                    // gaps, as initData assigns them from mData.size().
                    boolean firstValue = (Boolean) resultMap.get(k);
                    if (k == 0) {
                        boolean secondValue = (Boolean) resultMap.get(++k);
                        result = executeOperation(keywordStr, firstValue, secondValue);
                    } else {
                        result = executeOperation(keywordStr, result, firstValue);
                    }
                    keywordsIndex++;
                }
            } else {
                // With no joining word only clause 0 decides.
                result = ((Boolean)resultMap.get(0)).booleanValue();
            }
        }
        return result;
    }
}
