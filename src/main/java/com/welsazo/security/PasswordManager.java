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
     * Inner field of Singeton pattern
     */
    static Class cachedClass;

	/**
	 * Get the instance of PasswordManager.
	 * @return PasswordManager retorna una instancia de password pattern
	 */
	public static PasswordManager getInstance() {
		if (_instance == null) {
			Class c;
			if ((c = cachedClass) == null)
				cachedClass = c = loadClass("com.welsazo.security.PasswordManager");
			synchronized (c) {
				if (_instance == null)
					_instance = new PasswordManager();
			}
		}
		return (_instance);
	}

    /**
	 * Force this class to be initialized. This is useful
	 * if the class uses "lazy evaluation" and you wish to guarantee that the
	 * class is loaded before continuing.
	 * <p>
	 *
	 * @param s The class name.
	 * @return The class object.
	 * @see Class
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}
	
}
