/*
 * A Serializable holder for an error message and a detail-indicator string, with plain getters and
 * setters; both fields start null.
 */
package cl.welmevio.jee.libsolem.exception;

import java.io.Serializable;

public class ErrorXml implements Serializable {
	
	private static final long serialVersionUID = -1670118489486292348L;

	private String msjError;
	
	private String indDetalleError;

	public String getIndDetalleError() {
		return indDetalleError;
	}

	public void setIndDetalleError(String string) {
		indDetalleError = string;
	}

	public String getMsjError() {
		return msjError;
	}

	public void setMsjError(String string) {
		msjError = string;
	}

}
