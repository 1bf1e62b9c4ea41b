/*
 * Builds JavaBeans from HTTP form fields named "prefix.property". For each new prefix a class name
 * is made by upper-casing the prefix's first letter and dropping any "[...]" suffix, looked up in
 * the package configured as "servlet.map.bean.package", and instantiated through its no-argument
 * constructor; the obtieneObjDeseados methods then group values by prefix and hand them to
 * BeanUtils.populate. procesaForm is the entry point: multipart requests are parsed with
 * commons-fileupload and go through recuperaBeans(Map), others through
 * recuperaBeans(HttpServletRequest). Fields without a dot stay in the result map under their own
 * name beside the beans.
 */
package cl.welmevio.jee.libsolem.web;

import cl.welmevio.jee.libsolem.util.Configuraciones;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConstructorUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;

public class ServletBase extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private Logger log = Logger.getLogger(ServletBase.class);
	String contextRoot = null;

	/**
	 * Forwarding needs a response that is not yet committed, otherwise the container throws
	 * IllegalStateException.
	 */
	public void despacha(HttpServletRequest request, HttpServletResponse response, String destino) throws ServletException, IOException {

		RequestDispatcher despachador = null;
		despachador = request.getRequestDispatcher(destino);
		despachador.forward(request, response);
	}

	/**
	 * Keeps only dotted names and, for a repeated name, only its first value;
	 * "cliente.nombre=Ana&cliente.nombre=Luis" yields {cliente.nombre=Ana}.
	 */
	public Map<String, String> mapear(HttpServletRequest request) {
		Map<String, String> mapa = new HashMap<String, String>();
		Enumeration<String> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();
			if (paramName.contains(".")) {
				String[] paramValues = request.getParameterValues(paramName);
				mapa.put(paramName, paramValues[0]);
			}
		}
		return mapa;
	}

	/**
	 * mapaObj supplies the beans to fill, keyed by prefix; unlike the private overloads, this one
	 * builds its own value maps and reads the request through mapear.
	 */
	public void obtieneObjDeseados(HttpServletRequest request, Map<String, Object> mapaObj) throws IllegalAccessException,
			InvocationTargetException {
		Map<String, String> mapa = mapear(request);
		String atributo = null;
		Map<String, HashMap<String, Object>> mapaHash = new HashMap<String, HashMap<String, Object>>();
		// ponemos los bean dentro del Hash
		Set<String> llaves = mapaObj.keySet();
		for (Iterator<String> iterator = llaves.iterator(); iterator.hasNext();) {
			mapaHash.put(iterator.next(), new HashMap<String, Object>());
		}
		for (Map.Entry<String, String> entry : mapa.entrySet()) {
			// Splits on a literal dot: "cliente.nombre" gives ["cliente","nombre"], and for
			// "a.b.c" only "b" is used as the property.
			String[] bean = entry.getKey().split("\\.");
			atributo = bean[1];
			// obtengo el objeto a poblar
			for (String p : mapaObj.keySet()) {
				// Prefixes match case-insensitively, so "Cliente.nombre" fills the bean stored
				// under "cliente".
				if (p.equalsIgnoreCase(bean[0])) {
					mapaHash.get(p).put(atributo, entry.getValue());
				}
			}
			bean = null;
			atributo = null;
			// Every bean is repopulated after each entry with its map so far, so after the last
			// entry each bean holds all of its values.
			for (String p : mapaObj.keySet()) {
				Object m = mapaObj.get(p);
				BeanUtils.populate(m, mapaHash.get(p));
			}
			mapa = null;
		}
	}

	/**
	 * The returned map mixes beans keyed by prefix with the plain String value of every undotted
	 * parameter.
	 */
	protected Map<String, Object> recuperaBeans(HttpServletRequest req) throws IllegalAccessException, InvocationTargetException {

		Map<String, Object> res = new HashMap<String, Object>();
		Map<String, HashMap<String, Object>> mapaHash = new HashMap<String, HashMap<String, Object>>();
		Map<String, Object> mapa = new HashMap<String, Object>();
		
		log.info("ServletBase -> Generando Beans de Form no multipart");

		Enumeration<String> paramNames = req.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();
			log.info("paramName " + paramName);
			String key = "";
			String sClass = "";
			if (paramName.contains(".")) {
				// getParameter returns the first value of a repeated name.
				mapa.put(paramName, req.getParameter(paramName));
				key = paramName.substring(0,paramName.indexOf("."));
				// One bean per prefix: later fields with the same prefix only add values to its
				// map.
				if (!res.containsKey(key)) {
					if(key.contains("[")){
						// "items[0]" becomes class name "Items" and "cliente" becomes "Cliente"; a
						// name starting with a dot leaves an empty prefix, and substring(0,1) then
						// throws StringIndexOutOfBoundsException, which is not caught here.
						sClass = key.substring(0,1).toUpperCase() + key.substring(1,key.indexOf("["));
					}else{
						sClass = key.substring(0,1).toUpperCase() + key.substring(1,key.length());
					}
					try {
						String sAbsClass = Configuraciones.getInstance().getString("servlet.map.bean.package") + "." + sClass;
						// The class needs an accessible no-argument constructor.
						Object oAux = ConstructorUtils.invokeConstructor(ClassUtils.getClass(sAbsClass), new Object[0]);
						res.put(key, oAux);
						// Seeding mapaHash with the same key lets obtieneObjDeseados fetch the
						// value map without a null check.
						mapaHash.put(key, new HashMap<String, Object>());
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} 
				}
			}else{
				res.put(paramName,req.getParameter(paramName));
			}
		}
		// Passes the dotted names with their values and the empty per-bean maps seeded above.
		obtieneObjDeseados(req, res, mapa, mapaHash);
		return res;
	}
	
	/**
	 * Expects dotted field names whose values are Strings or FileItem objects from procesaForm;
	 * undotted keys are skipped here because procesaForm adds them afterwards.
	 */
	protected Map<String, Object> recuperaBeans(Map<String,Object> mapa) throws IllegalAccessException, InvocationTargetException {

		log.info("ServletBase -> Generando Beans de Form Multipart");
		Map<String, Object> res = new HashMap<String, Object>();
		Map<String, HashMap<String, Object>> mapaHash = new HashMap<String, HashMap<String, Object>>();
		
		for (Map.Entry<String, Object> mapSO : mapa.entrySet()) {
			log.info(mapSO.getKey() + " xxxxx---> " + mapSO.getValue());
			String paramName = mapSO.getKey();
			String key = "";
			String sClass = "";
			if (paramName.contains(".")) {
				// Writes the same value back under an existing key, which is not a structural
				// change to the HashMap and so does not break the iteration.
				mapa.put(paramName, mapSO.getValue());
				key = paramName.substring(0,paramName.indexOf("."));
				if (!res.containsKey(key)) {
					if(key.contains("[")){
						sClass = key.substring(0,1).toUpperCase() + key.substring(1,key.indexOf("["));
					}else{
						sClass = key.substring(0,1).toUpperCase() + key.substring(1,key.length());
					}
					try {
						String sAbsClass = Configuraciones.getInstance().getString("servlet.map.bean.package") + "." + sClass;
						Object oAux = ConstructorUtils.invokeConstructor(ClassUtils.getClass(sAbsClass), new Object[0]);
						res.put(key, oAux);
						mapaHash.put(key, new HashMap<String, Object>());
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} 
				}
			}
		}
		obtieneObjDeseados(res, mapa, mapaHash);
		return res;
	}

	/**
	 * Same grouping as the public overload, but uses the value maps seeded by recuperaBeans, so
	 * only prefixes whose bean was created receive values.
	 */
	private void obtieneObjDeseados(HttpServletRequest request, Map<String, Object> mapaObj,
			             Map<String, Object> mapa, Map<String, HashMap<String, Object>> mapaHash) throws IllegalAccessException,
			InvocationTargetException {
		
		log.info("ServletBase -> en obtieneObjDeseados");
		
		String atributo = null;
		for (Map.Entry<String, Object> entry : mapa.entrySet()) {
			String[] bean = entry.getKey().split("\\.");
			atributo = bean[1];
			// obtengo el objeto a poblar
			for (String p : mapaObj.keySet()) {
				if (p.equalsIgnoreCase(bean[0])) {
					mapaHash.get(p).put(atributo, entry.getValue());
						log.info("Bean -> "+ p + " atributo -> " + atributo + " valor -> " + entry.getValue());
				}
			}
			bean = null;
			atributo = null;
			// Entries of mapaObj that are plain Strings have no value map, and BeanUtils.populate
			// returns without doing anything when the map is null.
			for (String p : mapaObj.keySet()) {
				Object m = mapaObj.get(p);
				BeanUtils.populate(m, mapaHash.get(p));
			}
			mapa = null;
		}
	}
	
	/**
	 * Variant for multipart data: values are handed to BeanUtils as they are, String or FileItem.
	 */
	private void obtieneObjDeseados(Map<String, Object> mapaObj, Map<String, Object> mapa, Map<String, HashMap<String,Object>> mapaHash) throws IllegalAccessException, InvocationTargetException{
		
		log.info("ServletBase -> en obtieneObjDeseados");
		
		String atributo = null;
		for (Map.Entry<String, Object> entry : mapa.entrySet()) {
			log.info(entry.getKey() + ": " + entry.getValue());
			String[] bean = entry.getKey().split("\\.");
			atributo = bean[1];
			// obtengo el objeto a poblar
			for (String p : mapaObj.keySet()) {
				if (p.equalsIgnoreCase(bean[0])) {
					mapaHash.get(p).put(atributo, entry.getValue());
						log.info("Bean -> "+ p + " atributo -> " + atributo + " valor -> " + entry.getValue());
				}
			}
			bean = null;
			atributo = null;
			for (String p : mapaObj.keySet()) {
				Object m = mapaObj.get(p);
				BeanUtils.populate(m, mapaHash.get(p));
			}
			mapa = null;
		}
	}
	
	/**
	 * Always returns a map, left empty when parsing or bean building throws; beans are keyed by
	 * prefix, undotted fields by name, and file fields hold FileItem objects.
	 */
	public Map<String, Object> procesaForm(HttpServletRequest req){
	
		Map<String, Object> res = new HashMap<String, Object>();
		Map<String, Object> resTmp = new HashMap<String, Object>();
		Map<String, HashMap<String, Object>> mapaHash = new HashMap<String, HashMap<String, Object>>();
		Map<String, Object> mapa = new HashMap<String, Object>();
		
		// True only for POST requests whose content type starts with "multipart/".
		boolean isMultipart = ServletFileUpload.isMultipartContent(req);
		String key = "";
		String sClass = ""; 
		String name = "";
		String fileName = "";
		String fieldName = "";
		String value = "";
		if (isMultipart) 
		{	log.info("formulario multipart?: " + isMultipart);		
			// The default DiskFileItemFactory keeps small items in memory and writes larger ones
			// to temporary files.
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			
			try 
			{
				List<FileItem> items = upload.parseRequest(req);
				Iterator<FileItem> iter = items.iterator();
				while (iter.hasNext()) 
				{
					FileItem item = iter.next();

					if (item.isFormField()) 
					{
						name = item.getFieldName();
						value = item.getString();
						// Dotted fields go to mapa for bean building; others are kept in resTmp to
						// be added to the result unchanged.
						if(name.contains("."))
						{	
							log.info("item FormField name: " + name+" ===> "+value);
							mapa.put(name, item.getString());
						}
						else
						{
							log.info("item FormField name directo al mapa: "+ name+" ===> "+value);
							resTmp.put(name, value);
						}
					}
					else
					{
						fileName = item.getName();
						fieldName = item.getFieldName();
						if(fieldName.contains("."))
						{	
							log.info("item fieldName name: " + fieldName);
							// File parts are stored as the FileItem itself, not its content, so
							// callers read the upload through it.
							mapa.put(fieldName, item);
						}
						else
						{
							log.info("item fieldName name directo al mapa: "+ fieldName);
							resTmp.put(fieldName, item);
						}
						
					}
				}
				
				//una vez terminado el parceo del formulario 
				//se llama al método que arma los bean
				
				try {
						log.info("Envio a recuperar Beans");
						res = this.recuperaBeans(mapa);
						// resTmp entries are added after the beans, so an undotted field sharing a
						// bean's prefix replaces that bean in the result.
						for (Map.Entry<String, Object> entry : resTmp.entrySet()) {
							log.info("Agrego " + entry.getKey() + " : " + entry.getValue() +" al HashMap Final" );
							res.put(entry.getKey(), entry.getValue());
						}
					} 
					catch (IllegalAccessException e) 
					{
						e.printStackTrace();
					}
					catch (InvocationTargetException e) 
					{
						e.printStackTrace();
					}
				}catch (FileUploadException e) 
				{
					e.printStackTrace();
				}
			}
		else{
			log.info("es multipart?: " +isMultipart);
			log.info("Se procesa el formulario como siempre");
			try {
				res = recuperaBeans(req);
			} catch (IllegalAccessException e) {
				log.error(e);
			} catch (InvocationTargetException e) {
				log.error(e);
			}
		}
		
		return res;
	}
	
	private void processFormField(FileItem item) {
		String name = item.getFieldName();
		String value = item.getString();
		
		if(name.contains(".")){	
			log.info("item FormField name: " + name);
			log.info("item FormField value: " + value);
		}
		else{
			log.info("item FormField name directo al mapa: " + name);
			log.info("item FormField value directo al mapa: " + value);
		}
	}
	
	private void processUploadedFile(FileItem item) {
		String fileName = item.getName();
		String fieldName = item.getFieldName();
		if(fieldName.contains(".")){	
			log.info("item fieldName name: " + fieldName);
		}
		else{
			log.info("item fieldName name directo al mapa: " + fieldName);
		}
		
	}

	/**
	 * Reads the "version" entry from Configuraciones and logs it on every call.
	 */
	public String getVersionApp(){
		String version = Configuraciones.getInstance().getString("version");
		log.info("Application Version: " + version);
		return version;
	}
}
