/*
 * Arranque de SelsaVex.main contra los stand-ins: levanta el middleware simulado (SSH en
 * 127.0.0.2) y el servidor de correo simulado (GreenMail, SMTP en 127.0.0.3), corre la
 * reactivacion con los argumentos dados y, al terminar el proceso, imprime el correo recibido.
 */
package simulados;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import selsavex.SelsaVex;

public class Arranque 
{
    public static void main(String[] args) throws Exception
    {
        new EquipoSimulado("127.0.0.2", "<USUARIO_MIDDLEWARE>", "<CLAVE_MIDDLEWARE>", "#").iniciarSsh();
        GreenMail correo = new GreenMail(new ServerSetup(25, "127.0.0.3", "smtp"));
        correo.start();
        // SelsaVex.main termina con System.exit
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
        {
            for(MimeMessage mensaje : correo.getReceivedMessages())
            {
                System.out.println("Correo recibido por el stand-in SMTP:\n" + GreenMailUtil.getWholeMessage(mensaje));
            }
        }));
        SelsaVex.main(args);
    }
}
