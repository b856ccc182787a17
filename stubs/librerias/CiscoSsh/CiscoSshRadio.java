/*
 * Stand-in de la clase de radios de la libreria CiscoSsh del fabricante, que no se puede
 * obtener: el mismo cliente SSH que CiscoSsh_2. Solo los miembros que llama SelsaVex.
 */
package CiscoSsh;

public class CiscoSshRadio extends CiscoSsh_2 
{
    public CiscoSshRadio(String ip)
    {
        super(ip);
    }
    
    /**
     * El tipo solo nombra la clase de equipo en el mensaje de avance; el ingreso es el de
     * CiscoSsh_2.
     */
    public void conectar(String usuario, String clave, String tipo)
    {
        System.out.println("Conectando por SSH al equipo " + tipo + " " + ip);
        conectar(usuario, clave);
    }
}
