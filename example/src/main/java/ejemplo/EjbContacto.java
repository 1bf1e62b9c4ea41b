package ejemplo;

import cl.welmevio.jee.libsolem.ejb.EjbBase;
import cl.welmevio.jee.libsolem.exception.ErrorSPException;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Guarda el contacto con el procedimiento guarda_contacto de ejemplo.sql.
 */
public class EjbContacto extends EjbBase {

	/**
	 * Un fallo de SQL sale, como en EjbBase.creaLlamadaSP, como ErrorSPException de familia 3.
	 */
	public int guarda(Contacto contacto) throws ErrorSPException {
		try {
			dbConeccion = welmevioDataSource.getConnection();
			try {
				iniciaParametros("guarda");
				creaParametroIn(Types.VARCHAR, contacto.getNombre());
				// Only the file name is stored, never its contents; with no file the parameter is
				// SQL NULL.
				creaParametroIn(Types.VARCHAR, contacto.getArchivo() == null ? null : contacto.getArchivo().getName());
				creaParametroOut("id", Types.INTEGER);
				CallableStatement cStmt = creaLlamadaSP("guarda_contacto", "SP");
				cStmt.execute();
				// The unboxing throws NullPointerException if the procedure leaves id NULL.
				int id = (Integer) getParametro(cStmt, "id");
				terminaParametros("guarda");
				return id;
			} finally {
				// Runs even when the call throws, so the connection is released on every path;
				// terminaParametros is then skipped.
				dbConeccion.close();
			}
		} catch (SQLException e) {
			throw new ErrorSPException(3L, e.getErrorCode(), e.getMessage());
		}
	}
}
