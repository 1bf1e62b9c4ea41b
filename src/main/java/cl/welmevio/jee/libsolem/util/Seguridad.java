/*
 * Encrypts strings with AES under a static key and returns Base64 text, and reverses that. encrypt
 * and decrypt build a key from the shared keyValue array on each call, so setKeyValue changes the
 * key for every later call. encriptaKSI joins its two arguments with "|" before encrypting;
 * desencriptaKSI and desencriptaIp decrypt and split at the first "|", printing the stack trace
 * and returning null on any failure.
 */
package cl.welmevio.jee.libsolem.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jboss.util.Base64;

public class Seguridad {

	private static final String ALGORITHM = "AES";
	// clave AES de 16 bytes
	private static byte[] keyValue = new byte[] { 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

	public static String encrypt(String valueToEnc) throws Exception {
		Key key = generateKey();
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.ENCRYPT_MODE, key);
		// getBytes here and new String in decrypt both use the platform default charset, so
		// non-ASCII text only round-trips when both ends share it.
		byte[] encValue = c.doFinal(valueToEnc.getBytes());
		String encryptedValue = Base64.encodeBytes(encValue);
		return encryptedValue;
	}

	public static String decrypt(String encryptedValue) throws Exception {
		Key key = generateKey();
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.DECRYPT_MODE, key);
		byte[] decodedValue = Base64.decode(encryptedValue);
		byte[] decValue = c.doFinal(decodedValue);
		String decryptedValue = new String(decValue);
		return decryptedValue;
	}

	private static Key generateKey() throws Exception {
		Key key = new SecretKeySpec(keyValue, ALGORITHM);
		return key;
	}

	/**
	 * @return the keyValue
	 */
	public static byte[] getKeyValue() {
		return keyValue;
	}

	/**
	 * @param keyValue
	 *            the keyValue to set
	 */
	public static void setKeyValue(byte[] keyValue) {
		// Stores the caller's array itself, so later changes to that array change the key used.
		Seguridad.keyValue = keyValue;
	}
	
	public String encriptaKSI(String ksi, String ip) {
		String valorEncriptado = null;
		String datoEncript=ksi+"|"+ip;
		try {
			valorEncriptado = encrypt(datoEncript);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valorEncriptado;
	}

	public String desencriptaKSI(String valor) {
		String ksiDes = null;
		String valorKSI = null;
		try {
			ksiDes = decrypt(valor);
			// Text before the first "|"; with no "|" indexOf gives -1, substring throws, and null
			// is returned.
			valorKSI = ksiDes.substring(0,ksiDes.indexOf("|"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valorKSI;
	}
	
	public String desencriptaIp(String valor) {
		String ksiDes = null;
		String valorIp = null;
		try {
			ksiDes = decrypt(valor);
			// With no "|" the start index is -1+1=0, so the whole decrypted text comes back.
			valorIp = ksiDes.substring(ksiDes.indexOf("|")+1,ksiDes.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valorIp;
	}

	public String prueba() {
		return "hola";
	}
}
