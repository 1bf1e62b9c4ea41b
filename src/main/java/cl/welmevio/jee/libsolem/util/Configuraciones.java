package cl.welmevio.jee.libsolem.util;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * clase que se conecta al archivo Configuraciones.xml el cual almacena las propiedades
 */
public class Configuraciones {
		

	/**
	 * implementa un patron single ton
	 */
	private static final Configuraciones instance = new Configuraciones();

    private XMLConfiguration config;

    /**
     * Plain HashMap shared by every caller of the single instance, used only inside the
     * synchronized getString.
     */
    private HashMap<String,Object> cache = new HashMap<String,Object>();

    /**
     * metodo que retorna un objeto de tipo entero
     * @param path
     * @return
     */
    public int getInt(String path) {
		// -1 is returned when the file failed to load, which cannot be told apart from a stored
		// -1.
		if (config != null)
			return config.getInt(path);

	    return -1;
    }

    /**
     * metodo que retorna un objeto de tipo String
     * @param path
     * @return
     */
    public synchronized String getString(String path) {
    	// Only non-null strings are cached, so a missing key is looked up in the XML again on
    	// every call.
    	String value = (String) cache.get(path);

    	if (value == null) {
    	    if (config != null) {
    		value = config.getString(path);
    		// deja en el cache
    		if (value != null) {
    		    cache.put(path, value);
    		}
    	    }
    	    else
    		value = null;
    	}

    	return value;
    }

    /**
     * metodo que obtienen una lista de objetos
     * @param path
     * @return
     */
    public List getList(String path) {
    	// Callers must handle null when the file could not be loaded.
    	if (config != null)
    	    return config.getList(path);
    	else
    	    return null;
    }

    /**
     * metodo que intenta leer el archivo Configuraciones.xml que se encuentra dentro de las dependencias y poder usarlo en generar
     */
    private Configuraciones() {
    	super();

    	try {
    	    // The path is relative to the classpath root, so the file must be packaged under
    	    // /config.
    	    URL file = this.getClass().getResource("/config/Configuraciones.xml");
    	    System.err.println(file);
    	    // A missing resource or a parse failure leaves config null, and every getter then
    	    // falls back to -1 or null instead of throwing.
    	    config = new XMLConfiguration(file);
    	}
    	catch (ConfigurationException e) {
    	    e.printStackTrace(System.err);
    	    config = null;
    	}
    }

    /**
     * metodos para obtener una sola instancia de Configuracion (un solo uso)
     * @return
     */
    public static Configuraciones getInstance() {
    	return instance;
    }



}
