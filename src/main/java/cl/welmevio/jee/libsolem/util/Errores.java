package cl.welmevio.jee.libsolem.util;

import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * clase que se conecta al archivo Errores.xml el cual almacena las propiedades 
 */
public class Errores {
	/**
	 * implementa un patron de unica instancia
	 */
	private static volatile Errores instance = new Errores();
    private XMLConfiguration config;
    
    /**
     * metodo que obtiene un mensaje de error dada una familia
     * @param familia
     * @return
     */
    public String getMsgFamilia(String familia) {
    	String msgUsuario = null; 
    	
    	// A failed load makes every lookup return null.
    	if (config == null)
    		return msgUsuario;

    	// The key is built as errores.familia_<familia>.msgFamilia, so familia "7" reads
    	// errores.familia_7.msgFamilia; a missing key gives null.
    	msgUsuario = config.getString("errores.familia_" + 
    					familia + ".msgFamilia");    	

    	return msgUsuario;
    }
    /**
     * metodo para leer el archivo Errores.xml que se encuentra dentro de las dependencias 
     */
    private Errores() {
		try {
		    URL file = this.getClass().getResource("/config/Errores.xml");
		    System.err.println(file);
		    // Load errors are only printed; the instance is still created with config left null.
		    config = new XMLConfiguration(file);
		}
		catch (ConfigurationException e) {
		    e.printStackTrace(System.err);
		    config = null;
		}
    }
    /**
     * metodo para obtener una unica instancia de Errores
     * @return
     */
    public static Errores getInstance() {
		return instance;
    }

 
}
