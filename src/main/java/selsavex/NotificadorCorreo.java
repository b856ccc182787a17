package selsavex;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envia una notificacion de texto plano por el mismo servidor SMTP, remitente y destinatario
 * que SelsaVex.enviarMail.
 */
public class NotificadorCorreo 
{
    /**
     * The date goes into the message as its sent date, so it is the date given here, not the
     * moment Transport.send runs.
     */
    private Date fecha;
    private String titulo;
    
    public NotificadorCorreo(Date fecha, String titulo)
    {
        this.fecha  = fecha;
        this.titulo = titulo;
    }
    
    /**
     * Envia las lineas como un solo correo, una linea por elemento, con el titulo como asunto.
     */
    public void enviarNotificacionesSMTP(ArrayList lineas) throws Exception
    {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", "smtp.empresa.example");
        
        StringBuilder cuerpo = new StringBuilder();
        // Each element is written with toString, one per line. An empty list still sends a message
        // with an empty body. A null element throws before anything is sent.
        for(int i = 0; i < lineas.size(); i++)
        {
            cuerpo.append(lineas.get(i).toString()).append("\n");
        }
        
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress("notificaciones@empresa.example"));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress("notificaciones@empresa.example"));
        message.setSubject(titulo);
        message.setSentDate(fecha);
        message.setText(cuerpo.toString());
        
        // This is printed before sending, so it appears even when the send fails.
        System.out.println("Enviando notificacion: " + titulo);
        // A failed send throws out of this method. No retry is made.
        Transport.send(message);
    }
}
