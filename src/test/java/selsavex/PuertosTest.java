/*
 * Checks the port audit and the port enabling of SelsaVex against a simulated device for each
 * model at a fixed local address, with the database connections and the mail server opened once
 * for the whole class. Each audit test scripts the device's replies, calls revisarEstadoPuertos
 * and reads back the CSV report it writes, and some also check the commands the device received
 * and the report that was mailed. Each enabling test runs a ConexionDispositivo1 worker on the
 * test thread and checks the static lists of activated and not activated service ids, which
 * limpiar empties before every test. The device started by a test is stopped afterwards in
 * detenerEquipo.
 */
package selsavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import CiscoSsh.CiscoSsh_2;

import ec.telconet.telcos.conexion.db.ConexionDB;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import simulados.EquipoSimulado;

/**
 * La auditoria de puertos y la habilitacion de puertos, contra un equipo simulado por modelo en
 * la direccion que le dan las filas de muestra.
 */
public class PuertosTest 
{
    /**
     * Absolute folder where the audit writes reporteBloqueos plus the model plus .csv; iniciar
     * creates it and auditar reads each report from it.
     */
    private static final String CARPETA_REPORTE = "/home/telcos/src/telconet/tecnicoBundle/batch";
    
    /** Lista de acceso de la radio como la muestra su paginador, con secuencias de terminal. */
    private static final String LISTA_RADIO = "\033[32m0 mac-address=AA:BB:CC:DD:EE:01 interface=wlan1\r\n"
            + "     authentication=\033[1myes forwarding=yes\r\n"
            + "1 mac-address=AA:BB:CC:DD:EE:02 interface=wlan1\r\n"
            + "     authentication=no forwarding=yes";
    
    /**
     * Header expected as the first line of every report, including the report of a model that has
     * no services.
     */
    private static final String ENCABEZADO = "LOGIN,IP,PUERTO,ESTADO_ELEMENTO,ESTADO_SERVICIO";
    
    /**
     * Opened once in iniciar, shared by every audit and worker, and closed in terminar.
     */
    private static Connection conComercial;
    private static Connection conInfraestructura;
    private static GreenMail correo;
    
    /**
     * Device of the running test; tests that need an unreachable address leave it null, so
     * detenerEquipo skips them.
     */
    private EquipoSimulado equipo;
    
    @BeforeClass
    public static void iniciar() throws Exception
    {
        // mkdirs returns false without failing when the folder already exists, so later classes
        // can rerun this.
        new File(CARPETA_REPORTE).mkdirs();
        // Opens one connection per listed schema from the properties file, with localhost in place
        // of {host} in the url.
        ConexionDB conexiones = new ConexionDB(new ArrayList(Arrays.asList("comercial", "infraestructura")), "localhost", "stubs/conexion.properties");
        conComercial       = conexiones.getConexion("comercial");
        conInfraestructura = conexiones.getConexion("infraestructura");
        correo = new GreenMail(new ServerSetup(25, "127.0.0.3", "smtp"));
        correo.start();
    }
    
    @AfterClass
    public static void terminar() throws Exception
    {
        conComercial.close();
        conInfraestructura.close();
        correo.stop();
    }
    
    @Before
    public void limpiar() throws Exception
    {
        // The static lists of SelsaVex live across tests in the same JVM; replacing them gives
        // each test empty lists to assert on.
        correo.purgeEmailFromAllMailboxes();
        SelsaVex.serviciosActivados   = Collections.synchronizedList(new ArrayList<String>());
        SelsaVex.serviciosNoActivados = Collections.synchronizedList(new ArrayList<String>());
    }
    
    @After
    public void detenerEquipo() throws Exception
    {
        if(equipo != null)
        {
            // Stopping the device frees its address for the next test, and most tests reuse the
            // same few addresses.
            equipo.detener();
        }
    }
    
    private static EquipoSimulado dslam6524()
    {
        EquipoSimulado dslam = new EquipoSimulado("127.0.0.11", "admin", "<CLAVE_DSLAM>", ">");
        dslam.respuestas.put("pm", "Enter Privileged Command Mode Password : ");
        dslam.cambiosPrompt.put("<CLAVE_PRIVILEGIADA>", "$");
        return dslam;
    }
    
    /** 7224 y R1: ingresan con la clave privilegiada y pasan a "#" con enable. */
    private static EquipoSimulado dslamConEnable(String ip)
    {
        EquipoSimulado dslam = new EquipoSimulado(ip, "admin", "<CLAVE_PRIVILEGIADA>", ">");
        dslam.cambiosPrompt.put("enable", "#");
        return dslam;
    }
    
