/*
 * Reactivates customer services in bulk, and separately audits device port state against service
 * state. main takes pipe-separated service ids and looks up each one's device data. It then sets
 * the owning points and their cut-off services to Activo, writing a history row per service,
 * starts a remote script over SSH with the same ids, and mails the reactivated logins.
 * revisarEstadoPuertos takes a device model, groups that model's services by device and submits
 * one ConexionDispositivoShow task per device to a pool; each task reads port state over Telnet or
 * SSH and appends CSV rows to the static serviciosReporte, which is then written to a file and
 * mailed. ConexionDispositivo1 is a task that enables the given ports for each device model and
 * sorts its service ids into the static serviciosActivados or serviciosNoActivados lists, which,
 * like the report list, must be set before any task runs, as main does first.
 */
package selsavex;

import CiscoSsh.CiscoSshRadio;
import CiscoSsh.CiscoSsh_2;

import Telnet.Telnet_2;

import ec.telconet.telcos.conexion.db.ConexionDB;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.json.simple.JSONObject;

/**
 * Every member is static, and the nested task classes are static too, so no SelsaVex instance is
 * needed; the batch steps and the worker threads share state only through the three static lists
 * below.
 */
public class SelsaVex 
{
    
    /**
     * Thread count handed to the ThreadPoolExec built in revisarEstadoPuertos, the only place this
     * class reads it; the number of tasks submitted equals the number of device groups found for
     * the model, which can be above or below this value.
     */
    public static final int MAX_THREAD = 300;
    
    /**
     * Shared by every worker thread as well as main; pool threads add to them at the same time, so
     * whoever sets them gives synchronized lists, as main does. main replaces serviciosActivados
     * with its own list, so worker additions land in whatever list is current at that moment.
     */
    public static List serviciosNoActivados;
    public static List serviciosActivados;
    
    /**
     * Each row is one CSV line in the order LOGIN,IP,PUERTO,ESTADO_ELEMENTO,ESTADO_SERVICIO; rows
     * for a device that could not be reached carry only the IP and "NO ENTRO". Worker threads
     * append to it concurrently, so it is set to a synchronized list, and row order across devices
     * is not fixed.
     */
    public static List serviciosReporte;
    
    /**
     * args 0 -> servicios separados por |
     * args 1 -> Usuario creacion
     * args 2 -> Ip creacion
     * 
     * @param args 
     */
    public static void main(String[] args) throws Exception
    {
        // The lists are created before any connection is opened because the worker tasks and
        // revisarEstadoPuertos add to these static fields without checking them; a field still
        // null when they run would throw NullPointerException.
        serviciosNoActivados  = Collections.synchronizedList(new ArrayList<String>());
        serviciosActivados  =  Collections.synchronizedList(new ArrayList<String>());
        
        // Nothing in this class clears the report list, so it lives for the whole process; main
        // itself only creates it and does not audit.
        serviciosReporte = Collections.synchronizedList(new ArrayList<String>());
        
        // Taken before the connections are opened, so the printed start time includes connection
        // setup; the end time is printed separately on both exit paths below.
        Date horaInicio = new Date();
        
        // Fewer than three arguments throws ArrayIndexOutOfBoundsException here, before any
        // connection exists. args[0] holds ids such as "12|34"; spaces around each id are allowed
        // because every piece is trimmed before use.
        String servicios  = args[0];
        
        //usuario que se inserta en la creacion
        String usrCreacion = args[1];
        
        //ip desde donde se solicitara el cambio de estado
        String ipCreacion  = args[2];
        
        // Stays null unless exactly four arguments are given; with five or more the extra values
        // are ignored and null is still handed to ConexionDB.
        String parametersLocal = null;
        
        if(args.length == 4){
            parametersLocal = args[3];
        }
        
        JSONObject parametros = new JSONObject();
        
        System.out.println("*****************Inicio***************************");
        System.out.println("Hora Inicio: "+horaInicio);
        
        // Schema names handed to ConexionDB; the getConexion calls below look up connections by
        // five of these names.
        ArrayList schemas = new ArrayList();
        
        schemas.add("comunicacion");
        schemas.add("infraestructura");
        schemas.add("general");
        schemas.add("comercial");
        schemas.add("soporte");
        schemas.add("seguridad");
        
        // Opened outside the try, so a failure to connect leaves main through its throws clause,
        // skipping both the close calls and the end-time line of the catch below.
        ConexionDB conexiones = new ConexionDB(schemas,"db.empresa.example",parametersLocal); 
        
        // Each helper gets the connection of the schema its tables belong to: service, point,
        // history and characteristic tables go through conComercial; interface, element, IP,
        // protocol, model and access-user tables go through conInfraestructura.
        Connection conInfraestructura = conexiones.getConexion("infraestructura");
        Connection conComercial       = conexiones.getConexion("comercial");
        Connection conComunicacion    = conexiones.getConexion("comunicacion");
        Connection conGeneral         = conexiones.getConexion("general");
        Connection conSoporte         = conexiones.getConexion("soporte");
               
        try
        {            
            // split takes a regular expression, so the pipe is escaped; an unescaped "|" matches
            // the empty string and would split between every character. An empty piece, as in
            // "12||34", reaches Integer.parseInt as "" and throws NumberFormatException, ending
            // the run in the catch before any database update.
            String[] services   = servicios.split("\\|");
            ArrayList serviciosObj   = new ArrayList();
            // The result has the form "reactivacionmasiva,12,34": the fixed leading token followed
            // by each id trimmed, with no trailing comma. It is passed unquoted on a remote shell
            // command line.
            String parametroServicios = "reactivacionmasiva,";
            ArrayList serviciosAct = new ArrayList<String>();
                    
            // Each pass does three things in step for one id: fetch its device data, extend the
            // remote command parameter and record the trimmed id for the update. A bad id stops
            // the loop at that element, so none of the ids gets updated.
            for(int i=0; i<services.length; i++)
            {
                int idServicio = Integer.parseInt(services[i].trim());
                // getDatosServicioDslam runs ten queries per id; an SQL error there throws into
                // the catch, so every id has been looked up before any state change is made.
                serviciosObj.add(getDatosServicioDslam(idServicio, conInfraestructura, conComercial));
                
                // With a single id "12" only the else branch runs and the parameter becomes
                // "reactivacionmasiva,12"; commas only go between ids.
                if(i < (services.length - 1))
                {
                    parametroServicios += services[i].trim() + ",";
                }
                else
                {
                    parametroServicios += services[i].trim();
                }
                // Kept as strings; updateServicioPorIp parses each one again through toString and
                // Integer.parseInt, which succeeds because the same trimmed text already parsed a
                // few lines up.
                serviciosAct.add(services[i].trim());
            }
                        
            System.out.println("datos del servicios");
            System.out.println("***********************************");
            
            System.out.println("LISTADO DE SERVICIOS ACTIVADOS");
            ArrayList listadoActivos = new ArrayList();
            
            // From here the static field and serviciosAct are the same object, so the list handed
            // to updateServicioPorIp is read through the static field.
            serviciosActivados = serviciosAct;
            
            // Database state is changed first; the remote script is then started with the same
            // ids. If the SSH step fails, the run ends in the catch below without the mail, and
            // the records stay active.
            listadoActivos.addAll(updateServicioPorIp(serviciosActivados,usrCreacion,ipCreacion,conComercial, conInfraestructura));
            
            conectarMiddleware(parametroServicios);
            
            System.out.println("***********************************");
            System.out.println("Parametros enviados " + parametroServicios);
            System.out.println("***********************************");            
            System.out.println("LISTADO DE SERVICIOS NO ACTIVADOS");
            // Passed as the not-reactivated list while still empty, so the mail carries that
            // section's heading with no logins under it.
            ArrayList listado = new ArrayList();
            // Sent only after the remote script has been started; an exception from the mail step
            // reaches the catch, which skips the end banner but still prints the end time.
            enviarMensaje("Reactivacion Masiva",listadoActivos,listado);
            
            System.out.println("Hora Fin: "+ new Date());
            System.out.println("*****************Fin***************************");
            
            conComunicacion.close();
            conGeneral.close();
            conInfraestructura.close();
            conSoporte.close();
            
            // Both this path and the catch end with status 0, so the exit status is the same
            // whether or not the run succeeded; System.exit also stops any threads still running
            // in the JVM.
            System.exit(0);
        }
        catch(Exception e)
        {
            // Only the exception's toString is printed, without a stack trace, so the failing step
            // has to be read from the last console lines printed before it.
            System.out.println(e);    
            conComunicacion.close();
            conGeneral.close();
            conInfraestructura.close();
            conSoporte.close();
            System.out.println("Hora Fin: "+ new Date());
            System.exit(0);            
        }
    }

    /**
     * Starts the reactivation script on the middleware host in the background via nohup,
     * redirecting its output to a file. It returns after reading up to the next "#", not when the
     * script finishes. Connection and command errors are printed and thrown to the caller.
     */
    public static void conectarMiddleware(String parametros) throws Exception
    {
        // The host comes from the system property selsavex.ipMiddleware when it is set, for
        // example through a -D option on the java command line, and otherwise from the default
        // given here.
        CiscoSsh_2 servidor = new CiscoSsh_2(System.getProperty("selsavex.ipMiddleware", "203.0.113.10"));
        
        try
        {
            // Success is judged by estaConectado below, not by conectar returning; anything
            // conectar throws goes to the catch, which prints it and rethrows it to main.
            servidor.conectar("<USUARIO_MIDDLEWARE>", "<CLAVE_MIDDLEWARE>");
            System.out.println("Intentando entrar al servidor");
            if(servidor.estaConectado())
            {
                // Printed exactly as sent so the console log keeps the full command line with its
                // ids.
                System.out.println("nohup perl -w /scripts/dslams/telcos_masivo/control_telcos " + parametros + " > /scripts/dslams/telcos_masivo/pruebaReactivacion.txt &");
                // The trailing & runs the script in the background, so the shell returns its
                // prompt without waiting for it, and the single > replaces the output file on
                // every run instead of appending; the script's own output goes to that file, not
                // into the text read next.
                servidor.escribir("nohup perl -w /scripts/dslams/telcos_masivo/control_telcos " + parametros + " > /scripts/dslams/telcos_masivo/pruebaReactivacion.txt &");
                String res = servidor.leerHasta("#",true);
                System.out.println(res);
            }
            else
            {
                System.out.println("no se pudo conectar");
                // Thrown inside the try, so it passes through the catch below, is printed a second
                // time with the "error:" prefix and is rethrown to main.
                throw new Exception("no se pudo conectar al middleware");
            }
        }
        catch(Exception e)
        {
            System.out.println("error:" + e);
            throw e;
        }
        finally
        {
            // Runs on every path, including when conectar failed or the command threw, so the
            // session is released before any exception reaches main.
            servidor.desconectar();
        }
    }
    
