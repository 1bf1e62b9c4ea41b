/*
 * Checks the shared utilities: the Configuraciones and Errores singletons return configured values
 * and null for unknown keys, and a token from encriptaKSI yields back both the value and the IP,
 * with null for a string that is not a token.
 */
package cl.welmevio.jee.libsolem.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilTest {

	@Test
	public void configuracionesLeeElArchivoDelJar() {
		Configuraciones config = Configuraciones.getInstance();
		assertEquals("1.0", config.getString("version"));
		assertEquals("cl.welmevio.jee.libsolem.bean", config.getString("servlet.map.bean.package"));
		assertNull(config.getString("no.existe"));
	}

	@Test
	public void erroresDaElMensajeDeLaFamilia() {
		assertEquals("Error al ejecutar el procedimiento almacenado en la base de datos",
				Errores.getInstance().getMsgFamilia("3"));
		assertNull(Errores.getInstance().getMsgFamilia("99"));
	}

	@Test
	public void seguridadDevuelveKsiEIpDelToken() {
		Seguridad seguridad = new Seguridad();
		String token = seguridad.encriptaKSI("ksi123", "127.0.0.1");
		assertEquals("ksi123", seguridad.desencriptaKSI(token));
		assertEquals("127.0.0.1", seguridad.desencriptaIp(token));
		assertNull(seguridad.desencriptaKSI("no es un token"));
	}
}
