<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<p>Nombre: ${contacto.nombre}</p>
<p>Archivo: ${contacto.archivo.name}</p>
<p>${empty error ? 'Id: ' : 'Error: '}${empty error ? id : error}</p>
<p>Version: ${version}</p>
</body>
</html>
