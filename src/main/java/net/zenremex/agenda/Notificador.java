/*
 * Callback that receives a message with the session user's id and reports success.
 */
package net.zenremex.agenda;

import net.obj.InfoMensaje;

public interface Notificador
{
  public boolean procesaComunicado(InfoMensaje mensaje, String idUsuario);
}