    /**
     * Metodo que verifica el estado de los puertos y a la vez compara con el estado del servicio
     * @param modeloElemento
     * @param conComercial
     * @param conInfraestructura
     * @throws Exception 
     */
    public static void revisarEstadoPuertos(String modeloElemento, Connection conComercial, Connection conInfraestructura) throws Exception
    {
        // Added on every call and the list is not cleared anywhere, so two calls in one process
        // write the first model's header and rows into the second model's file as well.
        serviciosReporte.add("LOGIN,IP,PUERTO,ESTADO_ELEMENTO,ESTADO_SERVICIO");
        // getServicios yields Integer ids, which the loop below turns back into int through
        // toString and parseInt.
        ArrayList services       = getServicios(conComercial,modeloElemento);
        ArrayList serviciosObj   = new ArrayList();
  
        for(int i=0; i<services.size(); i++)
        {
            int idServicio = Integer.parseInt(services.get(i).toString());
            // Each element is the ten-entry list built by getDatosServicioDslam; all lookups
            // finish before any device is contacted.
            serviciosObj.add(getDatosServicioDslam(idServicio, conInfraestructura, conComercial));
        }
        
        // One pool for the whole audit; every device task below is submitted to it, and the wait
        // after the loop is what lets the report file be written with the rows of all tasks.
        ThreadPoolExec tp       = new ThreadPoolExec(MAX_THREAD);
        
        // Each pass takes the first remaining service and collects every other service on the same
        // device (same element id at index 2) into one task. Index layout comes from
        // getDatosServicioDslam: 0 interface id, 2 element id, 3 name, 4 ip, 5 protocol, 6 user, 7
        // model, 8 service id, 9 mac. With no services there is no pass, and the report holds
        // the header alone.
        while(!serviciosObj.isEmpty())
        {
            ArrayList servicio      = (ArrayList)serviciosObj.get(0);
            ArrayList interfaces    = new ArrayList();
            ArrayList serviciosUsados = new ArrayList();
            ArrayList macs          = new ArrayList();

            // The first remaining service seeds the group: its element id is the grouping key, and
            // its interface id, service id and MAC become the group's first entries.
            int idDslam             = Integer.parseInt(servicio.get(2).toString());
            String nombreDslam      = servicio.get(3).toString();
            interfaces.add(servicio.get(0));
            serviciosUsados.add(servicio.get(8).toString());
            int servicioId1            = Integer.parseInt(servicio.get(8).toString());
            macs.add(servicio.get(9).toString());
            
            // Trace with A and C on device 1 and B on device 2, list [A,B,C]: j=0 is A itself and
            // is skipped by id, j=1 B is on another device, j=2 C matches, is removed and j is
            // reset; B is then checked once more and the loop ends with the group {A,C} and the
            // list [A,B].
            for(int j=0; j<serviciosObj.size(); j++)
            {
                ArrayList servicio1             = (ArrayList)serviciosObj.get(j);
                int servicioId2                 = Integer.parseInt(servicio1.get(8).toString());
                
                // Compares service ids, not positions, so the seed at index 0 is not taken into
                // its own group; a second entry carrying the seed's id would stay behind and later
                // form a group of its own.
                if(servicioId1 != servicioId2)
                {
                    int idDslam1      = Integer.parseInt(servicio1.get(2).toString());
                    if(idDslam == idDslam1)
                    {
                        interfaces.add(servicio1.get(0));
                        serviciosUsados.add(servicio1.get(8).toString());
                        macs.add(servicio1.get(9).toString());
                        serviciosObj.remove(j);
                        // After this the loop's j++ resumes at index 1, because removing element j
                        // shifts every later element one place left; index 0 holds the seed, so
                        // skipping it loses nothing.
                        j = 0;
                    }
                }
            }
            
            // Index 0 is still the seed here, because the inner loop only removes at indices of 1
            // or more.
            serviciosObj.remove(0);

            
            // Protocol, user, model and IP are read from the seed, and they are the same for every
            // member of the group because getDatosServicioDslam derives all four from the element
            // id the group shares.
            String tipoConexion     = servicio.get(5).toString();
            String usuario          = servicio.get(6).toString();
            String modelo           = servicio.get(7).toString();
            String ipElemento       = servicio.get(4).toString();  
                        
            System.out.println("nombreDslam:"+nombreDslam);
            System.out.println("ipDslam:"+ipElemento);
            // Interfaces are passed as ids, not names; each task resolves names, states and logins
            // itself through the two Connection objects that all tasks share. The argument order
            // is macs then serviciosUsados, matching the constructor's macs-then-servicioId order.
            tp.ejecutarEnPool(new ConexionDispositivoShow(tipoConexion, modelo, ipElemento.trim(),usuario,interfaces,macs,serviciosUsados, conInfraestructura, conComercial));
            
        }
        //espero a que termine la ejecucion de los hilos
        tp.esperarEjecucionThreads();
        System.out.println("---------------------------------------------------");
        // The file name embeds the model, for example model 7224 gives reporteBloqueos7224.csv in
        // the batch directory; enviarMail builds the same path from the same value, so the two
        // paths have to change together.
        generarArchivoBloqueo("/home/telcos/src/telconet/tecnicoBundle/batch/reporteBloqueos"+ modeloElemento +".csv", serviciosReporte);
        // enviarMail catches its own errors, so a failed send is only printed and this method
        // still returns normally.
        enviarMail(modeloElemento);        
    }
    
    /**
     * Writes one line per list element with toString(). Errors are printed and thrown, so a
     * missing directory stops the audit before its mail step. Closing the FileWriter also flushes
     * the buffered PrintWriter output.
     */
    public static void generarArchivoBloqueo(String rutaDestino, List file) throws Exception 
    {
        FileWriter fichero = null;
        PrintWriter pw = null;
        try
        {
            // FileWriter with one argument truncates an existing file, so each audit of a model
            // replaces that model's previous report.
            fichero = new FileWriter(rutaDestino);
            pw = new PrintWriter(fichero);
            // An empty list produces an empty file; revisarEstadoPuertos passes at least the
            // header row it added at its start.
            for (int i = 0; i < file.size(); i++) 
            {               
                pw.println(file.get(i).toString());

            }

        }
        catch (Exception e) 
        {
            // The stack trace is printed here and the same exception is rethrown; the finally
            // below still closes the writer before the exception leaves.
            e.printStackTrace();
            throw e;
        } 
        finally
        {
           try {
               // Nuevamente aprovechamos el finally para 
               // asegurarnos que se cierra el fichero.
               if (null != fichero) {
                  fichero.close();
               }
            } 
            catch (Exception e2) 
            {
               // A failure while closing is only printed, so it cannot replace the exception being
               // rethrown from the catch above.
               e2.printStackTrace();
            }
        }
    }
    
    /**
     * Metodo que envía las notificaciones por correo
     * @throws Exception 
     */
    public static void enviarMail(String modelo) throws Exception
    {
        try 
        {
            // Sender and recipient are the same single address; reaching more people would take
            // further addRecipient calls below.
            String from = "notificaciones@empresa.example";
            String to   = "notificaciones@empresa.example";

            // Get system properties
            Properties props = new Properties();

            // mail.host names the SMTP server; Session.getDefaultInstance returns one process-wide
            // session built from the properties of its first call, so a later call in the same JVM
            // with other properties would still get the first session.
            props.setProperty("mail.transport.protocol", "smtp");    
            props.setProperty("mail.host", "smtp.empresa.example");

            // Get the default Session object.

            Session session = Session.getDefaultInstance(props, null);

            // create the message part 
            BodyPart texto = new MimeBodyPart();
            //fill message
            texto.setText("Sincronizacion de Bloqueos");

            // part two is attachment
            BodyPart adjunto = new MimeBodyPart();

            // FileDataSource reads the file when the message content is written out during
            // sending, so a missing report surfaces as an exception from the send and is caught
            // below.
            adjunto.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/telconet/tecnicoBundle/batch/reporteBloqueos"+modelo+".csv")));
            // Sets the name the recipient sees, without the directory part of the path.
            adjunto.setFileName("reporteBloqueos"+modelo+".csv");

            // create the Multipart and its parts to it

            MimeMultipart multiParte = new MimeMultipart();
            // Added in this order, so the plain text is the first part of the message and the
            // report the second.
            multiParte.addBodyPart(texto);
            multiParte.addBodyPart(adjunto);

            // add the Multipart to the message

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            message.addRecipient(Message.RecipientType.TO,    new InternetAddress(to));            

            // Set the subject and text
            message.setSubject("Sincronizacion de Bloqueos");
            message.setContent(multiParte);

            // Send message
            Transport t = session.getTransport("smtp");
            // connect without arguments takes the host from the session properties and sends no
            // credentials.
            t.connect();
            t.sendMessage(message, message.getAllRecipients());
            t.close();            
        }
        catch (Exception e) 
        {
            // Printed and not rethrown, so despite the throws clause no exception from the mail
            // steps reaches the caller.
            e.printStackTrace();
        }            
    }
    
