/*
 * Persists string settings and credentials in the context's default SharedPreferences, one entry
 * per key. Every read and write holds one static lock and every write uses commit(), so a setter
 * has written to disk before it returns, and a getter returns "" for an absent key. Typed
 * setter/getter pairs cover the fixed keys kept private here, while the public key constants are
 * for callers of the generic setValue and getValue. clean() blanks the session-related entries
 * back to "" and leaves the app, terminal and several key entries in place.
 */
package com.evmetix.library;

import android.content.Context;
import android.preference.PreferenceManager;

public class ObjectStorage {
    /**
     * One lock for the whole class; it serializes access made through these methods only, not
     * through other code that edits the same preferences.
     */
    private static Object lock = new Object();
    /**
     * Private key names, reached through the typed accessors below or, inside this class, through
     * setValue as clean() does.
     */
    private static String appPackageKey = "APPPACKAGE";
    private static String appIdKey = "APPID";
    private static String terminalKey = "TERMINAL";
    private static String userIdKey = "USERID";
    private static String userUniqueKey = "USERUNIQUE";
    private static String tokenKey = "TOKEN";
    private static String paymentInfoKey = "PAYMENTINFO";
    private static String dnKey = "DN";
    private static String terKeyKey = "TERKEY";
    private static String accKeyKey = "ACCKEY";
    private static String certKey = "CERT";
    private static String certUselessTimeKey = "certUselessTime";

    /**
     * Public key names for setValue/getValue; clean() blanks the QR random, random cipher and
     * check value entries but keeps the QR public key and security check entries.
     */
    public static String qrCodeRandomKey = "QRCODERANDOM";
    public static String qrCodePublicKey = "QRCODEPUBLIKEY";
    public static String randomCipherKey="randomCipher";
    public static String checkValueKey="checkValueC";
    public static String securityCheckKey="SecurityCheck";

    /**
     * The SEC_ keys are a second set of entries parallel to the plain ones above, stored
     * independently, so writing one set leaves the other unchanged.
     */
    private static String secTerKeyKey = "SEC_TERKEY";
    private static String secAccKeyKey = "SEC_ACCKEY";
    private static String secCertKey = "SEC_CERT";
    private static String secCertUselessTimeKey = "SEC_certUselessTime";

    public static String secQrCodeRandomKey = "SEC_QRCODERANDOM";
    public static String secQrCodePublicKey = "SEC_QRCODEPUBLIKEY";
    public static String secRandomCipherKey="SEC_randomCipher";
    public static String secCheckValueKey="SEC_checkValueC";

    /**
     * None of these three entries is touched by clean().
     */
    public static String manualQrKey = "manualQr";
    public static String manualStationLineKey = "manualStationLine";
    public static String manualStationKey = "manualStation";

    /**
     * Protected, like the app package, token and userUnique setters, so only this package or
     * subclasses can write it through this method.
     */
    protected static void setDn(Context context, String dn) {
        synchronized (lock) {
            // commit() writes to disk before returning; its boolean result is not checked.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(dnKey, dn).commit();
        }
    }

    protected static String getDn(Context context) {
        synchronized (lock) {
            // An absent entry and one blanked by clean() both read as "", so the two states cannot
            // be told apart here.
            String dn = PreferenceManager.getDefaultSharedPreferences(context).getString(dnKey, "");
            return dn;

        }
    }

