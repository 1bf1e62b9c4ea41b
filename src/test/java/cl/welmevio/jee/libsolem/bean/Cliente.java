package cl.welmevio.jee.libsolem.bean;

import org.apache.commons.fileupload.FileItem;

/**
 * Bean de formulario de un llamante, en el paquete que nombra config/Configuraciones.xml.
 */
public class Cliente {

	private String nombre;
	/**
	 * Primitive int: the form text is converted, so cliente.edad=30 gives 30.
	 */
	private int edad;
	/**
	 * Set only from a multipart post carrying a cliente.archivo part.
	 */
	private FileItem archivo;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getEdad() {
		return edad;
	}

	public void setEdad(int edad) {
		this.edad = edad;
	}

	public FileItem getArchivo() {
		return archivo;
	}

	public void setArchivo(FileItem archivo) {
		this.archivo = archivo;
	}
}
