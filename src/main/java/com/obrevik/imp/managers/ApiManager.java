/*
 * Process-wide singleton that holds the API client, its network configuration and the signed-in
 * user's credentials. init reads stored user data and parses network.xml from the assets into an
 * ApiConfiguration. It then builds a network client wrapped by a caching client and exposes one of
 * them through getObreVikApi. Credentials are mirrored into PrefsManager, with the password
 * encrypted under an Android keystore key. A nested BroadcastReceiver updates static connectivity
 * flags that checkNetwork and goneOffline read. init must run once before any other static method,
 * since they all dereference instance.
 */
package com.obrevik.imp.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.iainconnor.objectcache.CacheManager;
import com.obrevik.client.android.executor.AndroidApiCallTaskExecutorFactory;
import com.obrevik.client.android.manager.PrefsManager;
import com.obrevik.client.common.communication.ApiCallTaskExecutorFactory;
import com.obrevik.client.common.configuration.ApiConfiguration;
import com.obrevik.imp.communication.api.CacheConfiguration;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.communication.api.ObreVikApiCached;
import com.obrevik.imp.communication.api.ObreVikApiNetwork;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ApiManager {

    /**
     * Read only while init builds the clients, so changing it later does not switch getObreVikApi
     * between the cached and network clients.
     */
    public static boolean CACHED = true;
    private static final String CACHE_CONFIG = "cache_expiry.xml";

    private static final String NETWORK_CONFIG_FILE = "network.xml";
    private static final String API_TYPE = "type";
    private static final String API_SCHEME = "scheme";
    private static final String API_HOST = "host";
    private static final String API_PORT = "port";
    private static final String API_PATH = "path";
    private static final String API_VERSION = "version";
    private static final String API_SOCKET_TIMEOUT = "socketTimeout";
    private static final String API_CONNECTION_TIMEOUT = "connectionTimeout";

    /**
     * Static rather than per-instance so ConnectionChangeReceiver, a static nested class, can
     * update them.
     */
    private static boolean isNetworkConnected;

    private static boolean isNetworkGoneOffline;

    private static ApiManager instance;

    private String appID;
    private IObreVikApi obreVikApi;
    private ObreVikApiCached obreVikApiCached;
    private ObreVikApiNetwork obreVikApiNetwork;
    private ApiConfiguration apiConfiguration;
    private CacheConfiguration cacheConfiguration;
    private String userName;
    private String password;
    private String nickName;
    private Context context;

    private ApiManager(Context context) throws Exception {
        // Registers the Android executor factory before any API object is created.
        ApiCallTaskExecutorFactory.setImplementation(new AndroidApiCallTaskExecutorFactory());
        this.context = context;
        // User data must load first: createApiConfiguration copies appID into the configuration,
        // and a missing appID is generated only in initUserData.
        initUserData();
        initAPIs();
        isNetworkGoneOffline = false;
        isNetworkConnected = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // This sets only the starting state; later changes come from ConnectionChangeReceiver.
        // Here a network that is still connecting counts as connected, whereas the receiver
        // requires a completed connection.
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            isNetworkConnected = true;
    }

    private void initAPIs() throws Exception {
        // Failures to open or parse network.xml propagate out of init as exceptions.
        InputStream input = context.getAssets().open(NETWORK_CONFIG_FILE);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(input);
        doc.getDocumentElement().normalize();
        Element config = doc.getDocumentElement();
        createApiConfiguration(config);
        initObreVikAPI();
    }

    private void createApiConfiguration(Element config) {
        apiConfiguration = new ApiConfiguration();
        // Each setting is the text of the first element with that tag anywhere under the root. A
        // missing tag makes item(0) null and throws, and non-numeric port or timeout text throws
        // NumberFormatException.
        apiConfiguration.setApiScheme(config.getElementsByTagName(API_SCHEME).item(0).getTextContent());
        apiConfiguration.setApiHost(config.getElementsByTagName(API_HOST).item(0).getTextContent());
        apiConfiguration.setApiPort(Integer.parseInt(config.getElementsByTagName(API_PORT).item(0).getTextContent()));
        apiConfiguration.setApiPath(config.getElementsByTagName(API_PATH).item(0).getTextContent());
        apiConfiguration.setApiVersion(config.getElementsByTagName(API_VERSION).item(0).getTextContent());
        apiConfiguration.setSocketTimeout(Integer.parseInt(config.getElementsByTagName(API_SOCKET_TIMEOUT).item(0).getTextContent()));
        apiConfiguration.setConnectionTimeout(Integer.parseInt(config.getElementsByTagName(API_CONNECTION_TIMEOUT).item(0).getTextContent()));
        apiConfiguration.setAppId(appID);
    }

    private void initObreVikAPI() throws Exception {
        // Built from a one-minute default expressed in seconds, the figure 20 * 1024 * 1024 =
        // 20971520, and the asset stream of cache_expiry.xml.
        cacheConfiguration = new CacheConfiguration(CacheManager.ExpiryTimes.ONE_MINUTE.asSeconds(), 20 * 1024 * 1024, context.getAssets().open(CACHE_CONFIG));
        obreVikApiNetwork = new ObreVikApiNetwork(apiConfiguration);
        // The cached client wraps the network client, so both exist whichever one CACHED selects.
        obreVikApiCached = new ObreVikApiCached(context, cacheConfiguration, obreVikApiNetwork);
        obreVikApi = CACHED ? obreVikApiCached : obreVikApiNetwork;
    }

    /**
     * Clears the cached client's store even when the network client is the active one.
     */
    private void clearCache() {
        obreVikApiCached.clearCache();
    }

    /**
     * Reads the user name, password and nickname from preferences. The password is stored sealed
     * and is opened here, so it ends up null if it cannot be decrypted.
     */
    private void initUserData() {
        userName = PrefsManager.getString("userName", null);
        password = openPassword(PrefsManager.getString("password", null));
        nickName = PrefsManager.getString("nickname", null);
        appID = PrefsManager.getString("appID", null);
        // The app ID is generated only when none is stored; after that it persists in preferences
        // and is reused on later starts.
        if (appID == null) {
            appID = UUID.randomUUID().toString();
            PrefsManager.putString("appID", appID);
        }
    }

    /**
     * A second call is refused, so the singleton is built once per process.
     */
    public static void init(Context context) throws Exception {
        if (instance != null) {
            throw new Exception("ApiManager already initialized!");
        }
        instance = new ApiManager(context);
    }

    public static ApiConfiguration getApiConfiguration() {
        return instance.apiConfiguration;
    }

    public static CacheConfiguration getCacheConfiguration() {
        return instance.cacheConfiguration;
    }

    public static IObreVikApi getObreVikApi() {
        return instance.obreVikApi;
    }

    /**
     * Falls back to the stored name, or to an empty string, when the in-memory name is null.
     */
    public static String getUserName() {
        return instance.userName != null ? instance.userName : PrefsManager.getString("userName", "");
    }

    public static void setUserName(String userName) {
        instance.userName = userName;
        PrefsManager.putString("userName", userName);
    }

    /**
     * Null after a decryption failure or on devices below API 23, even when a password was saved
     * earlier.
     */
    public static String getPassword() {
        return instance.password;
    }

    /**
     * The plain password stays in memory; only its sealed form is written to preferences.
     */
    public static void setPassword(String password) {
        instance.password = password;
        PrefsManager.putString("password", sealPassword(password));
    }

    /**
     * The password encrypted with a key of the device's key store (Base64 IV and data, ':'-joined). Without that
     * store it is null, and the password is kept in memory only.
     */
    private static String sealPassword(String password) {
        // API 23 is required because the keystore key spec used by passwordKey needs it.
        if (password == null || Build.VERSION.SDK_INT < 23) {
            return null;
        }
        try {
            // Initialising for encryption without parameters lets the cipher choose a fresh random
            // IV. It is read back with getIV and stored in front of the ciphertext: Base64 strings
            // A for the IV and B for the data give A:B.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses sealPassword. It splits at ':', which is not in the Base64 alphabet, so the split
     * is unambiguous, and decrypts with the stored IV and a 128-bit GCM tag. Any error returns
     * null, including a string without ':', a different key, or altered data that fails tag
     * verification.
     */
    private static String openPassword(String sealed) {
        if (sealed == null || Build.VERSION.SDK_INT < 23) {
            return null;
        }
        try {
            String[] parts = sealed.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the AES key stored under the alias password from the AndroidKeyStore, creating it for
     * GCM without padding on first use. load(null) must precede any lookup.
     */
    private static Key passwordKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias("password")) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder("password", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
            return generator.generateKey();
        }
        return keyStore.getKey("password", null);
    }

    public static String getNickName() {
        return instance.nickName;
    }

    public static void setNickName(String nickName) {
        instance.nickName = nickName;
        PrefsManager.putString("nickname", nickName);
    }

    /**
     * True when the configuration holds a non-empty token, or when both a user name and a password
     * are in memory; a stored name alone does not count.
     */
    public static boolean isUserIn() {
        boolean isIn = false;
        if ((instance.apiConfiguration.getUserToken() != null && !"".equals(instance.apiConfiguration.getUserToken())) || (instance.userName != null && instance.password != null))
            isIn = true;
        return isIn;
    }

    /**
     * Clears the cache, the credentials in memory and in preferences, the basket session data and
     * the token. The nickname and app ID are kept. BasketManager must also be initialised.
     */
    public static void logout() {
        instance.clearCache();
        instance.password = null;
        instance.userName = null;
        PrefsManager.remove("password");
        PrefsManager.remove("userName");
        BasketManager.setSessionData("");
        getApiConfiguration().setUserToken(null);

    }

    /**
     * On each broadcast, the device counts as connected if either the active network or the mobile
     * network is connected. Only a connection clears the gone-offline flag.
     */
    public static class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((activeNetwork != null && activeNetwork.isConnected()) || (mobileNetwork != null && mobileNetwork.isConnected())) {
                isNetworkConnected = true;
                isNetworkGoneOffline = false;
            } else {
                isNetworkConnected = false;
            }
        }
    }

    public static boolean checkNetwork() {
        return isNetworkConnected;
    }

    /**
     * Reports whether an offline state was already noted. Example: after a reconnect, the first
     * call returns false and sets the flag, and later calls return true until the receiver sees a
     * connection and clears it.
     */
    public static boolean goneOffline(){

        if(!isNetworkGoneOffline){
            isNetworkGoneOffline = true;
            return false;
        }
            return true;
    }
}
