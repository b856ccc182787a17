/*
 * Stand-in de la libreria Telnet del fabricante, que no se puede obtener: cliente telnet con
 * ingreso por usuario y clave y paso a modo privilegiado, sobre commons-net. Solo los miembros
 * que llama SelsaVex.
 */
package Telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.TelnetClient;

public class Telnet_2 
{
    /** Tiempo maximo, en milisegundos, que se espera una conexion o un texto del equipo. */
    public static int TIEMPO_ESPERA = 10000;
    
    /** Prompt del modo privilegiado; quien usa la conexion lo cambia si el equipo lo cambia. */
    public String promptPrivilegios = "";
    
    private String ip;
    private String usuario;
    private String clave;
    private TelnetClient telnet = new TelnetClient();
    private InputStream entrada;
    private OutputStream salida;
    
    public Telnet_2(String ip, String usuario, String clave)
    {
        this.ip      = ip;
        this.usuario = usuario;
        this.clave   = clave;
    }
    
    /**
     * Ingresa con usuario y clave hasta el prompt de ingreso y, si se da un comando de
     * privilegios, lo envia y espera el prompt de privilegios.
     */
    public void connect(String promptIngreso, String promptPrivilegios, String comandoPrivilegios, String modelo) throws Exception
    {
        System.out.println("Conectando por telnet al equipo " + modelo + " " + ip);
        telnet.setConnectTimeout(TIEMPO_ESPERA);
        telnet.setReaderThread(false);
        telnet.connect(ip, 23);
        telnet.setSoTimeout(TIEMPO_ESPERA);
        entrada = telnet.getInputStream();
        salida  = telnet.getOutputStream();
        
        readUntil(":");
        escribir(usuario);
        readUntil(":");
        escribir(clave);
        readUntil(promptIngreso);
        if(!comandoPrivilegios.equals(""))
        {
            escribir(comandoPrivilegios);
            readUntil(promptPrivilegios);
        }
        this.promptPrivilegios = promptPrivilegios;
    }
    
    public void escribir(String texto) throws IOException
    {
        salida.write((texto + "\n").getBytes());
        salida.flush();
    }
    
    /**
     * Lee hasta que aparece el texto y devuelve lo leido. Lanza una excepcion si el texto no
     * llega dentro de TIEMPO_ESPERA o si el equipo cierra la linea antes.
     */
    public String readUntil(String texto) throws Exception
    {
        StringBuilder leido = new StringBuilder();
        long limite = System.currentTimeMillis() + TIEMPO_ESPERA;
        while(leido.indexOf(texto, Math.max(0, leido.length() - texto.length())) < 0)
        {
            int caracter = entrada.read();
            if(caracter == -1)
            {
                throw new IOException("el equipo " + ip + " cerro la linea esperando: " + texto);
            }
            if(System.currentTimeMillis() > limite)
            {
                throw new IOException("el equipo " + ip + " no envio a tiempo: " + texto);
            }
            leido.append((char) caracter);
        }
        return leido.toString();
    }
    
    public void desconectar()
    {
        try
        {
            if(telnet.isConnected())
            {
                telnet.disconnect();
            }
        }
        catch(IOException e)
        {
            System.out.println("error telnet " + ip + ":" + e);
        }
    }
}
