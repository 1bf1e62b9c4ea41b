package cl.welmevio.jee.libsolem.bean;

import java.io.Serializable;

/**
 * Sesion del usuario que ErrorSPException guarda y devuelve junto al error.
 */
public class Sesion implements Serializable {

	/**
	 * Serializable so it can travel inside the exception that holds it.
	 */
	private static final long serialVersionUID = 1L;

}
