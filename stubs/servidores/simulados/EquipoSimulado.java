/*
 * Stand-in de un equipo de la red de acceso (DSLAM o radio) o del servidor middleware, que no se
 * reconstruyen: escucha en su direccion de loopback por telnet (puerto 23) o SSH (puerto 22,
 * sshd-core), acepta el usuario y la clave dados, repite cada linea recibida, contesta el texto
 * fijado para ese comando seguido de su prompt, cambia de prompt donde se le indica, e imprime y
 * guarda cada linea recibida. No tiene logica de ningun modelo.
 */
package simulados;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class EquipoSimulado 
{
    public String ip;
    public String usuario;
    public String clave;
    public String prompt;
    /** Texto que se contesta a cada comando, antes del prompt. */
    public Map<String, String> respuestas = new HashMap<String, String>();
    /** Prompt que queda despues de cada comando que lo cambia. */
    public Map<String, String> cambiosPrompt = new HashMap<String, String>();
    /** Cada linea recibida despues del ingreso, en orden. */
    public List<String> recibidos = Collections.synchronizedList(new ArrayList<String>());
    
    private ServerSocket servidorTelnet;
    private SshServer servidorSsh;
    
    public EquipoSimulado(String ip, String usuario, String clave, String prompt)
    {
        this.ip      = ip;
        this.usuario = usuario;
        this.clave   = clave;
        this.prompt  = prompt;
    }
    
    public void iniciarTelnet() throws IOException
    {
        servidorTelnet = new ServerSocket();
        servidorTelnet.setReuseAddress(true);
        servidorTelnet.bind(new InetSocketAddress(ip, 23));
        new Thread(() ->
        {
            try
            {
                while(true)
                {
                    Socket linea = servidorTelnet.accept();
                    new Thread(() -> atenderTelnet(linea)).start();
                }
            }
            catch(IOException e)
            {
                // el servidor se detuvo
            }
        }).start();
    }
    
    public void iniciarSsh() throws IOException
    {
        servidorSsh = SshServer.setUpDefaultServer();
        servidorSsh.setHost(ip);
        servidorSsh.setPort(22);
        servidorSsh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        servidorSsh.setPasswordAuthenticator((u, c, sesion) -> usuario.equals(u) && clave.equals(c));
        servidorSsh.setShellFactory(canal -> new ShellSimulado());
        servidorSsh.start();
    }
    
    public void detener() throws IOException
    {
        if(servidorTelnet != null)
        {
            servidorTelnet.close();
        }
        if(servidorSsh != null)
        {
            servidorSsh.stop(true);
        }
    }
    
    /**
     * Si la linea llega dentro de 5 segundos; sirve para lo que el cliente envia justo antes de
     * desconectarse, sin esperar respuesta.
     */
    public boolean recibio(String linea) throws InterruptedException
    {
        for(int i = 0; i < 100 && !recibidos.contains(linea); i++)
        {
            Thread.sleep(50);
        }
        return recibidos.contains(linea);
    }
    
    private void atenderTelnet(Socket linea)
    {
        try(Socket s = linea)
        {
            InputStream entrada = s.getInputStream();
            OutputStream salida = s.getOutputStream();
            escribir(salida, "Usuario: ");
            String u = leerLinea(entrada);
            escribir(salida, "Clave: ");
            String c = leerLinea(entrada);
            if(usuario.equals(u) && clave.equals(c))
            {
                atender(entrada, salida);
            }
            else
            {
                escribir(salida, "\r\nAcceso denegado\r\n");
            }
        }
        catch(IOException e)
        {
            System.out.println("[" + ip + "] " + e);
        }
    }
    
    /** Prompt inicial; por cada linea: la guarda, la repite, contesta y muestra el prompt. */
    private void atender(InputStream entrada, OutputStream salida) throws IOException
    {
        String promptActual = prompt;
        escribir(salida, promptActual);
        String linea;
        while((linea = leerLinea(entrada)) != null)
        {
            System.out.println("[" + ip + "] recibido: " + linea);
            recibidos.add(linea);
            promptActual = cambiosPrompt.getOrDefault(linea, promptActual);
            escribir(salida, linea + "\r\n" + respuestas.getOrDefault(linea, "") + "\r\n" + promptActual);
        }
    }
    
    /** Una linea sin retornos de carro ni nulos, o null si se cerro la conexion. */
    private static String leerLinea(InputStream entrada) throws IOException
    {
        StringBuilder linea = new StringBuilder();
        int caracter;
        while((caracter = entrada.read()) != '\n')
        {
            if(caracter == -1)
            {
                return null;
            }
            // Only carriage returns and NUL bytes are dropped here. Telnet command sequences,
            // which start with byte 255, are kept in the line as text, whereas a telnet server
            // interprets them and keeps them out of the received data.
            if(caracter != '\r' && caracter != 0)
            {
                linea.append((char) caracter);
            }
        }
        return linea.toString();
    }
    
    private static void escribir(OutputStream salida, String texto) throws IOException
    {
        salida.write(texto.getBytes());
        salida.flush();
    }
    
    private class ShellSimulado implements Command
    {
        private InputStream entrada;
        private OutputStream salida;
        private ExitCallback salir;
        
        public void setInputStream(InputStream entrada)
        {
            this.entrada = entrada;
        }
        
        public void setOutputStream(OutputStream salida)
        {
            this.salida = salida;
        }
        
        public void setErrorStream(OutputStream error)
        {
        }
        
        public void setExitCallback(ExitCallback salir)
        {
            this.salir = salir;
        }
        
        public void start(ChannelSession canal, Environment entorno)
        {
            new Thread(() ->
            {
                try
                {
                    atender(entrada, salida);
                }
                catch(IOException e)
                {
                    // el cliente se desconecto
                }
                salir.onExit(0);
            }).start();
        }
        
        public void destroy(ChannelSession canal)
        {
        }
    }
}
