package com.welsazo.security;

import com.welsazo.util.ToolBox;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;

import org.w3c.tools.codec.Base64Decoder;
import org.w3c.tools.codec.Base64Encoder;
import org.w3c.tools.codec.Base64FormatException;

public class Util
{
  //magic number added on bytes array for detection
  public static final byte[] encryptedMagic = { 100, 120 ,101 ,99 };
  private static SecretKey sharedSecret;  
  /**
   * Equals the length of calculateMD5's hex output: 16 digest bytes at two characters each.
   */
  private static int MD5SUM_LENGTH = 32;
  /**
   * Written by removeMD5 and read by checkMD5, so the value belongs to whichever caller ran
   * removeMD5 last.
   */
  private static String  CURRENT_MD5SUM = "";
   /**
    * Base64 text of a serialized object that getDEFAULT_KEY reads back as a SecretKey on each
    * call.
    */
   private static final String DEFAULT_KEY = "rO0ABXNyAB5jb20uc3VuLmNyeXB0by5wcm92aWRlci5ERVNLZXlrNJw12hVomAIAAVsAA2tleXQAAltCeHB1cgACW0Ks8xf4BghU4A"+
   											 "IAAHhwAAAACJ1R4CzWqBkN";
   
   
  public Util() {
    }
    
    /**
     * Reads an operation letter and then one value from standard input, case-insensitively, and
     * encrypts or decrypts the value with the built-in key; an empty value prints nothing.
     */
    public static void main( String[] args ) {
    	try {
    		
    		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    		
    		System.out.println("Ingrese la operación que desea realizar (E -> Encriptar | D -> Desencriptar):");
    		
    		String operacion  = br.readLine(); 
    		
    		if (operacion == null || "".equals(operacion)) {
    			System.out.println("Ingrese una operación válida!!!");
    		} else {
    			System.out.println("Ingrese el dato a Encriptar o Desencriptar");
    			
    			String dato = br.readLine();
    			
    			if(dato!=null && dato.length()>0){
    				if ("E".equals(operacion.toUpperCase())){
        				System.out.println("Dato encriptado:"+Util.encrypt(dato, true));
        			} else if ("D".equals(operacion.toUpperCase())) {
        				System.out.println("Dato desencriptado:"+Util.decrypt(dato, true));
        			} else {
        				System.out.println("Ingrese una operación válida!!!");
        			}
    			}    			
    		}    		
		} catch (ObfuscatorException oe) {
			oe.printStackTrace(System.out);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
    }
    	
    /**
     * The "SHA" algorithm name selects SHA-1, so the result is 40 lowercase hex characters.
     */
    public synchronized static String calculateSHA1( byte[] in ) throws NoSuchAlgorithmException {
        String hash = null;
        MessageDigest md = null;
        md = MessageDigest.getInstance("SHA");
        md.update(in);
        byte[] raw = md.digest();
        hash = Util.toHexString(raw);
        return hash;
    }
    
    public synchronized static String calculateSHA1( String in ) throws NoSuchAlgorithmException {
        String hash = null;
        MessageDigest md = null;
        md = MessageDigest.getInstance("SHA");
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // across platforms.
        md.update(in.getBytes());
        hash = Util.toHexString( md.digest() );
        return hash;
    }
    
    public synchronized static String calculateMD5( byte[] in ) throws NoSuchAlgorithmException {
        String md5 = null;
        MessageDigest md = null;
        md = MessageDigest.getInstance("MD5");
        md.update(in);
        byte[] raw = md.digest();
        md5 = Util.toHexString(raw);
        return md5;
    }
    
   
    /**
     * Each byte becomes two lowercase hex digits, high nibble first. For byte -1, b >> 4
     * sign-extends to -1, and masking with 0xf gives 15, so the output is "ff". The mask keeps the
     * index within 0 to 15 for negative bytes.
     */
    public static String toHexString(byte[] digest) {
        char[] values = { '0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            byte b = digest[i];
            hex.append(values[(b >> 4) & 0xf]);
            hex.append(values[b & 0xf]);
        }
        return hex.toString();
    }
    
    /**
     * Streams the bytes through the codec in memory and turns the output into a String using the
     * platform default charset.
     */
    public synchronized static String byteToBase64( byte[] buffer )
    	throws IOException {
    	ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	Base64Encoder encoder = new Base64Encoder(bais, baos);
    	encoder.process();    	
    	return baos.toString();
    }

    /**
     * Throws Base64FormatException for malformed input, which isEncrypted and isB64Encoded use as
     * their negative signal.
     */
    public synchronized static byte[] stringBase64ToByte( String b64coded )
    	throws IOException, Base64FormatException {
    	ByteArrayInputStream bais = new ByteArrayInputStream(b64coded.getBytes());
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	Base64Decoder decoder = new Base64Decoder(bais, baos);
    	decoder.process();
    	return baos.toByteArray();
    }
    
    /**
     * Sizes the buffer from available(), which for a local file normally gives the remaining
     * length. Returns null on any I/O failure after printing the trace.
     */
    public synchronized static byte[] readFileFromDisk( String fileName )
    {
        byte[] ret = null;
        try(FileInputStream fis = new FileInputStream(fileName)){
            DataInputStream dis = new DataInputStream(fis);
            ret = new byte[ dis.available() ];
            dis.readFully(ret);
            System.out.println("read file " + fileName);
        }catch(FileNotFoundException e){
            ret=null;
            e.printStackTrace(System.out);
        }catch(IOException e){
            ret=null;
            e.printStackTrace(System.out);
        }
        return ret;
    }
    
    /**
     * ret is assigned only after decoding succeeds, so a missing file, an I/O error or bad Base64
     * all return null.
     */
    public synchronized static byte[] readB64FileFromDisk( String fname )
	{
    	byte[] ret = null;	    	
    	try(FileInputStream fis = new FileInputStream(fname)){
    		ret  = b64InputStream2DecodedByte(fis);
    	}catch(FileNotFoundException e){
    		ret=null;
    		e.printStackTrace(System.out);
    	} catch(IOException e){    		
    		ret=null;
    		e.printStackTrace(System.out);
    	}catch(Base64FormatException e){
    		e.printStackTrace(System.out);
    	}
    	return ret;
	}
	
    public synchronized static void writeObjectToDisk( String fileName, Object obj )
    	throws FileNotFoundException, IOException {
    	FileOutputStream fout = new FileOutputStream(fileName);
      	ObjectOutputStream out = new ObjectOutputStream(fout);
      	out.writeObject( obj );
      	out.close();
      	fout.close();
      	System.out.println("DES Key is saved to file" + fileName);
    }
    
    /**
     * Serializes into memory first and then writes the Base64 text, producing the format that
     * readObjectFormB64File and readObjectFormURL read back.
     */
    public synchronized static void writeObjectToDiskB64Coded( String fileName, Object obj )
    	throws FileNotFoundException, IOException {
    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
      	ObjectOutputStream out = new ObjectOutputStream(bo);
      	out.writeObject( obj );
      	out.close();
      	String b64 = byteToBase64(bo.toByteArray());
      	bo.close();
      	FileOutputStream fos = new FileOutputStream(fileName);
      	fos.write(b64.getBytes());
      	fos.close();
    }
    
    /**
     * Builds the String with the platform default charset.
     */
    public synchronized static String getStringFromFile( String fileName )
		throws FileNotFoundException, IOException {
		FileInputStream archivo = null;
		String ret = null;	
		archivo = new FileInputStream(fileName);
		int size = archivo.available();
		byte[] bytes = new byte[size];
		archivo.read(bytes);
		archivo.close();
		ret = new String( bytes );
		return ret;
	}
	
	
	public synchronized static Object readObjectFormB64File( String fname )
		throws FileNotFoundException, ClassNotFoundException, IOException, Base64FormatException {		
		try (FileInputStream fis = new FileInputStream(fname)) {
			return readObjectFormB64InputStream(fis);
		}
	}
	
	/**
	 * The argument is treated as Base64 text. After decoding, it is encrypted only if the first
	 * four bytes equal encryptedMagic. Bad Base64 is swallowed silently and reported as false.
	 */
	public static boolean isEncrypted( byte[] encryptedBytes ) {
	  boolean ret = false;
	  
	  try {
    	byte[] tmp = stringBase64ToByte( new String( encryptedBytes ) );
    	encryptedBytes = tmp;
    	if( encryptedBytes.length >= encryptedMagic.length ) {
      	  boolean b = true;
      	  for ( int i = 0 ; i < encryptedMagic.length ; i++ ) {
      	    // The comparison binds tighter than the non-short-circuit &, so each step ANDs in one
      	    // byte match, and all four bytes are always checked.
      	    b = b & encryptedBytes[i] == encryptedMagic[i];      	    
          }
          ret = b;
        }
	  } catch( IOException e1 ) {
	    e1.printStackTrace( System.out );
	  } catch (Base64FormatException e1) {
	  }
	  
	  return ret;
	}		
	
	/**
	 * Returns the input array unchanged if writing to the in-memory stream throws.
	 */
	public static byte[] createMagicMarkedBytes( byte[] outputBytes ) {
	  ByteArrayOutputStream bo = new ByteArrayOutputStream();
	  byte[] ret = outputBytes;
	  
	  try {
	    bo.write( encryptedMagic );
	    bo.write( outputBytes );
	    ret = bo.toByteArray();
	  } catch( IOException e ) {
	    e.printStackTrace( System.out );
	  }
	  
	  return ret;
	}
	
	/**
	 * Requires at least encryptedMagic.length bytes for the prefix check. A mismatch throws, and a
	 * match returns a copy without the first four bytes.
	 */
	public static byte[] removeMagicMarkedBytes( byte[] cryptedBytes ) throws ObfuscatorException {
	  ByteArrayOutputStream bo = new ByteArrayOutputStream();
	  byte[] ret = cryptedBytes;
	  boolean match = true;
      
	  for ( int i = 0 ; i < encryptedMagic.length ; i++ ) {
	    match = match & cryptedBytes[i] == encryptedMagic[i];
	  }
      
      if( match ) {
        for ( int i = encryptedMagic.length ; i < cryptedBytes.length ; i++ ) {
    	  bo.write( cryptedBytes[ i ] );
        }
      } else {
        throw new ObfuscatorException( "wrong magic number for encrypted bytes array" );
      }
      
      ret =  bo.toByteArray();
      return ret;
	}
	
	public static InputStream readEncrypted(InputStream xmlInputStream ) {
	  InputStream ret = xmlInputStream;      
      return ret;
	}
	
	public static byte[] getPlainBytes( byte[] encryptedBytes ) throws ObfuscatorException {      
	  byte[] ret = null;  	  
	  
	  try {
        if ( Util.getSharedSecret() == null ) {
          throw new ObfuscatorException( "no shared secret for desencryption found" );
        }  
       
	    Obfuscator obf = new Obfuscator();
        obf.setSecretKey( Util.getSharedSecret() );
        ret = obf.decrypt( encryptedBytes );       
      } catch (Exception e) {
        throw new ObfuscatorException( e );
      }
      return ret;    	     	  
	}

	public static SecretKey getSharedSecret() {
      return sharedSecret;
    } 

    public static void setSharedSecret( SecretKey sSecret ) {
      sharedSecret = sSecret;
    }
    
    /**
     * Consumes up to eight bytes from the stream, and unfilled slots stay zero. Eight Base64
     * characters decode to six bytes, enough to cover the four magic bytes.
     */
    public static boolean isEncrypted(InputStream is) throws IOException {
      byte[] tmp = new byte[8];
      is.read( tmp );
      return isEncrypted( tmp );
    }
    
    /**
     * True when the bytes, read as a String, decode without a format error; the decoded result is
     * discarded.
     */
    public static boolean isB64Encoded( byte[] tmp) {
      boolean ret = false;
	  try {
    	Util.stringBase64ToByte( new String( tmp ) );
    	ret = true;
	  } catch( IOException e1 ) {
	    e1.printStackTrace( System.out );
	  } catch (Base64FormatException e1) {
	  }
	  
	  return ret;
    }
    
    public synchronized static InputStream getPlainInputStream(InputStream is) throws ObfuscatorException
    {
      return new PlainInputStream(is);
    }
    
    /**
     * Places the mark in front of the data, giving the same layout as createMagicMarkedBytes.
     */
    public static byte[] appendMagicMark( byte[] tmp ) {
       return Util.prepend( tmp, Util.encryptedMagic );
    }
    
    /**
     * The index i carries on from the first loop so that ori follows toAdd. For example, ori {7,8}
     * with toAdd {1,2} gives {1,2,7,8}.
     */
    public static byte[] prepend(byte[] ori, byte[]toAdd) {
    	byte ret[] = new byte[ori.length+toAdd.length];
    	int i;
    	for (i=0;i<toAdd.length;i++)
    		ret[i] = toAdd[i];
    	for (int k=0;k<ori.length;k++)
    		ret[i++]=ori[k];
    	return ret;
    }
    
    public static boolean isEncryptedInstance() {
      return Util.getSharedSecret() != null;
    }
    
    public static String calculateSHA1(File file) throws NoSuchAlgorithmException, IOException {
      return Util.calculateSHA1(ToolBox.readBytesFromFile(file.getAbsolutePath()));
   }
    
    /**
     * Treats the first 32 bytes as hex MD5 text, stores them as a String in CURRENT_MD5SUM, and
     * returns the remainder.
     */
    public synchronized static byte[] removeMD5( byte[] cryptedBytes ) {
	  ByteArrayOutputStream bo = new ByteArrayOutputStream();
	  byte[] ret = cryptedBytes;
      byte[] md5sum = new byte[MD5SUM_LENGTH];	
      
      for ( int i = 0 ; i < MD5SUM_LENGTH ; i++ ) {
	    md5sum[i] = cryptedBytes[i];
	  }
	  
	  CURRENT_MD5SUM = new String(md5sum);
	  
      for ( int i = MD5SUM_LENGTH ; i < cryptedBytes.length ; i++ ) {
    	     bo.write( cryptedBytes[ i ] ); 
      }
      
      ret =  bo.toByteArray();
      return ret;
	}

    public synchronized static String getCURRENT_MD5SUM()
    {
      return CURRENT_MD5SUM;
    }
    
    /**
     * Holding the class lock across removeMD5 and the read of CURRENT_MD5SUM keeps other
     * synchronized callers from replacing the stored sum in between. The prefix must be lowercase
     * hex, because calculateMD5 emits lowercase.
     */
    public synchronized static byte[] checkMD5( byte[] outputBytes ) throws Exception {
	  byte[] ret  = Util.removeMD5( outputBytes );
	  String md = Util.calculateMD5( ret );
	  if( !md.equals( Util.getCURRENT_MD5SUM() ) ) {
	    throw new Exception( "MD5SUM failed" );
	  }
	  return ret;
	}
    
    public synchronized static byte[] b64InputStream2DecodedByte( InputStream is )
    	throws IOException, Base64FormatException {
    	byte[] ret = null;
    	// Reads the stream to its end before decoding, so the whole input must be Base64 text.
    	byte[] tmp = is.readAllBytes();
    	ret = Util.stringBase64ToByte( new String(tmp) );
    	return ret;
    }
    
    public synchronized static Object readObjectFormB64InputStream( InputStream is )
		throws ClassNotFoundException, IOException, Base64FormatException {
    	byte[] raw = b64InputStream2DecodedByte( is );    	                                 
        // Deserializes whatever class the decoded bytes name; the caller casts the result.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(raw));        
        return in.readObject();
    }
    
    public static String encrypt( String string ) throws ObfuscatorException {
      return encrypt(string,false); 
    }
    
    /**
     * With useDefaultKey true, the shared secret is ignored; otherwise a missing shared secret
     * throws before any encryption.
     */
    public static String encrypt( String string, boolean useDefaultKey  ) throws ObfuscatorException {
      String ret = null;
	  Obfuscator obf = new Obfuscator();
	  
	  if( useDefaultKey ) {
	  	obf.setSecretKey( Util.getDEFAULT_KEY() );
	  } else {
	    if( Util.getSharedSecret() == null ) {
          throw new ObfuscatorException( "No SecretKey found" );
        }
        obf.setSecretKey( Util.getSharedSecret() );
      }
      
      ret = obf.encrypt( string );    	     		    
      return ret;
    }
    
    public static String decrypt( String string ) throws ObfuscatorException{
        return decrypt(string,false);
   	}

    /**
     * Returns null after printing the trace if decoding or deserialization fails.
     */
    public static SecretKey getDEFAULT_KEY() {
      SecretKey ret = null;
      ByteArrayInputStream bis = new ByteArrayInputStream( DEFAULT_KEY.getBytes()); 
      try {
    	ret = (SecretKey)Util.readObjectFormB64InputStream(bis);      
      } catch (ClassNotFoundException e1) {
        e1.printStackTrace( System.out );
      } catch (IOException e1) {
       	e1.printStackTrace( System.out );
      } catch (Base64FormatException e1) {
        e1.printStackTrace( System.out );
      }       
      
      return ret;
    }
        
	   
   /**
    * Picks the key by the same rule as encrypt, so a value decrypts only with the key choice it
    * was encrypted with.
    */
   public static String decrypt( String string, boolean useDefaultKey ) throws ObfuscatorException {
	 String ret = null;
	 Obfuscator obf = new Obfuscator();
	 	     	
	 if( useDefaultKey ) {
	   obf.setSecretKey( Util.getDEFAULT_KEY() ); 	         
	 } else {
       if( Util.getSharedSecret() == null ) {
         throw new ObfuscatorException( "No SecretKey found" );
       }
       obf.setSecretKey( Util.getSharedSecret() );
     }
	   
	   
	 ret = obf.decrypt( string );    	
	 return ret;
   } 
   
   /**
    * Expects the URL's content to be Base64 text of a serialized object, and returns null after
    * any read, decode or class failure.
    */
   public static Object readObjectFormURL(URL skey) {
     Object ret = null;
	 try {
       InputStream is = skey.openStream();
         if ( is != null ) {
           ret = Util.readObjectFormB64InputStream(is);
           is.close();
         }   
      } catch (ClassNotFoundException e) {
        e.printStackTrace(System.out);
      } catch (IOException e) {
        e.printStackTrace(System.out);
      } catch (Base64FormatException e) {
        e.printStackTrace(System.out);
      }
      return ret;
   }
   
}
