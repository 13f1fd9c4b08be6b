/*
 * Produces a single uppercase hex SHA-1 fingerprint for an installed package. It hashes the
 * package name together with the SHA-1 of each signing certificate. byte2HexFormatted turns both
 * the per-certificate hashes and the final hash into hex text.
 */
package com.dranonor.devicesettings.info.permission;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Utils {
    static String fingerprint;

    /**
     * The text that gets hashed is the package name, then, for each signature, a space and that
     * certificate's 40-character uppercase SHA-1. The result is the SHA-1 of that whole string,
     * also 40 hex characters. Signature order is part of the input, so the same certificates in
     * another order give a different value.
     */
    public static String getCertificateSHA1Fingerprint(PackageManager pm, String pckgName) {
        String fingerprint = null;
        PackageInfo pckgInfo = null;
        try {
            // GET_SIGNATURES is the flag that fills pckgInfo.signatures, which the loop below
            // reads.
            pckgInfo = pm.getPackageInfo(pckgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = pckgInfo.signatures;


        StringBuilder builder = new StringBuilder();
        builder.append(pckgName);
        for (Signature signature : signatures)
        {
            ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
            CertificateFactory certificateFactory = null;
            try {
                certificateFactory = CertificateFactory.getInstance("X509");
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            try {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                    X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(stream);
                    // The certificate hash is taken over the DER encoding of the parsed X.509
                    // certificate, not over the raw signature bytes.
                    byte[] certificateHash = messageDigest.digest(x509Certificate.getEncoded());
                    builder.append(' ');
                    builder.append(byte2HexFormatted(certificateHash).toUpperCase());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
            fingerprint = byte2HexFormatted(digest.digest(builder.toString().getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return fingerprint.toUpperCase();
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so -100 becomes "ffffff9c" and only its
     * last two characters "9c" are kept. A byte of 5 becomes "5" and is padded to "05". Every byte
     * therefore gives exactly two uppercase digits.
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());

        }
        return str.toString();
    }
}