    private static EquipoSimulado dslamMea()
    {
        // Quitting makes this device ask "Save changes (y/n)", so a test can check that the client
        // answered y before it left.
        EquipoSimulado dslam = new EquipoSimulado("127.0.0.14", "admin", "<CLAVE_DSLAM>", "MEA#");
        dslam.respuestas.put("quit", "Save changes (y/n)");
        return dslam;
    }
    
    private static EquipoSimulado radio()
    {
        // The access-list print gives two entries numbered 0 and 1, each split over two lines and
        // with escape sequences inside, as in LISTA_RADIO.
        EquipoSimulado radio = new EquipoSimulado("127.0.0.16", "admin", "<CLAVE_DSLAM>", "[admin@radio] > ");
        radio.respuestas.put("interface wireless access-list print", LISTA_RADIO);
        // cada Enter avanza el paginador, que vuelve a mostrar la lista
        radio.respuestas.put("", LISTA_RADIO);
        return radio;
    }
    
    /** Corre la auditoria como su llamador y devuelve las lineas del reporte CSV. */
    private static List<String> auditar(String modelo) throws Exception
    {
        // A fresh report list keeps rows from an earlier audit in the same test out of this
        // report.
        SelsaVex.serviciosReporte = Collections.synchronizedList(new ArrayList<String>());
        SelsaVex.revisarEstadoPuertos(modelo, conComercial, conInfraestructura);
        return Files.readAllLines(Paths.get(CARPETA_REPORTE, "reporteBloqueos" + modelo + ".csv"));
    }
    
    @Test
    public void auditaLosPuertosDeUnModeloYEnviaElReporte() throws Exception
    {
        // Ports 1/1 and 1/2 answer disabled and 1/3 answers enabled.
        equipo = dslam6524();
        equipo.respuestas.put("cs 1/1", "Port Disabled");
        equipo.respuestas.put("cs 1/2", "Port Disabled");
        equipo.respuestas.put("cs 1/3", "Port Enabled");
        equipo.iniciarTelnet();
        
        List<String> filas = auditar("6524");
        
        // Header plus three rows, one per service; the test does not rely on row order, hence
        // containsAll. Both disabled ports read BLOQUEADO with login LIBRE, yet each keeps its own
        // service state, In-Corte and In-Corte-SinEje.
        assertEquals(ENCABEZADO, filas.get(0));
        assertEquals(4, filas.size());
        assertTrue(filas.toString(), filas.containsAll(Arrays.asList("LIBRE,127.0.0.11,1/1,BLOQUEADO,In-Corte",
                "LIBRE,127.0.0.11,1/2,BLOQUEADO,In-Corte-SinEje", "cliente3,127.0.0.11,1/3,HABILITADO,Activo")));
        // The audit ends by sending "home wr" to the device.
        assertTrue(equipo.recibidos.contains("home wr"));
        
        // The report arrives as a multipart message whose second part is the CSV, attached under
        // its own file name.
        assertTrue(correo.waitForIncomingEmail(5000, 1));
        MimeMultipart partes = (MimeMultipart) correo.getReceivedMessages()[0].getContent();
        assertEquals("reporteBloqueos6524.csv", partes.getBodyPart(1).getFileName());
        assertTrue(GreenMailUtil.getBody(partes.getBodyPart(1)).contains("cliente3,127.0.0.11,1/3,HABILITADO,Activo"));
    }
    
    @Test
    public void auditaLasLineasAdminDisableDe7224yR1() throws Exception
    {
        // una fila por puerto, y el puerto 1/1 no es el 1/11
        equipo = dslamConEnable("127.0.0.12");
        equipo.respuestas.put("sh runn", "port adsl 1/11 admin disable\r\nport adsl 1/2 admin disable");
        equipo.iniciarTelnet();
        assertEquals(Arrays.asList(ENCABEZADO, "cliente4,127.0.0.12,1/1,HABILITADO,Activo", "cliente5,127.0.0.12,1/2,BLOQUEADO,Activo"),
                auditar("7224"));
        // Stopped here because equipo is reassigned next, and detenerEquipo would only stop the
        // second device.
        equipo.detener();
        
        equipo = dslamConEnable("127.0.0.13");
        // R1 is read through "sh running-config"; although 1/2 is disabled as well, only the 1/1
        // service appears, since the rows come from the model's services and not from the
        // configuration.
        equipo.respuestas.put("sh running-config", "port adsl 1/1 admin disable\r\nport adsl 1/2 admin disable");
        equipo.iniciarTelnet();
        assertEquals(Arrays.asList(ENCABEZADO, "cliente6,127.0.0.13,1/1,BLOQUEADO,Activo"), auditar("R1"));
    }
    
