/*
 * Calls frame.updatePreview on each item state change; both selecting and deselecting trigger it,
 * and the event is ignored.
 */
package alvonix;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ClearTypeListener implements ItemListener {

  private MainFrame frame;

  ClearTypeListener(MainFrame mainFrame) {
    frame = mainFrame;
  }
 
  public final void itemStateChanged(ItemEvent event) {
    frame.updatePreview();
  }
}
