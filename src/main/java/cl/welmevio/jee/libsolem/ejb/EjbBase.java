package cl.welmevio.jee.libsolem.ejb;

import cl.welmevio.jee.libsolem.exception.ErrorSPException;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class EjbBase {
    private Logger log = Logger.getLogger(EjbBase.class);
  
	protected Map<String, Object> moDataOut = null;
    public final String sTabVisual = "    ";  
    protected Map<String, Map<String, Object>> mpParametrosSP = null; //Contiene los parametros a utilizar con el sp
	protected DataSource welmevioDataSource;
	public DataSource getWelmevioDataSource() {
		return welmevioDataSource;
	}

	public void setWelmevioDataSource(DataSource welmevioDataSource) {
		this.welmevioDataSource = welmevioDataSource;
	}

	protected Connection dbConeccion;

    /**
     * Este método inicializa los mapas de datos de salida y de
     * parametros del sp.
     * 
     * @param metodo nombre del método llamante, se registra en el log
     */
    public void iniciaParametros(String metodo) {    	
    	log.info("EjbBase->iniciaParametros en " + metodo);
        // This must run before any parameter is created, since the parameter map starts as null.
        this.moDataOut = new HashMap();  
        this.mpParametrosSP = new HashMap();
    }   

    public void terminaParametros(String metodo) {    	
    	log.info("EjbBase->terminaParametros en " + metodo);
        // Only the parameter map is cleared. The output data map keeps its contents until
        // iniciaParametros replaces it.
        this.mpParametrosSP.clear();  
    }   
    

    /**
     * Prepara la llamada al sp con los parametros registrados.
     * 
     * @exception ErrorSPException si falla la preparación de la llamada
     */
    /* sTipoSP:
            "SP" o "TX": se usa el nombre tal cual.
            Otro tipo: se agrega "." y el nombre sin sus 4 primeros caracteres.
    */   
    public CallableStatement creaLlamadaSP(String sNombreSP, String sTipoSP) throws ErrorSPException {         
        CallableStatement cStmt = null;
        try {                        
            // The placeholder count is the size of the whole parameter map, so every registered
            // parameter, input or output, gets one "?" in the call text.
            cStmt = this.dbConeccion.prepareCall(this.creaLlamadaSP(this.mpParametrosSP.size(), sNombreSP, sTipoSP));
            // Parameters are bound right after preparing, so the returned statement only needs
            // execution. Output values are read later through getParametro.
            this.putParametros(cStmt);
            return(cStmt);
        }
        catch(SQLException e) {
        	// Any SQLException is logged and rethrown as ErrorSPException with code 3, keeping the
        	// driver's error code and message. A statement already prepared is closed first.
        	log.error(e);
        	this.cierraLlamadaSP(cStmt);
        	throw new ErrorSPException(3L, e.getErrorCode(), e.getMessage());                        
        }               
        catch(RuntimeException e) {
        	// A value whose Java type does not match its SQL type fails while binding.
        	this.cierraLlamadaSP(cStmt);
        	throw e;
        }
    }      

    private void cierraLlamadaSP(CallableStatement cStmt) {
        if(cStmt != null) {
            try {
                cStmt.close();
            } catch(SQLException e) {
                log.error(e);
            }
        }
    }      
    
    /**
     * Builds the JDBC escape call text. For example, 3 parameters, name "ABCDTEST" and type "PK"
     * give "{call ABCDTEST.TEST(?,?,?)}", while type "SP" gives "{call ABCDTEST(?,?,?)}". With 0
     * parameters the text ends in "()". For any type other than "SP" or "TX", the name must have
     * at least 4 characters, or substring throws.
     */
    public String creaLlamadaSP(int iCantParametros, String sNombreSP, String sTipoSP) {     
        String sCall = "";
        String sSPParameters = ""; //?,?,?,?,?
        
        for(int i = 1; i <= iCantParametros; i++) {            
            sSPParameters = sSPParameters + ((i < iCantParametros) ? "?," : "?");
        }

        sCall = "{call ";
        sCall = sCall + ((sTipoSP.equals("SP") || sTipoSP.equals("TX")) ? sNombreSP : 
                            sNombreSP + "." + (sNombreSP.substring(4)));        
        sCall = sCall + "(" + sSPParameters + ")}";
   
        return(sCall);
    }
    
    /**
     * Este método registra un parámetro de entrada con los 
     * valores enviados a través de los atributos del método,
     * usando como nombre la cantidad de parametros ya registrados.
     *   
     * @param eTpoPar Tipo de parámetro.
     * @param oValor Valor del parametro. 
     * 
     */    
    public void creaParametroIn(int eTpoPar, Object oValor) {
    	// The name is the current count as text ("0", "1", ...), so each unnamed input gets a
    	// distinct key that follows registration order.
    	this.creaParametro("" + this.mpParametrosSP.size(), "i", eTpoPar, oValor);
    }
    
    public void creaParametroIn(String sNombre, int eTpoPar, Object oValor) {
    	this.creaParametro(sNombre, "i", eTpoPar, oValor);
    }
    
    public void creaParametroOut(String sNombre, int eTpoPar, Object oValor) {
    	this.creaParametro(sNombre, "o", eTpoPar, oValor);
    }
      
    public void creaParametroOut(String sNombre, int eTpoPar) {
    	this.creaParametro(sNombre, "o", eTpoPar, null);
    }    

    public void creaParametro(String sNombre, String sDireccion, int eTpoPar, Object oValor) {
        this.creaParametro(this.mpParametrosSP, sNombre, sDireccion, eTpoPar, oValor);
    }

    public void creaParametro(Map<String, Map<String, Object>> mpParametrosSP, String sNombre, String sDireccion, int eTpoPar, Object oValor) {

        //Declaraciones
        Map<String, Object> mpPar = null;    
        // Positions are 1-based and follow registration order. The first parameter registered is
        // bound to "?" number 1, whatever its name or direction.
        Integer iPosicion = mpParametrosSP.size() + 1;
                            
        mpPar = new HashMap();  
        mpPar.put("direccion", sDireccion); 
        mpPar.put("posicion", iPosicion);
        mpPar.put("tipo", eTpoPar);
        mpPar.put("valor", oValor);
        // Registering an existing name replaces its entry without changing the map size.
        mpParametrosSP.put(sNombre, mpPar);
    }
    
    public void creaParametro(String sNombre, String sDireccion, int eTpoPar) {
        this.creaParametro(sNombre, sDireccion, eTpoPar, null);
    }        
    
    
    /**
     * Este método asigna cada uno de los parametros al callableStatement
     * que se utilizará para realizar la llamada al sp.
     *
     * @exception SQLException
     */
    public void putParametros(CallableStatement cStmt) throws SQLException {
        this.putParametros(cStmt, this.mpParametrosSP);
    }


    public void putParametros(CallableStatement cStmt, Map<String, Map<String, Object>> mapaSPParametros) 
                                                                    throws SQLException {

         //Declaraciones
        Map<String, Integer> mapaParamIn = null; 
        Map<String, Integer> mapaParamOut = null; 
        Map<String, Object> mapaParamTmp = null; 
        ArrayList<String> mapKeys = null;
        ArrayList<Integer> mapValues = null;
        Iterator valORIterator = null;
        Iterator keyORIterator = null;       
        Object sKey = null;
        Object val = null;
        Integer iPosicion = null;

        mapaParamIn = new HashMap();
        mapaParamOut = new HashMap();

        // Keys are sorted as strings, so "10" comes before "2". This does not change the binding,
        // which is done by the stored position.
        mapKeys = new ArrayList(mapaSPParametros.keySet());
        Collections.sort(mapKeys);
        keyORIterator = mapKeys.iterator();

        while(keyORIterator.hasNext()) {
            sKey = keyORIterator.next();
            mapaParamTmp = mapaSPParametros.get(sKey);
            // Direction is compared case-insensitively. Entries whose direction is neither "i" nor
            // "o" are neither bound nor registered.
            if(mapaParamTmp.get("direccion").toString().toLowerCase().equals("i")) {
                mapaParamIn.put((String) sKey, (Integer) mapaParamTmp.get("posicion"));
            } else {
                if(mapaParamTmp.get("direccion").toString().toLowerCase().equals("o")) {
                    mapaParamOut.put((String) sKey, (Integer) mapaParamTmp.get("posicion"));
                }
            }
        }

        mapKeys = new ArrayList(mapaParamIn.keySet());
        mapValues = new ArrayList(mapaParamIn.values());
        // Inputs are bound in ascending position. Each position is matched back to its key by
        // comparing the stored positions as text.
        Collections.sort(mapValues); 
        Collections.sort(mapKeys);
        valORIterator = mapValues.iterator();

        while(valORIterator.hasNext()) {
            val = valORIterator.next();
            keyORIterator = mapKeys.iterator();

            while(keyORIterator.hasNext()) {
                sKey = keyORIterator.next();
                if(mapaParamIn.get(sKey).toString().equals(val.toString())) {
                    iPosicion = (Integer) val;
                    mapaParamTmp = mapaSPParametros.get(sKey);
                    
                    int eTpoPar = (int) mapaParamTmp.get("tipo"); 

                    // The Java type of the value must match the SQL type: Integer for INTEGER,
                    // Float for FLOAT, Double for DOUBLE, Long for NUMERIC and InputStream for
                    // BLOB. Any other SQL type goes through setObject. A null value is bound as
                    // SQL NULL of its type.
                    if(mapaParamTmp.get("valor") == null) {
                        cStmt.setNull(iPosicion.intValue(), eTpoPar);
                    } else switch(eTpoPar) {
                        case Types.INTEGER:         
                            cStmt.setInt(iPosicion.intValue(), ((Integer) mapaParamTmp.get("valor")).intValue());
                            break;
                        case Types.FLOAT:
    						cStmt.setFloat(iPosicion.intValue(), ((Float) mapaParamTmp.get("valor")).floatValue());
                            break;
                        case Types.DOUBLE:
    						cStmt.setDouble(iPosicion.intValue(), ((Double) mapaParamTmp.get("valor")).doubleValue());
                            break;
                        case Types.VARCHAR:
		    				cStmt.setString(iPosicion.intValue(), (String) mapaParamTmp.get("valor"));
                            break;
                        case Types.NUMERIC: 
                            cStmt.setLong(iPosicion.intValue(), ((Long) mapaParamTmp.get("valor")).longValue());
                            break;                          
                        case Types.BLOB:
    						 cStmt.setBlob(iPosicion.intValue(), (InputStream) mapaParamTmp.get("valor"));
                            break;
                        default:
                            cStmt.setObject(iPosicion.intValue(), mapaParamTmp.get("valor"));
                    }
                    // Solo el primer parametro con esta posicion
                    break;
                }
            }
        }

        mapKeys = new ArrayList(mapaParamOut.keySet());
        mapValues = new ArrayList(mapaParamOut.values());
        Collections.sort(mapValues); 
        Collections.sort(mapKeys);
        // Output parameters are registered in ascending position. Unlike inputs, every key holding
        // a matching position is registered, with no break.
        valORIterator = mapValues.iterator();

        while(valORIterator.hasNext()) {
            val = valORIterator.next();
            keyORIterator = mapKeys.iterator();

            while(keyORIterator.hasNext()) {
                sKey = keyORIterator.next();
                if(mapaParamOut.get(sKey).toString().equals(val.toString())) {
                    iPosicion = (Integer) val;
                    mapaParamTmp = mapaSPParametros.get(sKey);
                    int eTpoPar = (int) mapaParamTmp.get("tipo");     
                    // The registered SQL type is also the one getParametro later uses to choose
                    // the getter.
                    cStmt.registerOutParameter(iPosicion.intValue(), eTpoPar);
                }
            }
        }
    }
    
    public Object getParametro(CallableStatement cStmt, String sKeyParametro) throws SQLException {
        return(this.getParametro(cStmt, this.mpParametrosSP, sKeyParametro));
    }    


    public Object getParametro(CallableStatement cStmt, Map<String, Map<String, Object>> mapaSPParametros, String sKeyParametro) 
                                                                throws SQLException {
        //Declaraciones
        Map<String, Object> mapaParamTmp = null;
        Object oValor = null;
        
        // A null map falls back to the instance parameters. The key must be registered, or reading
        // "tipo" fails.
        mapaParamTmp = (mapaSPParametros != null ? mapaSPParametros : this.mpParametrosSP).get(sKeyParametro);
        int eTpoPar = (int) mapaParamTmp.get("tipo");     
        
        // Primitive getters return 0 for SQL NULL, as JDBC defines, and the result is boxed. Use a
        // type that goes through getObject when NULL must be told apart.
        switch(eTpoPar) {
            case Types.INTEGER:         
                oValor = cStmt.getInt(((Integer) mapaParamTmp.get("posicion")).intValue());
                break;
            case Types.FLOAT:
				oValor = cStmt.getFloat(((Integer) mapaParamTmp.get("posicion")).intValue());
                break;
            case Types.DOUBLE:
				oValor = cStmt.getDouble(((Integer) mapaParamTmp.get("posicion")).intValue());
                break;
            case Types.VARCHAR:
				oValor = cStmt.getString(((Integer) mapaParamTmp.get("posicion")).intValue());
                break;
            case Types.NUMERIC: 
                oValor = cStmt.getLong(((Integer) mapaParamTmp.get("posicion")).intValue());
                break;          
            default:
                oValor = cStmt.getObject(((Integer) mapaParamTmp.get("posicion")).intValue());
        }

        return(oValor);
    }
}
