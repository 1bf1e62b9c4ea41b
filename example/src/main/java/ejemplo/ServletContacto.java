/*
 * Handles a posted contact form: procesaForm turns the request into a map whose "contacto" entry
 * is the filled bean, EjbContacto stores it, and either the new id or an error message goes into
 * request attributes before forwarding to contacto.jsp.
 */
package ejemplo;

import cl.welmevio.jee.libsolem.exception.ErrorSPException;
import cl.welmevio.jee.libsolem.util.Configuraciones;
import cl.welmevio.jee.libsolem.util.Errores;
import cl.welmevio.jee.libsolem.web.ServletBase;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Recibe el formulario (url-encoded o multipart), guarda el contacto y muestra contacto.jsp.
 */
@WebServlet("/contacto")
public class ServletContacto extends ServletBase {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Map<String, Object> form = procesaForm(req);
		Contacto contacto = (Contacto) form.get("contacto");
		req.setAttribute("contacto", contacto);
		req.setAttribute("version", getVersionApp());
		EjbContacto ejb = new EjbContacto();
		try {
			// A new data source is built on each request from the jdbc.url setting; its
			// constructor's SQLException becomes a ServletException below.
			ejb.setWelmevioDataSource(new MariaDbDataSource(Configuraciones.getInstance().getString("jdbc.url")));
			req.setAttribute("id", ejb.guarda(contacto));
		} catch (ErrorSPException e) {
			// A store failure still renders the page: the error's family number, as a string key,
			// selects the message shown instead of an id.
			req.setAttribute("error", Errores.getInstance().getMsgFamilia("" + e.getNumFamiliaError()));
		} catch (SQLException e) {
			throw new ServletException(e);
		}
		despacha(req, resp, "/contacto.jsp");
	}
}
