package de.mimeren.fleppo.player.statistics;

import de.mimeren.tools.Crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Creates ids that stay unique when statistics of several installations are merged.
 */
public class UIDGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return an MD5 hex id from the kind, the name, the time and a random number.
     */
    public static String md5Uid(String kind, String name) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            String seed = kind + ":" + name + ":" + System.currentTimeMillis() + ":" + System.nanoTime() + ":" + RANDOM.nextLong();
            return Crypto.convertHash(digester.digest(seed.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