    /**
     * Metodo que recupera los servicios de un modelo especifico cuyo estado se encuentre Activo, In-Corte o In-Corte-SinEje
     * 
     * @param conComercial
     * @param modelo
     * @return
     * @throws Exception 
     */
    public static ArrayList getServicios(Connection conComercial, String modelo) throws Exception
    {
        // Holds Integer ids in the order the query returns them; an empty list when the model has
        // no services in the listed states.
        ArrayList servicios = new ArrayList();
        int idServicio      = 0;        
        String sql          = "";
        PreparedStatement stmt;
        ResultSet rset;
        
        try
        {                             
            // The DB_INFRAESTRUCTURA prefix lets this one query, run on the commercial connection,
            // join the infrastructure element and model tables.
            sql += "SELECT DISTINCT (SERVICIO.ID_SERVICIO) AS ID_SERVICIO FROM INFO_SERVICIO SERVICIO, ";
            sql += "INFO_SERVICIO_TECNICO TECNICO, ";
            sql += "DB_INFRAESTRUCTURA.INFO_ELEMENTO ELEMENTO, ";
            sql += "DB_INFRAESTRUCTURA.ADMI_MODELO_ELEMENTO MODELO ";
            sql += "WHERE SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID AND TECNICO.ELEMENTO_ID = ELEMENTO.ID_ELEMENTO ";
            sql += "AND ELEMENTO.MODELO_ELEMENTO_ID = MODELO.ID_MODELO_ELEMENTO ";
            sql += "AND SERVICIO.ESTADO IN ('Activo','In-Corte', 'In-Corte-SinEje') ";
            // Bound as a parameter and compared exactly, so the model name given on the call must
            // match the stored NOMBRE_MODELO_ELEMENTO character for character, while the device
            // tasks later compare model names case-insensitively or by substring.
            sql += "AND MODELO.NOMBRE_MODELO_ELEMENTO = ?";
            
            System.out.println(sql);
            stmt = conComercial.prepareStatement(sql);
            stmt.setString(1, modelo);
            rset = stmt.executeQuery();               
            while(rset.next()) 
            {                
                // DISTINCT keeps one id per service even when the joins return several rows for
                // it.
                idServicio = rset.getInt("ID_SERVICIO");                    
                servicios.add(idServicio);                
            }                 
            
            System.out.println("obteniendo los servicios");

        }
        catch(Exception e)
        {
            // The SQL error reaches the caller unchanged.
            throw e;
        }
        return servicios;
    }
    
    
    /**
     * Metodo que obtiene los datos de un servicio especifico de telcos y datos de telcos+ para controlar los dslam via ssh o telnet
     * 
     * @param idServicio identificador del servicio de telcos.
     * @param conInfraestructura conexion a telcos+.
     * @return lista con elementos necesarios para controlar los dslam.
     * @throws Exception 
     */
    public static ArrayList getDatosServicioDslam(int idServicio, Connection conInfraestructura, Connection conComercial) throws Exception
    {
        // Built in a fixed order that callers read by index; each query is keyed by a value from
        // the query before it, going from service to interface, element and model.
        ArrayList servicioObj       = new ArrayList();
        String sql                  = "";
        PreparedStatement stmt;
        ResultSet rset;
        int interfaceElementoId     = 0;
        
        try
        {
            sql = "SELECT TECNICO.INTERFACE_ELEMENTO_ID AS INTERFACE_ELEMENTO_ID, "
                    + "SERVICIO.PLAN_ID AS PLAN_ID, SERVICIO.PUNTO_ID AS PUNTO_ID FROM INFO_SERVICIO SERVICIO, "
                    + "INFO_SERVICIO_TECNICO TECNICO "
                    + "WHERE SERVICIO.ID_SERVICIO='"+idServicio+"' "
                    + "AND SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID ";
            stmt = conComercial.prepareStatement(sql);
            rset = stmt.executeQuery();               
            // Only the first row is used; with none, the id stays 0 and the later queries look up
            // id 0, so a service without a technical row yields zeros and empty strings rather
            // than an exception.
            if(rset.next()) 
            {                
                interfaceElementoId = rset.getInt("INTERFACE_ELEMENTO_ID");
            }
            rset.close();
            stmt.close();
            
            // Index 0: the interface id, which revisarEstadoPuertos collects per device.
            servicioObj.add(interfaceElementoId);
            
            String interfaceElemento = "";            
            int idElemento           = 0;

            sql = "SELECT NOMBRE_INTERFACE_ELEMENTO, ELEMENTO_ID "
                    + "FROM INFO_INTERFACE_ELEMENTO WHERE ID_INTERFACE_ELEMENTO='"+interfaceElementoId+"'";
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                interfaceElemento = rset.getString("NOMBRE_INTERFACE_ELEMENTO");
                idElemento = rset.getInt("ELEMENTO_ID");
            }
            rset.close();
            stmt.close();
            
            // Indexes 1 and 2: interface name and element id; modeloElementoId, read next, serves
            // only as a key and is not stored in the list.
            servicioObj.add(interfaceElemento);
            servicioObj.add(idElemento);
            
            String nombreElemento    = "";            
            int modeloElementoId     = 0;
            
            sql = "SELECT NOMBRE_ELEMENTO, MODELO_ELEMENTO_ID "
                    + "FROM INFO_ELEMENTO WHERE ID_ELEMENTO='"+idElemento+"'";
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                nombreElemento = rset.getString("NOMBRE_ELEMENTO");
                modeloElementoId = rset.getInt("MODELO_ELEMENTO_ID");
            }
            rset.close();
            stmt.close();
            
            // Index 3: the element name, printed by revisarEstadoPuertos.
            servicioObj.add(nombreElemento);            
            
            String ipElemento = "";
            
