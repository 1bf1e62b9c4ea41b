/*
 * Carries a contact's name and uploaded file item from the posted form to EjbContacto, which
 * stores the name and the file's name.
 */
package ejemplo;

import org.apache.commons.fileupload.FileItem;

/**
 * Bean del formulario: los campos contacto.nombre y contacto.archivo.
 */
public class Contacto {

	private String nombre;
	private FileItem archivo;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public FileItem getArchivo() {
		return archivo;
	}

	public void setArchivo(FileItem archivo) {
		this.archivo = archivo;
	}
}
