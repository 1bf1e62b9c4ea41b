/*
 * Exercises ServletBase in an embedded Jetty server on a free local port. One test servlet is
 * mapped to three paths and chooses its behaviour by servlet path, saving what procesaForm or
 * obtieneObjDeseados produced in a static field that each test reads after its HTTP POST returns.
 * A second servlet receives forwards from despacha and echoes a request attribute with the
 * application version.
 */
package cl.welmevio.jee.libsolem.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cl.welmevio.jee.libsolem.bean.Cliente;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Servlets que extienden ServletBase, en un Jetty embebido, con posts reales por HTTP.
 */
public class ServletBaseTest {

	private static Server server;
	private static String base;
	/**
	 * Written on the server's request thread and read on the JUnit thread; volatile makes the map
	 * visible there once the response has arrived.
	 */
	private static volatile Map<String, Object> resultado;

	public static class ServletPrueba extends ServletBase {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			// procesaForm creates the beans itself from the configured bean package, so a new
			// Cliente appears under "cliente".
			if (req.getServletPath().equals("/form")) {
				resultado = procesaForm(req);
			} else if (req.getServletPath().equals("/obj")) {
				// obtieneObjDeseados only fills beans the caller supplies; plain parameters such
				// as accion add no entry, as the size-1 assertion checks.
				Map<String, Object> beans = new HashMap<String, Object>();
				beans.put("cliente", new Cliente());
				try {
					obtieneObjDeseados(req, beans);
				} catch (ReflectiveOperationException e) {
					throw new ServletException(e);
				}
				resultado = beans;
			} else {
				req.setAttribute("dato", req.getParameter("dato"));
				despacha(req, resp, "/destino");
			}
		}
	}

	public static class Destino extends ServletBase {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(req.getAttribute("dato") + " " + getVersionApp());
		}
	}

	@BeforeClass
	public static void inicia() throws Exception {
		// Port 0 lets the system choose a free port, read back after start to build the base URL.
		server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.addServlet(ServletPrueba.class, "/form");
		contexto.addServlet(ServletPrueba.class, "/obj");
		contexto.addServlet(ServletPrueba.class, "/despacha");
		contexto.addServlet(Destino.class, "/destino");
		server.setHandler(contexto);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void termina() throws Exception {
		server.stop();
	}

	private static String post(String ruta, String tipo, String cuerpo) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(base + ruta).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", tipo);
		// Asking for the response code completes the request; requiring 200 makes a servlet
		// exception fail the test.
		con.getOutputStream().write(cuerpo.getBytes("UTF-8"));
		assertEquals(200, con.getResponseCode());
		InputStream in = con.getInputStream();
		// The \A delimiter makes next() return the whole body as one token; an empty body gives
		// "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	private static String postForm(String ruta, String cuerpo) throws IOException {
		return post(ruta, "application/x-www-form-urlencoded", cuerpo);
	}

	/**
	 * Builds one part for boundary "limite"; a non-null file name adds a filename and text/plain
	 * type, making the part a file item.
	 */
	private static String parte(String nombre, String archivo, String valor) {
		return "--limite\r\nContent-Disposition: form-data; name=\"" + nombre + "\""
				+ (archivo == null ? "" : "; filename=\"" + archivo + "\"\r\nContent-Type: text/plain")
				+ "\r\n\r\n" + valor + "\r\n";
	}

	@Test
	public void procesaFormLlenaElBeanDelPaqueteConfigurado() throws Exception {
		// Dotted names fill the bean, with "30" converted to the int edad; an undotted name stays
		// a string entry, and a prefix with no bean class adds nothing.
		postForm("/form", "cliente.nombre=Ana&cliente.edad=30&accion=guardar&inexistente.campo=x");
		Cliente cliente = (Cliente) resultado.get("cliente");
		assertEquals("Ana", cliente.getNombre());
		assertEquals(30, cliente.getEdad());
		assertEquals("guardar", resultado.get("accion"));
		assertFalse(resultado.containsKey("inexistente"));
	}

	@Test
	public void procesaFormMultipartLlenaElBeanYDejaLosArchivos() throws Exception {
		post("/form", "multipart/form-data; boundary=limite", parte("cliente.nombre", null, "Ana")
				+ parte("cliente.archivo", "a.txt", "hola") + parte("accion", null, "subir")
				+ parte("adjunto", "b.txt", "chao") + "--limite--\r\n");
		Cliente cliente = (Cliente) resultado.get("cliente");
		assertEquals("Ana", cliente.getNombre());
		assertEquals("hola", cliente.getArchivo().getString());
		assertEquals("subir", resultado.get("accion"));
		// A file part without a bean prefix stays in the map as its FileItem.
		assertEquals("chao", ((FileItem) resultado.get("adjunto")).getString());
	}

	@Test
	public void obtieneObjDeseadosLlenaLosBeansDelLlamante() throws Exception {
		postForm("/obj", "cliente.nombre=Ana&cliente.edad=30&accion=guardar&otro.campo=x");
		Cliente cliente = (Cliente) resultado.get("cliente");
		assertEquals("Ana", cliente.getNombre());
		assertEquals(30, cliente.getEdad());
		assertEquals(1, resultado.size());
	}

	@Test
	public void despachaReenviaConLosAtributos() throws Exception {
		// The forwarded request keeps the attribute set before despacha, and Destino appends the
		// configured version 1.0.
		assertEquals("hola 1.0", postForm("/despacha", "dato=hola"));
	}
}
