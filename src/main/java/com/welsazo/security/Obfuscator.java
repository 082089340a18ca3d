package com.welsazo.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.w3c.tools.codec.Base64FormatException;

/** 
 * DES based encryption of strings, bytes, streams and files,
 * with MD5 verification of the plain text.
 */


public class Obfuscator {


	private String b64Key; //the B64 serialized Key, needed to create the SecretKey
	private boolean DEBUG=false;
	private String encodeType="ISO-8859-1";
	private String keyLocation; //location of the B64 serialized key file
	private SecretKey secretKey;
	
	
	
	/**
	 * En encripta y retorna una cadena B64 cifrada, incluyendo la 
	 * verificación MD5 del texto plano, y una marca de reconocimiento
	 *
	 * @param input El texto plano de entrada.
	 * @return El texto encriptado seguido de su verificación MD5 mas una marca de reconocimiento, todo ésto en B64
	 */
	public String encrypt(String input) throws ObfuscatorException {
		byte[] outputBytes=null;
		String ret=null;
		
		try {
			outputBytes=encrypt(input.getBytes(getEncodeType()));
			ret=new String(outputBytes);
			if(DEBUG)System.out.println(ret);
		} catch (UnsupportedEncodingException e) {
			throw new ObfuscatorException(e);
		}

		return ret;
	}
	
	/**
	 * Encodifica eType y encripa una Strijg
	 * @param input, string a encriptar
	 * @param eType, tipo de codificacion Ej: ISO-8859-1 o UTF-8
	 * @return encriptado
	 * @throws ObfuscatorException
	 */
	public String encrypt(String input, String eType) throws ObfuscatorException {
		setEncodeType(eType);
		return encrypt(input);
	}
	
	/**
	 * Encripta y y retorna una cadena B64 encodificada, que representa
	 * el texto plano cifrado, incluyendo a éste último mas la verificación MD5 del 
	 * texto plano, mas una marca de reconocimiento
	 * 
	 *
	 * @param inputBytes The plaintext bytes to encrypt
	 * @return El texto cifrado en B64, con verificación md5 y una marca de reconocimiento
	 */
	public byte[] encrypt(byte[] inputBytes) throws ObfuscatorException {

		byte[] ret=null;
		byte[] outputBytes=null;
		try {
			Key sk=this.getKey();
			if (sk==null) throw new ObfuscatorException("Null SecretKey found");

			Cipher cipher;
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sk);

//			calculate this plaintext md5
			String md5 = Util.calculateMD5(inputBytes);
			if(DEBUG)System.out.println("md5: "+md5);


//			prepend this md5 to the plaintext. The md5 will be used in decryption, to check
//			the authenticity. This particular bytes will be encrypted.
			byte[] sum=Util.prepend(inputBytes,md5.getBytes());
			
//			encrypt sum bytes
			byte[]tmp=cipher.doFinal(sum);

//			append the magic mark, to recognize the encrypted form; the mark itself
//			is not encrypted and not included in the md5 calculation above
			outputBytes=Util.appendMagicMark(tmp);

			String base64=Util.byteToBase64(outputBytes);
			ret=base64.getBytes();
		} catch (ObfuscatorException se) {
			throw se;
		} catch (Exception e) {
			throw new ObfuscatorException(e);
		} 
		
		return ret;
	}

	public Key getKeyFromDisk() throws Base64FormatException, IOException, ClassNotFoundException{

		//getting the B64 Key from disk
		String b64Key;
		Key ret=null;
		FileInputStream fis = new FileInputStream(getKeyLocation());
		byte[] buf =new byte[fis.available()];
		fis.read(buf);
		fis.close();

		b64Key = new String(buf);

		byte[] raw;
		raw= Util.stringBase64ToByte(b64Key);
		
		ObjectInputStream in;
		
		in = new ObjectInputStream(new ByteArrayInputStream(raw));
		ret=(Key)in.readObject();
		in.close();
		
		return ret;
	}
	