            // The first IP row wins if the element has several addresses.
            sql = "SELECT IP_ELEMENTO FROM INFO_IP_ELEMENTO WHERE ELEMENTO_ID='"+idElemento+"'";            
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                ipElemento = rset.getString("IP_ELEMENTO");
            }
            rset.close();
            stmt.close();
            
            // Index 4: the element IP, trimmed by revisarEstadoPuertos before a task connects to
            // it.
            servicioObj.add(ipElemento);
            
            int protocoloId = 0;
            
            // Only the protocol flagged ES_PREFERIDO='SI' for the model counts; its id is resolved
            // to a name by the next query.
            sql = "SELECT PROTOCOLO_ID "
                    + "FROM ADMI_MODELO_PROTOCOLO "
                    + "WHERE MODELO_ELEMENTO_ID='"+modeloElementoId+"' "
                    + "AND ES_PREFERIDO='SI'";
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                protocoloId = rset.getInt("PROTOCOLO_ID");
            }
            rset.close();
            stmt.close();
            
            String nombreProtocolo = "";
                        
            sql = "SELECT NOMBRE_PROTOCOLO FROM ADMI_PROTOCOLO WHERE ID_PROTOCOLO='"+protocoloId+"'";
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                nombreProtocolo = rset.getString("NOMBRE_PROTOCOLO");
            }
            rset.close();
            stmt.close();
            
            // Index 5: protocol name, which the device tasks compare case-insensitively with
            // TELNET and SSH.
            servicioObj.add(nombreProtocolo);
            
            int usuarioId = 0;
            
            // As with the protocol, the model's preferred access user is taken, first by id and
            // then by name.
            sql = "SELECT USUARIO_ACCESO_ID FROM ADMI_MODELO_USUARIO_ACCESO WHERE "
                    + "MODELO_ELEMENTO_ID='"+modeloElementoId+"' AND ES_PREFERENCIA='SI'";            
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                usuarioId = rset.getInt("USUARIO_ACCESO_ID");
            }
            rset.close();
            stmt.close();
            
            String nombreUsuario = "";
            sql = "SELECT NOMBRE_USUARIO_ACCESO FROM ADMI_USUARIO_ACCESO WHERE ID_USUARIO_ACCESO='"+usuarioId+"'";
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                nombreUsuario = rset.getString("NOMBRE_USUARIO_ACCESO");
            }
            rset.close();
            stmt.close();
            
            // Index 6: access user name, used as the login name on the device.
            servicioObj.add(nombreUsuario);
            
            String nombreModelo = "";
            
            sql = "SELECT NOMBRE_MODELO_ELEMENTO FROM ADMI_MODELO_ELEMENTO WHERE ID_MODELO_ELEMENTO='"+modeloElementoId+"'";
            stmt = conInfraestructura.prepareStatement(sql);
            rset = stmt.executeQuery();  
            
            if(rset.next()) 
            {                
                nombreModelo = rset.getString("NOMBRE_MODELO_ELEMENTO");
            }
            rset.close();
            stmt.close();
            
            // Index 7: model name, matched by the device tasks with equalsIgnoreCase or contains.
            servicioObj.add(nombreModelo);
            
            // Index 8: the service id as an Integer, compared by revisarEstadoPuertos to tell
            // group members apart.
            servicioObj.add(idServicio);
            
            String mac = getMacServicio(idServicio,conComercial);
            
            // Index 9: the MAC, or an empty string when the service has none.
            servicioObj.add(mac);
            
            
        }
        catch(Exception e)
        {
            throw e;
        }
        
        return servicioObj;
    }
    
    /**
     * Metodo que permite recuperar el mac del servicio
     * 
     * @param servicioId
     * @param conComercial
     * @return
     * @throws Exception 
     */
    public static String getMacServicio(int servicioId, Connection conComercial) throws Exception
    {
        // Empty string when no MAC characteristic is stored for the service; only the first row
        // counts if there are several.
        String mac = "";
        String sql = "SELECT SPC.VALOR FROM INFO_SERVICIO_PROD_CARACT SPC, ADMI_PRODUCTO_CARACTERISTICA PC, ADMI_CARACTERISTICA CAR "
                + "WHERE SPC.PRODUCTO_CARACTERISITICA_ID = PC.ID_PRODUCTO_CARACTERISITICA "
                + "AND PC.CARACTERISTICA_ID = CAR.ID_CARACTERISTICA "
                + "AND CAR.DESCRIPCION_CARACTERISTICA = 'MAC' "
                + "AND SPC.SERVICIO_ID = '"+servicioId+"'";
        
        PreparedStatement stmt = conComercial.prepareStatement(sql);
        ResultSet rset         = stmt.executeQuery();
        
        if(rset.next()) 
        {                
            mac = rset.getString("VALOR");
        }
        
        rset.close();
        stmt.close();
        
        return mac;
    }
    
    public static String getEstadoServicioPorId(int servicioId, Connection conComercial) throws Exception
    {
        // Empty string when the id matches no service.
        String estado = "";
        String sql = "SELECT SERVICIO.ESTADO FROM INFO_SERVICIO SERVICIO WHERE ID_SERVICIO='"+servicioId+"'";
        
        PreparedStatement stmt = conComercial.prepareStatement(sql);
        ResultSet rset         = stmt.executeQuery();
        
        if(rset.next()) 
        {                
            estado = rset.getString("ESTADO");
        }
        
        rset.close();
        stmt.close();
        
        return estado;
    }
    
    /**
     * Metodo que permite recuperar el login del servicio
     * 
     * @param servicioId
     * @param conComercial
     * @return
     * @throws Exception 
     */
    public static String getLoginPorServicio(int servicioId, Connection conComercial) throws Exception
    {
        // Empty string when the service or its point is missing.
        String login = "";
        String sql = "SELECT PUNTO.LOGIN FROM INFO_SERVICIO SERVICIO, INFO_PUNTO PUNTO "
                + "WHERE SERVICIO.ID_SERVICIO='"+servicioId+"' "
                + "AND SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO";
        
        PreparedStatement stmt = conComercial.prepareStatement(sql);
        ResultSet rset         = stmt.executeQuery();
        
        if(rset.next()) 
        {                
            login = rset.getString("LOGIN");
        }
        
        rset.close();
        stmt.close();
        
        return login;
    }
    
    /**
     * Metodo que recupera el id del servicio al que pertenece una mac
     * 
     * @param mac
     * @param conComercial
     * @return
     * @throws Exception 
     */
    public static int getIdServicioPorMac(String mac, Connection conComercial) throws Exception
    {
        // Matches on the value column alone, with no join to the characteristic, and returns the
        // first service found; 0 when no row carries that value.
        int info = 0;
        String sql = "SELECT SPC.SERVICIO_ID FROM INFO_SERVICIO_PROD_CARACT SPC WHERE SPC.VALOR = ?";
        
        PreparedStatement stmt = conComercial.prepareStatement(sql);
        stmt.setString(1, mac);
        ResultSet rset         = stmt.executeQuery();
        
        if(rset.next()) 
        {                
            info = rset.getInt("SERVICIO_ID");
        }
        
        rset.close();
        stmt.close();
        
        return info;
    }
    
    /**
     * Metodo que recupera el nombre de la interface por el id correspondiente
     * @param interfaceId
     * @return
     * @throws Exception 
     */
    public static String getNombreInterfacePorId(int interfaceId, Connection conInfraestructura) throws Exception
    {
        // The loop keeps overwriting, so with several rows the last one returned is used; empty
        // string when none.
        String info = "";
        String sql = "SELECT NOMBRE_INTERFACE_ELEMENTO FROM INFO_INTERFACE_ELEMENTO WHERE "
                + "ID_INTERFACE_ELEMENTO='"+interfaceId+"'";
        
        PreparedStatement stmt = conInfraestructura.prepareStatement(sql);
        ResultSet rset         = stmt.executeQuery();
        
        while(rset.next()) 
        {
            info =  rset.getString("NOMBRE_INTERFACE_ELEMENTO");               
        }
        rset.close();
        stmt.close();
        
        return info;
    }
    
    /**
     * Only services in the states Activo, EnVerificacion or EnPruebas count, and the first
     * matching row gives the login.
     */
    public static String getLoginPorInterfaceElementoId(int interfaceId, Connection conComercial) throws Exception
    {
        String nombre = "";
        String sql = "SELECT PUNTO.LOGIN AS LOGIN FROM INFO_PUNTO PUNTO, INFO_SERVICIO SERVICIO, "
                + "INFO_SERVICIO_TECNICO TECNICO "
                + "WHERE SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID "
                + "AND SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO AND TECNICO.INTERFACE_ELEMENTO_ID = '"+interfaceId+"' "
                + "AND (SERVICIO.ESTADO ='Activo' OR SERVICIO.ESTADO='Activo' OR "
                + "SERVICIO.ESTADO='EnVerificacion' OR SERVICIO.ESTADO='EnPruebas')";
        
        PreparedStatement stmt = conComercial.prepareStatement(sql);
        ResultSet rset         = stmt.executeQuery();
        
        if(rset.next()) 
        {                
            nombre = rset.getString("LOGIN");
        }
        rset.close();
        stmt.close();
        
        // A port with no service in those states reports LIBRE, and so does a service whose stored
        // login is empty, so the report cannot tell those two cases apart.
        if(nombre.equalsIgnoreCase(""))
        {
            nombre = "LIBRE";
        }
        
        return nombre;
    }
    
    /**
     * No state filter and first row only, so on a port shared by several services the id returned
     * depends on the database's row order; 0 when none.
     */
    public static int getIdServicioPorInterfaceElementoId(int interfaceId, Connection conComercial) throws Exception
    {
        int info = 0;
        String sql = "SELECT SERVICIO.ID_SERVICIO FROM INFO_PUNTO PUNTO, INFO_SERVICIO SERVICIO, "
                + "INFO_SERVICIO_TECNICO TECNICO "
                + "WHERE SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID "
                + "AND SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO AND TECNICO.INTERFACE_ELEMENTO_ID = '"+ interfaceId +"' ";
        
        PreparedStatement stmt = conComercial.prepareStatement(sql);
        ResultSet rset         = stmt.executeQuery();
        if(rset.next()) 
        {                
            info = rset.getInt("ID_SERVICIO");                
        }
        rset.close();
        stmt.close();
        
        return info;
    }
    
    /**
     * Unlike the login lookup no state filter applies, so a report row can pair LIBRE with a
     * state: a port whose only service is In-Corte gives login LIBRE and state In-Corte.
     */
    public static String getEstadoServicioPorInterfaceElementoId(int interfaceId, Connection conComercial) throws Exception
    {
        String info = "";
        String sql = "SELECT SERVICIO.ESTADO FROM INFO_SERVICIO SERVICIO, INFO_SERVICIO_TECNICO TECNICO "
                + "WHERE SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID "
                + "AND TECNICO.INTERFACE_ELEMENTO_ID = '"+ interfaceId +"' ";
        
        PreparedStatement stmt = conComercial.prepareStatement(sql);
        ResultSet rset         = stmt.executeQuery();
        if(rset.next()) 
        {                
            info = rset.getString("ESTADO");                
        }
        rset.close();
        stmt.close();
        
        return info;
    }
    
    /**
    * Metodo que obtiene los logins de una lista de servicios.
    * 
    * @param servicioId
    * @param conComercial
    * @param conInfraestructura
    * @return lista de logins
    * @throws Exception 
    */
   public static ArrayList<String> getLoginPorIp(ArrayList servicioId, Connection conComercial, Connection conInfraestructura) throws Exception
   {
       // A login is added only when its service is found, so the result can be shorter than the
       // input and its positions need not line up with the ids.
       ArrayList listaLogin = new ArrayList();
       
       String sql1 = "";
       PreparedStatement stmt1;
       ResultSet rset1;
       for(int i=0; i<servicioId.size(); i++)
       {
           System.out.println("obtener el login");
           String login = "";

           sql1 = "SELECT PUNTO.LOGIN FROM INFO_PUNTO PUNTO, INFO_SERVICIO SERVICIO "
                   + "WHERE SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO "
                   + "AND SERVICIO.ID_SERVICIO = '"+Integer.parseInt(servicioId.get(i).toString())+"'";
           stmt1 = conComercial.prepareStatement(sql1);
           rset1 = stmt1.executeQuery();                 
           if(rset1.next()) 
           {                
               login   = rset1.getString("LOGIN");
               listaLogin.add(login);
           }
           rset1.close();
           stmt1.close();
       }
       return listaLogin;
   }
   
   /**
    * Metodo que reactiva los puntos de los servicios indicados y sus servicios en estado In-Corte o In-Corte-SinEje.
    * 
    * @param servicioId
    * @param usrCreacion
    * @param ipCreacion
    * @param conComercial
    * @param conInfraestructura
    * @return lista de logins de los servicios
    * @throws Exception 
    */
   public static ArrayList<String> updateServicioPorIp(List servicioId,  String usrCreacion, String ipCreacion, Connection conComercial, Connection conInfraestructura) throws Exception
   {
       // Returns one login per id that was found, in input order; a login can appear more than
       // once, as traced below.
       ArrayList listaLogin = new ArrayList();
       
       String sql = "";
       String sql1 = "";
       PreparedStatement stmt;
       ResultSet rset;
       PreparedStatement stmt1;
       ResultSet rset1;
       int contadorpunto = 0;
       int contadorservicio = 0;
       
       String servicios = "";
       String puntos    = "";
       
       // Each requested id is taken to its point, the point is set Activo, and then every service
       // of that point, not only the requested one, is checked for reactivation.
       for(int i=0; i<servicioId.size(); i++)
       {          
           String login = "";
           int puntoId  = 0;

           sql1 = "SELECT PUNTO.LOGIN AS LOGIN, PUNTO.ID_PUNTO AS ID_PUNTO "
                   + "FROM INFO_PUNTO PUNTO, INFO_SERVICIO SERVICIO "
                   + "WHERE SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO "
                   + "AND SERVICIO.ID_SERVICIO = '"+Integer.parseInt(servicioId.get(i).toString())+"'"; 
           
           stmt1 = conComercial.prepareStatement(sql1);
           rset1 = stmt1.executeQuery();
           // With no row the login is not added and puntoId stays 0, yet the point update and the
           // service scan below still run for point 0.
           if(rset1.next()) 
           {                
               login   = rset1.getString("LOGIN");
               puntoId = rset1.getInt("ID_PUNTO");              
               listaLogin.add(login);
           }
           rset1.close();
           stmt1.close();
           
           // The point becomes Activo whatever its current state, and it counts in contadorpunto
           // even when it already was Activo.
           sql1   = "update INFO_PUNTO set ESTADO='Activo' where ID_PUNTO='"+puntoId+"'";
           PreparedStatement pstm;
           pstm = conComercial.prepareStatement(sql1);
           int rows_updated = pstm.executeUpdate();
           contadorpunto += rows_updated;
           // Collected for the console summary only, with a trailing comma, e.g. "7,9,".
           puntos += String.valueOf(puntoId) + ",";
           pstm.close();
           
           // Say 12, 13 and 14 are In-Corte on one point and only 12 and 13 are requested: the
           // pass for 12 reactivates all three and writes three history rows; the pass for 13
           // finds them Activo and skips them, while the point is updated and its login added a
           // second time.
           sql = "SELECT ID_SERVICIO FROM INFO_SERVICIO WHERE PUNTO_ID='"+puntoId+"'";
           stmt = conComercial.prepareStatement(sql);
           rset = stmt.executeQuery();                  
           while(rset.next()) 
           {                
               int idServicio = rset.getInt("ID_SERVICIO");
               String estado = "";
               
               // The state is read with its own query per service while the outer result set is
               // still open, so two statements are open on conComercial at once.
               sql1 = "SELECT ESTADO FROM INFO_SERVICIO WHERE ID_SERVICIO='"+idServicio+"'";
               stmt1 = conComercial.prepareStatement(sql1);
               rset1 = stmt1.executeQuery();
               if(rset1.next()) 
               {
                    estado   = rset1.getString("ESTADO");
               }
               rset1.close();
               stmt1.close();
               //solo se incluirá las reactivaciones y se exluirá los suspendidos
               if(estado.equalsIgnoreCase("In-Corte") || estado.equalsIgnoreCase("In-Corte-SinEje"))
               {
                    sql1 = "update INFO_SERVICIO set ESTADO='Activo' where ID_SERVICIO='"+idServicio+"'";
                    PreparedStatement pstm1;
                    pstm1 = conComercial.prepareStatement(sql1);
                    int rows_updated1 = pstm1.executeUpdate();
                    contadorservicio += rows_updated1;
                    servicios += String.valueOf(idServicio) + ",";
                    pstm1.close();
                    // One history row per reactivated service, carrying the caller's user and IP
                    // and a fixed observation text.
                    grabarHistorialServicio(idServicio,"Activo","Se reactivo el cliente - REACTIVACION MASIVA/PAGO",usrCreacion,ipCreacion,conComercial);
               }               
           }
           rset.close();
           stmt.close();
       }
            
       // Counts are the row counts reported by executeUpdate, so an update that matches no row
       // adds 0.
       System.out.println("Se actualizaron " + contadorpunto + " puntos " + puntos);
       System.out.println("Se actualizaron " + contadorservicio + " servicios :" + servicios);
       
       return listaLogin;
   }
   
   /**
    * Metodo que se encarga de ejecutar el insert a la tabla INFO_SERVICIO_HISTORIAL
    * 
    * @param servicioId
    * @param estado
    * @throws Exception 
    */
    public static void grabarHistorialServicio(int servicioId, String estado, String obs, String usrCreacion, String ipCreacion, Connection conComercial) throws Exception
    {
        // The id comes from the sequence beforehand, so the INSERT sets ID_SERVICIO_HISTORIAL
        // explicitly rather than relying on a generated value.
        int idHistorial = obtenerSecuencia(conComercial, "SEQ_INFO_SERVICIO_HISTORIAL","INFO_SERVICIO_HISTORIAL");
        PreparedStatement pstm = conComercial.prepareStatement("INSERT INTO DB_COMERCIAL.INFO_SERVICIO_HISTORIAL "
                    + "(ID_SERVICIO_HISTORIAL, SERVICIO_ID, USR_CREACION, "
                    + "FE_CREACION, IP_CREACION, ESTADO, OBSERVACION) "
                    + "VALUES(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
        pstm.setInt(1, idHistorial);
        pstm.setInt(2, servicioId);
        pstm.setString(3, usrCreacion);
        Date fecha = new Date();           
        // The Calendar gives the driver a fixed GMT-5 zone for turning the current instant into
        // the stored date and time, independent of the JVM's default zone.
        pstm.setTimestamp(4, new Timestamp(fecha.getTime()),Calendar.getInstance(TimeZone.getTimeZone("GMT-5:00")));
        pstm.setString(5, ipCreacion);
        pstm.setString(6, estado);
        pstm.setString(7, obs);
        pstm.execute();
        pstm.close();           
    }
    
    public static int obtenerSecuencia(Connection conexion, String secuencia, String tabla) throws Exception{
        
        int id = 0;
        PreparedStatement statement;
        ResultSet rset;
        
        // Reads nextval from dual, so each call consumes one sequence value even if the caller's
        // insert later fails; returns 0 if no row comes back.
        statement = conexion.prepareStatement("select " + secuencia + ".nextval as id from dual");
        rset = statement.executeQuery(); 
        
        if (rset.next()) 
        {
            id = rset.getInt("id");
        } 
            
        rset.close();
        statement.close();
                
        return id;
    }
    
    /**
     * Metodo que se encarga de enviar el correo con la información de los servicios reactivados o los que no han sido reactivados
     * 
     * @param mensajeActivo
     * @param mensajeNoActivos
     * @throws Exception 
     */
    public static void enviarMensaje(String titulo, ArrayList<String> mensajeActivo, ArrayList<String> mensajeNoActivos) throws Exception
    {
        // Headings carry their own newlines while logins are added as plain strings, so how logins
        // are separated in the mail depends on how NotificadorCorreo joins the list.
        ArrayList lineasMensaje = new ArrayList<String>();

        lineasMensaje.add("--------------------------------"+"\n");
        lineasMensaje.add("LISTADO DE LOGINS QUE SE REACTIVARON" +"\n");
        lineasMensaje.addAll(mensajeActivo);
        lineasMensaje.add("\n\n");
        lineasMensaje.add("--------------------------------"+"\n");
        lineasMensaje.add("LISTADO DE LOGINS QUE NO SE REACTIVARON" +"\n");
        if(!mensajeNoActivos.isEmpty())
        {            
            lineasMensaje.addAll(mensajeNoActivos);
        }
        lineasMensaje.add("\n\n");
        lineasMensaje.add("--------------------------------"+"\n");
        lineasMensaje.add("TELCOS+ " +"\n");
        
        // Built with the current time and the title passed in by main; all assembled lines are
        // handed over in one call.
        NotificadorCorreo nc = new NotificadorCorreo(new Date(),titulo);
        nc.enviarNotificacionesSMTP(lineasMensaje);
    }
    
    /**
    * Función encargada de ejecutar los comandos de acuerdo parametro de entrada en el equipo especificado.
    *
    * @param equipo
    * @param comando
    * @return resultado del comando
    */
   public static String ejecutarEnEquipo(CiscoSsh_2 equipo, String comando)
   {
       // Example: command "show ver", reply "show ver\nVersion 1\nsw#", prompt "sw#": removing the
       // echo leaves "\nVersion 1\nsw#", the lines are "", "Version 1" and "sw#", and the result
       // is "\nVersion 1\n" with the prompt line dropped.
       equipo.escribir(comando);
       String tmpResp = equipo.leerHasta(equipo.obtenerPrompt(), true);
       // Pattern.quote makes characters such as | or . in the command match literally, and
       // replaceAll removes every occurrence of the echoed command, not just the first.
       tmpResp = tmpResp.replaceAll(Pattern.quote(comando), "");
       String[] lineas = tmpResp.split("\n");
       // A one-line reply skips the filter, so a reply made only of the prompt line comes back
       // with the prompt still in it.
       if (lineas.length > 1) 
       {
           StringBuilder sb = new StringBuilder();
           for (int i = 0; i < lineas.length; i++) 
           {
               if (!lineas[i].contains(equipo.obtenerPrompt())) 
               {
                   sb.append(lineas[i] + "\n");
               }
           }
           tmpResp = sb.toString();
       }
       return tmpResp;
   }
    
    /**
     * Read-only audit of one device: each interface id is resolved to a port name, service state
     * and login through the shared connections, the port state is read from the device, and one
     * CSV row per port goes to serviciosReporte, or a NO ENTRO row when the device cannot be used.
     */
    public static class ConexionDispositivoShow implements Runnable
    {
        public String tipoConexion;
        public String modelo;
        public String ipElemento;
        public String usuario;
        /**
         * Interface ids from INFO_SERVICIO_TECNICO, one per service on this device, in grouping
         * order.
         */
        public ArrayList interfaces;
        public ArrayList servicioId;
        /**
         * MACs aligned by position with interfaces; only the radio branch reads them.
         */
        public ArrayList macs;
        /**
         * Shared with every other task submitted in the same audit, as is conComercial.
         */
        public Connection conInfraestructura;
        public Connection conComercial;
        
        /**
         * Leaves every field null; run on such a task fails on tipoConexion, and the outer catch
         * only prints the error.
         */
        public ConexionDispositivoShow()
        {
        }
        
        /**
         * The parameters come as interfaces, macs, then service ids, which differs from the field
         * order; revisarEstadoPuertos passes its lists in this parameter order.
         */
        public ConexionDispositivoShow(String tipoConexion, String modelo, String ipElemento, String usuario,
                ArrayList interfaces, ArrayList macs, ArrayList servicioId, Connection conInfraestructura, Connection conComercial)
        {
            this.tipoConexion = tipoConexion;
            this.modelo       = modelo;
            this.ipElemento   = ipElemento;
            this.usuario      = usuario;
            this.interfaces   = interfaces;
            this.servicioId   = servicioId;
            this.macs         = macs;
            this.conComercial = conComercial;
            this.conInfraestructura = conInfraestructura;
        }
        
        /**
         * Exceptions do not leave run: failures are either recorded as NO ENTRO rows by the inner
         * catches or printed by the outer one, and "termino hilo" is printed last in both cases.
         */
        public void run()
        {
            try
            {
                // A connection type other than TELNET or SSH, in any letter case, matches no
                // branch, so the device gets no report row at all.
                if(tipoConexion.equalsIgnoreCase("TELNET"))
                {
                    String clave = "";
                    String resultado = "";
                    String prompt = "";
                    // The login password depends on the model family; a model outside these four
                    // families gets an empty password.
                    if(modelo.equalsIgnoreCase("6524") || modelo.contains("MEA"))
                    {
                        clave = "<CLAVE_DSLAM>";
                    }
                    else if(modelo.equalsIgnoreCase("7224") || modelo.contains("R1"))
                    {
                        clave = "<CLAVE_PRIVILEGIADA>";
                    }

                    Telnet_2 dslam = new Telnet_2(ipElemento, usuario, clave);
                    
                    // Branch order matters: 6524 and 7224 are matched exactly before the substring
                    // tests for R1 and MEA, and a TELNET model matching none of them adds no row.
                    if(modelo.equalsIgnoreCase("6524"))
                    {
                        System.out.println("**MODELO 6524**");
                        //ip + mensaje_login + usuario
                        try
                        {
                            dslam.connect(">", ">", "\n", "6524");
                            // home then pm enter privileged mode, which asks for its own password;
                            // after it the prompt becomes $, which is also stored on the session
                            // for its later reads.
                            dslam.escribir("home");
                            dslam.escribir("pm");
                            resultado=dslam.readUntil("Enter Privileged Command Mode Password : ");
                            dslam.escribir("<CLAVE_PRIVILEGIADA>");
                            resultado=dslam.readUntil("$");
                            prompt="$";
                            dslam.promptPrivilegios=prompt;

                            System.out.println("chips");
                            // chips is sent once before the port loop; each port is then shown
                            // with cs and its name.
                            dslam.escribir("chips");
                            resultado=dslam.readUntil(prompt);
                            for(int j=0; j<interfaces.size(); j++)
                            {
                                // Ids are trimmed before parsing here; the database lookups use
                                // the id, while the device command uses the resolved port name.
                                int interfaceId = Integer.parseInt(interfaces.get(j).toString().trim());
                                String puerto = getNombreInterfacePorId(interfaceId, conInfraestructura);
                                String estadoServicio = getEstadoServicioPorInterfaceElementoId(interfaceId,conComercial);
                                String login = getLoginPorInterfaceElementoId(interfaceId,conComercial);
                                
                                dslam.escribir("cs " + puerto);
                                resultado=dslam.readUntil(prompt);

                                // Output containing neither phrase adds no row for that port, so
                                // the report can hold fewer rows than interfaces for this device.
                                if(resultado.contains("Port Enabled"))
                                {
                                    //puerto habilitado
                                    //SI SERVICIO ACTIVO...ESTADO=HABILITADO
                                    //SI SER. NO ACTIVO ....ESTADO=HABILITADO
                                    System.out.println(login + "," + ipElemento + "," + puerto + "," + "HABILITADO" + "," + estadoServicio);
                                    serviciosReporte.add(login + "," + ipElemento + "," + puerto + "," + "HABILITADO" + "," + estadoServicio);
                                }
                                else if(resultado.contains("Port Disabled"))
                                {
                                    //SI SER ACTIVO ESTADO=DESFASE
                                    //SI SER NO ACTIVO ESTADO=CORRECTO
                                    //puerto deshabilitado
                                    System.out.println(login + "," + ipElemento + "," + puerto + "," + "BLOQUEADO" + "," + estadoServicio);
                                    serviciosReporte.add(login + "," + ipElemento + "," + puerto + "," + "BLOQUEADO" + "," + estadoServicio);
                                }
                            }
                            
                            System.out.println("home wr");
                            // home wr runs after all ports; if it fails, the port rows already
                            // added remain and a NO ENTRO row for the device is appended as well.
                            dslam.escribir("home wr");
                            resultado=dslam.readUntil(prompt);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);     
                            // NO ENTRO rows keep five fields with empty login, port and service
                            // state, e.g. ",<ip>,,NO ENTRO,", so the CSV stays aligned with the
                            // header.
                            serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                        }
                        finally
                        {
                            dslam.desconectar();
                        } 
                    }
                    else if(modelo.equalsIgnoreCase("7224"))
                    {
                        System.out.println("**MODELO 7224**");
                        // Holds the trimmed running-config lines that disable an ADSL port; it is
                        // filled after the session is closed.
                        ArrayList bwPuertos = new ArrayList();
                        try
                        {
                            // The whole running configuration is read once and parsed after
                            // disconnecting, unlike the 6524 and MEA branches, which query each
                            // port on the device.
                            dslam.connect(">", "#", "enable", "7224");
                            prompt="#";
                            System.out.println("sh runn");
                            dslam.escribir("sh runn");
                            resultado=dslam.readUntil(prompt);
                            
                            System.out.println("resultado:"+resultado);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);
                            serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                        System.out.println("separar los datos");
                        // An empty result means the connection or read failed and "NO ENTRO" was
                        // already recorded, so per-port rows are skipped, as in the R1 branch.
                        if(!resultado.equalsIgnoreCase(""))
                        {
                            String[] lineas = resultado.split("\n");
                            for(int j=0; j<lineas.length; j++)
                            {
                                String line = lineas[j].trim();
                                System.out.println(line);
                                // Both phrases must be on the same trimmed line, e.g. "port adsl 5
                                // admin disable".
                                if(line.contains("port adsl") && line.contains("admin disable"))
                                {
                                    System.out.println("agregar...");
                                    bwPuertos.add(line);
                                }
                            }
                            
                            for(int j=0; j<interfaces.size(); j++)
                            {        
                                // These lookups run outside the inner try, so a database error
                                // here skips the remaining ports and reaches the outer catch
                                // without a NO ENTRO row.
                                int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                                String puerto = getNombreInterfacePorId(interfaceId, conInfraestructura);
                                
                                String estadoServicio = getEstadoServicioPorInterfaceElementoId(interfaceId,conComercial);
                                String login = getLoginPorInterfaceElementoId(interfaceId,conComercial);
                                
                                // One report row per interface: the port is blocked when one of the
                                // disabled lines names it right after "port adsl", so port "1" does
                                // not match a line for port "11".
                                String estadoElemento = "HABILITADO";
                                for(int z = 0; z< bwPuertos.size(); z++)
                                {
                                    String linea = bwPuertos.get(z).toString().trim();
                                    
                                    if(linea.contains("port adsl " + puerto + " "))
                                    {                              
                                        //linea encontrada , puerto bloqeuado
                                        //comprobar con el servicio, si esta activo es desfase, 
                                        //si es suspendido es cliente cancelado y esta correcto
                                        estadoElemento = "BLOQUEADO";
                                    }
                                }
                                //puerto habilitado si ninguna linea lo bloquea
                                //SI SERVICIO ACTIVO...ESTADO=HABILITADO
                                //SI SER. NO ACTIVO ....ESTADO=HABILITADO
                                serviciosReporte.add(login + "," + ipElemento + "," + puerto + "," + estadoElemento + "," + estadoServicio);
                            }
                        }
                    }
                    else if(modelo.contains("R1"))
                    {
                        // Same flow as the 7224 branch, with the long form of the show command and
                        // without printing the raw configuration.
                        System.out.println("**MODELO R1**");
                        ArrayList bwPuertos = new ArrayList();
                        try
                        {
                            dslam.connect(">", "#", "enable", "R1");
                            prompt="#";
                            dslam.escribir("sh running-config");
                            resultado=dslam.readUntil(prompt);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);                            
                            serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                        
                        if(!resultado.equalsIgnoreCase(""))
                        {                             
                            String[] lineas = resultado.split("\n");
                            for(int j=0; j<lineas.length; j++)
                            {
                                String line = lineas[j].trim();
                                if(line.contains("port adsl") && line.contains("admin disable"))
                                {
                                    bwPuertos.add(line);
                                }
                            }

                            for(int j=0; j<interfaces.size(); j++)
                            {        
                                // As in the 7224 branch, the database lookups here are outside the
                                // inner try, so an SQL error ends the task in the outer catch
                                // keeping only the rows added so far.
                                int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                                String puerto = getNombreInterfacePorId(interfaceId, conInfraestructura);

                                String estadoServicio = getEstadoServicioPorInterfaceElementoId(interfaceId,conComercial);
                                String login = getLoginPorInterfaceElementoId(interfaceId,conComercial);

                                // One report row per interface, as in the 7224 branch.
                                String estadoElemento = "HABILITADO";
                                for(int z = 0; z< bwPuertos.size(); z++)
                                {
                                    String linea = bwPuertos.get(z).toString().trim();

                                    if(linea.contains("port adsl " + puerto + " "))
                                    {                              
                                        //linea encontrada , puerto bloqeuado
                                        //comprobar con el servicio, si esta activo es desfase, 
                                        //si es suspendido es cliente cancelado y esta correcto
                                        estadoElemento = "BLOQUEADO";
                                    }
                                }
                                //puerto habilitado si ninguna linea lo bloquea
                                //SI SERVICIO ACTIVO...ESTADO=HABILITADO
                                //SI SER. NO ACTIVO ....ESTADO=HABILITADO
                                serviciosReporte.add(login + "," + ipElemento + "," + puerto + "," + estadoElemento + "," + estadoServicio);
                            }
                        }
                    }
                    else if(modelo.contains("MEA"))
                    {
                        // Unlike the other Telnet branches, connect gets # for both prompts and no
                        // enable command, and each port is queried on its own.
                        System.out.println("**MODELO MEA**");
                        try
                        {
                            // MEA devices log in with the same password chosen above for 6524.
                            dslam.connect("#", "#", "", "MEA");
                            prompt = "#";
                            for(int j=0; j<interfaces.size(); j++)
                            {        
                                int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                                String puerto = getNombreInterfacePorId(interfaceId, conInfraestructura);
                                
                                String estadoServicio = getEstadoServicioPorInterfaceElementoId(interfaceId,conComercial);
                                // The lookups are inside the try here, so an SQL error on one port
                                // adds a NO ENTRO row after any port rows already written.
                                String login = getLoginPorInterfaceElementoId(interfaceId,conComercial);
                                
                                System.out.println("show running-config interface " + puerto);
                                // Each port is judged by its own running configuration: BLOQUEADO
                                // when that output contains "shutdown".
                                dslam.escribir("show running-config interface " + puerto);
                                resultado=dslam.readUntil(prompt);

                                if(resultado.contains("shutdown"))
                                {           
                                    serviciosReporte.add(login + "," + ipElemento + "," + puerto + "," + "BLOQUEADO" + "," + estadoServicio);
                                }
                                else
                                {
                                    serviciosReporte.add(login + "," + ipElemento + "," + puerto  + "," + "HABILITADO" + "," + estadoServicio);
                                }                            
                            }
                            System.out.println("save config");
                            // save config and the quit dialog run after all ports; the quit prompt
                            // is answered with y and nothing is read after that reply.
                            dslam.escribir("save config");
                            resultado=dslam.readUntil(prompt);

                            dslam.escribir("quit");
                            resultado = dslam.readUntil("(y/n)");
                            dslam.escribir("y\n");
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);
                            serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                    
                    
                }
                else if(tipoConexion.equalsIgnoreCase("SSH"))
                {
                    // Over SSH only models containing A20 or one of the two radio names are
                    // handled; any other SSH model adds no row.
                    if(modelo.contains("A20"))
                    {
                        System.out.println("**MODELO A20**");
                        CiscoSsh_2 dslam = new CiscoSsh_2(ipElemento);
                        try
                        {
                            // The username is the access user stored for the model; the password
                            // is the same for every A20 device.
                            dslam.conectar(usuario, "<CLAVE_DSLAM>");
                            if(dslam.estaConectado())
                            {
                                for(int j=0; j<interfaces.size(); j++)
                                {              
                                    int interfaceId = Integer.parseInt(interfaces.get(j).toString());                            
                                    //obtener el nombre del puerto
                                    String puerto = getNombreInterfacePorId(interfaceId, conInfraestructura);
                                    String estadoServicio = getEstadoServicioPorInterfaceElementoId(interfaceId, conComercial);
                                    String login = getLoginPorInterfaceElementoId(interfaceId,conComercial);
                                                                        
                                    // One show command per port; the read stops at the next # in
                                    // the output.
                                    dslam.escribir("show runningcfg interface " + puerto);
                                    String resultado = dslam.leerHasta("#",true);
                                    
                                    // Any output lacking this exact phrase, including an error
                                    // message from the device, is reported as BLOQUEADO.
                                    if(resultado.contains("line status service on"))
                                    {
                                        serviciosReporte.add(login + "," + ipElemento + "," + puerto + "," + "HABILITADO" + "," + estadoServicio);
                                    }
                                    else
                                    {                                    
                                        serviciosReporte.add(login + "," + ipElemento + "," + puerto  + "," + "BLOQUEADO" + "," + estadoServicio);
                                    }
                                }
                            }
                            else
                            {
                                serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                            }
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);
                            serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                    else if(modelo.contains("411AH") || modelo.contains("433AH"))
                    {
                        System.out.println("**MODELO RADIO**");
                        // Radios use a separate SSH class whose conectar is called with an extra
                        // third argument.
                        CiscoSshRadio dslam = new CiscoSshRadio(ipElemento);
                        try
                        {
                            dslam.conectar(usuario, "<CLAVE_DSLAM>", "radio");
                            
                            if(dslam.estaConectado())
                            {
                                System.out.println("interface wireless access-list print");
                                // The list is printed and two carriage returns follow; each read
                                // stops at the "> " prompt, and only the text of the third read is
                                // kept and cleaned.
                                dslam.escribir("interface wireless access-list print");
                                String resultado = dslam.leerHasta("> ",true);
                                dslam.escribir("\r"); 
                                resultado = dslam.leerHasta("> ",true);
                                dslam.escribir("\r");
                                resultado = dslam.leerHasta("> ",true);//Con esta expresion identifica el fin de la cadena, o fin del comando, de fin de secuencia                            

                                resultado = limpiarRespuestaRadio(resultado);                                
                                String num="";                                                           
                                // Radio rows are keyed by MAC rather than by interface and carry
                                // an empty port field; an empty MAC list adds no row for the
                                // device.
                                if(!macs.isEmpty())
                                {
                                    for(int z=0; z<macs.size(); z++)
                                    {
                                        // The cleaned text is split again for every MAC; a MAC
                                        // found on no line adds no row.
                                        String[] result = resultado.split("\n");                               

                                        for(int i=0; i<result.length; i++)
                                        {
                                            //verificar el orden del codigo y obtener la mac
                                            if(result[i].contains(macs.get(z).toString()))
                                            {
                                                // The line after the MAC's line is taken as its flag
                                                // line, and the port counts as HABILITADO only when
                                                // that line contains authentication=yes.
                                                String linea = result[i+1];
                                                // The service is found again from the MAC rather
                                                // than from this task's service ids, and its login
                                                // and state come from that id.
                                                int servicioId = getIdServicioPorMac(macs.get(z).toString(), conComercial);

                                                String login = getLoginPorServicio(servicioId, conComercial);
                                                String estadoServicio = getEstadoServicioPorId(servicioId,conComercial);
                                                if(linea.contains("authentication=yes"))
                                                {
                                                    //EL SERVICIO ESTÁ HABILITADO
                                                    serviciosReporte.add(login + "," + ipElemento + "," + "" + "," + "HABILITADO" + "," + estadoServicio);
                                                }
                                                else
                                                {
                                                    //EL SERVICIO ESTA BLOQUEADO
                                                    serviciosReporte.add(login + "," + ipElemento + "," + ""  + "," + "BLOQUEADO" + "," + estadoServicio);
                                                }
                                                // Only the first line containing the MAC is used.
                                                break;
                                            }
                                        }
                                    }
                                }
                                
                                
                            }
                            else
                            {
                                serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                            }                            
                        }
                        catch(Exception e)
                        {
                            System.out.println("error radio:"+e);
                            serviciosReporte.add("," + ipElemento + "," + "," + "NO ENTRO" + "," + "");
                        }
                        finally
                        {
                            dslam.desconectar();
                        }    
                    }
                }
            }
            catch(Exception e)
            {
                // Catches what the inner blocks let through, such as the per-port lookups of the
                // 7224 and R1 branches; it only prints, adds no report row and lets the pool
                // thread carry on.
                System.out.println(e);
            }
            System.out.println("termino hilo");
        }
        
        /**
         * Literal replacements applied in sequence, each working on the result of the one before;
         * String.replace uses no regular expressions, so | and [ are matched as themselves, and
         * \033 is the escape control character.
         */
        public String limpiarRespuestaRadio(String resultado)
        {
            resultado = resultado.replace("\r","");
            resultado = resultado.replace("--","");
            resultado = resultado.replace("[Q","");
            //caracteres especiales obtenido durante las pruebas
            resultado = resultado.replace("quit|D ","");
            resultado = resultado.replace("dump|up|down]","");
            resultado = resultado.replace("dump|down]","");
            resultado = resultado.replace("001B[","");
            resultado = resultado.replace("001B[m","");
            resultado = resultado.replace("001B[32m","");
            resultado = resultado.replace("001B","");
            resultado = resultado.replace("[m","");
            resultado = resultado.replace("[32m","");
            resultado = resultado.replace("\033\033","");
            resultado = resultado.replace("\033","");
            resultado = resultado.replace("[K","");
            resultado = resultado.replace("\033[m\033[32m","");
            resultado = resultado.replace("[1m","");
            resultado = resultado.replace("[36m","");
            return resultado;            
        }
    }
    
    /**
     * Enable task for one device: it sends the model's port-enable commands and saves the
     * configuration, then adds all of its service ids to serviciosActivados on success or to
     * serviciosNoActivados on failure. It opens no database connection of its own.
     */
    public static class ConexionDispositivo1 implements Runnable
    {
        public String tipoConexion;
        public String modelo;
        public String ipElemento;
        public String usuario;
        /**
         * Each element is written into the device commands with toString, so it has to be the port
         * name the device expects, not a database id.
         */
        public ArrayList interfaces;
        /**
         * Added as one block to exactly one of the two static result lists when the device is
         * done.
         */
        public ArrayList servicioId;
        /**
         * Used only by the radio branch, to find each MAC's entry number in the access list.
         */
        public ArrayList macs;
        
        public ConexionDispositivo1()
        {
        }
        
        /**
         * Same parameter order as ConexionDispositivoShow: macs come before the service ids.
         */
        public ConexionDispositivo1(String tipoConexion, String modelo, String ipElemento, String usuario,
                ArrayList interfaces, ArrayList macs, ArrayList servicioId)
        {
            this.tipoConexion = tipoConexion;
            this.modelo       = modelo;
            this.ipElemento   = ipElemento;
            this.usuario      = usuario;
            this.interfaces   = interfaces;
            this.servicioId   = servicioId;
            this.macs         = macs;
        }
        
        /**
         * On its normal paths each handled branch adds the whole servicioId list to one of the two
         * lists; a model or connection type matched by no branch adds it to neither.
         */
        public void run()
        {
            try
            {
                if(tipoConexion.equalsIgnoreCase("TELNET"))
                {
                    String clave = "";
                    String resultado = "";
                    String prompt = "";
                    if(modelo.equalsIgnoreCase("6524") || modelo.contains("MEA"))
                    {
                        clave = "<CLAVE_DSLAM>";
                    }
                    else if(modelo.equalsIgnoreCase("7224") || modelo.contains("R1"))
                    {
                        clave = "<CLAVE_PRIVILEGIADA>";
                    }

                    Telnet_2 dslam = new Telnet_2(ipElemento, usuario, clave);

                    if(modelo.equalsIgnoreCase("6524"))
                    {
                        System.out.println("**MODELO 6524**");
                        //ip + mensaje_login + usuario
                        try
                        {
                            // Same privileged-mode login as the audit task; spm <port> enable is
                            // then sent once per interface and the change is saved with home wr.
                            dslam.connect(">", ">", "\n", "6524");
                            dslam.escribir("home");
                            dslam.escribir("pm");
                            resultado=dslam.readUntil("Enter Privileged Command Mode Password : ");
                            dslam.escribir("<CLAVE_PRIVILEGIADA>");
                            resultado=dslam.readUntil("$");
                            prompt="$";
                            dslam.promptPrivilegios=prompt;

                            System.out.println("chips");
                            dslam.escribir("chips");
                            resultado=dslam.readUntil(prompt);
                            for(int j=0; j<interfaces.size(); j++)
                            {
                                System.out.println("spm "+interfaces.get(j).toString()+" enable");
                                dslam.escribir("spm "+interfaces.get(j).toString()+" enable");
                                resultado=dslam.readUntil(prompt);
                            }
                            
                            System.out.println("home wr");
                            dslam.escribir("home wr");
                            resultado=dslam.readUntil(prompt);
                            // Added only after the save returned, so a failure at any earlier step
                            // puts the ids in serviciosNoActivados instead.
                            serviciosActivados.addAll(servicioId);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);     
                            serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        } 
                    }
                    else if(modelo.equalsIgnoreCase("7224"))
                    {
                        System.out.println("**MODELO 7224**");
                        try
                        {
                            // The sequence is configure terminal, one port adsl ... admin enable
                            // per interface, exit, then wr mem to save.
                            dslam.connect(">", "#", "enable", "7224");
                            prompt="#";
                            System.out.println("configure terminal");
                            dslam.escribir("configure terminal");
                            resultado=dslam.readUntil(prompt);
                            for(int j=0; j<interfaces.size(); j++)
                            {
                                System.out.println("port adsl "+interfaces.get(j).toString()+" admin enable");
                                dslam.escribir("port adsl "+interfaces.get(j).toString()+" admin enable");
                                resultado=dslam.readUntil(prompt);
                            }
                            
                            System.out.println("exit");
                            dslam.escribir("exit");
                            resultado=dslam.readUntil(prompt);
                            System.out.println("wr mem");
                            dslam.escribir("wr mem");
                            resultado=dslam.readUntil(prompt);
                            serviciosActivados.addAll(servicioId);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);
                            serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                    else if(modelo.contains("R1"))
                    {
                        System.out.println("**MODELO R1**");
                        try
                        {
                            // Identical command sequence to the 7224 branch; only the model tag
                            // passed to connect differs.
                            dslam.connect(">", "#", "enable", "R1");
                            prompt="#";
                            System.out.println("configure terminal");
                            dslam.escribir("configure terminal");
                            resultado=dslam.readUntil(prompt);
                            for(int j=0; j<interfaces.size(); j++)
                            {
                                System.out.println("port adsl "+interfaces.get(j).toString()+" admin enable");
                                dslam.escribir("port adsl "+interfaces.get(j).toString()+" admin enable");
                                resultado=dslam.readUntil(prompt);
                            }
                            
                            System.out.println("exit");
                            dslam.escribir("exit");
                            resultado=dslam.readUntil(prompt);
                            System.out.println("wr mem");
                            dslam.escribir("wr mem");
                            resultado=dslam.readUntil(prompt);
                            serviciosActivados.addAll(servicioId);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);
                            serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                    else if(modelo.contains("MEA"))
                    {
                        System.out.println("**MODELO MEA**");
                        try
                        {
                            dslam.connect("#", "#", "", "MEA");
                            prompt = "#";
                            // Each interface is entered from the top level and left with two
                            // exits, so every iteration starts from the same mode.
                            for(int j=0; j<interfaces.size(); j++)
                            {
                                System.out.println("configure");
                                dslam.escribir("configure");
                                resultado=dslam.readUntil(prompt);
                                System.out.println("interface "+interfaces.get(j).toString());
                                dslam.escribir("interface "+interfaces.get(j).toString());
                                resultado=dslam.readUntil(prompt);
                                System.out.println("no shutdown");
                                dslam.escribir("no shutdown");
                                resultado=dslam.readUntil(prompt);
                                System.out.println("exit");
                                dslam.escribir("exit");
                                resultado=dslam.readUntil(prompt);
                                System.out.println("exit");
                                dslam.escribir("exit");
                                resultado=dslam.readUntil(prompt);
                            }
                            System.out.println("save config");
                            dslam.escribir("save config");
                            resultado=dslam.readUntil(prompt);
                            
                            // The quit confirmation is answered with y and no reply is read after
                            // it; the ids are recorded right after.
                            dslam.escribir("quit");
                            resultado = dslam.readUntil("(y/n)");
                            dslam.escribir("y\n");
                            serviciosActivados.addAll(servicioId);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);
                            serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                }
                else if(tipoConexion.equalsIgnoreCase("SSH"))
                {
                    if(modelo.contains("A20"))
                    {
                        System.out.println("**MODELO A20**");
                        CiscoSsh_2 dslam = new CiscoSsh_2(ipElemento);
                        try
                        {
                            dslam.conectar(usuario, "<CLAVE_DSLAM>");
                            if(dslam.estaConectado())
                            {
                                System.out.println("configure");
                                // configure is entered once; for each interface the session goes
                                // into the interface, then adsl-config, and turns the line on,
                                // with no exit between interfaces.
                                dslam.escribir("configure");
                                dslam.leerHasta("#",true);

                                for(int j=0; j<interfaces.size(); j++)
                                {                                
                                    System.out.println("interface "+interfaces.get(j).toString());
                                    dslam.escribir("interface "+interfaces.get(j).toString());
                                    dslam.leerHasta("#",true);

                                    System.out.println("adsl-config");
                                    dslam.escribir("adsl-config");
                                    dslam.leerHasta("#",true);

                                    System.out.println("line status service on");
                                    dslam.escribir("line status service on");
                                    dslam.leerHasta("#",true);                               
                                }

                                // Two exits leave the configuration, the running configuration is
                                // written to partition 1 and confirmed with Y, and three more
                                // exits close the session.
                                System.out.println("exit");
                                dslam.escribir("exit");
                                dslam.leerHasta("#",true);
                                System.out.println("exit");
                                dslam.escribir("exit");
                                dslam.leerHasta("#",true);

                                System.out.println("runningcfg write partition 1");
                                dslam.escribir("runningcfg write partition 1");
                                dslam.leerHasta("#",true);

                                System.out.println("Y");
                                dslam.escribir("Y");
                                dslam.leerHasta("#",true);

                                System.out.println("exit");
                                dslam.escribir("exit");
                                dslam.leerHasta("#",true);

                                System.out.println("exit");
                                dslam.escribir("exit");
                                dslam.leerHasta("#",true);

                                System.out.println("exit");
                                dslam.escribir("exit");
                                dslam.leerHasta("#",true);
                                serviciosActivados.addAll(servicioId);
                            }
                            else
                            {
                                // A session that did not connect counts as a failure for every
                                // service of the device.
                                serviciosNoActivados.addAll(servicioId);
                            }
                        }
                        catch(Exception e)
                        {
                            System.out.println("error:"+e);
                            serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                    else if(modelo.contains("411AH") || modelo.contains("433AH"))
                    {
                        System.out.println("**MODELO RADIO**");
                        CiscoSshRadio dslam = new CiscoSshRadio(ipElemento);
                        try
                        {
                            dslam.conectar(usuario, "<CLAVE_DSLAM>", "radio");
                            
                            if(dslam.estaConectado())
                            {
                                System.out.println("interface wireless access-list print");
                                dslam.escribir("interface wireless access-list print");
                                String resultado = dslam.leerHasta("> ",true);
                                dslam.escribir("\r"); 
                                resultado = dslam.leerHasta("> ",true);
                                dslam.escribir("\r");
                                resultado = dslam.leerHasta("> ",true);//Con esta expresion identifica el fin de la cadena, o fin del comando, de fin de secuencia                            

                                resultado = limpiarRespuestaRadio(resultado);                                
                                String num="";                                                           
                                // Starts true, so a device with an empty MAC list is counted as
                                // activated without any command being sent.
                                boolean macsEncontradas = true;
                                if(!macs.isEmpty())
                                {
                                    // The access list is split once: the set commands below
                                    // overwrite resultado with their own output.
                                    String[] result = resultado.split("\n");                               
                                    for(int z=0; z<macs.size(); z++)
                                    {
                                        // Reset for each MAC so that a MAC missing from the list
                                        // cannot reuse the previous MAC's entry number.
                                        num = "";
                                        for(int i=0; i<result.length; i++)
                                        {
                                            //verificar el orden del codigo y obtener la mac
                                            if(result[i].contains(macs.get(z).toString()))
                                            {
                                                // The entry number is the first space-separated
                                                // token of the first line holding the MAC; it is
                                                // the value sent as numbers= in the set command
                                                // below.
                                                String linea = result[i];
                                                String[] line = linea.split(" ");
                                                num = line[0];
                                                break;
                                            }
                                        }
                                        // One set command per MAC found; a MAC missing from the
                                        // list leaves the device's services not activated.
                                        if(!num.equalsIgnoreCase(""))
                                        {
                                            // The set command names both the MAC and the entry
                                            // number; its output is read through the same
                                            // three-step sequence as the listing.
                                            dslam.escribir("interface wireless access-list set mac-address=" + macs.get(z).toString() + " authentication=yes numbers=" + num );
                                            resultado = dslam.leerHasta("> ",true);
                                            dslam.escribir("\r"); 
                                            resultado = dslam.leerHasta("> ",true);
                                            dslam.escribir("\r");
                                            resultado = dslam.leerHasta("> ",true);//Con esta expresion identifica el fin de la cadena, o fin del comando, de fin de secuencia                            
                                            resultado = limpiarRespuestaRadio(resultado);
                                        }    
                                        else
                                        {
                                            // One missing MAC is enough to mark all of the
                                            // device's services as not activated, although set
                                            // commands were still sent for the MACs that were
                                            // found.
                                            macsEncontradas = false;
                                        }
                                    }
                                }
                                if(macsEncontradas)
                                {
                                    serviciosActivados.addAll(servicioId);
                                }
                                else
                                {
                                    serviciosNoActivados.addAll(servicioId);
                                }
                            }
                            else
                            {
                                serviciosNoActivados.addAll(servicioId);
                            }
                        }
                        catch(Exception e)
                        {
                            System.out.println("error radio:"+e);
                            serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }   
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println(e);
            }
            System.out.println("termino hilo");
        }
        
        /**
         * Same cleaning as ConexionDispositivoShow.limpiarRespuestaRadio, so both replacement
         * lists have to be kept equal for the two tasks to parse radio output alike.
         */
        public String limpiarRespuestaRadio(String resultado)
        {
            resultado = resultado.replace("\r","");
            resultado = resultado.replace("--","");
            resultado = resultado.replace("[Q","");
            //caracteres especiales obtenido durante las pruebas
            resultado = resultado.replace("quit|D ","");
            resultado = resultado.replace("dump|up|down]","");
            resultado = resultado.replace("dump|down]","");
            resultado = resultado.replace("001B[","");
            resultado = resultado.replace("001B[m","");
            resultado = resultado.replace("001B[32m","");
            resultado = resultado.replace("001B","");
            resultado = resultado.replace("[m","");
            resultado = resultado.replace("[32m","");
            resultado = resultado.replace("\033\033","");
            resultado = resultado.replace("\033","");
            resultado = resultado.replace("[K","");
            resultado = resultado.replace("\033[m\033[32m","");
            resultado = resultado.replace("[1m","");
            resultado = resultado.replace("[36m","");
            return resultado;            
        }
    }
}
