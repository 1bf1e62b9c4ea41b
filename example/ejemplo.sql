CREATE DATABASE IF NOT EXISTS ejemplo;
USE ejemplo;

CREATE TABLE IF NOT EXISTS contacto (
	id INT AUTO_INCREMENT PRIMARY KEY,
	nombre VARCHAR(100),
	archivo VARCHAR(255)
);

DELIMITER //
CREATE OR REPLACE PROCEDURE guarda_contacto(IN p_nombre VARCHAR(100), IN p_archivo VARCHAR(255), OUT p_id INT)
BEGIN
	INSERT INTO contacto (nombre, archivo) VALUES (p_nombre, p_archivo);
	SET p_id = LAST_INSERT_ID();
END //
DELIMITER ;
