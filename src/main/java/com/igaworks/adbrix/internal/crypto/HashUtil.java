/*
 * Static hashing helpers that turn a string into an MD5, SHA-256 or HMAC-SHA256 digest and encode
 * it as hex, Base64 or a short decimal code. Each method returns a fallback value ("", null or -1)
 * and logs when the algorithm is unavailable, except sha256Bytes, which throws. sha256Digits
 * chains sha256Bytes and readUnsignedIntLE, which in turn uses toUnsignedLong.
 */
package com.igaworks.adbrix.internal.crypto;

import android.util.Base64;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.util.LogFormatter;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HashUtil {
	/**
	 * Masks off sign extension, so byte -1 (0xFF) becomes 255 instead of -1.
	 */
	public static long toUnsignedLong(byte b) {
		return ((long) b) & 0x000000FFL;
	}

    /**
     * Key and message are encoded with the platform default charset. Base64.DEFAULT wraps lines
     * and appends a newline, so the 32-byte MAC becomes 44 characters plus "\n". Returns "" if the
     * MAC cannot be created.
     */
    public static String hmacSha256Base64(String keyString, String message) {
        String encoded = "";

        try {
            SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "HmacSHA256");
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(key);

            byte[] bytes = sha256_HMAC.doFinal(message.getBytes());
            encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Adbrix.getInstance().getLogger().w("SecurityUtils", e);
        }

        return encoded;
    }

	public static String md5HexLower(String plainText) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			digest.update(plainText.getBytes());

			byte[] messageDigest = digest.digest();
			StringBuffer MD5Hash = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns byte -1 into 255, which formats as "FF" rather than a
				// negative value.
				MD5Hash.append(LogFormatter.format("%02X", new Object[]{0xFF & messageDigest[i]}));
			}
			// The English locale keeps lowercasing independent of the device locale.
			return MD5Hash.toString().toLowerCase(Locale.ENGLISH);
		} catch (NoSuchAlgorithmException e) {
			Adbrix.getInstance().getLogger().e("SecurityUtils", e);
		}
		return "";
	}

	public static String hmacSha256Hex(String key, String valueToDigest) {
		try {
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);

			byte[] rawHmac = mac.doFinal(valueToDigest.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < rawHmac.length; ++i) {
				int b = rawHmac[i];
				// Shifts a signed byte into 0–255, so -1 becomes 255 ("ff").
				if (b < 0)
					b += 0x100;
				// Pads single-digit values, so 5 becomes "05" and every byte adds exactly two
				// characters, for 64 in total.
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toString(b, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | InvalidKeyException e) {
			Adbrix.getInstance().getLogger().e("SecurityUtils", e);
		}

		return "";
	}

	/**
	 * Returns null if MD5 is unavailable, while md5HexLower returns "" in that case.
	 */
	public static String md5HexPadded(String str) {
		String MD5 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte byteData[] = md.digest();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the first: 0x0a
				// becomes 0x10a, "10a", then "0a".
				stringBuffer.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			MD5 = stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			Adbrix.getInstance().getLogger().w("SecurityUtils", e);
		}
		return MD5;
	}

	/**
	 * Unlike the other helpers, this passes NoSuchAlgorithmException to the caller and fixes the
	 * input charset to UTF-8; the result is always 32 bytes.
	 */
	public static byte[] sha256Bytes(String input) throws NoSuchAlgorithmException {
		MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
		byte[] result = mDigest.digest(input.getBytes(Charset.forName("UTF-8")));
		return result;
	}

	/**
	 * Reads four bytes little-endian as an unsigned 32-bit value, so {0x01,0x02,0x03,0x04} gives
	 * 0x04030201. Requires offset + 3 < bytes.length.
	 */
	public static long readUnsignedIntLE(byte[] bytes, int offset) {
		long b0 = toUnsignedLong(bytes[offset]);
		long b1 = toUnsignedLong(bytes[offset + 1]);
		long b2 = toUnsignedLong(bytes[offset + 2]);
		long b3 = toUnsignedLong(bytes[offset + 3]);
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	public static int sha256Digits(String input, int digits) {
		// -1 marks both invalid input and a missing algorithm; valid results are never negative.
		if (input.isEmpty() || digits < 1) {
			return -1;
		}
		byte[] digest;
		try {
			digest = sha256Bytes(input);
		} catch (NoSuchAlgorithmException e) {
			Adbrix.getInstance().getLogger().e("SecurityUtils", e);
			return -1;
		}
		// Only the first four digest bytes are used, giving a value from 0 to 4294967295.
		long unsigned = readUnsignedIntLE(digest, 0);
		double modulus = Math.pow(10d, digits);
		// Keeps the last `digits` decimal digits: with unsigned 1234567890 and digits 6, the
		// result is 567890.
		double result = unsigned % modulus;
		return (int) result;
	}
}
