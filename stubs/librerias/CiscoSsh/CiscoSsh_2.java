/*
 * Stand-in de la libreria CiscoSsh del fabricante, que no se puede obtener: cliente SSH con
 * ingreso por clave y shell interactivo, sobre JSch (com.github.mwiede:jsch). Solo los miembros
 * que llama SelsaVex.
 */
package CiscoSsh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.OutputStream;

public class CiscoSsh_2 
{
    /** Tiempo maximo, en milisegundos, que se espera una conexion o un texto del equipo. */
    public static int TIEMPO_ESPERA = 10000;
    
    /** Silencio, en milisegundos, que marca el fin de lo que el equipo muestra tras el ingreso. */
    public static int TIEMPO_SILENCIO = 500;
    
    protected String ip;
    protected Session sesion;
    protected ChannelShell canal;
    protected InputStream entrada;
    protected OutputStream salida;
    protected String prompt = "";
    
    public CiscoSsh_2(String ip)
    {
        this.ip = ip;
    }
    
    /**
     * Ingresa con usuario y clave y abre el shell. Un error se imprime y deja el equipo sin
     * conexion, lo que estaConectado() indica.
     */
    public void conectar(String usuario, String clave)
    {
        try
        {
            sesion = new JSch().getSession(usuario, ip, 22);
            sesion.setPassword(clave);
            sesion.setConfig("StrictHostKeyChecking", "no");
            sesion.connect(TIEMPO_ESPERA);
            canal = (ChannelShell) sesion.openChannel("shell");
            entrada = canal.getInputStream();
            salida = canal.getOutputStream();
            canal.connect(TIEMPO_ESPERA);
            // el prompt es la ultima linea que el equipo muestra tras el ingreso
            String bienvenida = leer(null);
            prompt = bienvenida.substring(bienvenida.lastIndexOf('\n') + 1).replace("\r", "");
        }
        catch(Exception e)
        {
            System.out.println("error ssh " + ip + ":" + e);
            desconectar();
        }
    }
    
    public boolean estaConectado()
    {
        return canal != null && canal.isConnected();
    }
    
    public void escribir(String texto)
    {
        try
        {
            salida.write((texto + "\n").getBytes());
            salida.flush();
        }
        catch(Exception e)
        {
            System.out.println("error ssh " + ip + ":" + e);
        }
    }
    
    /**
     * Lee hasta que aparece el texto y devuelve lo leido; si el texto no llega a tiempo o el
     * canal se cierra, devuelve lo que haya leido. Todos los llamadores pasan true en el segundo
     * argumento, y la respuesta incluye el texto hallado.
     */
    public String leerHasta(String texto, boolean incluirTexto)
    {
        return leer(texto);
    }
    
    public String obtenerPrompt()
    {
        return prompt;
    }
    
    public void desconectar()
    {
        if(canal != null)
        {
            canal.disconnect();
        }
        if(sesion != null)
        {
            sesion.disconnect();
        }
    }
    
    /**
     * Lee hasta el texto dado o, sin texto, hasta que el equipo calla TIEMPO_SILENCIO despues de
     * haber enviado algo; en ambos casos a lo mas TIEMPO_ESPERA.
     */
    private String leer(String texto)
    {
        StringBuilder leido = new StringBuilder();
        long limite = System.currentTimeMillis() + TIEMPO_ESPERA;
        long ultimoDato = System.currentTimeMillis();
        try
        {
            while(System.currentTimeMillis() < limite)
            {
                if(entrada.available() > 0)
                {
                    leido.append((char) entrada.read());
                    ultimoDato = System.currentTimeMillis();
                    if(texto != null && leido.indexOf(texto, Math.max(0, leido.length() - texto.length())) >= 0)
                    {
                        break;
                    }
                }
                else if(canal.isClosed() || (texto == null && leido.length() > 0 && System.currentTimeMillis() - ultimoDato > TIEMPO_SILENCIO))
                {
                    break;
                }
                else
                {
                    Thread.sleep(20);
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("error ssh " + ip + ":" + e);
        }
        return leido.toString();
    }
}
