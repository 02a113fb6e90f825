/*
 * Computes SHA-1 digests of byte arrays, streams and files, and renders a digest as lowercase hex.
 * The File overload opens a buffered stream and delegates to the stream overload, which reads
 * 1024-byte chunks until end of stream. The hex methods go through the byte-array overload. If the
 * algorithm is unavailable, the digest methods print the stack trace and return null.
 */
package net.evrilin.free.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

	private static final String ALGORITHM = "SHA1";

	public static byte[] getHash(byte[] data) {
		byte[] hash = null;

		try {
			MessageDigest md = MessageDigest.getInstance(ALGORITHM);
			hash = md.digest(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hash;
	}

	/**
	 * Reads to the end but never closes the stream; closing stays with the caller.
	 */
	public static byte[] getHash(InputStream in) throws IOException {
		byte[] hash = null;

		try {
			MessageDigest md = MessageDigest.getInstance(ALGORITHM);

			int size;
			byte[] bytes = new byte[1024];
			while ((size = in.read(bytes)) != -1) {
				md.update(bytes, 0, size);
			}

			hash = md.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hash;
	}

	public static byte[] getHash(File file) throws IOException {
		byte[] hash = null;

		BufferedInputStream in = null;
		// The stream is closed in finally even when hashing throws, and an error on close is
		// ignored so it cannot replace the result.
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			hash = getHash(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return hash;
	}

	public static String getHashHexString(byte[] data) {
		byte[] hash = getHash(data);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Each byte gives exactly two hex digits, high nibble then low: 0x0A becomes "0" then
			// "a", keeping the leading zero. A 20-byte digest yields 40 characters.
			sb.append(Integer.toString((hash[i] & 0xf0) >> 4, 16));
			sb.append(Integer.toString(hash[i] & 0x0f, 16));
		}

		return sb.toString();
	}

	public static String getHashHexString(String data) {
		// getBytes() uses the platform default charset, so non-ASCII text hashes alike only where
		// that charset matches.
		return getHashHexString(data.getBytes());
	}
}
