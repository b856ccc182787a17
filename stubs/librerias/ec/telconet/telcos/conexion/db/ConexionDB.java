/*
 * Stand-in de la libreria de conexiones del fabricante, que no se puede obtener: abre por JDBC
 * una conexion por cada schema de la lista, con url, usuario y clave de un archivo de parametros.
 */
package ec.telconet.telcos.conexion.db;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class ConexionDB 
{
    /** Archivo de parametros que se lee cuando no se indica otro. */
    public static final String PARAMETROS_DEFECTO = "conexion.properties";
    
    private HashMap<String, Connection> conexiones = new HashMap<String, Connection>();
    
    /**
     * El archivo de parametros da url, usuario y clave; {host} en la url se cambia por el host
     * dado. Cada conexion queda en el schema DB_ del nombre, por ejemplo DB_COMERCIAL.
     */
    public ConexionDB(ArrayList schemas, String host, String parametersLocal) throws Exception
    {
        Properties parametros = new Properties();
        try(FileInputStream archivo = new FileInputStream(parametersLocal != null ? parametersLocal : PARAMETROS_DEFECTO))
        {
            parametros.load(archivo);
        }
        String url = parametros.getProperty("url").replace("{host}", host);
        for(int i = 0; i < schemas.size(); i++)
        {
            String schema = schemas.get(i).toString();
            Connection conexion = DriverManager.getConnection(url, parametros.getProperty("usuario"), parametros.getProperty("clave"));
            conexion.setSchema("DB_" + schema.toUpperCase());
            conexiones.put(schema, conexion);
        }
    }
    
    public Connection getConexion(String schema)
    {
        return conexiones.get(schema);
    }
}
