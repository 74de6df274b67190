/*
 * No-op FormListener, so subclasses override only the callbacks they need.
 */
package torn.gui.form;

public class FormAdapter
  implements FormListener
{
  public FormAdapter()
  {
  }

  public void fieldAdded(FormEvent e)
  {
  }

  public void dataChanged(FormEvent e)
  {
  }
}