    @Test
    public void auditaMeaPorLaConfiguracion() throws Exception
    {
        equipo = dslamMea();
        // A port whose configuration block holds "shutdown" is reported BLOQUEADO.
        equipo.respuestas.put("show running-config interface 1/1", "interface 1/1\r\n shutdown");
        equipo.iniciarTelnet();
        
        // subList(1, 2) is the first row after the header.
        assertEquals(Arrays.asList("cliente7,127.0.0.14,1/1,BLOQUEADO,Activo"), auditar("MEA").subList(1, 2));
        // Leaving the device must answer the save prompt with y and must also send "save config".
        assertTrue(equipo.recibio("y") && equipo.recibidos.contains("save config"));
    }
    
    @Test
    public void auditaA20PorSuSsh() throws Exception
    {
        equipo = new EquipoSimulado("127.0.0.15", "admin", "<CLAVE_DSLAM>", "A20#");
        // A20 is reached over SSH, and a line reading "line status service on" makes its port
        // HABILITADO.
        equipo.respuestas.put("show runningcfg interface 1/1", " line status service on");
        equipo.iniciarSsh();
        
        assertEquals(Arrays.asList("cliente8,127.0.0.15,1/1,HABILITADO,Activo"), auditar("A20").subList(1, 2));
    }
    
    @Test
    public void auditaLaRadioPorLaMacDelServicio() throws Exception
    {
        equipo = radio();
        equipo.iniciarSsh();
        
        // The radio row has an empty port field, because the service is matched by its MAC in the
        // access list rather than by a port.
        assertEquals(Arrays.asList("cliente9,127.0.0.16,,HABILITADO,Activo"), auditar("411AH").subList(1, 2));
    }
    
    @Test
    public void unEquipoInalcanzableDaNoEntro() throws Exception
    {
        // No device is started, so the login fails and the row keeps only the address with NO
        // ENTRO. For 7224, its two services collapse into that single row.
        assertEquals(Arrays.asList(",127.0.0.15,,NO ENTRO,"), auditar("A20").subList(1, 2));
        assertEquals(Arrays.asList(ENCABEZADO, ",127.0.0.12,,NO ENTRO,"), auditar("7224"));
    }
    
    @Test
    public void unModeloSinServiciosDaSoloElEncabezadoYSeEnvia() throws Exception
    {
        // With no services the report holds only the header, and it is still mailed.
        assertEquals(Arrays.asList(ENCABEZADO), auditar("SIN-SERVICIOS"));
        assertTrue(correo.waitForIncomingEmail(5000, 1));
    }
    
    @Test
    public void ejecutarEnEquipoDevuelveSoloLaSalidaDelComando() throws Exception
    {
        equipo = new EquipoSimulado("127.0.0.15", "admin", "<CLAVE_DSLAM>", "A20#");
        equipo.respuestas.put("show version", "Version 1.0\r\nSerie 42");
        equipo.iniciarSsh();
        // Connects directly with the SSH client to test ejecutarEnEquipo on its own, outside any
        // audit.
        CiscoSsh_2 a20 = new CiscoSsh_2("127.0.0.15");
        a20.conectar("admin", "<CLAVE_DSLAM>");
        try
        {
            // Carriage returns and outer whitespace are dropped; what remains must hold neither
            // the echoed command nor the prompt.
            assertEquals("Version 1.0\nSerie 42", SelsaVex.ejecutarEnEquipo(a20, "show version").replace("\r", "").trim());
        }
        finally
        {
            // Disconnecting in finally closes the session even when the assertion fails.
            a20.desconectar();
        }
    }

    /** Corre el trabajador de habilitacion como su llamador, con el usuario de las filas de muestra. */
    private static void habilitar(String tipoConexion, String modelo, String ip, List<String> puertos, List<String> macs, List<String> ids)
    {
        // run executes on the test thread, so all its effects on the static lists are done when it
        // returns; the fixed-size lists are copied into new ArrayList instances.
        new SelsaVex.ConexionDispositivo1(tipoConexion, modelo, ip, "admin", new ArrayList(puertos), new ArrayList(macs), new ArrayList(ids)).run();
    }
    
    @Test
    public void habilitaLosPuertosDadosEnUnEquipo() throws Exception
    {
        equipo = dslam6524();
        equipo.iniciarTelnet();
        
        // Ports and ids are parallel lists, so 1/1 goes with 1001 and 1/2 with 1002; the MACs are
        // empty because this model works by port.
        habilitar("TELNET", "6524", "127.0.0.11", Arrays.asList("1/1", "1/2"), Arrays.asList("", ""), Arrays.asList("1001", "1002"));
        
        assertTrue(equipo.recibidos.toString(), equipo.recibidos.containsAll(Arrays.asList("spm 1/1 enable", "spm 1/2 enable", "home wr")));
        // Ids are recorded in the same order as their ports.
        assertEquals(Arrays.asList("1001", "1002"), SelsaVex.serviciosActivados);
        assertTrue(SelsaVex.serviciosNoActivados.isEmpty());
    }
    
