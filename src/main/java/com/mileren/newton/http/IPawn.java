package com.mileren.newton.http;

import com.mileren.newton.Log;
import com.mileren.newton.NewtonUtils;

import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class maintains the informations to manage the authorization to iPawn server
 */
class IPawn {

    /* CLASS FIELDS */

    private static final String TAG = IPawn.class.getCanonicalName();

    /**
     * Also used as the key algorithm in SecretKeySpec; both must name the same MAC.
     */
    public static final String IPAWN_HMAC_SHA1_ALGORITHM = "HmacSHA1";  // choice of the hmac algorithm
    private static final String IPAWN_PLATFORM = "Android";            // authorization platform
    public static final String IPAWN_VERSION = "2.1";              // authorization version


    /* DATA MEMBERS*/

    private String distribution_group = null;


    /* METHODS */

    /**
     * Class constructor
     */
    IPawn(
            String distribution_group) {
        // A rejected group is only logged; requests are then signed without a group field.
        Log.v(TAG, "INIT");
        if (distribution_group != null) {
            if (IPawn.matchDistroRegex(distribution_group)) {
                this.distribution_group = distribution_group;
            } else {
                Log.e(TAG, "Wrong distribution_group value in manifest metadata: " + distribution_group);
            }
        }

    }

    /**
     * Constructs the plain signature string:
     * host_name + path + “|” + METHOD_NAME + “|” + body_string + “|” + queryString(empty if missing)+ “|” + timestamp
     *
     * @param url       request url
     * @param method    http request method
     * @param body      json request body
     * @param timestamp post date of the request
     * @return signature plain string
     */
    private String getPlain(
            String url,
            String method,
            String body,
            String timestamp) {

        String host = "";
        String query = "";
        String path = "";
        // On a malformed url the parse throws and host stays "" (not null), so the checks below
        // pass and the plain begins "|POST|".
        try {
            URL rqURL = new URL(url);
            host = rqURL.getHost();
            query = rqURL.getQuery();
            path = rqURL.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (host == null) throw new RuntimeException("Invalid parse! Host null! url=" + url);
        if (path == null) throw new RuntimeException("Invalid parse! Path null! url=" + url);
        // Scheme and port are left out; e.g. host h, path /p, query q=1, body {} and timestamp T
        // give "h/p|POST|{}|q=1|T".
        return host + path + "|" + method + "|" + body + "|" + (query == null ? "" : query) + "|" + timestamp;
    }

    /**
     * Computes a hmac on the basis of the signature string computed before and the stored secret.
     *
     * @param plain_signature signature string calculated thorugh {@link IPawn#getPlain(String, String, String, String)}
     * @param secret          app secret
     * @return hmac signature
     */
    private String getSignature(String plain_signature, String secret) {

        // On any failure the empty string is returned and the header is still built with
        // signature="".
        String signature_hmac = "";
        try {
            signature_hmac = this.calculateRFC2104HMAC(secret, plain_signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature_hmac;
    }

    /**
     * @param buffer hex data to be represented as a string
     * @return string made of hex data
     */
    private String toHexString(final byte[] buffer) {
        Formatter formatter = new Formatter();
        for (final byte b : buffer) {
            // %02x treats a byte as unsigned, so -1 gives "ff"; a 20-byte SHA-1 MAC becomes 40 hex
            // chars.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }


    /**
     * Computes RFC 2104-compliant HMAC signature.
     * * @param data The data to be signed.
     * * @param key The signing key.
     *
     * @return The hex-encoded RFC 2104-compliant HMAC signature.
     * @throws java.security.SignatureException when signature generation fails
     */
    private String calculateRFC2104HMAC(
            String key,
            final String data)
            throws java.security.SignatureException,
            NoSuchAlgorithmException,
            InvalidKeyException {

        // getBytes() uses the platform default charset for both key and data, so the server must
        // encode them the same way.
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), IPawn.IPAWN_HMAC_SHA1_ALGORITHM);

        Mac mac = Mac.getInstance(IPawn.IPAWN_HMAC_SHA1_ALGORITHM);

        mac.init(signingKey);

        return toHexString(mac.doFinal(data.getBytes()));
    }

    /**
     * @param application_id application identifier
     * @param secret         secret to perform hmac
     * @param url            endpoint url request must be aimed to
     * @param json_body      body of the request to be sent
     * @return authorization string in diff the keys to be posted onto the header {@code "authorization"}
     */
    String getAuthorization(String application_id, String secret, String url, String json_body) {

        // The signature always covers POST, so this header only matches POST requests.
        final String METHOD = "POST";
        final String FORMAT = "iPawn application_id=\"%s\", platform=\"%s\", signature=\"%s\", version=\"%s\", timestamp=\"%s\"";
        final String GROUP_FORMAT = "iPawn application_id=\"%s\", platform=\"%s\", group=\"%s\", signature=\"%s\", version=\"%s\", timestamp=\"%s\"";

        // The same timestamp goes into the signed plain and the header so the server can rebuild
        // the plain.
        String timestamp = NewtonUtils.getCurrentTimestampUTC();
        String authorization_header;
        String plain_signature = getPlain(url, METHOD, json_body, timestamp);
        String signature = getSignature(plain_signature, secret);

        // The group appears only if it passed matchDistroRegex in the constructor.
        if (this.distribution_group != null) {
            authorization_header = String.format(GROUP_FORMAT, application_id, IPAWN_PLATFORM, this.distribution_group, signature, IPAWN_VERSION, timestamp);
        } else {
            authorization_header = String.format(FORMAT, application_id, IPAWN_PLATFORM, signature, IPAWN_VERSION, timestamp);
        }
        return authorization_header;
    }

    public static boolean matchDistroRegex(String value) {
        if (value != null) {
            // Allows 1 to 50 letters, digits, underscores, hyphens or dots; "beta-1.2" matches,
            // "beta 1" and "" do not.
            return value.matches("^[\\w\\-\\.]{1,50}$");
        } else return false;
    }
}