    protected static void setAppPackage(Context context, String appPackage) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(appPackageKey, appPackage).commit();
        }
    }

    protected static String getAppPackage(Context context) {
        synchronized (lock) {
            String appPackage = PreferenceManager.getDefaultSharedPreferences(context).getString(appPackageKey, "");
            return appPackage;

        }
    }

    /**
     * Public, unlike the DN and app package pairs; clean() keeps this entry.
     */
    public static void setTerminal(Context context, String terminal) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(terminalKey, terminal).commit();
        }
    }

    public static String getTerminal(Context context) {
        synchronized (lock) {
            String terminal = PreferenceManager.getDefaultSharedPreferences(context).getString(terminalKey, "");
            return terminal;

        }
    }

    /**
     * Kept by clean(), so it survives a logout-style reset together with the terminal and app
     * package entries.
     */
    public static void setAppId(Context context, String appId) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(appIdKey, appId).commit();
        }
    }

    public static String getAppId(Context context) {
        synchronized (lock) {
            String appId = PreferenceManager.getDefaultSharedPreferences(context).getString(appIdKey, "");
            return appId;

        }
    }

    /**
     * Blanked by clean(), after which getToken returns "".
     */
    protected static void setToken(Context context, String token) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tokenKey, token).commit();
        }
    }

    protected static String getToken(Context context) {
        synchronized (lock) {
            String token = PreferenceManager.getDefaultSharedPreferences(context).getString(tokenKey, "");
            return token;

        }
    }

    /**
     * Public setter and getter; clean() blanks this entry.
     */
    public static void setUserId(Context context, String userId) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(userIdKey, userId).commit();
        }
    }

    public static String getUserId(Context context) {
        synchronized (lock) {
            String userId = PreferenceManager.getDefaultSharedPreferences(context).getString(userIdKey, "");
            return userId;
        }
    }

    /**
     * The setter is protected while getUserUnique is public, so outside code can read this value
     * but cannot write it through setUserUnique.
     */
    protected static void setUserUnique(Context context, String userUnique) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(userUniqueKey, userUnique).commit();
        }
    }

    public static String getUserUnique(Context context) {
        synchronized (lock) {
            String userUnique = PreferenceManager.getDefaultSharedPreferences(context).getString(userUniqueKey, "");
            return userUnique;
        }
    }

    /**
     * Stored under CERT; clean() blanks this entry but not the entry written by
     * setCertUselessTime.
     */
    public static void setCert(Context context, String cert) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(certKey, cert).commit();
        }
    }

    public static String getCert(Context context) {
        synchronized (lock) {
            String cert = PreferenceManager.getDefaultSharedPreferences(context).getString(certKey, "");
            return cert;
        }
    }

    /**
     * The TERKEY and ACCKEY entries are kept by clean().
     */
    public static void setTerKey(Context context, String terKey) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(terKeyKey, terKey).commit();
        }
    }

    public static String getTerKey(Context context) {
        synchronized (lock) {
            String terKey = PreferenceManager.getDefaultSharedPreferences(context).getString(terKeyKey, "");
            return terKey;
        }
    }

    public static void setAccKey(Context context, String accKey) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(accKeyKey, accKey).commit();
        }
    }

    public static String getAccKey(Context context) {
        synchronized (lock) {
            String accKey = PreferenceManager.getDefaultSharedPreferences(context).getString(accKeyKey, "");
            return accKey;
        }
    }

    /**
     * The string is stored exactly as given; no parsing or format check happens here or in the
     * getter.
     */
    public static void setCertUselessTime(Context context, String sec_cerUsTime) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(certUselessTimeKey, sec_cerUsTime).commit();
        }
    }

    public static String getCertUselessTime(Context context) {
        synchronized (lock) {
            String sec_cerUsTime = PreferenceManager.getDefaultSharedPreferences(context).getString(certUselessTimeKey, "");
            return sec_cerUsTime;
        }
    }

    /**
     * Writes SEC_CERT independently of CERT; clean() blanks both.
     */
    public static void setSecCert(Context context, String cert) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(secCertKey, cert).commit();
        }
    }

    public static String getSecCert(Context context) {
        synchronized (lock) {
            String cert = PreferenceManager.getDefaultSharedPreferences(context).getString(secCertKey, "");
            return cert;
        }
    }

    /**
     * Kept by clean(), like the plain TERKEY and ACCKEY entries.
     */
    public static void setSecTerKey(Context context, String terKey) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(secTerKeyKey, terKey).commit();
        }
    }

    public static String getSecTerKey(Context context) {
        synchronized (lock) {
            String terKey = PreferenceManager.getDefaultSharedPreferences(context).getString(secTerKeyKey, "");
            return terKey;
        }
    }

    public static void setSecAccKey(Context context, String accKey) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(secAccKeyKey, accKey).commit();
        }
    }

    public static String getSecAccKey(Context context) {
        synchronized (lock) {
            String accKey = PreferenceManager.getDefaultSharedPreferences(context).getString(secAccKeyKey, "");
            return accKey;
        }
    }

    /**
     * Separate from the plain certUselessTime entry and, like it, not reset by clean().
     */
    public static void setSecCertUselessTime(Context context, String sec_cerUsTime) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(secCertUselessTimeKey, sec_cerUsTime).commit();
        }
    }

    public static String getSecCertUselessTime(Context context) {
        synchronized (lock) {
            String sec_cerUsTime = PreferenceManager.getDefaultSharedPreferences(context).getString(secCertUselessTimeKey, "");
            return sec_cerUsTime;
        }
    }

    /**
     * Stores under whatever key string is passed in, so passing the same string that a typed
     * accessor uses writes that accessor's entry.
     */
    public static void setValue(Context context, String key, String value) {
        synchronized (lock) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
        }
    }

    /**
     * Unlike the typed getters, the key comes from the caller; an absent key still yields "".
     */
    public static String getValue(Context context, String key) {
        synchronized (lock) {
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
            return value;
        }
    }

    /**
     * Twelve resets, each taking the lock and committing on its own, so clean() as a whole is not
     * atomic and another thread may see some entries blank and others not yet. Entries are set to
     * "" rather than removed, which reads the same as absent through the getters.
     */
    public static void clean(Context context) {
        setToken(context, "");
        setUserId(context, "");
        setDn(context, "");
        setUserUnique(context, "");
        // CERT and the QR random, random cipher and check value entries are blanked in both plain
        // and SEC_ form.
        setValue(context, certKey, "");
        setValue(context, secCertKey, "");
        setValue(context, qrCodeRandomKey, "");
        setValue(context, secQrCodeRandomKey, "");
        setValue(context, randomCipherKey, "");
        setValue(context, checkValueKey, "");
        setValue(context, secRandomCipherKey, "");
        setValue(context, secCheckValueKey, "");
    }

    /**
     * These entries have no typed accessor here, and clean() leaves all of them in place.
     */
    public static String sm2PublicKeyKey = "SM2PUBLICKEY";
    public static String sm2PrivateKeyKey = "SM2PRIVATEKEY";
    public static String sm2OfflineQrCodeKey = "SM2OFFLINEQRCODE";
    public static String sm2OfflineUselessTimeKey = "SM2OFFLINE_UselessTime";

    public static String cardCodeKey = "CardCode";

    /**
     * Also untouched by clean(); they are read and written only through setValue and getValue.
     */
    public static String cardRsaKeyKey = "CARD_RSAKEY";
    public static String cardRandomKey = "CARD_RANDOM";
    public static String cardRandomCipherKey = "CARD_RANDOM_Cipher";
    public static String cardRandomCheckKey = "CARD_RANDOM_CHECK";
    public static String defaultCardIdKey = "DefaultCardID";
}
