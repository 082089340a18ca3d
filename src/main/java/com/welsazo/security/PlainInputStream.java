/*
 * Reads the whole wrapped stream during construction and, when Util.isEncrypted recognizes it,
 * puts the decrypted plaintext into the inherited buffer in place of the raw bytes. Later reads
 * come from that in-memory buffer, so callers get plaintext whether or not the input was
 * encrypted.
 */
package com.welsazo.security;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlainInputStream extends BufferedInputStream {

    boolean encrypted=false;
    private boolean DEBUG=false;

    public PlainInputStream(InputStream is) throws ObfuscatorException {
	super(is);
	//try to transparently decrypt
		byte[] bits=null;
		byte[] decoded=null;

	try {
	   // The entire input must fit in memory.
	   bits=readAllBytes();
	    
	    
	    if (Util.isEncrypted(bits)) {
		setEncrypted(true);
		decoded=Util.stringBase64ToByte(new String(bits));
		// Undoes encryption in reverse order: Base64 decode first, then strip the unencrypted
		// magic mark, then decrypt.
		byte[] crypted=Util.removeMagicMarkedBytes(decoded);
		buf=Util.getPlainBytes(crypted);
		count=buf.length;
		
		rewind();
		if (DEBUG) System.out.println("decrypted: "+new String(buf));
	    }
	    else { //bits where not crypted, so rewind all...
		buf=bits;
		rewind();
		if (DEBUG) System.out.println("buf: "+new String(buf));
	    }
	} catch (ObfuscatorException se) {
	    throw se;
	}
	catch (Exception e) {
	    throw new ObfuscatorException(e);
	}
    }


    /**
     * Sets count to the buffer length and pos to zero, so reading starts at the first byte.
     */
    private void rewind() throws IOException {
	count=buf.length;
	pos=0;
	mark(0);
	reset();
    }


    public synchronized void markOld(int readlimit) {
	//if is encrypted, the mark will be fixed to be at least the size of the EncrMagic
	if (isEncrypted() && readlimit < Util.encryptedMagic.length) readlimit=Util.encryptedMagic.length;
	super.mark(readlimit);
    }




    public int readOld() throws IOException {
	int ret=-1;
	if(isEncrypted()) {

	    byte[] tmp={(byte)super.read()};
	    try {
		ret=Util.getPlainBytes(tmp)[0];
	    } catch(ObfuscatorException e) {
		e.printStackTrace(System.out);
	    }
	}
	else {
	    ret=super.read();
	}
	return ret;
    }


    public boolean isEncrypted() {
	return encrypted;
    }


    public void setEncrypted(boolean value) {
	encrypted = value;
    }
}