    @Test
    public void habilitaLosPuertosDe7224yR1() throws Exception
    {
        // Each row holds the model, the device address and the service id of its single port.
        for(String[] dslam : new String[][] {{"7224", "127.0.0.12", "2001"}, {"R1", "127.0.0.13", "3001"}})
        {
            equipo = dslamConEnable(dslam[1]);
            equipo.iniciarTelnet();
            habilitar("TELNET", dslam[0], dslam[1], Arrays.asList("1/1"), Arrays.asList(""), Arrays.asList(dslam[2]));
            // Both models enable with "port adsl 1/1 admin enable" and save with "wr mem".
            assertTrue(equipo.recibidos.containsAll(Arrays.asList("port adsl 1/1 admin enable", "wr mem")));
            equipo.detener();
        }
        // Ids from both runs build up in the static list, in loop order.
        assertEquals(Arrays.asList("2001", "3001"), SelsaVex.serviciosActivados);
    }
    
    @Test
    public void habilitaLosPuertosDeMea() throws Exception
    {
        equipo = dslamMea();
        equipo.iniciarTelnet();
        
        habilitar("TELNET", "MEA", "127.0.0.14", Arrays.asList("1/1"), Arrays.asList(""), Arrays.asList("4001"));
        
        // Enabling enters the interface, sends "no shutdown", saves the configuration and answers
        // the save prompt.
        assertTrue(equipo.recibio("y") && equipo.recibidos.containsAll(Arrays.asList("interface 1/1", "no shutdown", "save config")));
        assertEquals(Arrays.asList("4001"), SelsaVex.serviciosActivados);
    }
    
    @Test
    public void habilitaLosPuertosDeA20() throws Exception
    {
        equipo = new EquipoSimulado("127.0.0.15", "admin", "<CLAVE_DSLAM>", "A20#");
        equipo.iniciarSsh();
        
        habilitar("SSH", "A20", "127.0.0.15", Arrays.asList("1/1"), Arrays.asList(""), Arrays.asList("5001"));
        
        // A20 enables by setting the line status on inside the interface and then writing the
        // running configuration.
        assertTrue(equipo.recibidos.containsAll(Arrays.asList("interface 1/1", "line status service on", "runningcfg write partition 1")));
        assertEquals(Arrays.asList("5001"), SelsaVex.serviciosActivados);
    }
    
    @Test
    public void habilitaLaMacEnLaListaDeAccesoDeLaRadio() throws Exception
    {
        equipo = radio();
        equipo.iniciarSsh();
        
        // Both services share port 61 and differ only by MAC, so each must be matched to its own
        // access-list entry.
        habilitar("SSH", "411AH", "127.0.0.16", Arrays.asList("61", "61"), Arrays.asList("AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"), Arrays.asList("6001", "6002"));
        
        // un set por MAC, con el numero de su propia entrada
        assertEquals(Arrays.asList("interface wireless access-list set mac-address=AA:BB:CC:DD:EE:01 authentication=yes numbers=0",
                "interface wireless access-list set mac-address=AA:BB:CC:DD:EE:02 authentication=yes numbers=1"),
                equipo.recibidos.stream().filter(linea -> linea.startsWith("interface wireless access-list set")).collect(Collectors.toList()));
        // Each MAC found in the list yields its service as activated.
        assertEquals(Arrays.asList("6001", "6002"), SelsaVex.serviciosActivados);
        assertTrue(SelsaVex.serviciosNoActivados.isEmpty());
        
        // una MAC que no esta en la lista deja los servicios solo como no activados
        SelsaVex.serviciosActivados.clear();
        // Same device, now with a MAC that does not appear in the list.
        habilitar("SSH", "411AH", "127.0.0.16", Arrays.asList("61"), Arrays.asList("AA:BB:CC:DD:EE:09"), Arrays.asList("6009"));
        assertEquals(Arrays.asList("6009"), SelsaVex.serviciosNoActivados);
        assertTrue(SelsaVex.serviciosActivados.isEmpty());
    }
    
    @Test
    public void unEquipoInalcanzableDejaLosServiciosSinActivar() throws Exception
    {
        habilitar("TELNET", "6524", "127.0.0.11", Arrays.asList("1/1"), Arrays.asList(""), Arrays.asList("1001"));
        
        assertEquals(Arrays.asList("1001"), SelsaVex.serviciosNoActivados);
        assertTrue(SelsaVex.serviciosActivados.isEmpty());
    }
}