/*
* Desencripta y retorna un string desencriptado, checkeando primero su autenticidad
* comparando el MD5 desencriptado con uno calculado del texto plano, quitando antes la marca de reconocimiento del
* mensaje.
*
* @param messageB64Coded The B64 encoded crypted message
* @return The plain text if matches the MD5.
*/
	public String decrypt(String messageB64Coded) throws ObfuscatorException {
		byte[] tmp;
		byte[] outputBytes;
		String ret=null;
		try {
			tmp=Util.stringBase64ToByte(messageB64Coded);
			outputBytes=decrypt(Util.removeMagicMarkedBytes(tmp));
			ret=new String(outputBytes,getEncodeType());
			if(DEBUG)System.out.println(ret);
		} catch (ObfuscatorException se) {
			throw se;
		} catch (Exception e) {
			throw new ObfuscatorException(e);
		}
		return ret;
	}
	
	/**
	 * Tipo de codificacion utilizado en el proceso de encriptacion
	 * a modo de ejemplo: ISO-8859-1 o UTF-8
	 *
	 */

	public String getEncodeType() {
		return encodeType;
	}

	public void setEncodeType(String string) {
		encodeType = string;
	}
	/**
    * @return The key location
    **/
   public String getKeyLocation() {
       return this.keyLocation;
   }

    /**
    * Setter for the key location to a B64 serialized datum
    * @param inKeyLocation the value to set
    */
   public void setKeyLocation(String inKeyLocation){
       keyLocation = inKeyLocation;
       String tmp=null;

//	   reading the B64 key from the given file
		try {
			tmp = new String(Util.getStringFromFile(inKeyLocation));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (DEBUG) System.out.println("tmp: "+tmp);
		setB64Key(tmp);
   }

	public void encrypt(File input, File output) throws ObfuscatorException {
		try (FileInputStream fis=new FileInputStream(input); FileOutputStream fos=new FileOutputStream(output)) {
			encrypt(fis,fos);
		}
		catch(Exception e) {
			throw new ObfuscatorException(e);
		}
	}

	public void encrypt(InputStream input, OutputStream output) throws ObfuscatorException {
		try {
			byte[] inputB=input.readAllBytes();
			output.write(encrypt(inputB));
		}
		catch(Exception e) {
			throw new ObfuscatorException(e);
		}
	}

/**
    * Decrypts and return plain bytes from a given crypted plaintext, checking first their authenticity comparing the
    * decrypted MD5 with one computed of the plaintext.
    *
    * @param inputCrypted The crypted bytes.
    * @return The DES plain bytes, if authentic.
   */

		public byte[] decrypt(byte[] inputCrypted) throws ObfuscatorException {
			byte[] ret=null;
			try {
				Key sk=this.getKey();
				Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	//			initialize the cipher for decrypt mode
				cipher.init(Cipher.DECRYPT_MODE, sk);
				byte[] outputBytes=cipher.doFinal(inputCrypted);

	//			check autenticity of bytes, checking the md5 of received
				ret=Util.checkMD5(outputBytes);

			} catch (Exception e) {
				throw new ObfuscatorException(e);
			}
			return ret;
		}
		
		private Key getKey() throws ObfuscatorException {
			Key ret=null;
			if(this.getSecretKey()!=null) ret=this.getSecretKey();
			else if(this.getB64Key()!=null){
				ret=this.getKeyFromB64();
				this.setSecretKey((SecretKey) ret);
			}
			return ret;
		}
		
		private SecretKey getKeyFromB64() throws ObfuscatorException {
			SecretKey ret=null;
			try{
				byte[] raw;
				raw= Util.stringBase64ToByte(this.getB64Key());
				ObjectInputStream in;
				in = new ObjectInputStream(new ByteArrayInputStream(raw));
				ret=(SecretKey)in.readObject();
				in.close();
			} catch (Exception e) {
				throw new ObfuscatorException(e);
			}
			return ret;

		}
		    /**
		    * Decrypt the B64 coded crypted bytes of an input stream, to a plaintext output stream
		    *
		    * @throws ObfuscatorException exception on decrypting
		    * @param input The B64 coded crypted input stream, as written by encrypt(InputStream, OutputStream).
		    * @param output The plaintext output stream.
		    *
		    * 
		    */
			public void decrypt(InputStream input, OutputStream output) throws ObfuscatorException {
				try {
					byte[] inputB=input.readAllBytes();
					output.write(decrypt(Util.removeMagicMarkedBytes(Util.stringBase64ToByte(new String(inputB)))));
				}
			catch(Exception e) {
				throw new ObfuscatorException(e);
			}
		}

	    public void decrypt(File inputB64Coded, File output) throws ObfuscatorException {
		try (FileInputStream fis=new FileInputStream(inputB64Coded); FileOutputStream fos=new FileOutputStream(output)) {
		    decrypt(fis,fos);
		}
		catch(Exception e) {
		    throw new ObfuscatorException(e);
		}
	    }

		public String getB64Key() {
			return b64Key;
		}

		public void setB64Key(String key) {
			b64Key = key;
		}

		public SecretKey getSecretKey() {
			return secretKey;
		}

		public void setSecretKey(SecretKey key) {
			secretKey = key;
		}
}
