/*
 * Runs SelsaVex.main end to end in a child JVM against a simulated middleware reached by SSH and a
 * GreenMail SMTP server. It then checks three results: the rows the run left in the database,
 * through H2 queries; the command the middleware received; and the mail that was sent. Each test
 * starts the servers it needs before the run and stops them in finally. getLoginPorIp is also
 * called directly, with connections opened from the same properties file.
 */
package selsavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ec.telconet.telcos.conexion.db.ConexionDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import simulados.EquipoSimulado;

public class ReactivacionTest 
{
    /** Corre SelsaVex.main como lo arrancan sus usuarios, en una JVM propia porque termina con System.exit. */
    private static void ejecutarMain(String ids) throws Exception
    {
        // The child gets the test's classpath. The hosts-file property makes names resolve through
        // stubs/hosts, and ipMiddleware points to the simulated middleware. The arguments are the
        // ids separated by "|", the user, the IP and the properties file.
        Process proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djdk.net.hosts.file=stubs/hosts", "-Dselsavex.ipMiddleware=127.0.0.2",
                "-cp", System.getProperty("java.class.path"),
                "selsavex.SelsaVex", ids, "usuario1", "127.0.0.1", "stubs/conexion.properties")
                .redirectErrorStream(true).start();
        // Copying the child's output while it runs keeps the child from blocking on a full pipe
        // and shows its log in the test output.
        proceso.getInputStream().transferTo(System.out);
        // Exit code 0 is expected in every test, even with no middleware or with an id that is not
        // numeric.
        assertEquals(0, proceso.waitFor());
    }
    
    /** Valor de la primera fila de la consulta, en la base que dejo la ejecucion. */
    private static String consultar(String sql) throws Exception
    {
        // Each query opens its own connection to the H2 file database in Oracle mode, and
        // try-with-resources closes it.
        try(Connection con = DriverManager.getConnection("jdbc:h2:./target/selsavex;MODE=Oracle", "sa", ""))
        {
            ResultSet rset = con.createStatement().executeQuery(sql);
            // Returns null when the query gives no row.
            return rset.next() ? rset.getString(1) : null;
        }
    }
    
    @Test
    public void reactivaLosPuntosYServiciosCortados() throws Exception
    {
        EquipoSimulado middleware = new EquipoSimulado("127.0.0.2", "<USUARIO_MIDDLEWARE>", "<CLAVE_MIDDLEWARE>", "#");
        middleware.iniciarSsh();
        GreenMail correo = new GreenMail(new ServerSetup(25, "127.0.0.3", "smtp"));
        correo.start();
        try
        {
            // The spaces around the separator must not keep either id from being reactivated.
            ejecutarMain("1001 | 1002");
            
            // Points 1 and 2, which hold the two services, end up Activo.
            assertEquals("2", consultar("SELECT COUNT(*) FROM DB_COMERCIAL.INFO_PUNTO WHERE ID_PUNTO IN (1, 2) AND ESTADO = 'Activo'"));
            assertEquals("1001,1002", consultar("SELECT LISTAGG(ID_SERVICIO, ',') WITHIN GROUP (ORDER BY ID_SERVICIO) FROM DB_COMERCIAL.INFO_SERVICIO WHERE ESTADO = 'Activo' AND PUNTO_ID IN (1, 2)"));
            // Service 1003 keeps its Cancel state.
            assertEquals("Cancel", consultar("SELECT ESTADO FROM DB_COMERCIAL.INFO_SERVICIO WHERE ID_SERVICIO = 1003"));
            // There is one Activo history row per reactivated service, carrying the user and IP
            // given as arguments.
            assertEquals("1001,1002", consultar("SELECT LISTAGG(SERVICIO_ID, ',') WITHIN GROUP (ORDER BY SERVICIO_ID) FROM DB_COMERCIAL.INFO_SERVICIO_HISTORIAL "
                    + "WHERE USR_CREACION = 'usuario1' AND IP_CREACION = '127.0.0.1' AND ESTADO = 'Activo'"));
            
            // The first command sent to the middleware holds the ids joined by commas.
            assertTrue(middleware.recibidos.toString(), middleware.recibidos.get(0).contains("/control_telcos reactivacionmasiva,1001,1002 > "));
            
            assertTrue(correo.waitForIncomingEmail(5000, 1));
            String cuerpo = GreenMailUtil.getBody(correo.getReceivedMessages()[0]);
            // The success mail names the logins of both services.
            assertTrue(cuerpo, cuerpo.contains("cliente1") && cuerpo.contains("cliente2"));
        }
        finally
        {
            middleware.detener();
            correo.stop();
        }
    }
    
    @Test
    public void sinMiddlewareNoSeEnviaElCorreoDeExito() throws Exception
    {
        GreenMail correo = new GreenMail(new ServerSetup(25, "127.0.0.3", "smtp"));
        correo.start();
        try
        {
            ejecutarMain("1001");
            
            assertEquals(0, correo.getReceivedMessages().length);
        }
        finally
        {
            correo.stop();
        }
    }
    
    @Test
    public void unIdNoNumericoNoCambiaNada() throws Exception
    {
        // One non-numeric id stops the whole run: point 1 and service 1001 stay In-Corte, and no
        // history row is written.
        ejecutarMain("1001|abc");
        
        assertEquals("In-Corte", consultar("SELECT ESTADO FROM DB_COMERCIAL.INFO_PUNTO WHERE ID_PUNTO = 1"));
        assertEquals("In-Corte", consultar("SELECT ESTADO FROM DB_COMERCIAL.INFO_SERVICIO WHERE ID_SERVICIO = 1001"));
        assertEquals("0", consultar("SELECT COUNT(*) FROM DB_COMERCIAL.INFO_SERVICIO_HISTORIAL"));
    }
    
    @Test
    public void getLoginPorIpDaElLoginDeCadaServicio() throws Exception
    {
        ConexionDB conexiones = new ConexionDB(new ArrayList(Arrays.asList("comercial", "infraestructura")), "localhost", "stubs/conexion.properties");
        try(Connection conComercial = conexiones.getConexion("comercial"); Connection conInfraestructura = conexiones.getConexion("infraestructura"))
        {
            // Logins come back in the order of the given ids: 1001 gives cliente1 and 1004 gives
            // cliente3.
            assertEquals(Arrays.asList("cliente1", "cliente3"),
                    SelsaVex.getLoginPorIp(new ArrayList(Arrays.asList("1001", "1004")), conComercial, conInfraestructura));
        }
    }
}
