package com.welsazo.security;

/** 
 * This is really a Hashing mechanism, normally used for the users passwords
 */
 
public final class PasswordManager {
	
    private static PasswordManager _instance=null;
	
    private PasswordManager() {
    	// default constructor 
    }
     
    /**
     * Encripts a string using SHA1 algorithm
     * 
     * @param plaintext, String plxtext
     * @return Encripted text
     * @throws PasswordOperationException
     */
    public synchronized String encrypt(String plaintext) throws PasswordOperationException {
    	
        String ret=null;
        try {
           
            byte[]dato=plaintext.getBytes("ISO-8859-1");    	
            ret=Util.calculateSHA1(dato);
        } catch(Exception e){
        	throw new PasswordOperationException(e);
        }
        return ret;        
    }

    public static void main(String[] args){
    	String mip = args[0];
    	
    	PasswordManager pm=PasswordManager.getInstance();
    	try {
			String encr = pm.encrypt(mip);
			
			System.out.println("SHA1 para -> "+mip+" <- : "+encr);
			System.out.println("Longitud:  "+encr.length());
    		
    	} catch (Exception e) {
			e.printStackTrace(System.out);
		}
    }

	/**
	 * Get the instance of PasswordManager.
	 * @return PasswordManager retorna una instancia de password pattern
	 */
	public static PasswordManager getInstance() {
		if (_instance == null) {
			synchronized (PasswordManager.class) {
				if (_instance == null)
					_instance = new PasswordManager();
			}
		}
		return _instance;
	}
	
}
