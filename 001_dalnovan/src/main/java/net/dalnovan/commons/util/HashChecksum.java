/*
 * Computes message digests of UTF-8 encoded strings for six standard algorithm names. The result
 * comes as raw bytes, as a non-negative BigInteger or as fixed-width lowercase hex. toString
 * builds on toBigInteger, which builds on toBytes, and isAlgorithmSupported probes the platform's
 * providers.
 */
package net.dalnovan.commons.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class HashChecksum {
    
    public static final String   MD5    = "MD5";
    public static final String   SHA1   = "SHA-1";
    public static final String   SHA224 = "SHA-224";
    public static final String   SHA256 = "SHA-256";
    public static final String   SHA384 = "SHA-384";
    public static final String   SHA512 = "SHA-512";
    

    private HashChecksum(){        
    }
    
    /**
     * BigInteger.toString(16) drops leading zero digits, so the loop left-pads to the full width.
     * An MD5 digest starting with byte 0x0a gives 31 digits and gets one zero. For any name
     * outside the six constants the width is -1, so no padding happens.
     */
    public static String toString(String value, String algorithm)   throws UnsupportedEncodingException, NoSuchAlgorithmException{        
        String hashValue = toBigInteger(value, algorithm).toString(16);
        
        while (hashValue.length() < getMinHashLength(algorithm)){
            hashValue = "0" + hashValue;
        }
        return hashValue;        
    }
    public static BigInteger toBigInteger(String value, String algorithm)   throws UnsupportedEncodingException, NoSuchAlgorithmException{
        byte[] hash = toBytes(value, algorithm);        
        // Signum 1 reads the bytes as an unsigned magnitude, so a digest with its top bit set
        // stays positive.
        return new BigInteger(1, hash);        
    }
    
    /**
     * A null value throws NullPointerException, and an unknown algorithm throws
     * NoSuchAlgorithmException.
     */
    public static byte[] toBytes(String value, String algorithm)   throws UnsupportedEncodingException, NoSuchAlgorithmException{
        MessageDigest md = MessageDigest.getInstance(algorithm);
        return md.digest(value.getBytes("UTF-8"));
    }
    
    /**
     * Probes the six constants in order, so the list runs from MD5 to SHA-512 with unavailable
     * ones left out.
     */
    public static List<String> getSupportedAlgorithms(){
        List<String> supportedAlgorithms = new ArrayList<String>();
        
        if (isAlgorithmSupported(MD5)){
            supportedAlgorithms.add(MD5);
        }
        if (isAlgorithmSupported(SHA1)){
            supportedAlgorithms.add(SHA1);
        }
        if (isAlgorithmSupported(SHA224)){
            supportedAlgorithms.add(SHA224);
        }
        if (isAlgorithmSupported(SHA256)){
            supportedAlgorithms.add(SHA256);
        }
        if (isAlgorithmSupported(SHA384)){
            supportedAlgorithms.add(SHA384);
        }
        if (isAlgorithmSupported(SHA512)){
            supportedAlgorithms.add(SHA512);
        }
        
        return supportedAlgorithms;
    }
    
    /**
     * The width is the digest size in bits divided by four, so SHA-256 gives 256 / 4 = 64. Any
     * other name, null included, yields -1.
     */
    public static int getMinHashLength(String algorithm){        
        int minLength = -1;
        
        if (MD5.equals(algorithm)){
            minLength = 32;
        }else if (SHA1.equals(algorithm)){
            minLength = 40;
        }else if (SHA224.equals(algorithm)){
            minLength = 56;
        }else if (SHA256.equals(algorithm)){
            minLength = 64;
        }else if (SHA384.equals(algorithm)){
            minLength = 96;
        }else if (SHA512.equals(algorithm)){
            minLength = 128;
        }
        
        return minLength;
    }
    
    public static boolean isAlgorithmSupported(String algorithm){
        boolean supported = false;
        
        try{
            MessageDigest.getInstance(algorithm);
            supported = true;
        }catch (NoSuchAlgorithmException er){
        }
        
        return supported;
    }
    
}
