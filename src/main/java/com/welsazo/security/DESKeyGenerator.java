package com.welsazo.security;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** 
*Generates a DES Key to disk, needed for encryption-decryption. 
*/

public class DESKeyGenerator {
	
	//estas constantes son las nicas posibles para DES
	public static final int DES_SIZE=56; //DO NOT EVEN DARE TO CHANGE!!	
	
	public static void main(String args[]) {
		String fileName=null;
		DESKeyGenerator dg=new DESKeyGenerator();
		if (args.length <1) System.out.println("Usage: java DESKeyGenerator file_name");
		else {
		fileName=args[0];
			try {
				dg.generateKey(fileName);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a unique DES key to be used for encryption/decryption operations
	 * 
	 * @param fileName file name to generate the key, will be a B64 coded serialized object.
	 * @throws NoSuchAlgorithmException if the 'DES' algorith is not found
	 */
public void generateKey(String fileName) throws NoSuchAlgorithmException {

		System.out.println("Generating a DES Key");
		KeyGenerator kg=KeyGenerator.getInstance("DES");
		SecretKey skey;
		System.out.print("Generating DES Key...");
		kg.init(DES_SIZE,new SecureRandom());
		skey=kg.generateKey();
		System.out.println("done.\nSaved in: "+fileName);
		try{
		Util.writeObjectToDiskB64Coded(fileName,skey);
		}
		catch (FileNotFoundException e) {e.printStackTrace(System.out);}
		catch (IOException e) 			{e.printStackTrace(System.out);}
	}
}
