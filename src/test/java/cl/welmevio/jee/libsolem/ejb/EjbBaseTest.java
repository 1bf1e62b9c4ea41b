/*
 * Tests EjbBase's stored-procedure helpers against a live MariaDB server whose URL can be
 * overridden with the libsolem.jdbc.url system property. Setup for the class recreates database
 * ABCDTEST with procedure TEST, and each test gets a fresh instance with an open connection that
 * is closed afterward. Tests call the helpers in the order EjbBase expects: iniciaParametros, IN
 * then OUT parameters, creaLlamadaSP, execute, getParametro, terminaParametros.
 */
package cl.welmevio.jee.libsolem.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cl.welmevio.jee.libsolem.exception.ErrorSPException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Procedimientos almacenados en un servidor MariaDB real (ver README).
 */
public class EjbBaseTest {

	private static final String URL = System.getProperty("libsolem.jdbc.url",
			"jdbc:mariadb://localhost:3306/?user=libsolem&password=libsolem");

	/**
	 * Opens the connection from the data source, as EjbContacto.guarda does before building a
	 * call.
	 */
	static class EjbPrueba extends EjbBase {
		void conecta() throws SQLException {
			dbConeccion = welmevioDataSource.getConnection();
		}
	}

	private EjbPrueba ejb;

	@BeforeClass
	public static void creaProcedimiento() throws SQLException {
		try (Connection con = new MariaDbDataSource(URL).getConnection(); Statement st = con.createStatement()) {
			// Dropping first lets every run start from the same procedure definition.
			st.execute("DROP DATABASE IF EXISTS ABCDTEST");
			st.execute("CREATE DATABASE ABCDTEST");
			// TEST returns a+1, 'hola ' plus b, c*2 and d/2, which the assertions check.
			st.execute("CREATE PROCEDURE ABCDTEST.TEST(IN a INT, IN b VARCHAR(20), IN c DECIMAL(12,0), IN d DOUBLE,"
					+ " OUT suma INT, OUT saludo VARCHAR(40), OUT doble DECIMAL(12,0), OUT mitad DOUBLE)"
					+ " BEGIN SET suma = a + 1; SET saludo = CONCAT('hola ', b); SET doble = c * 2; SET mitad = d / 2; END");
		}
	}

	@Before
	public void conecta() throws SQLException {
		ejb = new EjbPrueba();
		ejb.setWelmevioDataSource(new MariaDbDataSource(URL));
		ejb.conecta();
	}

	@After
	public void cierra() throws SQLException {
		ejb.dbConeccion.close();
	}

	@Test
	public void llamaAlProcedimientoConEntradasYSalidas() throws Exception {
		ejb.iniciaParametros("prueba");
		ejb.creaParametroIn(Types.INTEGER, 20);
		ejb.creaParametroIn(Types.VARCHAR, "Ana");
		ejb.creaParametroIn("monto", Types.NUMERIC, 21L);
		ejb.creaParametroIn("tasa", Types.DOUBLE, 1.5);
		ejb.creaParametroOut("suma", Types.INTEGER);
		ejb.creaParametroOut("saludo", Types.VARCHAR);
		ejb.creaParametroOut("doble", Types.NUMERIC);
		ejb.creaParametroOut("mitad", Types.DOUBLE);
		// As the final assertions show, "PK" targets ABCDTEST.TEST while "SP" calls the name as
		// given.
		CallableStatement cStmt = ejb.creaLlamadaSP("ABCDTEST", "PK");
		cStmt.execute();
		// 20+1 gives 21, "hola " plus "Ana" gives "hola Ana", 21*2 comes back as the Long 42 for
		// NUMERIC, and 1.5/2 as the Double 0.75.
		assertEquals(21, ejb.getParametro(cStmt, "suma"));
		assertEquals("hola Ana", ejb.getParametro(cStmt, "saludo"));
		assertEquals(42L, ejb.getParametro(cStmt, "doble"));
		assertEquals(0.75, ejb.getParametro(cStmt, "mitad"));
		ejb.terminaParametros("prueba");
		assertEquals("{call ABCDTEST(?,?)}", ejb.creaLlamadaSP(2, "ABCDTEST", "SP"));
		assertEquals("{call ABCDTEST.TEST(?,?)}", ejb.creaLlamadaSP(2, "ABCDTEST", "PK"));
	}

	@Test
	public void entradaNumericaNulaEsNullDeSql() throws Exception {
		ejb.iniciaParametros("prueba");
		// Null inputs of every type must reach the procedure as SQL NULL, so each arithmetic
		// output is NULL and comes back null.
		ejb.creaParametroIn(Types.INTEGER, null);
		ejb.creaParametroIn(Types.VARCHAR, null);
		ejb.creaParametroIn("monto", Types.NUMERIC, null);
		ejb.creaParametroIn("tasa", Types.DOUBLE, null);
		ejb.creaParametroOut("suma", Types.VARCHAR);
		ejb.creaParametroOut("saludo", Types.VARCHAR);
		ejb.creaParametroOut("doble", Types.VARCHAR);
		ejb.creaParametroOut("mitad", Types.VARCHAR);
		CallableStatement cStmt = ejb.creaLlamadaSP("ABCDTEST", "PK");
		cStmt.execute();
		assertNull(ejb.getParametro(cStmt, "suma"));
		assertNull(ejb.getParametro(cStmt, "doble"));
		assertNull(ejb.getParametro(cStmt, "mitad"));
	}

	@Test
	public void fallaSqlEsErrorDeFamilia3() throws Exception {
		// With the connection closed, prepareCall fails; the driver's own exception is kept to
		// compare with what EjbBase wraps.
		ejb.dbConeccion.close();
		SQLException delDriver = null;
		try {
			ejb.dbConeccion.prepareCall("{call ABCDTEST.TEST(?)}");
		} catch (SQLException e) {
			delDriver = e;
		}
		ejb.iniciaParametros("prueba");
		ejb.creaParametroIn(Types.INTEGER, 1);
		try {
			ejb.creaLlamadaSP("ABCDTEST", "PK");
			fail("se esperaba ErrorSPException");
		} catch (ErrorSPException e) {
			// creaLlamadaSP must report family 3 while keeping the driver's error code and message
			// unchanged.
			assertEquals(3, e.getNumFamiliaError());
			assertEquals(delDriver.getErrorCode(), e.getNumError());
			assertEquals(delDriver.getMessage(), e.getMessage());
		}
	}
}
