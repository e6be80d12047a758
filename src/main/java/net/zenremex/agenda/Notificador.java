package net.zenremex.agenda;

import net.obj.InfoMensaje;

public abstract interface Notificador
{
  /**
   * Returns true when the communication was handled for that user.
   */
  public abstract boolean procesaComunicado(InfoMensaje mensaje, String idUsuario);
}
