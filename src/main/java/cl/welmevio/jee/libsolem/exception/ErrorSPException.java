/*
 * A checked exception that carries a numeric error family and error number, with the technical
 * message passed to Exception as getMessage(). It can also carry a user-facing message, or a
 * Sesion and a raw Collection of perfiles. Constructors take the two numbers as long, int or
 * String. Setters let the message, session and profiles be attached after the exception is built.
 */
package cl.welmevio.jee.libsolem.exception;

import cl.welmevio.jee.libsolem.bean.Sesion;

import java.util.Collection;

public class ErrorSPException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Every constructor sets this and numError, so both are always filled, and neither has a
	 * setter.
	 */
	long numFamiliaError;

	long numError;

	/**
	 * Kept apart from getMessage(); only the four-argument constructors or the setter fill it,
	 * otherwise it stays null.
	 */
	String msjErrorUsuario;
	
	private Sesion sesion = null;
	private Collection perfiles = null;
	
	public ErrorSPException(long numFamiliaError, long numError, String msjError, Sesion sesion, Collection perfiles) {
		super(msjError);
		this.numFamiliaError = numFamiliaError;
		this.numError = numError;
		this.sesion = sesion;
		this.perfiles = perfiles;
	}
	
	/**
	 * The int overload widens both values to long, so getters return the same numbers as the long
	 * form.
	 */
	public ErrorSPException(int numFamiliaError, int numError, String msjError, Sesion sesion, Collection perfiles) {
		super(msjError);
		this.numFamiliaError = numFamiliaError;
		this.numError = numError;
		this.sesion = sesion;
		this.perfiles = perfiles;
	}
	
	public ErrorSPException(long numFamiliaError, long numError, String msjError) {
		super(msjError);
		this.numFamiliaError = numFamiliaError;
		this.numError = numError;
	}
	
	/**
	 * Long.valueOf parses the text, so "12" gives 12; non-numeric or null text throws
	 * NumberFormatException inside the constructor.
	 */
	public ErrorSPException(String numFamiliaError, String numError, String msjError) {
		super(msjError);
		this.numFamiliaError = Long.valueOf(numFamiliaError);
		this.numError = Long.valueOf(numError);
	}

	public ErrorSPException(long numFamiliaError, long numError, String msjError,
	        String msjErrorUsuario) {
		super(msjError);
		this.numFamiliaError = numFamiliaError;
		this.numError = numError;
		this.msjErrorUsuario = msjErrorUsuario;
	}

	public ErrorSPException(int numFamiliaError, int numError, String msjError,
	        String msjErrorUsuario) {
		super(msjError);
		this.numFamiliaError = numFamiliaError;
		this.numError = numError;
		this.msjErrorUsuario = msjErrorUsuario;
	}

	/**
	 * Only numError is parsed here, so a bad string fails here as in the all-String form.
	 */
	public ErrorSPException(long numFamiliaError, String numError, String msjError,
	        String msjErrorUsuario) {
		super(msjError);
		this.numFamiliaError = numFamiliaError;
		this.numError = Long.valueOf(numError);
		this.msjErrorUsuario = msjErrorUsuario;
	}

	public ErrorSPException(int numFamiliaError, String numError, String msjError,
	        String msjErrorUsuario) {
		super(msjError);
		this.numFamiliaError = numFamiliaError;
		this.numError = Long.valueOf(numError);
		this.msjErrorUsuario = msjErrorUsuario;
	}

	public ErrorSPException(String numFamiliaError, String numError, String msjError,
	        String msjErrorUsuario) {
		super(msjError);
		this.numFamiliaError = Long.valueOf(numFamiliaError);
		this.numError = Long.valueOf(numError);
		this.msjErrorUsuario = msjErrorUsuario;
	}

	public long getNumError() {
		return numError;
	}

	public long getNumFamiliaError() {
		return numFamiliaError;
	}

	public String getMsjErrorUsuario() {
		return msjErrorUsuario;
	}

	public void setMsjErrorUsuario(String msjErrorUsuario) {
		this.msjErrorUsuario = msjErrorUsuario;
	}

	public Collection getPerfiles() {
		return perfiles;
	}

	public void setPerfiles(Collection perfiles) {
		this.perfiles = perfiles;
	}

	public Sesion getSesion() {
		return sesion;
	}

	public void setSesion(Sesion sesion) {
		this.sesion = sesion;
	}
}
